package com.ec.eccommon.dao.model.ejb.ecdb;

/** Stand-in for the framework's DAOProperty: one attribute of a class, from the class metadata rows. */
public class DAOProperty {
    private final String propertyName;
    private final Integer sortOrder;

    DAOProperty(String propertyName, Integer sortOrder) {
        this.propertyName = propertyName;
        this.sortOrder = sortOrder;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
}
