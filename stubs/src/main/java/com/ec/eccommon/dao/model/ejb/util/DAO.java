package com.ec.eccommon.dao.model.ejb.util;

/** Stand-in for the framework's DAO: answers a query document with a /data document. */
public interface DAO {
    org.dom4j.Document getObjects(org.dom4j.Document query, Object second);
}
