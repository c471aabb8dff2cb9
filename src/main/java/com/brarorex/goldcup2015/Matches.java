/*
 * Holds one match's teams, scores, place and type. At construction it converts the start time from
 * GMT-04:00 into display fields in the device's time zone and locale. horaChile keeps the time as
 * given, as hour:minute, while day, hour, month and minute hold the converted values.
 */
package com.brarorex.goldcup2015;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Matches implements Serializable{
	private String type;
	private String pais1;
	private String pais2;
	private String score1;
	private String score2;
	private String day;
	private String hour;
	private String month;
	private String place;
	private String minute;
	private String horaChile;

	public Matches(String pais1, String pais2, String score1, String score2, String day, String hour, String minute, String month, String place, String type){
		// An hour of - or an empty hour means no time is set: all values are kept as passed and
		// horaChile is empty.
		if(hour.equals("-") || hour.equals("")){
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
			horaChile = "";
		}
		else{
			int month_number;
			// Only Junio maps to June; any other month text is treated as July.
			if(month.equals("Junio")){
				month_number = Calendar.JUNE;
			}
			else{
				month_number = Calendar.JULY;
			}
			horaChile = hour + ":" + minute;


            // Starts from the current time, so seconds and milliseconds carry over. Day, hour and
            // minute must be numeric, or Integer.valueOf throws NumberFormatException. HOUR_OF_DAY
            // is set after AM_PM, so the 24-hour value decides the hour.
            Calendar localTime = Calendar.getInstance();
            localTime.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            localTime.set(Calendar.AM_PM, Calendar.PM);
            localTime.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day));
            localTime.set(Calendar.HOUR_OF_DAY,Integer.valueOf(hour));
            localTime.set(Calendar.MINUTE, Integer.valueOf(minute));
            localTime.set(Calendar.MONTH, month_number);
            localTime.set(Calendar.YEAR, 2015);

            // Convert the match time to the device's time zone
            Calendar currentCal = new GregorianCalendar(TimeZone.getDefault());
            currentCal.setTimeInMillis(localTime.getTimeInMillis());

            // Example: 18:30 at GMT-04:00, read on a device at GMT-05:00, gives hour 17 and minute
            // 30, while horaChile stays 18:30.
            int hora_local = currentCal.get(Calendar.HOUR_OF_DAY);
            int minuto = currentCal.get(Calendar.MINUTE);
            int dia_del_mes = currentCal.get(Calendar.DAY_OF_MONTH);
            String dayName = currentCal.getDisplayName(Calendar.DAY_OF_WEEK,Calendar.SHORT, Locale.getDefault());
            String monthName = currentCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            String minuto_corregido;
            // Only a zero minute is padded: 0 becomes 00, but 5 stays 5.
            if(minuto==0){
            	minuto_corregido = "00";
            }
            else{
            	minuto_corregido = minuto+"";
            }
			this.pais1 = pais1;
			this.pais2 = pais2;
			this.score1 = score1;
			this.score2 = score2;
			// day becomes the short weekday name plus the day of the month, which can differ from
			// the given day after conversion.
			this.day = dayName + " "+ dia_del_mes;
			this.hour = hora_local + "";
			this.month = monthName;
			this.place = place;
			this.minute = minuto_corregido;
			this.type = type;

		}
		
	}
	public String getType(){
		return this.type;
	}
	
	public String getPais1(){
		return this.pais1;
	}
	
	public String getPais2(){
		return this.pais2;
	}
	
	public String getScore1(){
		return this.score1;
	}
	
	public String getScore2(){
		return this.score2;
	}
	
	public String getDay(){
		return this.day;
	}
	
	public String getHour(){
		return this.hour;
	}

	public String getMonth(){
		return this.month;
	}
	
	public String getPlace(){
		return this.place;
	}

	public String getMinute(){
		return this.minute;
	}
	
	public  String getHoraChile(){
		return this.horaChile;
	}

}
