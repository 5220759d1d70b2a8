package com.ec.eccore.util.customise.model.ejb;

import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.TreeMap;
import javax.ejb.FinderException;

/**
 * Stand-in for the framework's CustomiseView: a customise property by path, with its dated system values
 * (EC_CUSTOMISE_VALUE) and the signed-in user's own value (EC_CUSTOMISE_USER_VALUE).
 */
public class CustomiseView {
    public CustomiseProperty getProperty(String key) throws FinderException {
        TreeMap<Date, String> values = new TreeMap<Date, String>();
        String userValue = null;
        boolean found = false;
        Principal principal = ECSessionContext.getUserPrincipal();
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement system = conn.prepareStatement(
                        "SELECT FROM_DATE, PROPERTY_VALUE FROM EC_CUSTOMISE_VALUE WHERE PROPERTY_PATH = ?");
                PreparedStatement user = conn.prepareStatement("SELECT v.PROPERTY_VALUE FROM EC_CUSTOMISE_USER_VALUE v "
                        + "JOIN EC_USER u ON u.USER_ID = v.USER_ID WHERE v.PROPERTY_PATH = ? AND u.PRINCIPAL_NAME = ?")) {
            system.setString(1, key);
            try (ResultSet rs = system.executeQuery()) {
                while (rs.next()) {
                    found = true;
                    values.put(rs.getDate(1), rs.getString(2));
                }
            }
            user.setString(1, key);
            user.setString(2, principal == null ? null : principal.getName());
            try (ResultSet rs = user.executeQuery()) {
                while (rs.next()) {
                    found = true;
                    userValue = rs.getString(1);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read customise property " + key + ": " + e.getMessage(), e);
        }
        if (!found) {
            throw new FinderException("No customise property " + key);
        }
        return new CustomiseProperty(values, userValue);
    }
}
