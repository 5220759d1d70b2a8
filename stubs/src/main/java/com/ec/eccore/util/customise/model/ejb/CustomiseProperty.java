package com.ec.eccore.util.customise.model.ejb;

/** Stand-in for the framework class CustomiseProperty (not in this tree). */
public class CustomiseProperty {
    public Object getValue(java.sql.Date date) {
        throw new UnsupportedOperationException("CustomiseProperty.getValue");
    }
    public String getValueString(java.sql.Date date) {
        throw new UnsupportedOperationException("CustomiseProperty.getValueString");
    }
    public String getUserValueString() {
        throw new UnsupportedOperationException("CustomiseProperty.getUserValueString");
    }
}
