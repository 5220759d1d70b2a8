package com.ec.eccommon.dao.model.ejb.ecdb;

/** Stand-in for the framework class DAOEcdbMaster (not in this tree). */
public class DAOEcdbMaster {
    public static org.dom4j.XPath dataClassXPath;
}
