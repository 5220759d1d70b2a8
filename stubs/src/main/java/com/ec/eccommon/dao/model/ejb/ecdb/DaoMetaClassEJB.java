package com.ec.eccommon.dao.model.ejb.ecdb;

import com.ec.eccore.util.sql.ConnectionFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's DaoMetaClassEJB: the class metadata, read from the rows of DAO_CLASS_ATTRIBUTE
 * (db/stub-dao.sql) in sort order. A class without rows is unknown.
 */
public class DaoMetaClassEJB {
    private static final DaoMetaClassEJB INSTANCE = new DaoMetaClassEJB();

    public static DaoMetaClassEJB getInstance() {
        return INSTANCE;
    }

    public DAOClass getClassObject(String className) {
        List<DAOProperty> all = new ArrayList<DAOProperty>();
        List<DAOProperty> keys = new ArrayList<DAOProperty>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = ConnectionFactory.getConnection();
            pst = conn.prepareStatement("SELECT ATTRIBUTE_NAME, SORT_ORDER, IS_KEY FROM DAO_CLASS_ATTRIBUTE"
                    + " WHERE CLASS_NAME = ? ORDER BY SORT_ORDER, ATTRIBUTE_NAME");
            pst.setString(1, className);
            rs = pst.executeQuery();
            while (rs.next()) {
                int sortOrder = rs.getInt(2);
                DAOProperty property = new DAOProperty(rs.getString(1), rs.wasNull() ? null : sortOrder);
                all.add(property);
                if ("Y".equals(rs.getString(3))) {
                    keys.add(property);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Class metadata of " + className + " not readable: " + e.getMessage(), e);
        } finally {
            ConnectionFactory.cleanUp(conn, pst, rs);
        }
        if (all.isEmpty()) {
            throw new IllegalArgumentException("Unknown class " + className);
        }
        return new DAOClass(all, keys);
    }
}
