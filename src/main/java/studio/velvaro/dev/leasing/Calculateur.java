/*
 * Projects lease mileage from dates and readings kept in SaveParametre. calculerSemaine turns the
 * stored start, end, reading and next-Monday dates into week counts from the lease start.
 * calculerEstimation scales the latest reading up to the whole lease. calculerObjectif first
 * stores the next Monday, then gives the share of the allowance due by that day. Results are
 * written back as truncated ints.
 */
package studio.velvaro.dev.leasing;

import java.util.Calendar;

public class Calculateur
{
    double  jusquaDebutSemaine = 0,
            NBDeSemaine = 0,
            jourEnSemaine = 0,
            jourActuel = 0;

    int     consomation = 0,
            kmMax = 0;

    double  estimation = 0,
            objectif = 0;

    SaveParametre para = null;


    Calculateur(){
        para = new SaveParametre(MainActivity.getAppContext());
    }


    public void calculerEstimation(){
        calculerSemaine();

        getConsomation();

        // Linear projection: 12000 km after 50 of 150 weeks gives 12000 * 3 = 36000.
        estimation = consomation * (NBDeSemaine / jourEnSemaine);
        if(consomation == 1)
            estimation = 1;

        para.setEstimation((int)estimation);
    }


    public void calculerObjectif(){
        setNextMonday();

        calculerSemaine();

        getKmMax();
        // NBDeSemaine is a double, so the division keeps fractions: 30000 km over 150 weeks, with
        // 20 weeks to next Monday, gives 4000.
        objectif = kmMax / NBDeSemaine * jourActuel;

        para.setObjectif((int)objectif);
    }


    public boolean isLeasingEnded(){
        Calendar c = Calendar.getInstance();
        // True once the stored end date is today or earlier; a later year, a later month this year
        // or a later day this month gives false.
        if( (para.getYear() >= c.get(Calendar.YEAR))
            && ((para.getYear() != c.get(Calendar.YEAR)) || (para.getMonth() >= (c.get(Calendar.MONTH) + 1))) ){// +1 car compter a partir de 0
            return !((para.getYear() != c.get(Calendar.YEAR)) || (para.getMonth() != (c.get(Calendar.MONTH) + 1)) || (para.getDay() > c.get(Calendar.DAY_OF_MONTH)));
        } else {
            return true;
        }
    }


    public void setNextMonday(){
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.setFirstDayOfWeek(Calendar.TUESDAY);
        int firstDayOfWeek = calendar.getActualMinimum(Calendar.DAY_OF_WEEK);
        // With the minimum at Calendar.SUNDAY (1), this is 9 minus today's day of week: Wednesday
        // (4) moves 5 days, Monday 7 and Sunday 8, each landing on a Monday.
        int difference = (firstDayOfWeek - day) + 8;

        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)+difference);

        int valueNextMonday = calendar.get(Calendar.YEAR)*1000 + calendar.get(Calendar.DAY_OF_YEAR);// encodage : annee * 1000 + jour de l'annee
        para.setNextMonday(valueNextMonday);
    }


    private void getKmMax(){
        kmMax = para.getKmMax();
    }


    private void getConsomation(){
        consomation = para.getKmActuel();
    }


    private void calculerSemaine(){
        Calendar calendar = Calendar.getInstance();

        int nextMonday = para.getNextMonday();
        int startYear = para.getStartYear();
        int endYear = para.getYear();
        int yearCurr = para.getKmActuelYear();

        int nextMondayYear = nextMonday/1000;
        int startMonth = para.getStartMonth();
        int endMonth = para.getMonth();
        int startDay = para.getStartDay();
        int endDay = para.getDay();
        int currDay = para.getKmActuelDayOfYear();
        int nextMondayDay =  nextMonday -(nextMondayYear*1000);

        calendar.set(startYear, startMonth-1, startDay);// car -1 puisque compte a partir de 0 !
        int startDay_DOY = calendar.get(Calendar.DAY_OF_YEAR);

        int compteur = 0;
        boolean end = true;

        int NBDay = 0; // nb pour le counter. sert a compter les année passé depuis le depart
        while(end){

            calendar.set(Calendar.YEAR, startYear + compteur);
            int nbJoursAnnMax = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

            // Days left after the start day in the first year, then whole years added: start day
            // 100 of a 365-day year gives 265, and a following 366-day year gives 631.
            if(compteur == 0){ NBDay = nbJoursAnnMax - startDay_DOY; }
            else {
                NBDay = NBDay + nbJoursAnnMax;
            }
            if(calendar.get(Calendar.YEAR) == yearCurr){
                jourEnSemaine = (NBDay-nbJoursAnnMax)+currDay;// -nbJoursAnnMax car l'annee en cours n'est pas complete
                // With 631 and reading day 50, this gives 265 + 50 = 315 days, so 45 weeks.
                jourEnSemaine/=7;
            }
            if(calendar.get(Calendar.YEAR) == nextMondayYear){
                jourActuel = (NBDay-nbJoursAnnMax)+nextMondayDay;// -nbJoursAnnMax car l'annee en cours n'est pas complete
                jourActuel/=7;
            }

            if(calendar.get(Calendar.YEAR) == endYear){
                end=false;
                calendar.set(endYear, endMonth-1, endDay);// car -1 puisque compte a partir de 0 !
                // Removes the days after the end date: ending on day 200 of that 366-day year
                // leaves 631 - 166 = 465 days, about 66.4 weeks.
                NBDay -= nbJoursAnnMax - calendar.get(Calendar.DAY_OF_YEAR);

                NBDeSemaine = (double)NBDay/7;
            }

            compteur++;
        }
    }
}
