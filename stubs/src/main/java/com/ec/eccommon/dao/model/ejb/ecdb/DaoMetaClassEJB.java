package com.ec.eccommon.dao.model.ejb.ecdb;

/** Stand-in for the framework class DaoMetaClassEJB (not in this tree). */
public class DaoMetaClassEJB {
    public static DaoMetaClassEJB getInstance() {
        throw new UnsupportedOperationException("DaoMetaClassEJB.getInstance");
    }
    public DAOClass getClassObject(String className) {
        throw new UnsupportedOperationException("DaoMetaClassEJB.getClassObject");
    }
}
