package com.ec.eccore.util.customise.model.ejb;

/** Stand-in for the framework's CustomiseMgr: the view of the customise properties. */
public class CustomiseMgr {
    public static CustomiseView getCustomiseView() throws javax.naming.NamingException {
        return new CustomiseView();
    }
}
