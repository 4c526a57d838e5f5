/*
 * Shows a web map page in a WebView and drives it by calling its JavaScript functions (zoom,
 * setPos, setMarker, clearMarkers, setDrag, getPos). The page calls back through the ReisgidsApp
 * interface. In GPS mode the map follows the GPS fix or the position stored in Data; in map mode
 * the page is draggable and refreshes use the position the page reports. Nearby Wikipedia articles
 * are fetched from GeoNames in an AsyncTask, copied into the shared Sessie, drawn as markers and
 * cycled through a marquee text. onResume starts GPS and a 5-second timer, and onPause stops both.
 */
package nl.elberen.reisgids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import nl.elberen.reisgids.Wikiped.Sessie;
import nl.elberen.reisgids.Wikiped.WikiDataHandler;

public class ReisgidsActivity extends Activity {
	Activity activity;

	WebView wv;
	GPS mGps;
	Location LastPos;
	ProgressDialog pd;

	/**
	 * The zoom buttons keep this between 2 and 20 and pass it to the page's zoom().
	 */
	int zoom = 15;

	boolean bGpsModus;

	Data data;
	Sessie sessie;

	int nCacheTeller = 0;
	/**
	 * Static, so the tick count is shared by every instance. It counts 5-second timer ticks.
	 */
	static int aantalKerenInTimer = 0;

	Handler handler;
	StartWikiPediaOphaler startAchtergrondTaak;

	Timer timer;
	TimerTask task;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		activity = this;

		bGpsModus = true;

		data = new Data(this);
		sessie = new Sessie();

		wv = findViewById(R.id.wvMap);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setInitialScale(150);
		wv.getSettings().setSupportZoom(true);
		wv.addJavascriptInterface(new JavaScriptInterface(this), "ReisgidsApp");

		mGps = new GPS(getBaseContext(), this);
		handler = new Handler();

		// tekst gedeelte unvisible
		findViewById(R.id.txtMarquee).setVisibility(View.GONE);

		// uitzoom
		findViewById(R.id.btnUitzoom)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Example: at 2, one press gives 1, which is clamped back to 2, so the
						// page receives zoom(2).
						zoom--;
						if (zoom < 2)
							zoom = 2;
						wv.loadUrl("javascript:zoom(" + zoom + ")");
					}
				});
		// inzoom
		findViewById(R.id.btnInzoom)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						zoom++;
						if (zoom > 20)
							zoom = 20;
						wv.loadUrl("javascript:zoom(" + zoom + ")");
					}
				});
		// modus
		findViewById(R.id.btnModus)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// commandEnabler then updates the button, the title and page dragging to
						// match the new mode.
						bGpsModus = !bGpsModus;
						commandEnabler();
					}
				});
		// ververs
		findViewById(R.id.btnVervers)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pd != null)
							pd = ProgressDialog.show(activity, "", "Verversen...");
						verversWikiPediaMarkers();
					}
				});
		// help
		findViewById(R.id.btnHelp)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri
								.parse("http://www.reisgids.example/pub/reisgids/help.html"));
						startActivity(i);
					}
				});
		// marquee
		findViewById(R.id.txtMarquee)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showInfoDialog(nCacheTeller);
					}
				});

		// loadMap also sets LastPos, which showGPSStatus and StartWikiPediaOphaler read later.
		loadMap();
	}

	void commandEnabler() {
		if (bGpsModus) {
			((Button) findViewById(R.id.btnModus)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.kaartmodus, 0, 0);
			((Button) findViewById(R.id.btnModus)).setText("Kaartmodus");
			((TextView) findViewById(R.id.tvTitel)).setText("GPS-modus");
			wv.loadUrl("javascript:setDrag(false)");
			// Returning to GPS mode recenters the map on the current or last position.
			showGPSStatus();
		} else {
			((Button) findViewById(R.id.btnModus)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.gpsmodus, 0, 0);
			((Button) findViewById(R.id.btnModus)).setText("GPS-modus");
			((TextView) findViewById(R.id.tvTitel)).setText("Kaartmodus");
			wv.loadUrl("javascript:setDrag(true)");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		handler.post(new ShowCache());

		// Gps starten
		if (mGps != null)
			mGps.Aan(true);

		// timer starten
		timer = new Timer();
		// The task runs on the Timer's own thread, so marquee updates go through handler to reach
		// the UI thread. It is scheduled every 5 seconds, starting after 5 seconds.
		task = new TimerTask() {

			@Override
			public void run() {
				if (wv != null)
					timerHandler();
				else {
					if (timer != null)
						timer.cancel();
				}
			}
		};
		// elke 5 sec
		timer.schedule(task, 5000, 5000);

	}

	@Override
	protected void onPause() {
		// Stopping GPS and the timer here pairs with starting them in onResume. A new Timer is
		// created on each resume.
		if (mGps != null)
			mGps.Uit();

		if (timer != null)
			timer.cancel();

		timer = null;
		task = null;

		super.onPause();
	}

	/**
	 * With no fix, it shows the GPS-off icon and marker type 4 at LastPos. With a fix, it shows
	 * the GPS-on icon and marker type 2 at CurLoc. The map is recentred only in GPS mode.
	 */
	void showGPSStatus() {
		if (mGps == null || mGps.CurLoc == null) {
			// feedback naar gebruiker
			Button b = findViewById(R.id.btnGps);
			Drawable d = getResources().getDrawable(R.drawable.bggeelgpsoff);
			b.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

			// kaart centreren
			if (bGpsModus)
				wv.loadUrl("javascript:setPos(" + LastPos.getLatitude()
						+ "," + LastPos.getLongitude() + ")");
			wv.loadUrl("javascript:setMarker("
					+ LastPos.getLatitude() + ","
					+ LastPos.getLongitude() + ",4);");
		} else {
			Button b = findViewById(R.id.btnGps);
			Drawable d = getResources().getDrawable(R.drawable.bggeelgpsaan);
			b.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

			// kaart centreren
			if (bGpsModus)
				wv.loadUrl("javascript:setPos(" + mGps.CurLoc.getLatitude()
						+ "," + mGps.CurLoc.getLongitude() + ")");
			wv.loadUrl("javascript:setMarker("
					+ mGps.CurLoc.getLatitude() + ","
					+ mGps.CurLoc.getLongitude() + ",2);");
			// Storing the fix lets the next loadMap or updateMarkers start from it.
			data.setLastPos(mGps.CurLoc);
		}
	}

	void onGpsStatusChanged() {
		showGPSStatus();
	}

	void onGpsLocationChanged() {
		if (mGps != null && mGps.CurLoc != null) {
			data.setLastPos(mGps.CurLoc);
			LastPos = mGps.CurLoc;
		}
		showGPSStatus();
	}

	/**
	 * Example: on tick 20 in GPS mode the counter resets to 0 and a refresh is queued. Since 0 is
	 * even, the marquee also rolls. The marquee rolls on even counts, about every 10 seconds. In
	 * map mode the counter keeps climbing past 20.
	 */
	void timerHandler() {
		aantalKerenInTimer++;
		// elke 20 * 5 = 100 sec even de wiki verversen.. 
		//  maar enkel als GPS-modus
		if (bGpsModus && aantalKerenInTimer >= 20) {
			aantalKerenInTimer = 0;
			verversWikiPediaMarkers();
		}
		
		// elke 2 tellen 1 cache roleren
		if (aantalKerenInTimer % 2 == 0) {
			handler.post(new ShowCache());
		}
	}

	/**
	 * The index advances before use and wraps. With 3 items, 2 goes to 3, which resets to 0. From
	 * 0 the first item shown is index 1. The text is hidden again after 6 seconds.
	 */
	void showCache() {
		// tekst in txtMarquee
		if (sessie.Items.size() > 0 && bGpsModus) {
			nCacheTeller++;
			if (nCacheTeller >= sessie.Items.size())
				nCacheTeller = 0;
			Sessie.Item itm = sessie.Items.get(nCacheTeller);
			findViewById(R.id.txtMarquee).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtMarquee)).setText(itm.titel);
			handler.postDelayed(new VerwijderMarq(), 6000);
		}
	}

	/**
	 * The page URL carries the stored position. Any exception is shown as a toast instead of being
	 * thrown.
	 */
	void loadMap() {
		try {
			LastPos = data.getLastPos();
			String sUrl = "https://www.reisgids.example/pub/reisgids/reisgids.html?lat="
					+ LastPos.getLatitude() + "&lon="
					+ LastPos.getLongitude();
			wv.loadUrl(sUrl);
		} catch (Exception e) {
			Toast.makeText(this, "loadMap: " + e.toString(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * LastPos is re-read from Data. The own-position marker is type 0 when connected and 4
	 * otherwise. Each item gets a type 5 marker whose fourth argument is its list index, which the
	 * page sends back to markerClick.
	 */
	void updateMarkers() {
		LastPos = data.getLastPos();
		wv.loadUrl("javascript:clearMarkers()");
		if (mGps.HeeftVerbinding)
			wv.loadUrl("javascript:setMarker(" + LastPos.getLatitude() + ","
					+ LastPos.getLongitude() + ",0)");
		else
			wv.loadUrl("javascript:setMarker(" + LastPos.getLatitude() + ","
					+ LastPos.getLongitude() + ",4)");

		for (int i = 0; i < sessie.Items.size(); i++) {

			// zet de blauwe punt
			double lat = sessie.Items.get(i).Lat;
			double lon = sessie.Items.get(i).Lon;
			wv.loadUrl("javascript:setMarker(" + lat + "," + lon + ",5," + i
					+ ")");
		}
	}

	void verversWikiPediaMarkers() {
		// Removing the callback drops a refresh that is queued but not yet run. Fetches already
		// running are left alone.
		handler.removeCallbacks(startAchtergrondTaak);

		startAchtergrondTaak = new StartWikiPediaOphaler();
		handler.post(startAchtergrondTaak);

	}

	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/**
		 * This is the page's answer to getPos(). It starts a fetch for the reported coordinates.
		 */
		public void reportPos(double lat, double lon) {
			Location pos = new Location("");
			pos.setLatitude(lat);
			pos.setLongitude(lon);

			WikiPediaOphaler o = new WikiPediaOphaler();
			o.execute(pos);
		}

		// de pagina roept dit aan op een eigen thread; de dialoog hoort op de UI-thread
		public void markerClick(final int ix) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (ix >= 0 && ix < sessie.Items.size())
						showInfoDialog(ix);
				}
			});
		}
	}

	/**
	 * Fills a fresh Sessie in the background. It returns an empty string on success or the
	 * exception text on failure, and onPostExecute decides by that length.
	 */
	class WikiPediaOphaler extends AsyncTask<Location, Void, String> {
		Sessie sessieLoc;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread. It gives the background work its own session, so the shared
			// sessie is only changed in onPostExecute.
			sessieLoc = new Sessie();
		}

		@Override
		protected String doInBackground(Location... params) {
			String result = "";
			// At most 20 articles are requested, in Dutch (lang=nl).
			String sUrl = "http://api.geonames.org/findNearbyWikipedia?lat="
					+ params[0].getLatitude() + "&maxRows=20&lng="
					+ params[0].getLongitude()
					+ "&username=YOUR_GEONAMES_USERNAME&lang=nl";

			try {
				WikiDataHandler wiki = new WikiDataHandler();
				wiki.loadData(new URL(sUrl));
				for (int i = 0; i < wiki.Items.size(); i++) {
					WikiDataHandler.Item item = wiki.Items.get(i);
					sessieLoc.Add(item.lat, item.lng, item.title, item.summary,
							item.wikipediaUrl, item.distance);
				}
			} catch (Exception e) {
				result += e.toString();
			}
			return result;
		}

		// -- Executed in the UI thread
		@Override
		protected void onPostExecute(String r) {
			// On failure, sessie and the markers stay as they were.
			if (r.length() > 0)
				Toast.makeText(activity, r, Toast.LENGTH_LONG).show();
			else {
				// oude sessie opruimen.
				sessie.copyFrom(sessieLoc);
				// de marquee toont een item van de oude sessie: verbergen
				new VerwijderMarq().run();
				updateMarkers();
				if (pd != null){
					pd.dismiss();
					pd=null;
				}
				Toast.makeText(activity,
						"Bezienswaardigheden werden ververst",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The index must be valid for sessie.Items. Details opens the item's URL only when it is
	 * longer than 2 characters.
	 */
	public void showInfoDialog(int ix) {
		final Sessie.Item itm = sessie.Items.get(ix);

		// maak een info-dialog-datastructuur voor display

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(itm.titel)
				.setMessage(itm.descrip)
				.setNegativeButton("Annuleren",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton("Details",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String url = itm.url;
								if (url.length() > 2) {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
								}

								dialog.dismiss();
							}
						});
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Wraps showCache so it can be posted on handler.
	 */
	class ShowCache implements Runnable {
		@Override
		public void run() {
			showCache();
		}
	}

	class VerwijderMarq implements Runnable {
		@Override
		public void run() {
			findViewById(R.id.txtMarquee)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * In GPS mode it fetches around LastPos directly. In map mode it asks the page for its
	 * position, which comes back through reportPos.
	 */
	class StartWikiPediaOphaler implements Runnable {
		@Override
		public void run() {
			if (bGpsModus)
				(new WikiPediaOphaler()).execute(LastPos);
			else
				wv.loadUrl("javascript:getPos()");
		}
	}
}
