/*
 * Tests Calculateur's weekly arithmetic and SaveParametre's recalculation flag outside the
 * screens. Each test writes lease dates and readings into SaveParametre, calls one Calculateur
 * method, then checks a public field or a stored value.
 */
package studio.velvaro.dev.leasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: Calculateur's maths and SaveParametre's recalculation flag. */
@RunWith(RobolectricTestRunner.class)
public class ReglesTest {

	private Calculateur calculateur;
	private SaveParametre para;

	@Before
	public void creer() {
		// Calculateur reads its context from MainActivity, set in its onCreate.
		para = new SaveParametre(Robolectric.buildActivity(MainActivity.class).create().get());
		calculateur = new Calculateur();
	}

	private void releve(int km, LocalDate date) {
		// Readings are stored with the year and day of year rather than month and day.
		para.setKmActuel(km, date.getYear(), date.getDayOfYear());
	}

	@Test
	public void semainesEntreDeuxAnnees() {
		// Day 100 of 2025 (365 days) to day 50 of 2026: 265 + 50 = 315 days.
		LeasingTest.bail(para, LocalDate.ofYearDay(2025, 100), LocalDate.of(2027, 1, 1));
		releve(5000, LocalDate.ofYearDay(2026, 50));
		calculateur.calculerEstimation();
		// 315 days / 7 = 45 weeks.
		assertEquals(45, calculateur.jourEnSemaine, 0);
	}

	@Test
	public void projection() {
		LocalDate debut = LocalDate.of(2021, 1, 4);
		LeasingTest.bail(para, debut, debut.plusWeeks(156));
		releve(10000, debut.plusWeeks(52));
		calculateur.calculerEstimation();
		assertEquals(156, calculateur.NBDeSemaine, 0);
		// 10000 km over 52 of 156 weeks gives 10000 × 156 / 52 = 30000.
		assertEquals(30000, para.getEstimation());

		// A reading of 1, as the reset leaves it, is shown as it is.
		releve(1, debut.plusWeeks(52));
		calculateur.calculerEstimation();
		assertEquals(1, para.getEstimation());
	}

	@Test
	public void objectifAuProchainLundi() {
		calculateur.setNextMonday();
		int code = para.getNextMonday();
		// The next Monday is stored as year × 1000 + day of year, split back here by division and
		// remainder.
		LocalDate lundi = LocalDate.ofYearDay(code / 1000, code % 1000);
		assertEquals(DayOfWeek.MONDAY, lundi.getDayOfWeek());
		long ecart = lundi.toEpochDay() - LocalDate.now().toEpochDay();
		assertTrue(ecart >= 2 && ecart <= 8);

		LocalDate debut = lundi.minusWeeks(52);
		LeasingTest.bail(para, debut, debut.plusWeeks(156));
		para.setKmMax(30000);
		calculateur.calculerObjectif();
		// With the lease starting 52 weeks before that Monday, 30000 / 156 × 52 = 10000.
		assertEquals(10000, para.getObjectif());
	}

	@Test
	public void finDuLeasing() {
		LocalDate aujourdhui = LocalDate.now();
		LocalDate[] finies = {aujourdhui, aujourdhui.minusDays(1), aujourdhui.minusMonths(1), aujourdhui.minusYears(1)};
		for (LocalDate fin : finies) {
			LeasingTest.bail(para, aujourdhui, fin);
			// Every end date from today backwards counts as ended.
			assertTrue(fin.toString(), calculateur.isLeasingEnded());
		}
		LocalDate[] enCours = {aujourdhui.plusDays(1), aujourdhui.plusMonths(1), aujourdhui.plusYears(1)};
		for (LocalDate fin : enCours) {
			LeasingTest.bail(para, aujourdhui, fin);
			assertFalse(fin.toString(), calculateur.isLeasingEnded());
		}
	}

	@Test
	public void recalculerSeLitUneFois() {
		para.setKmMax(20000);
		assertTrue(para.getRecalculer());
		// Setting the maximum raises the flag, and the first read returns it and clears it.
		assertFalse(para.getRecalculer());
	}
}
