/*
 * An Android screen that queries a parcel (GIS) server for land plots and shows the results on a
 * Google map. On a fresh start, a hidden WebView loads a check page; its JavaScript alert returns
 * a value that sets the lnd flag. The query menu entries close the activity unless lnd is true. In
 * coordinate mode (status 101), a map tap followed by the query button sends the tapped point. A
 * name search sends the entered text instead. Both go through CallWebService, whose parsed reply
 * fills five parallel lists, the result ListView, map polygons and markers, and KML files.
 */
package com.gartavo.netgomcbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class MainActivity extends FragmentActivity {
	String oku="Bismillahirrahmanirrahim";
	String lisans_bilgisi=  "Dikkat ! Bu Program (FESK)5846 sayılı Fikir ve Sanat Eserleri Kanununca koruma altına alınmıştır." +
                            "Kerem TUNA'nın izni olmadan programın tamamı veya bir kısmı çoğaltılamaz,kopya edilemez vede uygulaması kesinlikle yapılamaz. Ayrıca Dağıtımı Yapılamaz."+
                            "İzinsiz kullanımların tesbiti halinde, ağır cezai yaptırımlarla karşılaşacaksınız."+
							"Ayrıca; Bu kodları yazmak için harcadığım emeği düşünürseniz. Bu kodlarla yapacağınız her bir işlem için "+
							"KUL HAKKI'NA girdiğinizi vede hiçbir surette şahsınıza Hakkımı'da Helal etmeyeceğimi bilmenizi isterim.";

	String lisans_bilgisi_1=  "Dikkat ! Bu Program (FESK)";
	String lisans_bilgisi_2=  "5846 sayılı Fikir ve Sanat Eserleri Kanununca koruma altına alınmıştır.";
	String lisans_bilgisi_3=  "Kerem TUNA'nın izni olmadan programın tamamı veya bir kısmı çoğaltılamaz,kopya edilemez vede uygulaması kesinlikle yapılamaz.";
	String lisans_bilgisi_4=  "İzinsiz kullanımların tesbiti halinde, ağır cezai yaptırımlarla karşılaşacaksınız.";
	String lisans_bilgisi_5=  "Ayrıca; Bu kodları yazmak için harcadığım emeği düşünürseniz. Bu kodlarla yapacağınız her bir işlem için ";
	String lisans_bilgisi_6=  "KUL HAKKI'NA girdiğinizi vede hiçbir surette şahsınıza Hakkımı'da Helal etmeyeceğimi bilmenizi isterim.";
	/**
	 * Set to true only in onJsAlert, when the decoded value from the check page matches its plain
	 * value; ana_menu_click finishes the activity while it is false.
	 */
	Boolean lnd=false;
	
	/**
	 * The device's ANDROID_ID, sent to the check page as user_id and shown in the about dialog
	 * title.
	 */
	static String deviceId;

	String versionName;

	/**
	 * Static, so the map, the last center and the last drawn polygon belong to the class rather
	 * than to one activity instance.
	 */
	static GoogleMap googleMap;
	static LatLng center_point;

	static Polygon polygon; 

	/**
	 * Parallel lists filled together in onPostExecute, one entry per returned object: pin label,
	 * list text, center point, area and boundary string. The list-item click handler reads all of
	 * them at the same position, so they must keep the same length and order.
	 */
	ArrayList<String> cbs_query_pin = new ArrayList<String>();
	ArrayList<String> cbs_query_list = new ArrayList<String>();
	ArrayList<String> cbs_query_cofm = new ArrayList<String>();
	ArrayList<String> cbs_query_area = new ArrayList<String>();
	ArrayList<String> cbs_query_coor = new ArrayList<String>();


	/**
	 * CallWebService has parameters with these same names, so it reads its arguments, not these
	 * fields.
	 */
	String url= "http://www.parselharita.example/";
	String soapAction = "http://www.parselharita.example/cbs_query.asmx";
	String envelope = "%s";

	String java_coded;
	/**
	 * Mode switch: 66 while the check page is loading, 101 for coordinate query, 102 for the deed
	 * query menu, and 0 after the check script has been injected.
	 */
	int status=0; 
	/**
	 * Last map tap position, used both in the coordinate query and as the point placemark in every
	 * KML file.
	 */
	double latitude;
	double longitude;
	
	EditText cbs_host;
	EditText cbs_f_coor;
	EditText cbs_f_area;
	ListView cbs_f_list;

	WebView mWebView;
	ToggleButton parsel_sor_butonu;

	ProgressBar progressBar;
	TextView messageText;

	AlertDialog.Builder myDialog;
	AlertDialog dialog;

	Button tvazgec;
	Button follow;
	/**
	 * Holds the server host under the key "cbs_ip", written when Enter is pressed in cbs_host.
	 */
	SharedPreferences preferences ;
	SharedPreferences.Editor editor ;
	/**
	 * Text after the "_java_status_" marker of the last JavaScript alert.
	 */
	String bilgi_listesi;

    /**
     * Sets up the whole screen. It checks connectivity, starts the check page and shows the
     * welcome dialog, then wires the map, buttons, text fields, list and WebView callbacks. The
     * listeners refer to views assigned further down, which is fine because they only run after
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		
		// Read before the WebView load below, which appends it to the check page URL.
		deviceId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor =preferences.edit();
		
		
		// If the package lookup fails, versionName stays null and the dialog titles show "null".
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		// JavaScript must be on for the injected script in onPageFinished and its alert to run;
		// the view stays hidden and is used only for the check.
		mWebView.getSettings().setJavaScriptEnabled(true); 
		mWebView.getSettings().setDomStorageEnabled(true);		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);  
		mWebView.setVisibility(View.GONE);
		mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.3; WOW64) Chrome/41.0.2272.83");
		
		// Without a usable network, only a dialog whose button closes the activity is shown. In
		// that case no check page is loaded, so lnd stays false.
		if (net_connection_check()) {
			// The check and the welcome dialog run only on a fresh start, not when the activity is
			// recreated from saved state.
			if (savedInstanceState == null) {
				status=66;
				mWebView.loadUrl("http://parselharita.example/au_n_cbs.asp?user_id="+deviceId);
				
				myDialog = new AlertDialog.Builder(MainActivity.this);
				myDialog.setTitle("Netgom CBS Programı " + versionName
						+ "\nÜcretsiz Sürüm");
				myDialog
						.setMessage("Kerem TUNA\n Tarafından Yazılmıştır."
								+ "\nProgramla ilgili görüş ve önerilerinizi"
								+ "\ndestek@parselharita.example"
								+ "\nadresine bildirebilirsiniz.");
				myDialog.setPositiveButton("Tamam",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								// After the welcome dialog, it offers the location settings screen
								// when the GPS provider is off; declining just closes the prompt.
								final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

								if (!manager
										.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											MainActivity.this);
									alertDialog
											.setTitle("Dikkat ! Gps Kapalı");
									alertDialog
											.setMessage("Programın Sağlıklı Çalışması İçin Açılması Gerekir.");
									alertDialog
											.setPositiveButton(
													"Ayarlar",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent intent = new Intent(
																	Settings.ACTION_LOCATION_SOURCE_SETTINGS);
															startActivity(intent);
														}
													});
									alertDialog
											.setNegativeButton(
													"Vazgeç",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													});
									alertDialog.show();
								}
							}
						});
				myDialog.setNegativeButton("Diğer Çalışmalar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										MainActivity.this);
								alertDialog.setTitle("Pasor Programı");
								alertDialog
										.setMessage("Diğer Çalışmaları İnceleyin.");
								alertDialog.setPositiveButton("Masaüstü",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent browserIntent = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse("http://www.parselharita.example"));
												startActivity(browserIntent);
											}
										});
								alertDialog.setNegativeButton("Arazi",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Intent intent = new Intent(
														Intent.ACTION_VIEW);
												intent.setData(Uri
														.parse("market://details?id=com.gartavo.pasortesbit"));
												startActivity(intent);
											}
										});
								alertDialog.show();

							}
						});

				// show() returns the dialog so that its built-in message TextView can be found and
				// centered.
				dialog = myDialog.show();
				messageText = (TextView) dialog
						.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);

			}
		} else {

			myDialog = new AlertDialog.Builder(MainActivity.this);
			myDialog.setTitle("Netgom CBS Programı " + versionName
					+ "\nÜcretsiz Sürüm");
			myDialog
					.setMessage("Kerem TUNA \nTarafından yazılmıştır."
							+ "\nGörüş ve Önerilerinizi "
							+ "\ndestek@parselharita.example \nadresine bildirebilirsiniz."
							+ "\n\n Programın Çalışması İçin İnternet Bağlantısının Açık Olması Gerekmektedir.");
			myDialog.setPositiveButton("Kapat", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					finish();

				}
			});

			dialog = myDialog.show();
			messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);

		}
			
		// Makes sure the Pasor folder on external storage exists before kml_writer writes into it.
		folder_create();	


		// The deed query menu starts hidden and is shown only by the sorgu_tapu menu entry.
		findViewById(R.id.tapu_sorgu_menu).setVisibility(View.GONE);

		tvazgec = (Button) this.findViewById(R.id.Buttonv);
		tvazgec.setVisibility(View.GONE);

		// Cancel returns to the main menu. It hides the query button, the progress bar and the
		// keyboard, but leaves status unchanged.
		tvazgec.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				findViewById(R.id.tapu_sorgu_menu).setVisibility(View.GONE);
				findViewById(R.id.ana_menu).setVisibility(View.VISIBLE);
				parsel_sor_butonu.setVisibility(View.GONE);
				tvazgec.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
				
				// The keyboard is closed through the area field's window token, since that field
				// is where text is typed.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(cbs_f_area.getWindowToken(), 0);

			}
		});

		// getMap() is assumed to return a ready map here; every later drawing call goes through
		// the static googleMap.
		FragmentManager myFragmentManager = getSupportFragmentManager();
		SupportMapFragment myMapFragment = (SupportMapFragment) myFragmentManager  .findFragmentById(R.id.map);
		googleMap = myMapFragment.getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);		
		// Shows the user's own location on the map.
		googleMap.setMyLocationEnabled(true);

		// Every tap stores its position. The query button appears only in coordinate mode (101)
		// and is hidden otherwise.
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() { 
			@Override
			public void onMapClick(LatLng point) {
				latitude=point.latitude;
				longitude=point.longitude;
				// Only the latest tap is kept, so the query always uses the last tapped point.
				if (status == 101) {
					parsel_sor_butonu.setVisibility(View.VISIBLE);

							
				}
				else
					parsel_sor_butonu.setVisibility(View.GONE);


			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);

		parsel_sor_butonu = (ToggleButton) findViewById(R.id.toggleButton1);

		// The button hides itself as soon as it is pressed and acts only in status 101. A new tap
		// is needed to show it again.
		parsel_sor_butonu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				parsel_sor_butonu.setVisibility(View.GONE);
				switch (status)
				{
				case 101 :
				progressBar.setVisibility(View.VISIBLE);
				cbs_query_list.clear();
				cbs_f_list.setAdapter(null); 
			    CallWebService("http://"+cbs_host.getText().toString(),"","","Koordinat+"+latitude+","+longitude);
				break;
				}
			}

		});  
		cbs_host = (EditText) findViewById(R.id.cbs_host_ip) ;
		// Restores the last host saved with Enter, or falls back to the built-in default.
		cbs_host.setText(preferences.getString("cbs_ip", "192.168.10.10"));
		// Enter saves the host text at once. Returning true consumes the key, so no newline is
		// added; other keys pass through.
		cbs_host.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:

						// commit() writes synchronously, so the value is stored before the handler
						// returns.
						editor.putString("cbs_ip", cbs_host.getText().toString());
						editor.commit();
						return true;
						
					}
				}
				return false;
			}
		});
		cbs_f_area = (EditText) findViewById(R.id.cbs_alan) ;
		// Enter in the area field starts a name search with "Ad+" plus the typed text. The old
		// results are cleared first, so a failed search leaves an empty list.
		cbs_f_area.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						cbs_query_list.clear();
						cbs_f_list.setAdapter(null);
			    // The progress bar is not shown for this search; onPostExecute hides it anyway.
			    CallWebService("http://"+cbs_host.getText().toString(),"","","Ad+"+cbs_f_area.getText().toString());
				
						return true;
					}
				}
				return false;
			}
		});
		
		cbs_f_list = (ListView) findViewById(R.id.cbs_list);

		// Draws the tapped result from the parallel lists at the same position: its polygon, a
		// zoom to its center, and a marker whose label is the pin text rendered to a bitmap.
		// Nothing is removed first, so shapes from earlier taps stay on the map.
		cbs_f_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PolygonOptions cbs_rect = new PolygonOptions();
				cbs_rect.strokeColor(Color.BLUE);
				cbs_rect.fillColor(Color.CYAN);
				cbs_rect.strokeWidth(2);

				// The boundary string is split on "0 ", and each piece gives its first two comma
				// values as LatLng(first, second). For example, "40.1,29.5,0 40.2,29.6,0" gives
				// pieces "40.1,29.5," and "40.2,29.6,0", which become (40.1,29.5) and (40.2,29.6).
				String cbs_koordinatlari[] = cbs_query_coor.get(position).split("0 ");
				for(String item : cbs_koordinatlari){
					String lnglng[]=item.split(",");
					double pen = Double.parseDouble(lnglng[0]);
					double pby = Double.parseDouble(lnglng[1]);
					cbs_rect.add(new LatLng(pen, pby));
				}
				// The cyan fill from the options is replaced by ARGB 0x7f00ff00, a
				// half-transparent green. The static polygon keeps only the latest shape.
				polygon = googleMap.addPolygon(cbs_rect);
				polygon.setFillColor(0x7f00ff00);
				String lnglng[]=cbs_query_cofm.get(position).split(",");
				double pen = Double.parseDouble(lnglng[0]);
				double pby = Double.parseDouble(lnglng[1]);

				// Zoom level 19 is close enough to show a single parcel.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pen, pby), 19));

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// The marker layout is inflated without a parent, so createDrawableFromView gives
				// it a size before drawing.
				View marker = inflater.inflate(R.layout.custom_area_layout, null);
				TextView  numTxt = (TextView) marker.findViewById(R.id.num_txt);
				numTxt.setText(cbs_query_pin.get(position));

				//Add the Marker
				googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(pen, pby))
				.title(cbs_query_pin.get(position))
				.snippet(cbs_query_pin.get(position) + " Alan : "+cbs_query_area.get(position))
				.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(
						MainActivity.this, marker))));
			}
		});
		// When the check page finishes loading in status 66, it injects a script. The script reads
		// the page's ip and ip_64 fields and alerts "66_java_status_" + ip + "ACB6" + ip64. Status
		// then goes to 0 so that later page loads inject nothing.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				switch(status){
				case 66:
					// The alert text is the only channel back to Java; MyWebChromeClient.onJsAlert
					// parses it.
					mWebView.loadUrl("javascript:var ip = document.getElementById('ip').value;var ip64 = document.getElementById('ip_64').value;"+
							"alert('66_java_status_'+ip+'ACB6'+ip64);");
				status=0;
				break;
				}
			}
			});  



    } 

	/**
	 * True only when an active network exists and reports itself both available and connected.
	 */
	private boolean net_connection_check() {
		boolean setup_check = false;
		// check internet connection start
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			setup_check = true;
		} else {
			setup_check = false;
		}
		return setup_check;
	}

	/**
	 * Click handler for the main menu buttons. It picks the query mode through status and swaps
	 * the visible menus. The two query entries close the activity while lnd is false.
	 */
	public void ana_menu_click(View v) {
		switch (v.getId()) {
		// Coordinate mode (101): the map tap handler will now show the query button.
		case R.id.sorgu_ekran:
			if(!lnd)
				finish();
			tvazgec.setVisibility(View.VISIBLE);
			findViewById(R.id.ana_menu).setVisibility(View.GONE);
			status=101;
			break;

		// Deed mode (102) shows the deed query menu. onPostExecute does not draw results in this
		// mode; they appear only in the list.
		case R.id.sorgu_tapu:
			if(!lnd)
				finish();
			tvazgec.setVisibility(View.VISIBLE);
			findViewById(R.id.ana_menu).setVisibility(View.GONE);
			findViewById(R.id.tapu_sorgu_menu).setVisibility(View.VISIBLE);
			status = 102;
			break;


		// The about dialog shows the device id in its title. Its OK button also closes the
		// activity while lnd is false.
		case R.id.sorgu_about:

			myDialog = new AlertDialog.Builder(MainActivity.this);
			myDialog.setTitle("Netgom CBS Programı " + versionName + "\nBuilder :"
					+ deviceId);
			myDialog
					.setMessage("Kerem TUNA"
							+ "\nTarafından Yazılmıştır."
							+ "\nProgramla İlgili Görüş ve Önerilerinizi "
							+ "\ndestek@parselharita.example "
							+ "\nadresine bildirebilirsiniz."
							+ "\nAyrıntılı bilgi için "
							+ "\nwww.parselharita.example"
							+ "\nsitesini ziyaret edebilirsiniz.");
			myDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if(!lnd)
						finish();

				}
			});
			myDialog.setNegativeButton("Masaüstü Versiyonu İndir",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Intent browserIntent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://www.parselharita.example"));
							startActivity(browserIntent);

						}
					});

			dialog = myDialog.show();
			messageText = (TextView) dialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);

			break;


		}

	}
	
	/**
	 * Renders a view that is not attached to any window into a bitmap for a map marker. The view
	 * is laid out against the screen size, and the bitmap uses the view's measured size in
	 * ARGB_8888. The context must be an Activity, because it is cast to reach the window manager.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay()
	        .getMetrics(displayMetrics);
	    view.setLayoutParams(new ViewGroup.LayoutParams(
	        ViewGroup.LayoutParams.WRAP_CONTENT,
	        ViewGroup.LayoutParams.WRAP_CONTENT));
	    // A detached view has no size until it is measured and laid out; without this step the
	    // measured width and height would be zero.
	    view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.buildDrawingCache();
	    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
	        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);

	    return bitmap;
	}

	/**
	 * mkdir creates only the last folder level; its boolean result is not checked.
	 */
	public void folder_create() {
		File folder =new File(Environment.getExternalStorageDirectory() + "/Pasor");
		if(!folder.exists()) {
			folder.mkdir();
		} 
	}

	/**
	 * Writes one KML file per parcel, with a point placemark and a polygon placemark, and
	 * overwrites any earlier file of the same name. The point uses the latitude and longitude
	 * fields (the last map tap), not the parcel center. area_name and area_info are placed into
	 * the XML as they are.
	 */
	public void kml_writer (String area_name,String area_info,Polygon polygonx)  {

		try {	 
			File folder =new File(Environment.getExternalStorageDirectory() + "/Pasor");
			// A slash in the name is replaced by an underscore so it stays one file name. For
			// example, "123/4" becomes "123_4.Kml" in the Pasor folder.
			String fpath = folder + "/"+area_name.replace("/", "_") +".Kml";

			File f = new File(fpath);
			if (!f.exists()) {
				f.createNewFile();
			}
			// A FileWriter without the append flag truncates the file, so each call replaces the
			// whole content.
			FileWriter     fw   = new FileWriter(f.getAbsoluteFile());
			BufferedWriter bw   = new BufferedWriter(fw);

			String KMLData ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			KMLData +="\n"+"<kml xmlns='http://www.opengis.net/kml/2.2' xmlns:gx='http://www.google.com/kml/ext/2.2' xmlns:kml='http://www.opengis.net/kml/2.2' xmlns:atom='http://www.w3.org/2005/Atom'>";	
			KMLData +="\n"+"<Document>";	
			KMLData +="\n"+"  <name> Program Yazarı Kerem TUNA </name>";
			KMLData +="\n"+"  <open>1</open>";
			KMLData +="\n"+"  <Style id=\"sn_noicon1\"> ";				
			KMLData +="\n"+"      <IconStyle>";				
			KMLData +="\n"+"          <color>7F0000FF</color>";				
			KMLData +="\n"+"          <Icon>";				
			KMLData +="\n"+"          </Icon>";				
			KMLData +="\n"+"      </IconStyle>";	
			KMLData +="\n"+"      <LabelStyle>";				
			KMLData +="\n"+"          <color>7f00ff00</color>";				
			KMLData +="\n"+"      </LabelStyle>";
			KMLData +="\n"+"      <ListStyle>";				
			KMLData +="\n"+"      </ListStyle>";	
			KMLData +="\n"+"      <LineStyle>";				
			KMLData +="\n"+"          <color>ff000000</color>";				
			KMLData +="\n"+"          <width>2</width>";				
			KMLData +="\n"+"      </LineStyle>";				
			KMLData +="\n"+"      <PolyStyle>";				
			KMLData +="\n"+"          <color>7fff5555</color>";				
			KMLData +="\n"+"      </PolyStyle>";				
			KMLData +="\n"+"  </Style>  ";
			KMLData +="\n"+"  <Style id=\"sn_noicon_p1\">";						
			KMLData +="\n"+"      <IconStyle>";				
			KMLData +="\n"+"          <color>7F0000FF</color>";				
			KMLData +="\n"+"          <scale>0.8</scale>";				
			KMLData +="\n"+"          <Icon>";				
			KMLData +="\n"+"              <href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href>";				
			KMLData +="\n"+"          </Icon>";				
			KMLData +="\n"+"      </IconStyle>";
			KMLData +="\n"+"      <LabelStyle>";				
			KMLData +="\n"+"          <color>7f00ff00</color>";				
			KMLData +="\n"+"      </LabelStyle>";
			KMLData +="\n"+"      <ListStyle>";				
			KMLData +="\n"+"      </ListStyle>";
			KMLData +="\n"+"      <LineStyle>";				
			KMLData +="\n"+"          <color>ff000000</color>";				
			KMLData +="\n"+"          <width>2</width>";				
			KMLData +="\n"+"      </LineStyle>";				
			KMLData +="\n"+"      <PolyStyle>";				
			KMLData +="\n"+"          <color>7fff5555</color>";				
			KMLData +="\n"+"      </PolyStyle>";				
			KMLData +="\n"+"  </Style>  ";
			KMLData +="\n"+" <Folder>";
			KMLData +="\n"+"      <name>"+area_name+"</name>";
			KMLData +="\n"+"      <Style>";
			KMLData +="\n"+"          <ListStyle>";				
			KMLData +="\n"+"              <listItemType>check</listItemType>";				
			KMLData +="\n"+"              <bgColor>7F0000FF</bgColor>";				
			KMLData +="\n"+"              <maxSnippetLines>2</maxSnippetLines>";				
			KMLData +="\n"+"          </ListStyle>";				
			KMLData +="\n"+"      </Style>              ";
			KMLData +="\n"+"     <Placemark>";
			KMLData +="\n"+"          <name>"+area_name +" "+ area_info +"</name>";
			KMLData +="\n"+"          <styleUrl>#sn_noicon1</styleUrl>";
			KMLData +="\n"+"          <Point>";
			// KML lists coordinates as longitude, latitude, altitude, so the fields are written in
			// that order with altitude 0.
			KMLData +="\n"+"              <coordinates>"+longitude+","+latitude+",0</coordinates>";
			KMLData +="\n"+"          </Point>";
			KMLData +="\n"+"      </Placemark>";				
			KMLData +="\n"+"      <Placemark>";
			KMLData +="\n"+"          <name>"+area_name+"</name>";
			KMLData +="\n"+"          <styleUrl>#sn_noicon1</styleUrl>";
			KMLData +="\n"+"          <Polygon>";
			KMLData +="\n"+"              <tessellate>1</tessellate>";
			KMLData +="\n"+"              <outerBoundaryIs>";
			KMLData +="\n"+"                  <LinearRing>";
			KMLData +="\n"+"                      <coordinates>";
		    // Each polygon point is written as "longitude,latitude,0 ". For example, points
		    // (40.1,29.5) and (40.2,29.6) give "29.5,40.1,0 29.6,40.2,0" once the trailing space
		    // is cut.
		    StringBuilder sb = new StringBuilder();
		    for (LatLng ll : polygonx.getPoints()) {
		        sb.append(Double.toString(ll.longitude));
		        sb.append(",");
		        sb.append(Double.toString(ll.latitude));
		        sb.append(",0 ");
		    }
		    // Removes the last space left by the loop.
		    sb.setLength(sb.length() - 1);
			KMLData +="\n"+"                          "+sb;
			KMLData +="\n"+"                      </coordinates>";
			KMLData +="\n"+"                  </LinearRing>";
			KMLData +="\n"+"              </outerBoundaryIs>";
			KMLData +="\n"+"          </Polygon>";
			KMLData +="\n"+"      </Placemark>    ";
			KMLData +="\n"+"     </Folder>";
			KMLData +="\n"+"</Document>";
			KMLData +="\n"+"</kml>";
			bw.write(KMLData);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}   	
	}

	/**
	 * Sends one POST with findsearch in a header and envelope as the body, then handles the reply
	 * on the UI thread. A new HTTP client is made for each call and shut down afterwards. Callers
	 * pass an empty soapAction, which is never read, and an empty envelope.
	 */
	void CallWebService(String url, String soapAction, final String envelope,
			String findsearch) {
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		// request parameters
		HttpParams params = httpClient.getParams();
		// Waits up to 30 s to connect and 45 s for data; a timeout reaches onPostExecute as an
		// exception.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 45000);

		// set parameter
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
		// Turkish ISO-8859-9 is used for the header charset and the declared content type.
		HttpProtocolParams.setHttpElementCharset(params, "ISO-8859-9");
		final HttpPost httppost = new HttpPost(url);
		httppost.setHeader("Content-Type", "text/xml; charset=ISO-8859-9");
		// The server reads the query command ("Koordinat+lat,lng" or "Ad+text") from this header.
		httppost.setHeader("Komut:", findsearch);
		// the request runs in the background, its answer is shown on the UI thread
		new AsyncTask<Void, Void, String>() {
		// Any failure in the background is stored here instead of being thrown. onPostExecute
		// throws it again, so every error is reported on the UI thread through one catch.
		Exception hata;

		protected String doInBackground(Void... bos) {
		StringEntity se;
		String responseString = "";
		try {
			// With the empty envelope the callers pass, the request body is empty.
			se = new StringEntity(envelope);
			httppost.setEntity(se);
			// Response handler
			ResponseHandler<String> rh = new ResponseHandler<String>() {
				// invoked when client receives response
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					// get response entity
					HttpEntity entity = response.getEntity();

					// The whole body is read into bytes and decoded with the platform default
					// charset.
					byte[] b = EntityUtils.toByteArray(entity);

					// return response
					return new String(b, 0, b.length);
				}
			};

			responseString = httpClient.execute(httppost, rh);
		} catch (Exception e) {
			hata = e;
		}
		// Runs after both success and failure, so the connection is always released. On failure
		// the empty string is returned together with hata.
		httpClient.getConnectionManager().shutdown();
		return responseString;
		}

		// Runs on the UI thread. It clears all five result lists, then either parses the reply or
		// shows a dialog.
		protected void onPostExecute(String responseString) {
		progressBar.setVisibility(View.GONE);
		try {
			// Throwing the stored exception here sends network errors to the same catch as parsing
			// errors.
			if (hata != null)
				throw hata;
			cbs_query_pin.clear(); 
			cbs_query_list.clear();
			cbs_query_cofm.clear();
			cbs_query_area.clear();
			cbs_query_coor.clear();			
			// "404" and an empty reply both mean no data and lead to the "Veri Bulunamadı" dialog.
			if (!responseString.equals("404")&&!responseString.equals("")) {
				// The reply is a run of records separated by "obje". Each record holds at least
				// five "-" separated fields, and index 0 is ignored. A record with fewer fields
				// throws, and the catch shows its message.
				String gelen_obje[]=responseString.split("obje");
				
				// each object: info-pin-area-center point-boundary coordinates
				cbs_query_list.clear();
				cbs_f_list.setAdapter(null);
				for(String item : gelen_obje){
					// Field 1 is the pin label, 2 the area, 3 the center "a,b" and 4 the boundary
					// string in the format read by the list click handler.
					String obje_bilgisi[]=item.split("-");

					cbs_query_list.add(obje_bilgisi[1] + " Alan:"+obje_bilgisi[2]);


					cbs_query_pin.add(obje_bilgisi[1]);
					cbs_query_area.add(obje_bilgisi[2]);
					cbs_query_cofm.add(obje_bilgisi[3]);
					cbs_query_coor.add(obje_bilgisi[4]);
				
					// In coordinate mode, every returned parcel is drawn and saved as KML at once,
					// and the camera ends on the last one. Other modes only fill the list, and the
					// user taps an entry to draw it.
					if(status==101){
						PolygonOptions cbs_rect = new PolygonOptions();
						cbs_rect.strokeColor(Color.BLUE);
						cbs_rect.fillColor(Color.CYAN);
						cbs_rect.strokeWidth(2);

						String cbs_koordinatlari[] = obje_bilgisi[4].split("0 ");
						for(String itemx : cbs_koordinatlari){
							String lnglng[]=itemx.split(",");
							double pen = Double.parseDouble(lnglng[0]);
							double pby = Double.parseDouble(lnglng[1]);
							cbs_rect.add(new LatLng(pen, pby));
						}
						polygon = googleMap.addPolygon(cbs_rect);
						polygon.setFillColor(0x7f00ff00);
						// The KML gets the parcel's pin and area and the polygon just added to the
						// map.
						kml_writer(obje_bilgisi[1], obje_bilgisi[2], polygon);
						String lnglng[]=obje_bilgisi[3].split(",");
						double pen = Double.parseDouble(lnglng[0]);
						double pby = Double.parseDouble(lnglng[1]);

						googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pen, pby), 19));

						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View marker = inflater.inflate(R.layout.custom_area_layout, null);
						TextView  numTxt = (TextView) marker.findViewById(R.id.num_txt);
						numTxt.setText(obje_bilgisi[1]);

						//Add the Marker
						googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(pen, pby))
						.title(obje_bilgisi[1])
						.snippet(obje_bilgisi[1] + " Alan : "+obje_bilgisi[2])
						.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(
								MainActivity.this, marker))));
						
					}
				}

				// The adapter wraps cbs_query_list directly, so list positions match the other
				// parallel lists.
				ArrayAdapter<String> veriAdaptoru = new ArrayAdapter<String>(
						MainActivity.this, android.R.layout.simple_list_item_1,
						android.R.id.text1, cbs_query_list);
				cbs_f_list.setAdapter(veriAdaptoru);

			} else {

				// The lists are cleared again so that an empty list stays on screen with the
				// dialog.
				dialogBox("İçerik", "Veri Bulunamadı");
				cbs_query_list.clear();
				cbs_f_list.setAdapter(null);


			}
		} catch (Exception e) {
			// Matches both "Refused" and "refused", so a refused connection gets a plain message
			// instead of the raw exception text.
			if(e.toString().indexOf("efused")!=-1)
				dialogBox("Bağlantı Hatası", "Sunucu Yok \nVeya\n Bağlantı Kurulamadı.");
			else
				dialogBox("Hata", e.toString());

			Log.v("exception", e.toString());
		}
		}
		}.execute();

	}
	/**
	 * Shows a one-button message dialog with centered text. It replaces the shared myDialog,
	 * dialog and messageText fields.
	 */
	public void dialogBox(String title, String message) {
		myDialog = new AlertDialog.Builder(MainActivity.this);
		myDialog.setTitle(title);
		myDialog.setMessage(message);
		myDialog.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dialog = myDialog.show();
		messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	/**
	 * Handles the check page's alert in place of a native alert dialog. The text before
	 * "_java_status_" selects the case, and the text after it holds the values to compare.
	 */
	final class MyWebChromeClient extends WebChromeClient {    
        @Override    
        public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
        	// Every alert from the page is expected to contain "_java_status_". For example,
        	// "66_java_status_XACB6Y" gives case "66" and payload "XACB6Y".
        	String javascript_java_status_66[] = message.split("_java_status_");
        	bilgi_listesi = javascript_java_status_66[1];
        	myDialog = new AlertDialog.Builder(MainActivity.this);
			myDialog.setTitle("Java Script Sonucu");
			myDialog.setMessage(javascript_java_status_66[1]);
			myDialog.setPositiveButton("Tamam", null);
			progressBar.setVisibility(View.GONE);
    		// A switch on String values needs Java 7 or later. Codes other than "66" only store
    		// the payload and hide the progress bar.
    		switch(javascript_java_status_66[0]){
			case "66":
				// the page reports the ip and its base64 form; they must match
				String u_b[]=bilgi_listesi.split("ACB6");
				String ip = u_b[0];
				// The part after the "ACB6" separator is Base64-decoded as UTF-8 and must equal
				// the plain part before it. A mismatch closes the activity, and a match sets lnd
				// to true.
				byte[] data=Base64.decode(u_b[1], Base64.DEFAULT);
				String text=null;
				try {
					text = new String(data,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(!text.equals(ip)){
					finish();
				}
					else
						lnd =true;
			break;
    		}
            // Confirming the JsResult lets the page's script continue; returning true tells the
            // WebView the alert was handled, so it draws no dialog of its own.
            result.confirm();
            return true;
        }  
    }
}
