package com.ec.eccommon.dao.model.ejb.util;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.xml.XMLDateFormatter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stand-in for the framework's DAOUtil and its data access bean. getObjects turns the query document's class block
 * (properties to return), object block (conditions: name, datavalue, operator) and sort block (name, order) into one
 * SELECT on the table named like the class, with every value bound as a parameter; names must be attributes of the
 * class in DAO_CLASS_ATTRIBUTE (db/stub-dao.sql). The answer is /data with the class element (one property per
 * returned column with datatype, viewlabel, dataunit, viewunit) and one object per row (ISO dates).
 */
public class DAOUtil {
    private static final List<String> OPERATORS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");

    public static DAO getDAO() {
        return new DAO() {
            public Document getObjects(Document query, Object second) {
                try {
                    return select(query);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        };
    }

    private static Document select(Document query) throws Exception {
        Element classBlock = query.getRootElement().element("class");
        String className = classBlock.attributeValue("name");
        Connection conn = ConnectionFactory.getConnection();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            // name -> {datatype, viewlabel, dataunit, viewunit}
            Map<String, String[]> meta = new LinkedHashMap<String, String[]>();
            pst = conn.prepareStatement("SELECT ATTRIBUTE_NAME, DATA_TYPE, VIEW_LABEL, DATA_UNIT, VIEW_UNIT"
                    + " FROM DAO_CLASS_ATTRIBUTE WHERE CLASS_NAME = ?");
            pst.setString(1, className);
            rs = pst.executeQuery();
            while (rs.next()) {
                meta.put(rs.getString(1), new String[] {rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)});
            }
            ConnectionFactory.cleanUp(pst, rs);
            if (meta.isEmpty()) {
                throw new IllegalArgumentException("Unknown class " + className);
            }

            List<String> columns = new ArrayList<String>();
            for (Object o : classBlock.elements("property")) {
                columns.add(attribute(meta, className, ((Element) o).attributeValue("name")));
            }
            StringBuilder sql = new StringBuilder("SELECT ");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(quote(columns.get(i)));
            }
            sql.append(" FROM ").append(quote(className));
            List<Object> values = new ArrayList<Object>();
            Element objectBlock = query.getRootElement().element("object");
            String and = " WHERE ";
            for (Object o : objectBlock == null ? new ArrayList<Object>() : objectBlock.elements("property")) {
                Element condition = (Element) o;
                String name = attribute(meta, className, condition.attributeValue("name"));
                String operator = condition.attributeValue("operator", "=");
                if (!OPERATORS.contains(operator)) {
                    throw new IllegalArgumentException("Unknown operator " + operator);
                }
                sql.append(and).append(quote(name)).append(' ').append(operator).append(" ?");
                and = " AND ";
                values.add(toSql(meta.get(name)[0], condition.attributeValue("datavalue")));
            }
            Element sortBlock = query.getRootElement().element("sort");
            String by = " ORDER BY ";
            for (Object o : sortBlock == null ? new ArrayList<Object>() : sortBlock.elements("property")) {
                Element sort = (Element) o;
                String order = sort.attributeValue("order", "ASC").toUpperCase();
                if (!order.equals("ASC") && !order.equals("DESC")) {
                    throw new IllegalArgumentException("Unknown sort order " + order);
                }
                sql.append(by).append(quote(attribute(meta, className, sort.attributeValue("name")))).append(' ').append(order);
                by = ", ";
            }

            pst = conn.prepareStatement(sql.toString());
            for (int i = 0; i < values.size(); i++) {
                pst.setObject(i + 1, values.get(i));
            }
            rs = pst.executeQuery();

            Document result = DocumentHelper.createDocument();
            Element data = result.addElement("data");
            Element resultClass = data.addElement("class").addAttribute("name", className);
            for (String column : columns) {
                String[] m = meta.get(column);
                resultClass.addElement("property").addAttribute("name", column).addAttribute("datatype", m[0])
                        .addAttribute("viewlabel", m[1]).addAttribute("dataunit", m[2]).addAttribute("viewunit", m[3]);
            }
            while (rs.next()) {
                Element object = data.addElement("object").addAttribute("name", className);
                for (int i = 0; i < columns.size(); i++) {
                    object.addElement("property").addAttribute("name", columns.get(i))
                            .addAttribute("datavalue", fromSql(meta.get(columns.get(i))[0], rs, i + 1));
                }
            }
            return result;
        } finally {
            ConnectionFactory.cleanUp(conn, pst, rs);
        }
    }

    private static String attribute(Map<String, String[]> meta, String className, String name) {
        if (!meta.containsKey(name)) {
            throw new IllegalArgumentException("Unknown property " + className + "." + name);
        }
        return name;
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    private static Object toSql(String datatype, String value) {
        if (value == null) {
            return null;
        }
        if ("DATE".equals(datatype)) {
            return new Timestamp(XMLDateFormatter.xmlFormatToDate(value).getTime());
        }
        if ("NUMBER".equals(datatype) || "INTEGER".equals(datatype)) {
            return new BigDecimal(value);
        }
        return value;
    }

    private static String fromSql(String datatype, ResultSet rs, int column) throws Exception {
        if ("DATE".equals(datatype)) {
            Timestamp time = rs.getTimestamp(column);
            return time == null ? null : DateHelper.toIsoDate(time);
        }
        if ("NUMBER".equals(datatype) || "INTEGER".equals(datatype)) {
            BigDecimal number = rs.getBigDecimal(column);
            return number == null ? null : number.stripTrailingZeros().toPlainString();
        }
        return rs.getString(column);
    }
}
