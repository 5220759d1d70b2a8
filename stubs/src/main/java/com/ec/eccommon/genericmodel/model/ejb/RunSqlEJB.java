package com.ec.eccommon.genericmodel.model.ejb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in for the framework's RunSqlEJB bean: runs a query on the caller's connection with the args bound in order
 * and answers /data with one class (a property per column) and one object per row (a property per column, named by
 * the column label, the value as datavalue; absent for NULL).
 */
public class RunSqlEJB {
    public static final String JNDI_APP_NAME = "java:app/eccommon/RunSqlEJB";

    public Document getXml(String sql, List args, Connection conn) throws SQLException {
        Document document = DocumentHelper.createDocument();
        Element data = document.addElement("data");
        try (PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                pst.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = pst.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                Element metaClass = data.addElement("class");
                for (int c = 1; c <= meta.getColumnCount(); c++) {
                    metaClass.addElement("property").addAttribute("name", meta.getColumnLabel(c));
                }
                while (rs.next()) {
                    Element object = data.addElement("object");
                    for (int c = 1; c <= meta.getColumnCount(); c++) {
                        object.addElement("property").addAttribute("name", meta.getColumnLabel(c))
                                .addAttribute("datavalue", rs.getString(c));
                    }
                }
            }
        }
        return document;
    }
}
