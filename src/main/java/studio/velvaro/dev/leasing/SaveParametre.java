package studio.velvaro.dev.leasing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

/*
 * Classe SaveParametre : lire et sauver les paramètres 
 * utilisateur qui ne sont pas les résultats en eux-mêmes.
 */

public class SaveParametre {
	
	
	
	/**
	 * Keys in the default SharedPreferences. Renaming one leaves any value already stored under
	 * the old key unread.
	 */
	private static final String	YEAR = "year", MONTH  = "month",
								DAY  = "day", START_YEAR = "startyear",
								START_MONTH = "startmonth", START_DAY = "startday",
								KM_MAX = "kmMax", KM_ACTUEL = "kmActuel",
								KM_ACTUEL_YEAR = "kmActuelYear", KM_ACTUEL_DAY_OF_YEAR = "kmActuelDayOfYear",
								ESTIMATION = "estimation", OBJECTIF = "objectif",
								NEXT_MONDAY = "nextMonday",
								FIRST_START = "first_start";
	/**
	 * Public, unlike the other keys, so the recalculation flag's key can be referenced from
	 * outside this class.
	 */
	public static final String	RECALCULER = "recalculer";
	
	
	//Conteneurs de valeurs nécessaires au critères de la fin du leasing, et d'autres...
	private int	year = 0, month = 0, day = 0, 
				startYear = 0, startMonth = 0, startDay = 0,
				kmMAX = 0, kmActuel = 0,
				kmActuelYear = 0, kmActuelDayOfYear = 0,
				estimation = 0, objectif = 0, 
				nextMonday = 0;
	
	/* RECALCULER :
	 * indique si des paramètres ont été modifiés,
	 * et donc s'il faut recalculer les résultats.
	 * true : un paramètre a changé, lancer le calcul;
	 * false : rien n'a changé depuis la dernière lecture.
	 */
	boolean recalculer = false;
	
	
	
	//Context nécessaire pour accéder aux SharedPreferences
	 
	 Context context;
	
	
	/**
	 * Both the end and the start date default to today, so until something is stored every date
	 * getter returns today. Months are kept 1 to 12.
	 */
	SaveParametre(Context context)
	{
		this.context = context;
		Calendar rightNow = Calendar.getInstance();
		day = rightNow.get(Calendar.DAY_OF_MONTH);
		month = rightNow.get(Calendar.MONTH) + 1;
		year = rightNow.get(Calendar.YEAR);
		
		startDay = rightNow.get(Calendar.DAY_OF_MONTH);
		startMonth = rightNow.get(Calendar.MONTH) + 1;
		startYear = rightNow.get(Calendar.YEAR);	
		recalculer = false;
		
	}
	
	
	//Enregistrer et lire la variable year
	public void setYear(int year)
	{
		this.year = year;
		// commit writes synchronously on the calling thread, so the value is stored before the
		// setter returns. Changing the end date also flags a recalculation.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(YEAR, year);
		editor.commit();
		setRecalculer(true);
		
	}
	public int getYear()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored value wins. The field is only the fallback when the key was never written,
		// and it is refreshed with whatever was read.
		year = preferences.getInt(YEAR, year);
		return year;
	}
	
	
	//Enregistrer et lire la variable month
	public void setMonth(int month)
	{
		this.month = month;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(MONTH, month);
		editor.commit();
		setRecalculer(true);
	}
	public int getMonth()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		month = preferences.getInt(MONTH, month);
		return month;
	}	
	
	
	//Enregistrer et lire la variable day
	public void setDay(int day)
	{
		this.day = day;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(DAY, day);
		editor.commit();
		setRecalculer(true);
	}
	public int getDay()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		day = preferences.getInt(DAY, day);
		return day;
	}
	
	
	//pour l'année de départ
	public void setStartYear(int year)
	{
		// Same pattern as the end date: write-through with commit, then flag a recalculation.
		startYear = year;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(START_YEAR, year);
		editor.commit();
		setRecalculer(true);
	}
	public int getStartYear()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		startYear = preferences.getInt(START_YEAR, startYear);
		return startYear;
	}
	
	
	//pour le mois de départ
	public void setStartMonth(int month)
	{
		startMonth = month;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(START_MONTH, month);
		editor.commit();
		setRecalculer(true);
	}
	public int getStartMonth()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		startMonth = preferences.getInt(START_MONTH, startMonth);
		return startMonth;
	}
	
	
	//pour le jour de départ
	public void setStartDay(int day)
	{
		startDay = day;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(START_DAY, day);
		editor.commit();
		setRecalculer(true);
	}
	public int getStartDay()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		startDay = preferences.getInt(START_DAY, startDay);
		return startDay;
	}
	
	
	//pour le choix du km limite
	public void setKmMax(int kmMAX)
	{
		// A new limit also flags a recalculation.
		this.kmMAX = kmMAX;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KM_MAX, kmMAX);
		editor.commit();
		setRecalculer(true);
	}
	public int getKmMax()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		kmMAX = preferences.getInt(KM_MAX, kmMAX);
		return kmMAX;
		
	}
	
	
	
	
	//pour l'écriture du kilométrage actuel et la date utilisée
	public void setKmActuel(int kmActuel, int kmActuelYear, int kmActuelDayOfYear)
	{
		// Only kmActuel is kept in memory here. The year and day of year go only to preferences
		// and are picked up by their getters.
		this.kmActuel = kmActuel;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KM_ACTUEL, kmActuel);
		editor.putInt(KM_ACTUEL_YEAR, kmActuelYear);
		editor.putInt(KM_ACTUEL_DAY_OF_YEAR, kmActuelDayOfYear);
		editor.commit();
		setRecalculer(true);
	}
	public int getKmActuel()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		kmActuel = preferences.getInt(KM_ACTUEL, kmActuel);
		return kmActuel;
		
	}
	
	//Lire l'année du kilométrage actuel
	public int getKmActuelYear()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		kmActuelYear = preferences.getInt(KM_ACTUEL_YEAR, kmActuelYear);
		return kmActuelYear;
		
	}
	
	//Lire le jour de l'année du kilométrage actuel
	public int getKmActuelDayOfYear()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		kmActuelDayOfYear = preferences.getInt(KM_ACTUEL_DAY_OF_YEAR, kmActuelDayOfYear);
		return kmActuelDayOfYear;
		
	}
	
	
	
	//variable "recalculer" (booléen, true : lancer le calcul)
	public void setRecalculer(boolean recalculer)
	{
		this.recalculer = recalculer;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(RECALCULER, recalculer);
		editor.commit();
	}
	/**
	 * Read-and-clear: returns the stored flag and resets it to false, so a second call returns
	 * false until a setter flags again.
	 */
	public boolean getRecalculer()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		recalculer = preferences.getBoolean(RECALCULER, recalculer);
		boolean send = recalculer;
		setRecalculer(false);
		return send; //Cette partie n'envoie le true que si les paramètres 
					// ont été effectivement modifiés une fois.
				
	} 
	
	
	
	
	//Estimation du km actuel.
	public void setEstimation(int estimation)
	{
		// Unlike the date and mileage setters, estimation, objectif and nextMonday do not flag a
		// recalculation.
		this.estimation = estimation;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(ESTIMATION, estimation);
		editor.commit();
	}
	public int getEstimation()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		estimation = preferences.getInt(ESTIMATION, estimation);
		return estimation;
	}	
	
	
	
	
	//objectif "km max".
	public void setObjectif(int objectif)
	{
		this.objectif = objectif;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(OBJECTIF, objectif);
		editor.commit();
	}
	public int getObjectif()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		objectif = preferences.getInt(OBJECTIF, objectif);
		return objectif;
	}
	
	
	
	
	//Enregistrer et lire la variable nextMonday
	public void setNextMonday(int nextMonday)
	{
		this.nextMonday = nextMonday;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(NEXT_MONDAY, nextMonday);
		editor.commit();
	}
	public int getNextMonday()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		nextMonday = preferences.getInt(NEXT_MONDAY, nextMonday);
		return nextMonday;
	}
	
	
	
	
	/* savoir si c'est la première fois qu'on démarre
	 * (true par défaut).*/
	public void setFirstStart(boolean firstStart)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(FIRST_START, firstStart);
		editor.commit();
	}
	public boolean getFirstStart()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so a fresh install reads true until setFirstStart(false) is stored.
		return preferences.getBoolean(FIRST_START, true);
	}
	
	
	
	// Réinitialisation de toutes les variables,
	// sans dialogue de confirmation.
	// La variable "RECALCULER" est mise à "true".
	public void raz_sans_dialogue()
	{
		// Writes the reset values straight into preferences. The cached fields keep their old
		// values, but every getter reads preferences first, so the reset shows on the next get.
		// FIRST_START is left as it is.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(NEXT_MONDAY, 1);
		editor.putInt(OBJECTIF, 1);
		editor.putInt(ESTIMATION, 1);
		editor.putInt(KM_ACTUEL, 1);
		editor.putInt(KM_ACTUEL_YEAR, 1);
		editor.putInt(KM_ACTUEL_DAY_OF_YEAR, 1);
		editor.putInt(KM_MAX, 1);
		// The start date becomes January 1 of the current year Y and the end date January 1 of Y +
		// 3. The counters and the limit become 1, not 0.
		editor.putInt(START_DAY, 1);
		editor.putInt(START_MONTH, 1);
		Calendar calendar = Calendar.getInstance();
		editor.putInt(START_YEAR, calendar.get(Calendar.YEAR));
		editor.putInt(DAY, 1);
		editor.putInt(MONTH, 1);
		editor.putInt(YEAR, calendar.get(Calendar.YEAR) + 3);
		// The flag is written directly rather than through setRecalculer, in the same commit as
		// the reset values.
		editor.putBoolean(RECALCULER, true);
		
		editor.commit();
	}
	
	
	
	
	
	//Fonction de RAZ avec Dialogue
	public void raz()
	{
		
		
		// Create an AlertDialog.Builder and set the view, title, and click listeners
		// for the positive and negative buttons on the dialog.

		View alertDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_raz, null);
		// context must be able to show a dialog, as the Activity passed by ParametreActivity is.
		// The reset happens only on the positive button; cancel leaves everything untouched.
		AlertDialog.Builder adb = new AlertDialog.Builder(context);

		adb.setView(alertDialogView);
		adb.setTitle(R.string.attention);
		adb.setPositiveButton(R.string.reinitialiser_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				raz_sans_dialogue();
				Toast.makeText(context, R.string.toast_reinit, Toast.LENGTH_LONG).show();
			}
		});
		adb.setNegativeButton(R.string.annuler_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // Cancel the dialog
			}
		});
		adb.show();
		
	}
	
	
	
}
