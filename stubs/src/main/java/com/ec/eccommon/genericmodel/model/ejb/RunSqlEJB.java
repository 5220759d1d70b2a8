package com.ec.eccommon.genericmodel.model.ejb;

/** Stand-in for the framework class RunSqlEJB (not in this tree). */
public class RunSqlEJB {
    public static final String JNDI_APP_NAME = "java:app/eccommon/RunSqlEJB";
    public org.dom4j.Document getXml(String sql, java.util.List args, java.sql.Connection conn) {
        throw new UnsupportedOperationException("RunSqlEJB.getXml");
    }
}
