package com.ec.eccore.util.customise.model.ejb;

/** Stand-in for the framework class CustomiseMgr (not in this tree). */
public class CustomiseMgr {
    public static CustomiseView getCustomiseView() throws javax.naming.NamingException {
        throw new UnsupportedOperationException("CustomiseMgr.getCustomiseView");
    }
}
