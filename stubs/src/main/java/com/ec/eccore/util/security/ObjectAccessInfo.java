package com.ec.eccore.util.security;

import com.ec.eccore.util.sql.ConnectionFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Stand-in for the framework's ObjectAccessInfo: one user's access to object urls, the highest level that any of
 * the user's roles has on the url in EC_ROLE_ACCESS (0 when none).
 */
public class ObjectAccessInfo {
    private final String principalName;

    ObjectAccessInfo(String principalName) {
        this.principalName = principalName;
    }

    public int getAccessLevel(String objectUrl) {
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement stmt = conn.prepareStatement("SELECT MAX(a.ACCESS_LEVEL) FROM EC_USER u "
                        + "JOIN EC_USER_ROLE r ON r.USER_ID = u.USER_ID JOIN EC_ROLE_ACCESS a ON a.ROLE_ID = r.ROLE_ID "
                        + "WHERE u.PRINCIPAL_NAME = ? AND a.OBJECT_URL = ?")) {
            stmt.setString(1, principalName);
            stmt.setString(2, objectUrl);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the access level: " + e.getMessage(), e);
        }
    }
}
