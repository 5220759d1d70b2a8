package com.ec.eccore.datamodel;

/** Stand-in for the framework class PropertyComparator (not in this tree). */
public class PropertyComparator implements java.util.Comparator<org.dom4j.Element> {
    public PropertyComparator() {
    }
    public int compare(org.dom4j.Element a, org.dom4j.Element b) {
        throw new UnsupportedOperationException("PropertyComparator.compare");
    }
}
