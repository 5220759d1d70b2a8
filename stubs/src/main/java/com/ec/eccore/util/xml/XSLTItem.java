package com.ec.eccore.util.xml;

/** Stand-in for the framework's XSLTItem: one stylesheet, named by its path on the classpath. */
public class XSLTItem {
    final String xslt;

    public XSLTItem(String xslt) {
        this.xslt = xslt;
    }
}
