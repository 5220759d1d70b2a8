package com.ec.eccore.util.xml;

/** Stand-in for the framework class XSLTHelper (not in this tree). */
public class XSLTHelper {
    public XSLTHelper() {
    }
    public XMLFormatHelper transformAsDocument(java.util.List xsltItems, org.dom4j.Document document) {
        throw new UnsupportedOperationException("XSLTHelper.transformAsDocument");
    }
}
