package com.ec.eccommon.dao.model.ejb.util;

/** Stand-in for the framework class DAO (not in this tree). */
public interface DAO {
    org.dom4j.Document getObjects(org.dom4j.Document query, Object second);
}
