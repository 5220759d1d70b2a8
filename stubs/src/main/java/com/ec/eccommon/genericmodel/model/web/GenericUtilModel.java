package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.util.xml.XSLTHelper;
import com.ec.eccore.util.xml.XSLTItem;
import java.util.Collections;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Stand-in for the framework's GenericUtilModel: the steps a model's later args apply to its result document, a merge
 * of another document and a stylesheet (on the classpath) named by the arg's value.
 */
public class GenericUtilModel {
    public GenericUtilModel() {
    }

    /** Appends the children of the root of the document at the url to the result's root. */
    public void performeXmlMerge(XMLFormatHelper result, String url, Element arg, ViewEvent viewEvent) throws DocumentException {
        XMLFormatHelper merged = new XMLFormatHelper();
        merged.getDocumentFromUrl(url);
        for (Object child : merged.getDocument().getRootElement().elements()) {
            result.getDocument().getRootElement().add(((Element) child).createCopy());
        }
    }

    public void performeXsltTransformation(XMLFormatHelper result, Element arg, ViewEvent viewEvent) {
        doTransformation(result, arg, viewEvent);
    }

    public void doTransformation(XMLFormatHelper result, Element arg, ViewEvent viewEvent) {
        String xslt = (String) new XMLResolveArgs().resolveArgumentValue(arg, viewEvent);
        result.setDocument(new XSLTHelper().transformAsDocument(Collections.singletonList(new XSLTItem(xslt)), result.getDocument()).getDocument());
    }
}
