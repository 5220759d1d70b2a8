package com.ec.eccore.util.customise.model.ejb;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the framework's CustomiseProperty: one property's system values by from-date, and the user's value. */
public class CustomiseProperty {
    private final TreeMap<java.util.Date, String> values;
    private final String userValue;

    CustomiseProperty(TreeMap<java.util.Date, String> values, String userValue) {
        this.values = values;
        this.userValue = userValue;
    }

    /** The system value in force at the date: the one with the latest from-date not after it; null when none. */
    public Object getValue(java.sql.Date date) {
        Map.Entry<java.util.Date, String> entry = values.floorEntry(date);
        return entry == null ? null : entry.getValue();
    }

    public String getValueString(java.sql.Date date) {
        return (String) getValue(date);
    }

    /** The user's own value, else the system value in force today. */
    public String getUserValueString() {
        return userValue != null ? userValue : getValueString(new java.sql.Date(System.currentTimeMillis()));
    }
}
