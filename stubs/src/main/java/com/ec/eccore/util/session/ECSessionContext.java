package com.ec.eccore.util.session;

import com.ec.eccore.util.sql.ConnectionFactory;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the framework's ECSessionContext: the signed-in user. Sign-in is not rebuilt: the system property
 * ec.user names the principal (no password, no login); its user id and roles are rows of EC_USER and EC_USER_ROLE.
 */
public class ECSessionContext {

    public static Principal getUserPrincipal() {
        String name = System.getProperty("ec.user");
        return name == null ? null : () -> name;
    }

    /** The role names of the signed-in user, in name order; none without a signed-in user. */
    public static Set getUserRoles() {
        Principal principal = getUserPrincipal();
        Set<String> roles = new LinkedHashSet<String>();
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement stmt = conn.prepareStatement("SELECT r.ROLE_ID FROM EC_USER u JOIN EC_USER_ROLE r "
                        + "ON r.USER_ID = u.USER_ID WHERE u.PRINCIPAL_NAME = ? ORDER BY r.ROLE_ID")) {
            stmt.setString(1, principal == null ? null : principal.getName());
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    roles.add(rs.getString(1));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the user's roles: " + e.getMessage(), e);
        }
        return roles;
    }

    /** The user id of a principal name, null when no user has that name. */
    public static String getUserId(String principalName) {
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement stmt = conn.prepareStatement("SELECT USER_ID FROM EC_USER WHERE PRINCIPAL_NAME = ?")) {
            stmt.setString(1, principalName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the user id: " + e.getMessage(), e);
        }
    }
}
