/*
 * Drives ReisgidsActivity under Robolectric and checks what it shows and which URLs it hands its
 * WebView. The cases cover the first map load, GPS fixes, zoom limits, mode switching, refreshing
 * sights, the timer-driven marquee, info dialogs and the JavaScript bridge. Each test rebuilds the
 * activity and clears the recorded URLs, so assertions read that test's WebView calls in order.
 * AsyncTasks run inline and the main looper is idled after each action, so results are in place
 * before any assertion. One Geonames server serves the whole class through the JVM's HTTP proxy
 * settings.
 */
package nl.elberen.reisgids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.elberen.reisgids.Wikiped.Sessie;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Geonames;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReisgidsActivityTest.OpgenomenWebView.class)
public class ReisgidsActivityTest {
	/**
	 * Base URL of the map page; the first load appends the position as lat and lon query
	 * parameters.
	 */
	static final String KAART = "https://www.reisgids.example/pub/reisgids/reisgids.html";
	/**
	 * Titles the Geonames server returns around 52.37,4.89, nearest first, which is the order the
	 * session is expected to hold.
	 */
	static final List<String> AMSTERDAM = Arrays.asList("Koninklijk Paleis Amsterdam", "Anne Frank Huis",
			"Oude Kerk", "Rijksmuseum", "Station Amsterdam Centraal");

	/** Keeps every URL the WebView is handed; Robolectric's own shadow keeps only the last. */
	@Implements(WebView.class)
	public static class OpgenomenWebView extends ShadowWebView {
		/**
		 * Static, so the shadow and the test read the same list; it outlives each test, which is
		 * why start clears it.
		 */
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recorded before delegating, so the shadow's own last-URL tracking keeps working.
			urls.add(url);
			super.loadUrl(url);
		}
	}

	static Geonames geonames;
	ActivityController<ReisgidsActivity> c;
	ReisgidsActivity a;
	LocationManager lm;

	@BeforeClass
	public static void startGeonames() throws IOException {
		geonames = new Geonames();
		// Sets http.proxyHost and http.proxyPort for the whole JVM, so the app's lookups keep
		// their URL but reach the local server.
		geonames.zetAlsProxy();
	}

	@AfterClass
	public static void stopGeonames() {
		geonames.stop();
	}

	@Before
	public void start() {
		OpgenomenWebView.urls.clear();
		// Runs each AsyncTask on the calling thread, so a lookup finishes within the click or idle
		// that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup creates, starts and resumes the activity, so the first map load happens here.
		c = Robolectric.buildActivity(ReisgidsActivity.class).setup();
		a = c.get();
		lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// Drains posted work, so the first load and any toast are done before a test looks.
		idle();
	}

	@After
	public void stop() {
		c.close();
	}

	@Test
	public void startLaadtDeKaartOpDeStandaardpositie() {
		assertEquals("GPS-modus", tekst(R.id.tvTitel));
		assertEquals(View.GONE, a.findViewById(R.id.txtMarquee).getVisibility());
		assertTrue(a.getDatabasePath("ReisgidsDb").exists());
		assertTrue(a.wv.getSettings().getJavaScriptEnabled());
		assertNotNull(brug());
		// Exactly one load so far: the map at the default position 52.5,5.6, because there is no
		// fix yet.
		assertEquals(Arrays.asList(KAART + "?lat=52.5&lon=5.6"), OpgenomenWebView.urls);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsFixCentreertBewaartEnStoptBijPauze() {
		fix(52.37, 4.89);
		assertTrue(OpgenomenWebView.urls.contains("javascript:setPos(52.37,4.89)"));
		// The GPS marker takes 2 as its third argument and ends in a semicolon, unlike the markers
		// a refresh sets.
		assertEquals("javascript:setMarker(52.37,4.89,2);", laatste());
		assertEquals(R.drawable.bggeelgpsaan, icoon(R.id.btnGps));

		// Pausing must unregister the location listener and drop the timer.
		c.pause();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertNull(a.timer);
		// An activity built after the pause loads the map at the last fix, so that position
		// outlives the first activity.
		try (ActivityController<ReisgidsActivity> volgende = Robolectric.buildActivity(ReisgidsActivity.class).setup()) {
			assertEquals(KAART + "?lat=52.37&lon=4.89", laatste());
		}
	}

	@Test
	public void gpsUitgeschakeldOfNietGevonden() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		// Idling delivers the provider change, to which the activity must answer with this toast.
		assertEquals("GPS is uitgeschakeld!", ShadowToast.getTextOfLatestToast());

		c.pause();
		// With location off entirely, resume finds no GPS and shows a different toast.
		shadowOf(lm).setLocationEnabled(false);
		c.resume();
		assertEquals("Geen GPS gevonden!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomBlijftTussen2En20() {
		// One zoom-in gives 16. Six more would pass 20 but stop there, and twenty zoom-outs from
		// 20 stop at 2.
		klik(R.id.btnInzoom);
		assertEquals("javascript:zoom(16)", laatste());
		for (int i = 0; i < 6; i++)
			klik(R.id.btnInzoom);
		assertEquals("javascript:zoom(20)", laatste());
		for (int i = 0; i < 20; i++)
			klik(R.id.btnUitzoom);
		assertEquals("javascript:zoom(2)", laatste());
	}

	@Test
	public void modusWisseltHeenEnWeer() {
		// The title names the current mode, while the button's label and icon name the mode it
		// switches to.
		klik(R.id.btnModus);
		assertEquals("Kaartmodus", tekst(R.id.tvTitel));
		assertEquals("GPS-modus", tekst(R.id.btnModus));
		assertEquals(R.drawable.gpsmodus, icoon(R.id.btnModus));
		assertEquals("javascript:setDrag(true)", laatste());

		klik(R.id.btnModus);
		assertEquals("GPS-modus", tekst(R.id.tvTitel));
		assertEquals("Kaartmodus", tekst(R.id.btnModus));
		assertEquals(R.drawable.kaartmodus, icoon(R.id.btnModus));
		// Checked with contains, so further loads may follow setDrag(false).
		assertTrue(OpgenomenWebView.urls.contains("javascript:setDrag(false)"));
	}

	@Test
	public void verversInGpsModusZetEenMarkerPerBezienswaardigheid() {
		fix(52.37, 4.89);
		// Cleared, so the indexes below count only the refresh's loads.
		OpgenomenWebView.urls.clear();
		klik(R.id.btnVervers);
		idle();
		assertEquals(AMSTERDAM, titels());
		// The order is: clear, the own-position marker with type 0, then one marker per item with
		// type 5 and its index.
		assertEquals("javascript:clearMarkers()", OpgenomenWebView.urls.get(0));
		assertEquals("javascript:setMarker(52.37,4.89,0)", OpgenomenWebView.urls.get(1));
		// Pins item 0's coordinates as served, while the loop reads them back from the session.
		assertEquals("javascript:setMarker(52.3731,4.8913,5,0)", OpgenomenWebView.urls.get(2));
		for (int i = 0; i < AMSTERDAM.size(); i++) {
			Sessie.Item itm = a.sessie.Items.get(i);
			assertEquals("javascript:setMarker(" + itm.Lat + "," + itm.Lon + ",5," + i + ")",
					OpgenomenWebView.urls.get(2 + i));
		}
		// No other loads: the clear, the own marker and five item markers make 7.
		assertEquals(2 + AMSTERDAM.size(), OpgenomenWebView.urls.size());
		assertEquals("Bezienswaardigheden werden ververst", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verversInKaartmodusVraagtDePositieAanDePagina() {
		// In map mode a refresh asks the page for its centre instead of using GPS; the page
		// answers through reportPos.
		klik(R.id.btnModus);
		klik(R.id.btnVervers);
		idle();
		assertEquals("javascript:getPos()", laatste());

		// Calls the bridge as the page would; this starts the lookup.
		brug().reportPos(52.37, 4.89);
		idle();
		assertEquals(AMSTERDAM, titels());
		// The last marker is item 4, the fifth and last.
		assertEquals("javascript:setMarker(52.3789,4.9003,5,4)", laatste());
	}

	@Test
	public void verversZonderBezienswaardighedenInDeBuurt() {
		// In GPS mode with no fix, the later refresh uses the default 52.5,5.6, where nothing lies
		// within 10 km, so the session empties despite this reportPos.
		brug().reportPos(52.37, 4.89);
		idle();
		klik(R.id.btnVervers);
		idle();
		assertTrue(a.sessie.Items.isEmpty());
		assertEquals("javascript:setMarker(52.5,5.6,4)", laatste());
		assertEquals("Bezienswaardigheden werden ververst", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timerRoltDeMarqueeEnVerversElkeTwintigsteTik() {
		a.timer.cancel(); // de test geeft de tikken zelf
		brug().reportPos(52.37, 4.89);
		idle();
		// The tick counter is static, so it carries over between activities and tests unless
		// reset.
		ReisgidsActivity.aantalKerenInTimer = 0;
		// The first tick leaves the marquee hidden, the second shows item 1 and the fourth shows
		// item 2.
		tik();
		assertEquals(View.GONE, a.findViewById(R.id.txtMarquee).getVisibility());
		tik();
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtMarquee).getVisibility());
		assertEquals(AMSTERDAM.get(1), tekst(R.id.txtMarquee));
		tik();
		tik();
		assertEquals(AMSTERDAM.get(2), tekst(R.id.txtMarquee));
		// Six seconds on the looper's clock hide the marquee again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, a.findViewById(R.id.txtMarquee).getVisibility());
		tik();
		tik();
		brug().reportPos(52.5, 5.6); // minder items dan de getoonde index
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.txtMarquee).getVisibility());

		// At 19 the next tick is the twentieth: it resets the counter to 0 and refreshes.
		ReisgidsActivity.aantalKerenInTimer = 19;
		tik();
		assertEquals(0, ReisgidsActivity.aantalKerenInTimer);
		assertTrue(a.sessie.Items.isEmpty()); // ververst op de standaardpositie
	}

	@Test
	public void infoDialoogVanMarqueeEnMarker() throws InterruptedException {
		a.timer.cancel();
		brug().reportPos(52.37, 4.89);
		idle();
		// With no ticks yet, the marquee click opens the dialog for item 0.
		klik(R.id.txtMarquee);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AMSTERDAM.get(0), shadowOf(d).getTitle());
		assertEquals(a.sessie.Items.get(0).descrip, shadowOf(d).getMessage());
		// The negative button only dismisses.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());

		// Index 3 is Rijksmuseum. Index 5 is one past the end and opens no new dialog, so d stays
		// the latest.
		markerKlik(3);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rijksmuseum", shadowOf(d).getTitle());
		assertEquals("Rijksmuseum voor kunst & geschiedenis aan het Museumplein.", shadowOf(d).getMessage());
		markerKlik(AMSTERDAM.size());
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

		// The positive button opens the item's Wikipedia page with ACTION_VIEW and closes the
		// dialog.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://nl.wikipedia.org/wiki/Rijksmuseum_Amsterdam", i.getDataString());
		assertFalse(d.isShowing());
	}

	@Test
	public void helpOpentDeHulppaginaInDeBrowser() {
		klik(R.id.btnHelp);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.reisgids.example/pub/reisgids/help.html", i.getDataString());
	}

	@Test
	public void paginaToontEenToast() {
		brug().showToast("Hallo vanaf de kaart");
		assertEquals("Hallo vanaf de kaart", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs all main-looper work that is due, without moving the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Feeds a GPS fix through the shadow LocationManager to the registered listeners, then idles
	 * so the activity's handling completes.
	 */
	private void fix(double lat, double lon) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		shadowOf(lm).simulateLocation(loc);
		idle();
	}

	/**
	 * Calls the timer callback directly, so the test sets the count itself.
	 */
	private void tik() {
		a.timerHandler();
		idle();
	}

	private void klik(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private String tekst(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int icoon(int id) {
		// Takes the top compound drawable (index 1 of left, top, right, bottom) and returns the
		// resource it was created from.
		return shadowOf(((Button) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/**
	 * Throws if nothing has been loaded yet.
	 */
	private static String laatste() {
		return OpgenomenWebView.urls.get(OpgenomenWebView.urls.size() - 1);
	}

	/**
	 * Returns the object registered under ReisgidsApp, the name through which the page reaches the
	 * bridge.
	 */
	private ReisgidsActivity.JavaScriptInterface brug() {
		return (ReisgidsActivity.JavaScriptInterface) shadowOf(a.wv).getJavascriptInterface("ReisgidsApp");
	}

	/** The page calls the bridge on a thread of its own, not on the main thread. */
	private void markerKlik(int ix) throws InterruptedException {
		ReisgidsActivity.JavaScriptInterface b = brug();
		Thread t = new Thread(() -> b.markerClick(ix));
		t.start();
		// join waits for the bridge call, then idle runs what it posted to the main thread.
		t.join();
		idle();
	}

	/**
	 * Session titles in order, for comparison with AMSTERDAM.
	 */
	private List<String> titels() {
		List<String> t = new ArrayList<String>();
		for (Sessie.Item itm : a.sessie.Items)
			t.add(itm.titel);
		return t;
	}
}
