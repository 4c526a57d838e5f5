/*
 * Stand-in for the Android launcher and device: starts ReisgidsActivity in Robolectric, the host
 * here, as a launcher does (created, started, resumed), with the geonames stand-in up, and prints
 * what the screen then shows. Run: mvn -q test-compile exec:exec@start
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import nl.elberen.reisgids.R;
import nl.elberen.reisgids.ReisgidsActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class Start {
	public static void main(String[] args) throws Exception {
		Geonames geonames = new Geonames();
		geonames.zetAlsProxy();
		Result r = new JUnitCore().run(Scherm.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		geonames.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Robolectric runs its host only through its JUnit runner. */
	@RunWith(RobolectricTestRunner.class)
	public static class Scherm {
		@Test
		public void start() {
			ActivityController<ReisgidsActivity> c = Robolectric.buildActivity(ReisgidsActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			ReisgidsActivity a = c.get();
			System.out.println("titel:   " + tekst(a, R.id.tvTitel));
			for (int id : new int[] { R.id.btnGps, R.id.btnHelp, R.id.btnModus, R.id.btnUitzoom,
					R.id.btnInzoom, R.id.btnVervers })
				System.out.println("knop:    " + tekst(a, id));
			System.out.println("marquee: " + (a.findViewById(R.id.txtMarquee).getVisibility() == View.VISIBLE
					? tekst(a, R.id.txtMarquee) : "(verborgen)"));
			System.out.println("kaart:   " + shadowOf((WebView) a.findViewById(R.id.wvMap)).getLastLoadedUrl());
			System.out.println("toast:   " + (ShadowToast.getTextOfLatestToast() == null ? "(geen)" : ShadowToast.getTextOfLatestToast()));
			c.pause().stop().destroy();
		}

		private static CharSequence tekst(ReisgidsActivity a, int id) {
			return ((TextView) a.findViewById(id)).getText();
		}
	}
}
