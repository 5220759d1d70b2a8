package com.ec.eccore.util.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Set;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in for the framework's ResultSetToXMLConverter: the rows of a result set as a document, one object per row
 * under the root element, its id the primary key columns' values and one property per column (name = column label,
 * value as datavalue; a null value leaves datavalue out).
 */
public class ResultSetToXMLConverter {
    private Set primaryKey;
    private ResultSet rs;
    private String rootName;

    public ResultSetToXMLConverter() {
    }

    public void setPrimaryKey(java.util.Set primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setResultSet(java.sql.ResultSet rs, String rootName) {
        this.rs = rs;
        this.rootName = rootName;
    }

    public org.dom4j.Document toObjectXML() {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(rootName);
        try {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Element object = root.addElement("object");
                Element id = object.addElement("id");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String name = meta.getColumnLabel(i);
                    String value = rs.getString(i);
                    if (primaryKey != null && primaryKey.contains(name) && value != null) {
                        id.addText(value);
                    }
                    Element property = object.addElement("property").addAttribute("name", name);
                    if (value != null) {
                        property.addAttribute("datavalue", value);
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the rows: " + e.getMessage(), e);
        }
        return doc;
    }
}
