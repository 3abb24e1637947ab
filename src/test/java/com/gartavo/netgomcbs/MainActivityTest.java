/*
 * Runs MainActivity under Robolectric and checks its start-up and menus: the map and main menu,
 * the welcome dialog and where its buttons lead, the GPS and internet warnings, the licence page
 * in mWebView, the About dialog and the cancel button. Each test starts a new activity and drives
 * dialogs through sonDialog and tikla, which CbsSorguTest also uses. Because sonDialog gives only
 * the latest dialog, a test must read each dialog before the next one opens. Started intents are
 * taken from the activity's shadow in the order they were started.
 */
package com.gartavo.netgomcbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void cihaz() {
		// Every test gets ANDROID_ID "cihaz42", which appears as user_id in the licence URL and
		// after "Builder :" in the About title; Robolectric resets settings between tests, so it
		// is set before each one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "cihaz42");
	}

	/**
	 * Only the most recently shown dialog is returned, so callers fetch a dialog right after the
	 * action that opens it.
	 */
	static AlertDialog sonDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String baslik(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/**
	 * A button click posts the listener call and the dismissal to the main looper; idling it runs
	 * them, so the next dialog or started intent can be checked.
	 */
	static void tikla(AlertDialog dialog, int buton) {
		dialog.getButton(buton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void acilisHaritaMenuKarsilamaVeLisansSayfasi() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertTrue(MainActivity.googleMap != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ana_menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tapu_sorgu_menu).getVisibility());
		// After start-up the latest dialog is the welcome one, and the licence page URL carries
		// the device id.
		assertEquals("Netgom CBS Programı 1.0\nÜcretsiz Sürüm", baslik(sonDialog()));
		assertEquals("http://parselharita.example/au_n_cbs.asp?user_id=cihaz42",
				shadowOf(activity.mWebView).getLastLoadedUrl());
		// The Pasor folder on external storage is made at start-up, and CbsSorguTest reads a KML
		// file from it.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Pasor").isDirectory());
	}

	@Test
	public void gpsKapaliysaUyariAyarlarAcar() {
		LocationManager konum = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(konum).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// The GPS warning appears only after the welcome dialog's positive button, and its
		// positive button opens the location settings.
		tikla(sonDialog(), DialogInterface.BUTTON_POSITIVE);
		AlertDialog gps = sonDialog();
		assertEquals("Dikkat ! Gps Kapalı", baslik(gps));
		tikla(gps, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
		// The click dismissed the dialog, so it is shown again; its negative button must close it
		// without starting anything.
		gps.show();
		tikla(gps, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(gps.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void digerCalismalarSiteyiVeMarketiAcar() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		// The welcome dialog's negative button opens the Pasor Programı dialog, whose positive
		// button opens the website and negative button the market page.
		tikla(sonDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog diger = sonDialog();
		assertEquals("Pasor Programı", baslik(diger));
		tikla(diger, DialogInterface.BUTTON_POSITIVE);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.parselharita.example", site.getDataString());
		diger.show();
		tikla(diger, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.gartavo.pasortesbit",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void internetYoksaKapatActivityiBitirir() {
		ConnectivityManager ag = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the start-up warns instead of loading the licence page, and
		// confirming the warning finishes the activity.
		shadowOf(ag).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		AlertDialog uyari = sonDialog();
		assertTrue(shadowOf(uyari).getMessage().toString().contains("İnternet Bağlantısının Açık Olması Gerekmektedir"));
		assertEquals(null, shadowOf(activity.mWebView).getLastLoadedUrl());
		tikla(uyari, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lisansUyusmazsaVeLisanssizMenulerActivityiBitirir() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Finishing the page load makes the activity read the ip_64 element through a javascript:
		// URL; the test then answers with onJsAlert.
		shadowOf(activity.mWebView).getWebViewClient().onPageFinished(activity.mWebView, "");
		String okuma = shadowOf(activity.mWebView).getLastLoadedUrl();
		assertTrue(okuma.startsWith("javascript:") && okuma.contains("getElementById('ip_64')"));

		String ip64 = Base64.encodeToString("10.0.0.9".getBytes(), Base64.DEFAULT);
		shadowOf(activity.mWebView).getWebChromeClient().onJsAlert(activity.mWebView, "",
				"66_java_status_10.0.0.1ACB6" + ip64, new JsResult(sonuc -> { }));
		assertFalse(activity.lnd);
		assertTrue(activity.isFinishing());

		// A new activity starts with lnd false, so either query menu finishes it.
		for (int menu : new int[] { R.id.sorgu_ekran, R.id.sorgu_tapu }) {
			activity = Robolectric.setupActivity(MainActivity.class);
			activity.findViewById(menu).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void hakkindaSurumVeCihazGosterir() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The About title shows the version and device id; its negative button opens the website
		// and keeps the activity, its positive button finishes it.
		activity.findViewById(R.id.sorgu_about).performClick();
		AlertDialog hakkinda = sonDialog();
		assertEquals("Netgom CBS Programı 1.0\nBuilder :cihaz42", baslik(hakkinda));
		tikla(hakkinda, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://www.parselharita.example",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());
		// Shown again because the negative click dismissed it.
		hakkinda.show();
		tikla(hakkinda, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vazgecMenuyuGeriGetirir() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// lnd is set true so the tapu menu opens instead of finishing the activity.
		activity.lnd = true;
		activity.findViewById(R.id.sorgu_tapu).performClick();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tapu_sorgu_menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ana_menu).getVisibility());
		InputMethodManager klavye = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is opened on cbs_f_area so the cancel button has a keyboard to hide.
		klavye.showSoftInput(activity.cbs_f_area, 0);

		// Buttonv returns to the main menu and resets the query state, hiding itself, the query
		// button, the progress bar and the keyboard.
		activity.findViewById(R.id.Buttonv).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.tapu_sorgu_menu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ana_menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.Buttonv).getVisibility());
		assertEquals(View.GONE, activity.parsel_sor_butonu.getVisibility());
		assertEquals(View.GONE, activity.progressBar.getVisibility());
		assertFalse(shadowOf(klavye).isSoftInputVisible());
	}
}
