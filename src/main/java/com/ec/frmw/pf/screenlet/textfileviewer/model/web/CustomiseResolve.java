package com.ec.frmw.pf.screenlet.textfileviewer.model.web;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;

import java.sql.Date;

import org.apache.log4j.Category;

/*******************************************************************************
 * A class that wraps a resolving logic of property keys
 *******************************************************************************/
public class CustomiseResolve
{
    Category cat = Category.getInstance(CustomiseResolve.class.getName());

    /**
     * Resolves the value of a customise property for the current date
     *
     * @param  key  property key
     * @return      the property value, or null if it could not be resolved
     */
    public Object getKey(String key) {
        Date date = new Date(new java.util.Date().getTime());
        Object value = null;
        try {
            value = CustomiseMgr.getCustomiseView().getProperty(key).getValue(date);
        } catch (Exception e) {
            cat.warn("Customise property [" + key + "] for date [" + date.toString() + "] not found. " + e.getMessage());
        }
        return value;
    }
}
