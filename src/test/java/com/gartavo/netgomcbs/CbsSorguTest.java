/*
 * Runs MainActivity under Robolectric against a local CBS server, started from
 * stubs/cbs/CbsSunucu.java in a separate JVM, and checks what a parcel query lists, draws, writes
 * and reports. Each test builds the activity with lisansli so the query menus stay open. It then
 * starts a query by a map tap (haritadanSor) or by Enter in a field (enter), and must call
 * yanitiBekle before reading results. Drawn parcels are read back from the static
 * MainActivity.googleMap and MainActivity.polygon, which record the polygons, markers and camera.
 * All tests share one server through adres, which is set once in sunucuyuBaslat.
 */
package com.gartavo.netgomcbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Queries through MainActivity against the CBS server stand-in, started as its README says.
@RunWith(RobolectricTestRunner.class)
public class CbsSorguTest {
	static Process sunucu;
	static String adres;

	@BeforeClass
	public static void sunucuyuBaslat() throws Exception {
		// java.home/bin/java runs the server's single source file directly, with port 0 so the OS
		// picks a free port; the path is relative, so the tests must run from the project root.
		sunucu = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/cbs/CbsSunucu.java", "0")
				.redirectErrorStream(true).start();
		String satir = new BufferedReader(new InputStreamReader(sunucu.getInputStream())).readLine();
		adres = "127.0.0.1:" + satir.replaceAll("\\D", "");
	}

	@AfterClass
	public static void sunucuyuDurdur() {
		// Ends the server process started in sunucuyuBaslat; without this it is left running after
		// the tests.
		sunucu.destroy();
	}

	/**
	 * Returns a started activity with lnd true and the server address typed in; with lnd left
	 * false, tapping sorgu_ekran or sorgu_tapu finishes the activity (see MainActivityTest). The
	 * host field is read when a query starts, so changing it later redirects the next query.
	 */
	static MainActivity lisansli(String host) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.lnd = true;
		activity.cbs_host.setText(host);
		return activity;
	}

	/**
	 * Sends only a key-down Enter, which is what starts a search from cbs_f_area and saves the
	 * address from cbs_host.
	 */
	static void enter(View alan) {
		alan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	// The query runs in an AsyncTask: waits for it, then for its answer on the UI thread.
	static void yanitiBekle() throws InterruptedException {
		CountDownLatch bitti = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so if the query was started with
		// AsyncTask.execute this countDown runs only after its background work ends; the 60-second
		// bound fails the test instead of hanging.
		AsyncTask.SERIAL_EXECUTOR.execute(bitti::countDown);
		assertTrue(bitti.await(60, TimeUnit.SECONDS));
		// Idling the main looper then runs the task's result handling on the UI thread, where
		// lists, drawings and dialogs change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String satir(ListView liste, int i) {
		return liste.getAdapter().getItem(i).toString();
	}

	/**
	 * Gives the corners of the static MainActivity.polygon as "lat,lng" pairs joined by spaces in
	 * Double.toString form, e.g. 39.92 and 32.8505 give "39.92,32.8505".
	 */
	static String koseler() {
		StringBuilder sb = new StringBuilder();
		for (LatLng k : MainActivity.polygon.getPoints())
			sb.append(k.latitude).append(',').append(k.longitude).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Opens the map query menu, taps the map at the point, checks that the query button appeared
	 * and presses it; the answer is still pending on return, so callers follow with yanitiBekle.
	 */
	static MainActivity haritadanSor(String host, double enlem, double boylam) {
		MainActivity activity = lisansli(host);
		activity.findViewById(R.id.sorgu_ekran).performClick();
		MainActivity.googleMap.onMapClickListener.onMapClick(new LatLng(enlem, boylam));
		assertEquals(View.VISIBLE, activity.parsel_sor_butonu.getVisibility());
		activity.parsel_sor_butonu.performClick();
		return activity;
	}

	@Test
	public void haritadanSorguParseliListelerCizerVeKamerayiTasir() throws Exception {
		// 39.9202,32.8502 falls inside 101/5, whose corners span 39.92–39.9205 by 32.85–32.8505 as
		// asserted below, and the list holds only that one row.
		MainActivity activity = haritadanSor(adres, 39.9202, 32.8502);
		yanitiBekle();

		assertEquals(1, activity.cbs_f_list.getAdapter().getCount());
		assertEquals("101/5 Alan:512.40", satir(activity.cbs_f_list, 0));
		assertEquals(1, MainActivity.googleMap.polygons.size());
		assertEquals("39.92,32.85 39.92,32.8505 39.9205,32.8505 39.9205,32.85", koseler());
		MarkerOptions isaret = MainActivity.googleMap.markers.get(0);
		assertEquals("101/5", isaret.title);
		assertTrue(isaret.icon.bitmap.getWidth() > 0);
		// The marker sits at the mean of the four corners: (39.92+39.92+39.9205+39.9205)/4 =
		// 39.92025, and 32.85025 for longitude; the camera moves there at zoom 19.
		assertEquals(39.92025, isaret.position.latitude, 1e-9);
		assertEquals(32.85025, MainActivity.googleMap.camera.target.longitude, 1e-9);
		assertEquals(19, MainActivity.googleMap.camera.zoom, 0);
	}

	@Test
	public void haritadanSorguParselinKmlDosyasiniYazar() throws Exception {
		// 32.8507 lies in the neighbouring parcel 101/6, which spans 32.8505–32.851.
		haritadanSor(adres, 39.9202, 32.8507);
		yanitiBekle();
		// The "/" of the parcel name 101/6 becomes "_" in the file name, inside the Pasor folder
		// made at start-up.
		String kml = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"Pasor/101_6.Kml").toPath()), StandardCharsets.UTF_8);
		assertTrue(kml.contains("<name>101/6 498.75</name>"));
		// KML puts longitude before latitude; the point written is the tapped one, not the parcel
		// centre, with altitude 0.
		assertTrue(kml.contains("<coordinates>32.8507,39.9202,0</coordinates>"));
		assertTrue(kml.contains("32.8505,39.92,0 32.851,39.92,0 32.851,39.9205,0 32.8505,39.9205,"));
	}

	@Test
	public void sunucuYanitlayanaKadarEkranDonmazIlerlemeGorunur() throws Exception {
		MainActivity activity;
		// This socket is bound but never accepts or answers, so the query stays in progress while
		// it is open; closing it at the end of the block lets the query end, after which the
		// progress bar must be gone.
		try (ServerSocket yanitsiz = new ServerSocket(0)) {
			activity = haritadanSor("127.0.0.1:" + yanitsiz.getLocalPort(), 39.9202, 32.8502);
			assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		}
		yanitiBekle();
		assertEquals(View.GONE, activity.progressBar.getVisibility());
	}

	@Test
	public void adaGoreSorguListelerVeSecileniCizer() throws Exception {
		MainActivity activity = lisansli(adres);
		// In the tapu menu a map tap must not offer the query button; searching there is by name.
		activity.findViewById(R.id.sorgu_tapu).performClick();
		MainActivity.googleMap.onMapClickListener.onMapClick(new LatLng(39.9202, 32.8502));
		assertEquals(View.GONE, activity.parsel_sor_butonu.getVisibility());
		activity.cbs_f_area.setText("YILMAZ");
		enter(activity.cbs_f_area);
		yanitiBekle();

		ListView liste = activity.cbs_f_list;
		// Two parcels match YILMAZ, and nothing is drawn until a row is chosen.
		assertEquals(2, liste.getAdapter().getCount());
		assertEquals("102/1 Alan:1024.00", satir(liste, 1));
		assertEquals(0, MainActivity.googleMap.polygons.size());
		// Choosing row 1 draws 102/1 and centres on it: (39.9205+39.921)/2 = 39.92075.
		liste.performItemClick(liste.getAdapter().getView(1, null, liste), 1, 1);
		assertEquals("39.9205,32.85 39.9205,32.8505 39.921,32.8505 39.921,32.85", koseler());
		assertEquals("102/1", MainActivity.googleMap.markers.get(0).title);
		assertEquals(39.92075, MainActivity.googleMap.camera.target.latitude, 1e-9);
	}

	@Test
	public void sunucuAdresiEnterIleSaklanirSonrakiAcilistaGelir() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("192.168.10.10", activity.cbs_host.getText().toString());
		activity.cbs_host.setText(adres);
		enter(activity.cbs_host);
		assertEquals(adres, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("cbs_ip", null));
		assertEquals(adres, Robolectric.setupActivity(MainActivity.class).cbs_host.getText().toString());
	}

	@Test
	public void sonucYoksaVeriBulunamadiSunucuYoksaBaglantiHatasi() throws Exception {
		MainActivity activity = lisansli(adres);
		activity.findViewById(R.id.sorgu_tapu).performClick();
		// A name with ş must still find one parcel; the server decodes the Komut header as
		// ISO-8859-9, so the letter has to arrive in that encoding.
		activity.cbs_f_area.setText("ayşe");
		enter(activity.cbs_f_area);
		yanitiBekle();
		assertEquals(1, activity.cbs_f_list.getAdapter().getCount());
		activity.cbs_f_area.setText("Kimse");
		enter(activity.cbs_f_area);
		yanitiBekle();
		// With no match the server answers "404", which the activity reports as Veri Bulunamadı
		// while clearing the list adapter.
		assertEquals("Veri Bulunamadı", shadowOf(MainActivityTest.sonDialog()).getMessage().toString());
		assertEquals(null, activity.cbs_f_list.getAdapter());

		int kapali;
		// Port 0 is bound and released at once to get a port with no listener; Enter then repeats
		// the last search, "Kimse", against it and must fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			kapali = s.getLocalPort();
		}
		activity.cbs_host.setText("127.0.0.1:" + kapali);
		enter(activity.cbs_f_area);
		yanitiBekle();
		assertEquals("Bağlantı Hatası", MainActivityTest.baslik(MainActivityTest.sonDialog()));
	}
}
