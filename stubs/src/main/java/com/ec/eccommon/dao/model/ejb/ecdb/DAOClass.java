package com.ec.eccommon.dao.model.ejb.ecdb;

import java.util.List;

/** Stand-in for the framework's DAOClass: the attributes of a class and its key attributes. */
public class DAOClass {
    private final List<DAOProperty> allProperties;
    private final List<DAOProperty> keyProperties;

    DAOClass(List<DAOProperty> allProperties, List<DAOProperty> keyProperties) {
        this.allProperties = allProperties;
        this.keyProperties = keyProperties;
    }

    public List<DAOProperty> getAllProperties() {
        return allProperties;
    }

    public List<DAOProperty> getKeyProperties() {
        return keyProperties;
    }
}
