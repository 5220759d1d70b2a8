package com.ec.eccore.util.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** Stand-in for the framework's XMLDateFormatter: ISO dates (yyyy-MM-dd'T'HH:mm:ss) of the data documents. */
public class XMLDateFormatter {
    public static java.util.Date xmlFormatToDate(String xmlDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(xmlDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO date: " + xmlDate, e);
        }
    }
}
