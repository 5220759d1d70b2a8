package com.ec.eccore.util.xml;

import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.naming.NamingException;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/** Stand-in for the framework's XMLFormatHelper: holds a document, parses and serialises it, converts its units. */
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

    /**
     * Converts the object values of each class property whose dataunit and viewunit differ, through the
     * EC_UNIT_CONVERSION row of that pair (the rows ecdp_unit.convertValue reads): value * MULT_FACTOR + ADD_OFFSET.
     */
    public void postProcess() throws UnitConversionException {
        Element root = document.getRootElement();
        for (Object c : root.elements("class")) {
            Element classElement = (Element) c;
            for (Object p : classElement.elements("property")) {
                Element property = (Element) p;
                String from = property.attributeValue("dataunit", "");
                String to = property.attributeValue("viewunit", "");
                if (from.equals("") || to.equals("") || from.equals(to)) {
                    continue;
                }
                BigDecimal[] conversion = conversion(from, to);
                for (Object o : root.elements("object")) {
                    Element object = (Element) o;
                    if (!classElement.attributeValue("name", "").equals(object.attributeValue("name", ""))) {
                        continue;
                    }
                    for (Object v : object.elements("property")) {
                        Element value = (Element) v;
                        String datavalue = value.attributeValue("datavalue", "");
                        if (value.attributeValue("name", "").equals(property.attributeValue("name")) && !datavalue.equals("")) {
                            value.addAttribute("datavalue", new BigDecimal(datavalue).multiply(conversion[0])
                                    .add(conversion[1]).stripTrailingZeros().toPlainString());
                        }
                    }
                }
            }
        }
    }

    private static BigDecimal[] conversion(String from, String to) throws UnitConversionException {
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = ConnectionFactory.getConnection();
            pst = conn.prepareStatement("SELECT MULT_FACTOR, ADD_OFFSET FROM EC_UNIT_CONVERSION WHERE FROM_UNIT = ? AND TO_UNIT = ?");
            pst.setString(1, from);
            pst.setString(2, to);
            rs = pst.executeQuery();
            if (!rs.next()) {
                throw new UnitConversionException("No conversion from " + from + " to " + to);
            }
            return new BigDecimal[] {rs.getBigDecimal(1), rs.getBigDecimal(2)};
        } catch (SQLException | NamingException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            ConnectionFactory.cleanUp(conn, pst, rs);
        }
    }
}
