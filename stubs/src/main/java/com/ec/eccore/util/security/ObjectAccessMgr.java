package com.ec.eccore.util.security;

import com.ec.eccore.util.session.ECSessionContext;
import java.security.Principal;

/** Stand-in for the framework's ObjectAccessMgr: the object access of the signed-in user. */
public class ObjectAccessMgr {
    public static ObjectAccessInfo getObjectAccessInfo() {
        Principal principal = ECSessionContext.getUserPrincipal();
        return new ObjectAccessInfo(principal == null ? null : principal.getName());
    }
}
