package com.ec.eccore.util.xml;

/** Stand-in for the framework class XMLDateFormatter (not in this tree). */
public class XMLDateFormatter {
    public static java.util.Date xmlFormatToDate(String xmlDate) {
        throw new UnsupportedOperationException("XMLDateFormatter.xmlFormatToDate");
    }
}
