/*
 * Wraps LocationManager for ReisgidsActivity. Aan picks the best enabled provider for the
 * requested accuracy and registers a listener. The listener stores each fix in CurLoc, tracks
 * availability in HeeftVerbinding and calls back into the activity. Updates are requested every
 * 1000 ms until the first fix, then re-registered at 8000 ms. Uit unregisters and clears the
 * manager and listener. The activity calls Aan in onResume and Uit in onPause, and reads the
 * public fields directly.
 */
package nl.elberen.reisgids;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

public class GPS {
	public Location CurLoc;
	public boolean HeeftVerbinding;
	public int CurSpeedKMUur;
	public int CurGemiddeldeKMUur;

	private String sProvider;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	/**
	 * Starts at 1000 and becomes 8000 after the first fix. The check in onLocationChanged compares
	 * against it.
	 */
	private int interval = 1000;
	private Context mContext;
	private ReisgidsActivity mActivity;

	GPS(Context ctx, ReisgidsActivity act) {
		mContext = ctx;
		mActivity = act;
		HeeftVerbinding = false;
	}

	/**
	 * When getBestProvider finds no enabled provider matching the criteria, only a toast is shown
	 * and no listener is registered.
	 */
	public void Aan(boolean bFine) {
		// Get a reference to the LocationManager object.
		mLocationManager = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria c = new Criteria();
		if (bFine)
			c.setAccuracy(Criteria.ACCURACY_FINE);
		else
			c.setAccuracy(Criteria.ACCURACY_COARSE);
		
		c.setBearingRequired(false);
		c.setCostAllowed(true);
		c.setPowerRequirement(Criteria.NO_REQUIREMENT);

		// Try to get location updates from the best enabled provider
		sProvider = mLocationManager.getBestProvider(c, true);

		if (sProvider == null) {
			Toast.makeText(mContext, "Geen GPS gevonden!", Toast.LENGTH_LONG)
					.show();
		} else {

			// Define a listener that responds to location updates
			mLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					// CurLoc is stored before the activity callbacks, because they read the new
					// fix through mGps.CurLoc.
					CurLoc = location;
					mActivity.onGpsLocationChanged();
					mActivity.onGpsStatusChanged();
					HeeftVerbinding = true;

					// na de eerste fix minder vaak updates vragen
					if (mLocationManager != null && interval != 8000) {
						interval = 8000;
						mLocationManager.removeUpdates(mLocationListener);
						mLocationManager.requestLocationUpdates(sProvider,
								interval, 0, mLocationListener);
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
					mActivity.onGpsStatusChanged();
					HeeftVerbinding = false;
					Toast.makeText(mContext, "GPS is uitgeschakeld!",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					// Any status other than AVAILABLE marks the provider as not connected.
					HeeftVerbinding = status == LocationProvider.AVAILABLE;
					mActivity.onGpsStatusChanged();
				}
			};

			// Register the listener with the Location Manager to receive
			// location updates, first every second.
			mLocationManager.requestLocationUpdates(sProvider, 1000L, 0,
					mLocationListener);
		}
	}

	public void Uit() {
		// The null check lets Uit run when Aan found no provider or was never called. Any
		// exception from removeUpdates is swallowed.
		try {
			if (mLocationManager != null)
				mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
			mLocationManager = null;
			HeeftVerbinding= false;
		} catch (Exception e) {
		}
	}
}
