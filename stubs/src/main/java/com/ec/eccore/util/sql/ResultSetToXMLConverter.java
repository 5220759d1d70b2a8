package com.ec.eccore.util.sql;

/** Stand-in for the framework class ResultSetToXMLConverter (not in this tree). */
public class ResultSetToXMLConverter {
    public ResultSetToXMLConverter() {
    }
    public void setPrimaryKey(java.util.Set primaryKey) {
        throw new UnsupportedOperationException("ResultSetToXMLConverter.setPrimaryKey");
    }
    public void setResultSet(java.sql.ResultSet rs, String rootName) {
        throw new UnsupportedOperationException("ResultSetToXMLConverter.setResultSet");
    }
    public org.dom4j.Document toObjectXML() {
        throw new UnsupportedOperationException("ResultSetToXMLConverter.toObjectXML");
    }
}
