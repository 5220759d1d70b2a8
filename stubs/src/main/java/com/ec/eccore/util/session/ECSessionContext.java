package com.ec.eccore.util.session;

import java.security.Principal;

/**
 * Stand-in for the framework's ECSessionContext: the signed-in user. Sign-in is not rebuilt: the system property
 * ec.user names the principal (no password, no login).
 */
public class ECSessionContext {

    public static Principal getUserPrincipal() {
        String name = System.getProperty("ec.user");
        return name == null ? null : () -> name;
    }

    public static java.util.Set getUserRoles() {
        throw new UnsupportedOperationException("ECSessionContext.getUserRoles");
    }

    public static String getUserId(String principalName) {
        throw new UnsupportedOperationException("ECSessionContext.getUserId");
    }
}
