package com.ec.eccommon.dao.model.ejb.ecdb;

import org.dom4j.DocumentHelper;

/** Stand-in for the framework's DAOEcdbMaster: the XPath of the class elements of a /data document. */
public class DAOEcdbMaster {
    public static org.dom4j.XPath dataClassXPath = DocumentHelper.createXPath("/data/class");
}
