/*
 * Wraps a dom4j element so that each attribute is read from it at most once, and carries a column
 * counter kept as its decimal string.
 */
package com.ec.pf.screenlet.common.model.web;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class SimpleCachedElement {

    private Map attributes = new HashMap();
    private Element master;
    private String colCounter;

    public SimpleCachedElement(Element master, int colCounter) {
        this.master = master;
        this.colCounter = Integer.toString(colCounter);
    }

    public String getAttributeValue(String name) {
        String value = (String) attributes.get(name);
        if(value == null) {
            if(attributes.containsKey(name)) {
                return null;
            }
            // Absent attributes are cached as null too, so the containsKey check above returns
            // them without asking the element again.
            value = master.attributeValue(name);
            attributes.put(name,value);
        }
        return value;
    }

    public String getColCounter() {
        return colCounter;
    }

}
