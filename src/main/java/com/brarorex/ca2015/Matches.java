/*
 * Holds one match's teams, scores, venue and type, and at construction converts the kickoff day,
 * hour and minute from GMT-03:00 into the device's time zone and locale. If hour is "-" or empty,
 * every value is stored as given and horaChile is empty. Otherwise day, hour, month and minute are
 * replaced by localized values, while horaChile keeps the original "hour:minute". The getters only
 * return stored fields.
 */
package com.brarorex.ca2015;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Matches implements Serializable{

    private String pais1;
    private String pais2;
    private String score1;
    private String score2;
    private String day;
    private String hour;
    private String month;
    private String place;
    private String minute;
    private String type;
    /**
     * Original kickoff as "hour:minute" in GMT-03:00, or empty when no time was given.
     */
    private String horaChile;


    public Matches(String pais1, String pais2, String score1, String score2, String day, String hour, String minute, String month, String place, String type) {

        // On this path the day and month keep their raw form, for example "Junio", with no
        // conversion.
        if(hour.equals("-") || hour.equals(""))
        {
            this.pais1 = pais1;
            this.pais2 = pais2;
            this.score1 = score1;
            this.score2 = score2;
            this.day = day;
            this.hour = hour;
            this.month = month;
            this.place = place;
            this.minute = minute;
            this.type = type;
            this.horaChile = "";
        }
        else {

            // Any month other than "Junio" is treated as July.
            int month_number = Calendar.JUNE;
            if (month.equals("Junio")) {
                month_number = Calendar.JUNE;
            } else {
                month_number = Calendar.JULY;
            }

            // Built from the raw strings, so "9" and "5" give "9:5" with no padding.
            this.horaChile = hour + ":" + minute;
            // Match times are given in Chile time (GMT-03:00)
            Calendar localTime = Calendar.getInstance();
            localTime.setTimeZone(TimeZone.getTimeZone("GMT-03:00"));
            // HOUR_OF_DAY is set afterwards and Calendar resolves the hour from the most recently
            // set hour field, so hour is read as 24-hour time.
            localTime.set(Calendar.AM_PM, Calendar.PM );
            // Integer.valueOf throws NumberFormatException for a non-numeric day, hour or minute;
            // only "-" and "" are screened above.
            localTime.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
            localTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
            localTime.set(Calendar.MINUTE, Integer.valueOf(minute));
            localTime.set(Calendar.MONTH, month_number);
            // The year is fixed, and seconds and milliseconds keep the values from the current
            // time.
            localTime.set(Calendar.YEAR, 2015);

            // Convert to the device's time zone
            Calendar currentCal = new GregorianCalendar(TimeZone.getDefault());
            // For example, 20 Junio 21:30 at GMT-03:00 is 00:30 on 21 June in UTC, so a device in
            // UTC gets hour "0", minute "30" and day-of-month 21.
            currentCal.setTimeInMillis(localTime.getTimeInMillis());


            int hora_local = currentCal.get(Calendar.HOUR_OF_DAY);
            int minuto_local = currentCal.get(Calendar.MINUTE);
            int dia_local = currentCal.get(Calendar.DAY_OF_MONTH);

            // Weekday and month names follow the device's default locale.
            String dayName = currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            String monthName = currentCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

            String minuto_corregido = "";
            // The minute is padded to two digits, for example 5 becomes "05"; the hour is left
            // unpadded.
            if (minuto_local < 10) {
                minuto_corregido = "0" + minuto_local;
            } else {
                minuto_corregido = minuto_local + "";
            }

            this.pais1 = pais1;
            this.pais2 = pais2;
            this.score1 = score1;
            this.score2 = score2;
            // Combines the short weekday name with the converted day-of-month, which can differ
            // from the input day after the zone shift.
            this.day = dayName + " " + dia_local;
            this.hour = hora_local + "";
            this.month = monthName;
            this.place = place;
            this.minute = minuto_corregido;
            this.type = type;
        }

    }

    public String getType() {
        return type;
    }

    public String getPais1() {
        return pais1;
    }

    public String getPais2() {
        return pais2;
    }

    public String getScore1() {
        return score1;
    }

    public String getScore2() {
        return score2;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMonth() {
        return month;
    }

    public String getPlace() {
        return place;
    }

    public String getMinute() {
        return minute;
    }

    public String getHoraChile() {
        return horaChile;
    }
}
