package com.ec.security.user.model.ejb;

import com.ec.eccore.util.sql.ConnectionFactory;
import java.security.Principal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import javax.annotation.Resource;
import javax.ejb.SessionContext;

/** Stand-in for the framework's UserBean: the caller's password expiry, from EC_USER. */
public class UserBean {
    public static final String JNDI_APP_NAME = "java:app/security/UserBean";

    @Resource
    private SessionContext ctx;

    /** Days from today until the caller's password expires (negative once expired). */
    public int getPasswordExpiresDays() throws UserException, java.rmi.RemoteException {
        Principal principal = ctx.getCallerPrincipal();
        String name = principal == null ? null : principal.getName();
        Date expires;
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement stmt = conn.prepareStatement("SELECT PASSWORD_EXPIRES FROM EC_USER WHERE PRINCIPAL_NAME = ?")) {
            stmt.setString(1, name);
            try (ResultSet rs = stmt.executeQuery()) {
                expires = rs.next() ? rs.getDate(1) : null;
            }
        } catch (Exception e) {
            throw new UserException("Cannot read the password expiry of " + name + ": " + e.getMessage());
        }
        if (expires == null) {
            throw new UserException("No password expiry for user " + name);
        }
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), expires.toLocalDate());
    }
}
