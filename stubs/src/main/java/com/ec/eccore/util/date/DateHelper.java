package com.ec.eccore.util.date;

/** Stand-in for the framework class DateHelper (not in this tree). */
public class DateHelper {
    public static String getToday() {
        throw new UnsupportedOperationException("DateHelper.getToday");
    }
    public static String getRelativeDate(String date, int days) throws java.text.ParseException {
        throw new UnsupportedOperationException("DateHelper.getRelativeDate");
    }
    public static String toIsoDate(java.util.Date date) {
        throw new UnsupportedOperationException("DateHelper.toIsoDate");
    }
    public static boolean validateIso(String date) {
        throw new UnsupportedOperationException("DateHelper.validateIso");
    }
}
