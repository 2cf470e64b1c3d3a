package studio.velvaro.dev.leasing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Calendar;

/*
 * Plusieurs classes interviennent ici, la classe principale étant ParametreActivity.
 * Parmis ces classes, on peut citer SaveParametre.java.
 */

public class ParametreActivity extends Activity {

	//Variables
	Button					buttonDate = null, //Le bouton concernant la dte de fin
							buttonRAZ = null, //RAZ des paramètres
							validerDate = null, //le bouton pour enregister la date en fin dans l'Activity
							changerStartDate = null, //le bouton pour la date de départ
							changerMax = null, //le bouton pour le km max (.e géré par un dialogue)
							validerMax = null, // bouton pour valider le km max dans le Dialogue
							transition = null, //Bouton de transition vers l'activty principale
							valider = null; //bouton pour enregister tous les paramètres et les passer à la MainActivity
	DatePicker				datePicker = null;
	EditText				entrerMax = null; // box pour entrer le km max dans le Dialogue
	SaveParametre			para = null;
	Dialog					dialChangerMax, dialChangerDate;
	Intent					intent;

	//Objets pour le layout du Reveal
	LinearLayout			animationLayout; //layout avec tous les éléments graphiques dedans
	RelativeLayout			transparent; //layout avec en background la couleur de fond, jusqu'au reveal


	//Temporisation pour le reveal
	final TimeInterpolator sAccelerator = new AccelerateInterpolator();
	final TimeInterpolator sDecelerate = new LinearOutSlowInInterpolator();
	final TimeInterpolator sFasteSlow = new FastOutSlowInInterpolator();





	/**
	 * Wires the settings screen: end date, start date, mileage limit, reset, and the closing
	 * reveal. Each value is written through SaveParametre as soon as it is confirmed in its
	 * dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parametre);

		buttonDate = (Button)findViewById(R.id.buttonDate);
		buttonRAZ = (Button)findViewById(R.id.buttonRAZ);
		changerMax = (Button)findViewById(R.id.changerMax);
		changerStartDate = (Button)findViewById(R.id.changerStartDate);
		transition = (Button)findViewById(R.id.transition);
		valider = (Button)findViewById(R.id.valider);
		animationLayout = (LinearLayout)findViewById(R.id.animation);
		transparent = (RelativeLayout)findViewById(R.id.activity_parametre);

		dialChangerMax = new Dialog(this);
		dialChangerDate = new Dialog(this);

		dialChangerDate.setContentView(R.layout.dialog_datepicker);
		dialChangerDate.setTitle(R.string.datedialogue_titre);

		dialChangerMax.setContentView(R.layout.dialog_changermax);
		dialChangerMax.setTitle(R.string.chagermax_dial_titre);

		intent = getIntent();

		/* Création de l'object SaveParametre, qui se charge de la lecture 
		 * et écriture des informations dans la mémoire du téléphone,
		 * afin que les paramètres soient sauvegardés automatiquement.
		 */

		para = new SaveParametre(this);


		/* creation d'un bouton, et de son clic, pour choisir
		 * une datePicker qui s'affiche en pop-up.
		 */


		buttonDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Create an AlertDialog.Builder and set the view, and click listeners
				// for the positive and negative buttons on the dialog.

				View alertDialogView = LayoutInflater.from(ParametreActivity.this).inflate(R.layout.dialog_datepicker, null);
				// The picker is built fresh on each click and stored in the field that the save
				// button below reads. SaveParametre keeps months 1 to 12 while DatePicker uses 0
				// to 11, hence the -1 here and the +1 when saving.
				datePicker = (DatePicker) alertDialogView.findViewById(R.id.datePicker);
				datePicker.setCalendarViewShown(false);
				datePicker.updateDate(para.getYear(), para.getMonth() - 1, para.getDay());

				AlertDialog.Builder adb = new AlertDialog.Builder(ParametreActivity.this);

				adb.setView(alertDialogView);
				adb.setPositiveButton(R.string.sauvegarder_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Calendar now = Calendar.getInstance();
						// Packs a date into one comparable number: (year*1000 + month)*100 + day =
						// year*100000 + month*100 + day, e.g. March 15 of year Y gives Y*100000 +
						// 315. Month*100 + day stays below 100000, so the order is by year, then
						// month, then day.
						long nowDate = ((long)now.get(Calendar.YEAR) * 1000 + (now.get(Calendar.MONTH) + 1)) * 100 + now.get(Calendar.DAY_OF_MONTH);
						long pickerDate = ((long)datePicker.getYear() * 1000 + (datePicker.getMonth() + 1)) * 100 + datePicker.getDayOfMonth();
						// The end date must be strictly after today; today or earlier is rejected
						// with a toast and nothing is stored.
						if(nowDate < pickerDate)
						{
							para.setYear(datePicker.getYear());
							para.setMonth(datePicker.getMonth() + 1);
							para.setDay(datePicker.getDayOfMonth());

						}
						else
						{
							Toast.makeText(ParametreActivity.this, getString(R.string.avertissement_date_anterieure), Toast.LENGTH_LONG).show();
						}



					}
				});
				adb.setNegativeButton(R.string.annuler_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                                        // Cancel the dialog
					}
				});
				adb.show();

			}
		});

		/* Création d'un bouton pour la date de départ
		 */

		changerStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Create an AlertDialog.Builder and set the view, and click listeners
				// for the positive and negative buttons on the dialog.

				final View alertDialogView = LayoutInflater.from(ParametreActivity.this).inflate(R.layout.dialog_datepicker, null);

				AlertDialog.Builder adb = new AlertDialog.Builder(ParametreActivity.this);

				adb.setView(alertDialogView);
				adb.setPositiveButton(R.string.sauvegarder_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Calendar now = Calendar.getInstance();

						long nowDate = ((long)now.get(Calendar.YEAR) * 1000 + (now.get(Calendar.MONTH) + 1)) * 100 + now.get(Calendar.DAY_OF_MONTH);
						long pickerDate = ((long)datePicker.getYear() * 1000 + (datePicker.getMonth() + 1)) * 100 + datePicker.getDayOfMonth();

						Log.d("a", "" + nowDate + " vs " + pickerDate);


						// Strictly before: picking today is rejected as well, and nothing is
						// stored.
						if(nowDate > pickerDate) //la date de départ doit être antérieure à aujourd'hui
						{
							para.setStartYear(datePicker.getYear());
							para.setStartMonth(datePicker.getMonth() + 1);
							para.setStartDay(datePicker.getDayOfMonth());

						}
						else
						{
							Toast.makeText(ParametreActivity.this, getString(R.string.avertissement_date_posterieure), Toast.LENGTH_LONG).show();
						}



					}
				});
				adb.setNegativeButton(R.string.annuler_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                                        // Cancel the dialog
					}
				});

				// The save button above reads the datePicker field, which this thread has the UI
				// thread assign after a 20 ms wait. It then loads the stored start date, turning the
				// 1-based month into DatePicker's 0-based one.
				new Thread(new Runnable() { //thread pour la mise à jour différée du datePicker

					@Override
					public void run() {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() { public void run() {
							datePicker = (DatePicker) alertDialogView.findViewById(R.id.datePicker);
							datePicker.setCalendarViewShown(false);
							datePicker.updateDate(para.getStartYear(), para.getStartMonth() - 1, para.getStartDay());
						}});
					}
				}).start();
				adb.show();


			}
		});



		/* Création d'un bouton et de son clic, 
		 * pour entrer le kilométrage maximum à l'intérieur
		 * d'un Dialogue
		 */

		changerMax.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click listener is attached again on every show, replacing the previous one,
				// so one click saves once.
				dialChangerMax.show();
				validerMax = (Button) dialChangerMax.findViewById(R.id.validerMax);
				validerMax.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialChangerMax.dismiss();
						entrerMax = (EditText)dialChangerMax.findViewById(R.id.entrerMax);
						// An empty field, or one too long for an int, leaves the stored limit untouched.
						if(entrerMax.getText().length() != 0)
						{
							try {
								para.setKmMax(Integer.parseInt(entrerMax.getText().toString()));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});





		// Chagement et paramètrage du Reveal

		//On vérifie si l'activité n'a pas été recréée.
		if( savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {

			// The reveal runs only on first creation on API 21+. After a recreation, or on older
			// versions, the final state is shown directly: content visible, validate button shown,
			// transition button hidden.
			revealEffect();

		} else {
			animationLayout.setVisibility(View.VISIBLE);
			valider.setVisibility(View.VISIBLE);
			transition.setVisibility(View.INVISIBLE);
		}



		//Quand on clique sur le bouton "valider", c'est un nouveau reveal inversé (décroissant)

		valider.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				validerAnim();
				overridePendingTransition(0,0);

			}
		});


		/* Clique sur buttonRAZ :
		 * remettre à zero les paramètres
		 */

		buttonRAZ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				para.raz();
			}
		});
	}




	/* Réinitialisation des éléments avec des valeurs nulles
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				buttonDate = null;
				datePicker = null;
				validerDate = null;
				buttonRAZ = null;
				changerStartDate = null;
				changerMax = null;
				validerMax = null;
				entrerMax = null;
				para = null;
				dialChangerMax = null;
				dialChangerDate = null;

			}
		}).start();
	}




	/* Fonction pour le reveal à l'éclosion de
	 * l'activité, qui se démarre automatiquement
	 */

	private void revealEffect() {
		// Deferred to the first pre-draw, when transparent and transition have been laid out and
		// their sizes are known. The listener removes itself so the reveal runs once, and
		// returning true lets that frame draw.
		ViewTreeObserver observer = transparent.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onPreDraw() {

				transparent.getViewTreeObserver().removeOnPreDrawListener(this);

				// Reduces to transition.getRight() - transition.getWidth()/2, the centre of the
				// transition button; e.g. right 1000 and width 120 give 940. cy does the same
				// vertically.
				int cx = (transparent.getRight() - (transparent.getRight() - transition.getRight())) - transition.getWidth()/2;
				int cy = (transparent.getBottom() - (transparent.getBottom() - transition.getBottom())) - transition.getHeight()/2;

				// get the final radius for the clipping circle
				int x = transparent.getWidth();
				int y = transparent.getHeight();
				// The diagonal plus one, so a circle centred anywhere in the layout covers all of
				// it; e.g. 1080x1920 gives sqrt(4852800) ≈ 2202.9, truncated to 2202, plus 1 is
				// 2203.
				int finalRadius = (int) Math.sqrt(x*x + y*y) + 1;

				// Content becomes visible just before the clip starts at radius 0, so it appears
				// only inside the growing circle.
				animationLayout.setVisibility(View.VISIBLE);

				// create the animator for this view (the start radius is zero)
				Animator anim = ViewAnimationUtils.createCircularReveal(transparent, cx, cy, 0,  finalRadius);
				anim.setDuration(300);
				anim.setInterpolator(sAccelerator);

				// start the animation
				anim.start();
				// The transition button shrinks away in 150 ms, then valider grows from scale 0 in
				// its place. Its final background is set only once it has reached full size.
				transition.animate().setInterpolator(sAccelerator).scaleX(0f).scaleY(0f).setDuration(150).withEndAction(new Runnable() {

					@Override
					public void run() {
						valider.setScaleX(0);
						valider.setScaleY(0);
						valider.setVisibility(View.VISIBLE);
						valider.animate().scaleY(1f).scaleX(1f).setDuration(150).setInterpolator(sDecelerate).withEndAction(new Runnable() {

							@Override
							public void run() {
								valider.setBackground(getDrawable(R.drawable.validation));
							}
						});

					}
				});

				return true;

			}
		});
	}

	/* Fonction qui gère l'animation à la fermeture
	 * de l'activity. Si la version d'Android est
	 * < Lollipop, l'activité se termine directement
	 * sans animation.
	 */

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void validerAnim() {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {


            /* Créer l'animation de faire-disparaître
             * le reveal, avant de terminer l'activité.
             */

			valider.setBackground(getDrawable(R.drawable.validation_anim));

			// Ratio that shrinks valider to the transition button's height, e.g. 56 / 112 = 0.5.
			float scaleValider = (float)transition.getHeight() / valider.getHeight();

			int cx = (transparent.getRight() - (transparent.getRight() - transition.getRight())) - transition.getWidth()/2;
			int cy = (transparent.getBottom() - (transparent.getBottom() - transition.getBottom())) - transition.getHeight()/2;

            // get the initial radius for the clipping circle
			int x = transparent.getWidth();
			int y = transparent.getHeight();
			int finalRadius = (int) Math.sqrt(x*x + y*y) + 1;


            // create the animator for this view (the end radius is zero)
			Animator anim = ViewAnimationUtils.createCircularReveal(transparent, cx, cy, finalRadius,  0);
			anim.setDuration(400);
			anim.setInterpolator(sAccelerator);
			anim.setStartDelay(100);

			anim.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// make the view invisible when the animation is done
					transparent.setVisibility(View.INVISIBLE);
					transition.setVisibility(View.INVISIBLE);
					// finish happens only after the circle has closed and valider has scaled to 0,
					// about 600 ms after the click.
					valider.animate().setDuration(100).scaleY(0f).scaleX(0f).setInterpolator(sAccelerator).withEndAction(new Runnable() {

						@Override
						public void run() {
							resultActivity();
						}
					});
				}
			});

			// start the animation
			anim.start();
			valider.animate().scaleY(scaleValider).scaleX(scaleValider).setInterpolator(sFasteSlow).setDuration(150);
		} else {
			// Below API 21 there is no circular reveal, so the activity ends at once.
			resultActivity();
		}
	}

	/**
	 * Back does not simply finish: it runs the same closing animation and still returns RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		validerAnim();
	}

	private void resultActivity()
	{
		// No data Intent is set; the chosen values live in the shared preferences already written
		// by SaveParametre.
		setResult(RESULT_OK);
		finish();
	}



}
