package com.ec.eccommon.dao.model.ejb.ecdb;

/** Stand-in for the framework class DAOClass (not in this tree). */
public class DAOClass {
    public java.util.List<DAOProperty> getAllProperties() {
        throw new UnsupportedOperationException("DAOClass.getAllProperties");
    }
    public java.util.List<DAOProperty> getKeyProperties() {
        throw new UnsupportedOperationException("DAOClass.getKeyProperties");
    }
}
