package com.ec.eccore.util.customise.model.ejb;

/** Stand-in for the framework class CustomiseView (not in this tree). */
public class CustomiseView {
    public CustomiseProperty getProperty(String key) throws javax.ejb.FinderException {
        throw new UnsupportedOperationException("CustomiseView.getProperty");
    }
}
