package com.ec.eccore.util.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import org.dom4j.Document;

/** Stand-in for the framework's XSLTHelper: runs stylesheets from the classpath in order with Saxon 6. */
public class XSLTHelper {
    public XSLTHelper() {
    }

    public XMLFormatHelper transformAsDocument(List xsltItems, Document document) {
        XMLFormatHelper result = new XMLFormatHelper(document);
        for (Object item : xsltItems) {
            String xslt = ((XSLTItem) item).xslt;
            URL url = XSLTHelper.class.getResource(xslt);
            if (url == null) {
                throw new IllegalArgumentException("Stylesheet not found on the classpath: " + xslt);
            }
            try {
                StringWriter out = new StringWriter();
                new com.icl.saxon.TransformerFactoryImpl().newTransformer(new StreamSource(url.toString()))
                        .transform(new StreamSource(new StringReader(result.toXml())), new StreamResult(out));
                result = new XMLFormatHelper(out.toString());
            } catch (javax.xml.transform.TransformerException e) {
                throw new IllegalStateException("Stylesheet " + xslt + " failed: " + e.getMessage(), e);
            }
        }
        return result;
    }
}
