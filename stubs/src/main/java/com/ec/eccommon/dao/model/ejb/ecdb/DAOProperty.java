package com.ec.eccommon.dao.model.ejb.ecdb;

/** Stand-in for the framework class DAOProperty (not in this tree). */
public class DAOProperty {
    public String getPropertyName() {
        throw new UnsupportedOperationException("DAOProperty.getPropertyName");
    }
    public Integer getSortOrder() {
        throw new UnsupportedOperationException("DAOProperty.getSortOrder");
    }
}
