package com.ec.eccore.util.xml;

/** Stand-in for the framework class XSLTItem (not in this tree). */
public class XSLTItem {
    public XSLTItem(String xslt) {
    }
}
