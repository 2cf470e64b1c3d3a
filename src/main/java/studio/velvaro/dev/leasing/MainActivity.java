/*
 * Displays mileage figures and handles two buttons. onResume starts three worker threads: loadView
 * looks up views and builds SaveParametre, Calculateur, the settings Intent and the reading
 * Dialog, while recalculer and enableListener poll the fields it fills before using them.
 * recalculer has Calculateur compute and store the estimate and target, reads the values back,
 * groups thousands and posts them to the TextViews. The settings button shrinks and opens
 * ParametreActivity for a result; the reading dialog stores a typed mileage with today's date and
 * recomputes. On pause, removeView nulls those fields except parametre and gives calculateur a new
 * instance.
 */
package studio.velvaro.dev.leasing;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

public class MainActivity extends Activity
{
    /**
     * Set in onCreate and read through getAppContext by Calculateur's constructor; it is null
     * until onCreate runs.
     */
    private static Context context;

    String      SKmSemaine=null;
    /**
     * Filled by loadView and nulled by removeView; a null kmSemaine is how the settings click
     * tells that the screen is paused.
     */
    TextView    kmSemaine=null,
                estimation=null,
                kmMax=null,
                dJour = null,
                dMois = null,
                dAnnee = null,
                derniereValeur = null;
    /**
     * Only the settings click's delayed check nulls parametre, whereas removeView nulls newVal and
     * valider.
     */
    Button      parametre=null,
                newVal=null,
                valider=null;
    EditText    entrerKm=null;
    Dialog      dialog=null;
    /**
     * Set by removeView at each pause and read only by loadView's UI step.
     */
    boolean     dialogOuvert=false;
    SaveParametre para= null;
    Calculateur calculateur=null;
    Intent secondeActivite = null;
    TimeInterpolator sDecelerate;

    /**
     * Written on recalculer's worker thread before the UI runnable that displays them is posted.
     */
    String valueEstimation,  valueKmMax, valueObjectif, valueDerniereValeur, valueDJour, valueDMois, valueDAnnee;


    /**
     * Request code passed by startSecondActivity and checked in onActivityResult together with
     * RESULT_OK.
     */
    static final int FROM_PARA = 43;


    //************************* debut des fonctions *************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_main);
        // Must come before any Calculateur is built, since its constructor reads this context
        // through getAppContext.
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Runs before onResume. On LOLLIPOP and later the settings click nulls parametre a second
        // after leaving if the screen is still paused, so this waits until loadView assigns the
        // new button.
        if(requestCode == FROM_PARA && resultCode == RESULT_OK) {
            // The wait happens off the UI thread, polling every 5 ms until parametre is set again.
            new Thread(new Runnable() {
                @Override
                public void run(){
                    while(parametre==null){
                        try {Thread.sleep(5);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            // The button is hidden while scaled to zero, shown again, and after
                            // 125 ms grown back to full size.
                            parametre.setVisibility(View.INVISIBLE);
                            parametre.setScaleX(0.0f);
                            parametre.setScaleY(0.0f);
                            parametre.setVisibility(View.VISIBLE);
                        }
                    });
                    try {Thread.sleep(125);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                parametre.animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(sDecelerate).setDuration(150)
                                        .withEndAction(new Runnable() { @TargetApi(Build.VERSION_CODES.LOLLIPOP) public void run() {
                                            // Restores the setting drawable in place of
                                            // setting_anim, which the settings click set before
                                            // shrinking.
                                            parametre.setBackground(getDrawable(R.drawable.setting));
                                        }});
                            } else {
                                parametre.setScaleX(1.0f);
                                parametre.setScaleY(1.0f);
                            }
                        }
                    });
                }
            }).start();
        }
    }


    private void startSecondActivity(){
        // get width & height
        secondeActivite.putExtra("height", parametre.getHeight());
        secondeActivite.putExtra("width", parametre.getWidth());
        // run the next activty
        secondeActivite.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startActivityForResult(secondeActivite, FROM_PARA);
    }


    private void recalculer()
    {
        // Each call starts its own worker thread, which waits until loadView has created para and
        // then 500 ms more before reading it.
        new Thread(new Runnable() {

            @Override
            public void run(){

                while(para==null){
                    try {Thread.sleep(3);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                }

                try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK

                try{
                    // para.raz_sans_dialogue runs only while the first-start flag is set, and the
                    // flag is cleared right after.
                    if(para.getFirstStart()){
                        para.raz_sans_dialogue();
                        para.setFirstStart(false);
                    }

                    if(para.getRecalculer()){
                        // The estimate shows the actualisation string during the work; valueKmMax
                        // still holds the previous pass's string, if any.
                        runOnUiThread(new Runnable() { @Override public void run(){ estimation.setText(getString(R.string.actualisation)); kmMax.setText(valueKmMax); } });
                        calculateur.calculerEstimation();

                        // The 900 ms pause keeps the actualisation text up before the new values
                        // replace it.
                        try {Thread.sleep(900);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                    }

                    // si c'est nécessaire on prévient l'utilisateur
                    calculateur.calculerObjectif();
                    if(calculateur.isLeasingEnded()){

                        // The dialog is built on the UI thread and shown on every pass while
                        // isLeasingEnded holds; its continue button calls para.raz.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run(){
                                final View alertDialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_fin_de_contrat, null);
                                final AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
                                adb.setView(alertDialogView);
                                adb.setTitle("Merci");
                                adb.setPositiveButton("continuer", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        para.raz();
                                        // raz calcul
                                    }});
                                adb.show();
                            }
                        });
                    }

                    // Only the last three digits are split off with a space: 36000 becomes 36 000,
                    // but 1234567 becomes 1234 567. The same grouping follows for the allowance,
                    // target and reading.
                    valueEstimation = String.valueOf(para.getEstimation());
                    if(valueEstimation.length() >= 4) {
                        String milles = valueEstimation.substring(0, (valueEstimation.length()-3));
                        String unites = valueEstimation.substring(valueEstimation.length()-3);
                        valueEstimation = milles + " " + unites;
                    }


                    valueKmMax = String.valueOf(para.getKmMax());
                    if(valueKmMax.length() >= 4) {
                        String milles = valueKmMax.substring(0, (valueKmMax.length()-3));
                        String unites = valueKmMax.substring(valueKmMax.length()-3);
                        valueKmMax = milles + " " + unites;
                    }


                    valueObjectif = String.valueOf(para.getObjectif());
                    if(valueObjectif.length() >= 4) {
                        String milles = valueObjectif.substring(0, (valueObjectif.length()-3));
                        String unites = valueObjectif.substring(valueObjectif.length()-3);
                        valueObjectif = milles + " " + unites;
                    }


                    valueDerniereValeur = String.valueOf(para.getKmActuel());
                    if(valueDerniereValeur.length() >= 4) {
                        String milles = valueDerniereValeur.substring(0, (valueDerniereValeur.length()-3));
                        String unites = valueDerniereValeur.substring(valueDerniereValeur.length()-3);
                        valueDerniereValeur = milles + " " + unites;
                    }


                    // The reading date is stored as year and day of year; setting both on a
                    // Calendar recovers its day of month and month.
                    int year = para.getKmActuelYear();
                    int dayOfYear = para.getKmActuelDayOfYear();
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.DAY_OF_YEAR,dayOfYear);


                    valueDJour = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                    // MONTH counts from 0, so month index 2 shows as 3, padded to 03 below.
                    int month = c.get(Calendar.MONTH)+1;
                    valueDMois = String.valueOf(month);
                    // mois sur deux chiffres
                    if(month < 10) valueDMois = "0"+ valueDMois;


                    valueDAnnee = String.valueOf(year);


                    // All TextViews are updated in one UI runnable, after every string has been
                    // built.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            estimation.setText(valueEstimation);
                            kmMax.setText(valueKmMax);
                            kmSemaine.setText(valueObjectif);

                            derniereValeur.setText(valueDerniereValeur);
                            dJour.setText(valueDJour);
                            dMois.setText(valueDMois);
                            dAnnee.setText(valueDAnnee);
                        }
                    });
                }catch (Exception e){
                    // A failure in any step on this worker thread ends the pass with only a
                    // printed stack trace; nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // loadView, recalculer and enableListener each start a thread, so their effects do not
        // follow this call order; the latter two poll fields that loadView sets.
        loadView();
        recalculer();
        enableListener();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed first, while newVal is still set; removeView then nulls it.
        disableListener();
        removeView();
        System.gc();
    }


    public static Context getAppContext() {
        return MainActivity.context;
    }


    private void enableListener()
    {
        // Polls every 3 ms for parametre and then every 1 ms for newVal, since loadView sets them
        // on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run(){
                while(parametre == null){
                    try {Thread.sleep(3);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                }

                parametre.setOnClickListener(new View.OnClickListener(){
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(View v){

                        // start a new activty
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            parametre.setBackground(getDrawable(R.drawable.setting_anim));
                            // Both scale factors divide the radius_button_transition size by the
                            // button's height: 60 px on a 120 px tall button gives 0.5 on each
                            // axis.
                            int n = (int)getResources().getDimension(R.dimen.radius_button_transition);
                            float   fd = ((float)n/parametre.getHeight()),
                                    fw = ((float)n/parametre.getHeight());

                            parametre.animate().setDuration(200).scaleY(fd).scaleX(fw)
                                    .setInterpolator(new FastOutSlowInInterpolator()).withEndAction(new Runnable() { public void run() {
                                        // Starts only once the shrink animation ends, with the
                                        // window transition turned off by
                                        // overridePendingTransition(0,0).
                                        startSecondActivity();
                                        overridePendingTransition(0,0);
                                        // enlever l'élément
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A second later, if the screen is still paused
                                                // (removeView has nulled kmSemaine, which loadView
                                                // sets before parametre), the button is hidden and
                                                // nulled; onActivityResult then waits for loadView
                                                // to replace it.
                                                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(kmSemaine == null) {
                                                            parametre.setVisibility(View.INVISIBLE);
                                                            parametre=null;
                                                        }
                                                    }
                                                });
                                            }
                                        }).start();
                                    } });
                        } else {
                            // Before LOLLIPOP the settings screen opens at once, with no shrink or
                            // drawable change.
                            startSecondActivity();
                        }
                    }
                });


                while(newVal == null){
                    try {Thread.sleep(1);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK
                }

                newVal.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Each opening attaches fresh listeners to valider and the dialog from a
                        // new thread; the dismiss listener removes both, so valider does nothing
                        // between openings.
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run(){
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        valider.setOnClickListener(null);
                                        dialog.setOnDismissListener(null);
                                    }
                                });

                                valider.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v){
                                        dialog.dismiss();
                                        SKmSemaine = entrerKm.getText().toString();
                                        // Empty input is ignored, and so is text that is not an
                                        // int, such as too many digits.
                                        if(SKmSemaine.length() > 0) {
                                            Calendar calendar = Calendar.getInstance();
                                            try {
                                                // The reading is saved with today's year and day of
                                                // year, the pair that recalculer and Calculateur
                                                // read back; recalculer then starts a fresh pass.
                                                para.setKmActuel(Integer.parseInt(SKmSemaine), calendar.get(Calendar.YEAR), calendar.get(Calendar.DAY_OF_YEAR));
                                                recalculer();
                                            } catch (NumberFormatException e) {e.printStackTrace();}
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });

            }
        }).start();

    }


    private void disableListener()
    {
        // Clears only the two buttons' listeners; the dialog's are removed by its dismiss listener
        // or, at pause, by removeView.
        parametre.setOnClickListener(null);
        newVal.setOnClickListener(null);
    }


    private void loadView()
    {
        // Views, helpers and the Intent are set on this worker thread; para is assigned after
        // calculateur and every TextView, so recalculer, which waits only for para, finds them
        // set.
        new Thread(new Runnable() {
            @Override
            public void run(){
                calculateur = new Calculateur();
                kmSemaine = (TextView) findViewById(R.id.kmSemaine);
                kmMax = (TextView) findViewById(R.id.kmMax);
                estimation = (TextView) findViewById(R.id.estimation);
                dJour = (TextView) findViewById(R.id.dJour);
                dMois = (TextView) findViewById(R.id.dMois);
                dAnnee = (TextView) findViewById(R.id.dAnnee);
                derniereValeur= (TextView) findViewById(R.id.derniereValeur);
                parametre = (Button) findViewById(R.id.parametre);
                newVal = (Button) findViewById(R.id.newVal);
                para = new SaveParametre(MainActivity.this);
                secondeActivite = new Intent(MainActivity.this, ParametreActivity.class);

                // Interpolator for the grow-back animation in onActivityResult.
                sDecelerate = new DecelerateInterpolator();

                try {Thread.sleep(50);} catch (InterruptedException e) {e.printStackTrace();}///TODO REWORK

                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        // The Dialog and its views are built on the UI thread, 50 ms after the
                        // lookups above.
                        dialog = new Dialog(MainActivity.this);
                        // call layout
                        dialog.setContentView(R.layout.dialog_newkm);
                        dialog.setTitle(R.string.kilometrage_titre);

                        // récup des composants

                        valider = (Button) dialog.findViewById(R.id.validerKm);
                        // valider and entrerKm come from the dialog's own layout, not the
                        // activity's.
                        entrerKm = (EditText) dialog.findViewById(R.id.entrerKm);
                        // The reading dialog that was showing at the last pause is opened again.
                        if(dialogOuvert) newVal.performClick();
                    }
                });
            }
        }).start();
    }


    private void removeView()
    {
        calculateur = new Calculateur();

        kmSemaine = null;
        kmMax = null;
        estimation = null;

        dJour = null;
        dMois = null;
        dAnnee = null;

        derniereValeur= null;

        // parametre is left set here, so the settings click's delayed check can still hide it.
        newVal = null;
        // A reading dialog still showing is closed, its dismiss listener first as that would use
        // valider once nulled below, and loadView shows the new one on resume.
        dialogOuvert = dialog != null && dialog.isShowing();
        if(dialogOuvert) {dialog.setOnDismissListener(null); dialog.dismiss();}
        // loadView builds a new Dialog on resume, so the old one and its views are dropped.
        dialog = null;
        valider = null;
        entrerKm = null;

        // With para null, the next recalculer pass waits until loadView creates a new one.
        para = null;
        secondeActivite = null;

        sDecelerate = null;
    }
}
