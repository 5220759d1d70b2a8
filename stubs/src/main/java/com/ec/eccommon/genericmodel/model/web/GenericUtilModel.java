package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.xml.XMLFormatHelper;
import org.dom4j.Element;

/** Stand-in for the framework class GenericUtilModel (not in this tree). */
public class GenericUtilModel {
    public GenericUtilModel() {
    }
    public void performeXmlMerge(XMLFormatHelper result, String url, Element arg, ViewEvent viewEvent) {
        throw new UnsupportedOperationException("GenericUtilModel.performeXmlMerge");
    }
    public void performeXsltTransformation(XMLFormatHelper result, Element arg, ViewEvent viewEvent) {
        throw new UnsupportedOperationException("GenericUtilModel.performeXsltTransformation");
    }
    public void doTransformation(XMLFormatHelper result, Element arg, ViewEvent viewEvent) {
        throw new UnsupportedOperationException("GenericUtilModel.doTransformation");
    }
}
