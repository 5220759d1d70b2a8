/*
 * Wraps a Saxon NodeInfo so that each attribute is read from it at most once, and carries a column
 * counter kept as its decimal string.
 */
package com.ec.pf.screenlet.common.model.web;

import com.icl.saxon.om.NodeInfo;

import java.util.HashMap;
import java.util.Map;

public class SimpleCachedNodeInfo {

    private Map attributes = new HashMap();
    private NodeInfo master;
    private String colCounter;

    public SimpleCachedNodeInfo(NodeInfo master, int colCounter) {
        this.master = master;
        this.colCounter = Integer.toString(colCounter);
    }

    public String getAttributeValue(String name) {
        String value = (String) attributes.get(name);
        if(value == null) {
            if(attributes.containsKey(name)) {
                return null;
            }
            // Missing attributes are stored as null as well, so the containsKey check above
            // returns them without querying the node again.
            value = master.getAttributeValue("",name);
            attributes.put(name,value);
        }
        return value;
    }

    public String getColCounter() {
        return colCounter;
    }

}
