package studio.velvaro.dev.leasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's launcher, started as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class LeasingTest {

	/** The app's threads sleep in real time and post to the UI thread: wait while idling it. */
	private static void attendre(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SaveParametre para() {
		return new SaveParametre(RuntimeEnvironment.getApplication());
	}

	/** The start command of the README: the manifest's launcher on its first start. */
	@Test
	public void demarrage() throws Exception {
		Intent lanceur = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("studio.velvaro.dev.leasing");
		Activity a = Robolectric.buildActivity(Class.forName(lanceur.getComponent().getClassName())
				.asSubclass(Activity.class), lanceur).setup().get();
		attendre(2000);

		System.out.println("Leasing: estimation " + texte(a, R.id.estimation) + ", kmMax " + texte(a, R.id.kmMax)
				+ ", kmSemaine " + texte(a, R.id.kmSemaine) + ", derniereValeur " + texte(a, R.id.derniereValeur)
				+ " du " + texte(a, R.id.dJour) + "/" + texte(a, R.id.dMois) + "/" + texte(a, R.id.dAnnee));
		assertEquals("1", texte(a, R.id.estimation));
		assertEquals("1", texte(a, R.id.kmMax));
		assertEquals("1", texte(a, R.id.derniereValeur));
		assertEquals("1/01/1", texte(a, R.id.dJour) + "/" + texte(a, R.id.dMois) + "/" + texte(a, R.id.dAnnee));
		assertFalse(para().getFirstStart());
		assertEquals(LocalDate.now().getYear() + 3, para().getYear());
	}
}
