package com.ec.eccommon.dao.model.ejb.util;

/** Stand-in for the framework class DAOUtil (not in this tree). */
public class DAOUtil {
    public static DAO getDAO() {
        throw new UnsupportedOperationException("DAOUtil.getDAO");
    }
}
