/*
 * Robolectric tests that drive MainActivity and ParametreActivity through their buttons and
 * dialogs, then check what the screens show and what SaveParametre holds. The shared state between
 * steps is the SaveParametre read through the application context: a test writes it directly or
 * through the screens, and each para() call reads it back. The helpers that start, resume or
 * answer something always wait with attendre afterwards. This lets the app's background work and
 * its UI posts run before any assertion.
 */
package studio.velvaro.dev.leasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** One test per job: the app's own activities, driven through their buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LeasingTest {

	/** The app's threads sleep in real time and post to the UI thread: wait while idling it. */
	private static void attendre(long ms) throws InterruptedException {
		// Each 20 ms slice sleeps in real time for the app's threads, then advances and runs the
		// paused main looper by the same amount. 2000 ms therefore gives 100 slices, and a value
		// that is not a multiple of 20 rounds up to the next slice.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private static String texte(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Groups the last three digits as the main screen does. */
	private static String milliers(int n) {
		String s = String.valueOf(n);
		// Expects at least three digits: 30000 gives "30" + " " + "000", that is "30 000", and
		// 1234567 gives "1234 567" because only the last group is split off.
		return s.substring(0, s.length() - 3) + " " + s.substring(s.length() - 3);
	}

	private static SaveParametre para() {
		// Each call builds a new SaveParametre on the application context, so it sees whatever the
		// activities stored.
		return new SaveParametre(RuntimeEnvironment.getApplication());
	}

	/** Stores the lease's start and end dates. */
	static void bail(SaveParametre p, LocalDate debut, LocalDate fin) {
		// Months are stored 1-based from getMonthValue, unlike the 0-based month the DatePicker
		// takes in choisirDate.
		p.setStartYear(debut.getYear());
		p.setStartMonth(debut.getMonthValue());
		p.setStartDay(debut.getDayOfMonth());
		p.setYear(fin.getYear());
		p.setMonth(fin.getMonthValue());
		p.setDay(fin.getDayOfMonth());
	}

	private static ActivityController<MainActivity> lancer() throws InterruptedException {
		// setup runs create, start and resume, and the wait lets the first screen fill its fields.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		attendre(2000);
		return c;
	}

	/** Shows the main screen again after the stored values changed elsewhere. */
	private static void revenir(ActivityController<MainActivity> c) throws InterruptedException {
		// Pausing and resuming re-runs onResume, which is how the main screen picks up values
		// written straight into SaveParametre.
		c.pause().resume();
		attendre(2000);
	}

	/** Starts the settings screen, with the intent MainActivity sends or a default one (null). */
	private static ActivityController<ParametreActivity> parametres(Intent intent) throws InterruptedException {
		ActivityController<ParametreActivity> c = Robolectric.buildActivity(ParametreActivity.class, intent).setup();
		attendre(600);
		return c;
	}

	/** Sets the date picker of the latest dialog and saves it. */
	private static void choisirDate(LocalDate d) throws InterruptedException {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		repondre(AlertDialog.BUTTON_POSITIVE);
	}

	private static void repondre(int bouton) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
		attendre(100);
	}

	private static void saisir(int champ, int bouton, String valeur) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(champ)).setText(valeur);
		dialog.findViewById(bouton).performClick();
		attendre(100);
	}

	/** The start command of the README: the manifest's launcher on its first start. */
	@Test
	public void demarrage() throws Exception {
		// The activity class comes from the package's launch intent, so this checks the manifest's
		// launcher entry rather than naming MainActivity.
		Intent lanceur = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("studio.velvaro.dev.leasing");
		Activity a = Robolectric.buildActivity(Class.forName(lanceur.getComponent().getClassName())
				.asSubclass(Activity.class), lanceur).setup().get();
		attendre(2000);

		String date = texte(a, R.id.dJour) + "/" + texte(a, R.id.dMois) + "/" + texte(a, R.id.dAnnee);
		System.out.println("Leasing: estimation " + texte(a, R.id.estimation) + ", kmMax " + texte(a, R.id.kmMax)
				+ ", kmSemaine " + texte(a, R.id.kmSemaine) + ", derniereValeur " + texte(a, R.id.derniereValeur) + " du " + date);
		assertEquals("1", texte(a, R.id.estimation));
		assertEquals("1", texte(a, R.id.kmMax));
		assertEquals("1", texte(a, R.id.derniereValeur));
		assertEquals("1/01/1", date);
		// The first start clears the flag and sets the default end date three years after the
		// current year.
		assertFalse(para().getFirstStart());
		assertEquals(LocalDate.now().getYear() + 3, para().getYear());
	}

	@Test
	public void nouveauReleve() throws Exception {
		ActivityController<MainActivity> c = lancer();
		MainActivity a = c.get();
		a.findViewById(R.id.newVal).performClick();
		attendre(100);
		// An empty entry is ignored and the reading stays at 1.
		saisir(R.id.entrerKm, R.id.validerKm, "");
		assertEquals(1, para().getKmActuel());

		a.findViewById(R.id.newVal).performClick();
		attendre(100);
		// A pause while the dialog shows closes it, and the resume opens it again.
		revenir(c);
		saisir(R.id.entrerKm, R.id.validerKm, "12000");
		attendre(2000);
		LocalDate debut = LocalDate.now().withDayOfYear(1);
		// The estimate assumes the default lease from 1 January to three years later and scales
		// the reading by total weeks over elapsed weeks. With 182 days elapsed (26 weeks) and 1096
		// days in total (156.57 weeks), 12000 × 156.57 / 26 gives about 72 263.
		double semaines = ChronoUnit.DAYS.between(debut, debut.plusYears(3)) / 7.0;
		double ecoulees = ChronoUnit.DAYS.between(debut, LocalDate.now()) / 7.0;
		assertEquals(milliers((int) (12000 * (semaines / ecoulees))), texte(a, R.id.estimation));
		assertEquals("12 000", texte(a, R.id.derniereValeur));
		assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), texte(a, R.id.dJour));
	}

	@Test
	public void projectionEtObjectif() throws Exception {
		ActivityController<MainActivity> c = lancer();
		// 10000 km after 52 of 156 weeks projects exactly 30000.
		LocalDate aujourdhui = LocalDate.now(), debut = aujourdhui.minusWeeks(52), fin = debut.plusWeeks(156);
		SaveParametre p = para();
		bail(p, debut, fin);
		p.setKmMax(30000);
		p.setKmActuel(10000, aujourdhui.getYear(), aujourdhui.getDayOfYear());
		revenir(c);

		// The target counts the weeks up to the Monday 2 to 8 days ahead.
		int lundi = 8 - aujourdhui.getDayOfWeek().getValue() % 7;
		assertEquals("30 000", texte(c.get(), R.id.estimation));
		assertEquals("30 000", texte(c.get(), R.id.kmMax));
		// For example, on a Wednesday lundi = 8 − 3 = 5, so (364 + 5) / 7 = 52.71 weeks, and 30000
		// / 156 × 52.71 ≈ 10 137. On a Sunday, 7 % 7 = 0 gives 8.
		assertEquals(milliers((int) (30000 / 156.0 * ((364 + lundi) / 7.0))), texte(c.get(), R.id.kmSemaine));
	}

	@Test
	public void allerRetourParametres() throws Exception {
		ActivityController<MainActivity> c = lancer();
		MainActivity a = c.get();
		a.findViewById(R.id.parametre).performClick();
		attendre(400);
		// The settings button starts ParametreActivity for a result, and that intent is reused for
		// both settings runs below.
		Intent versParametres = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ParametreActivity.class.getName(), versParametres.getComponent().getClassName());
		// MainActivity goes through pause and stop as it would when covered by the settings
		// screen.
		c.pause().stop();

		ParametreActivity parametres = parametres(versParametres).get();
		para().setKmMax(25000);
		parametres.findViewById(R.id.valider).performClick();
		attendre(1000);
		assertTrue(parametres.isFinishing());
		// Validating finishes the settings screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(parametres).getResultCode());

		ParametreActivity retour = parametres(versParametres).get();
		// Back also ends with RESULT_OK, not a cancellation.
		retour.onBackPressed();
		attendre(1000);
		assertTrue(retour.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(retour).getResultCode());

		c.restart();
		// The result is delivered between restart and resume, matching the order Android uses when
		// returning to the activity.
		shadowOf(a).receiveResult(versParametres, Activity.RESULT_OK, null);
		c.resume();
		attendre(2000);
		assertEquals("25 000", texte(a, R.id.kmMax));
		// The settings button must be back at full scale after returning.
		assertEquals(1f, a.findViewById(R.id.parametre).getScaleX(), 0f);

		// Back within a second: the button stays shown, and the next pause works.
		a.findViewById(R.id.parametre).performClick();
		// 400 ms here is well under a second, so the return happens within the second the comment
		// above refers to.
		attendre(400);
		c.pause().stop().restart();
		shadowOf(a).receiveResult(versParametres, Activity.RESULT_OK, null);
		c.resume();
		attendre(2000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.parametre).getVisibility());
		c.pause();
	}

	@Test
	public void dateDeFin() throws Exception {
		// A null intent starts the settings screen with a default intent.
		ParametreActivity a = parametres(null).get();
		LocalDate demain = LocalDate.now().plusDays(1);
		a.findViewById(R.id.buttonDate).performClick();
		choisirDate(demain);
		assertEquals(demain, LocalDate.of(para().getYear(), para().getMonth(), para().getDay()));

		a.findViewById(R.id.buttonDate).performClick();
		choisirDate(LocalDate.now());
		// A date that is not after today is refused with a toast, and the stored end date stays
		// unchanged.
		assertEquals(a.getString(R.string.avertissement_date_anterieure), ShadowToast.getTextOfLatestToast());
		assertEquals(demain, LocalDate.of(para().getYear(), para().getMonth(), para().getDay()));
	}

	@Test
	public void dateDeDebut() throws Exception {
		ParametreActivity a = parametres(null).get();
		LocalDate hier = LocalDate.now().minusDays(1);
		a.findViewById(R.id.changerStartDate).performClick();
		attendre(100);
		choisirDate(hier);
		assertEquals(hier, LocalDate.of(para().getStartYear(), para().getStartMonth(), para().getStartDay()));

		a.findViewById(R.id.changerStartDate).performClick();
		attendre(100);
		// Reopening the picker presets it to the stored start date.
		assertEquals(hier.getDayOfMonth(), ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).getDayOfMonth());
		choisirDate(LocalDate.now().plusDays(1));
		// A start date after today is refused and yesterday is kept.
		assertEquals(a.getString(R.string.avertissement_date_posterieure), ShadowToast.getTextOfLatestToast());
		assertEquals(hier, LocalDate.of(para().getStartYear(), para().getStartMonth(), para().getStartDay()));
	}

	@Test
	public void kilometrageMaximum() throws Exception {
		ParametreActivity a = parametres(null).get();
		a.findViewById(R.id.changerMax).performClick();
		saisir(R.id.entrerMax, R.id.validerMax, "25000");
		assertEquals(25000, para().getKmMax());

		a.findViewById(R.id.changerMax).performClick();
		saisir(R.id.entrerMax, R.id.validerMax, "");
		// An empty entry keeps the previous maximum.
		assertEquals(25000, para().getKmMax());
	}

	@Test
	public void reinitialisation() throws Exception {
		ParametreActivity a = parametres(null).get();
		para().setKmMax(25000);
		a.findViewById(R.id.buttonRAZ).performClick();
		// The negative answer leaves every value as it was.
		repondre(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(25000, para().getKmMax());

		a.findViewById(R.id.buttonRAZ).performClick();
		repondre(AlertDialog.BUTTON_POSITIVE);
		// The positive answer resets the maximum to 1 and the start year to the current year.
		assertEquals(1, para().getKmMax());
		assertEquals(LocalDate.now().getYear(), para().getStartYear());
		assertEquals(a.getString(R.string.toast_reinit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finDeContrat() throws Exception {
		ActivityController<MainActivity> c = lancer();
		LocalDate aujourdhui = LocalDate.now();
		// An end date of today already counts as ended, so resuming shows the end dialog. Its
		// first dialog is titled "Merci", and answering it opens the warning dialog.
		bail(para(), aujourdhui, aujourdhui);
		revenir(c);

		assertEquals("Merci", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		repondre(AlertDialog.BUTTON_POSITIVE);
		assertEquals(c.get().getString(R.string.attention), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
