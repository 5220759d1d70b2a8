package com.ec.eccore.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Stand-in for the framework's DateHelper: ISO dates (yyyy-MM-dd'T'HH:mm:ss) as the screens send them. */
public class DateHelper {

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setLenient(false);
        return format;
    }

    /** Today at midnight. */
    public static String getToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return toIsoDate(cal.getTime());
    }

    /** The date that lies the given number of days from an ISO date. */
    public static String getRelativeDate(String date, int days) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(iso().parse(date));
        cal.add(Calendar.DATE, days);
        return toIsoDate(cal.getTime());
    }

    public static String toIsoDate(Date date) {
        return iso().format(date);
    }

    public static boolean validateIso(String date) {
        try {
            iso().parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
