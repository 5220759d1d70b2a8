package com.ec.eccore.util.xml;

import com.ec.eccore.util.unitconversion.UnitConversionException;
import java.io.IOException;
import java.io.StringWriter;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/** Stand-in for the framework's XMLFormatHelper: holds a document, parses and serialises it. */
public class XMLFormatHelper {
    private Document document;

    public XMLFormatHelper() {
    }

    public XMLFormatHelper(String xml) {
        try {
            document = DocumentHelper.parseText(xml);
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public XMLFormatHelper(Document document) {
        this.document = document;
    }

    public static String toXml(Document document) throws IOException {
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out);
        writer.write(document);
        writer.close();
        return out.toString();
    }

    public String toXml() {
        try {
            return toXml(document);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /** Reads the document at a URL or file path. */
    public void getDocumentFromUrl(String url) throws DocumentException {
        document = new SAXReader().read(url);
    }

    public void postProcess() throws UnitConversionException {
        throw new UnsupportedOperationException("XMLFormatHelper.postProcess");
    }
}
