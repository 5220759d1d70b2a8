package com.ec.eccore.util.security;

/** Stand-in for the framework's ObjectAccess bean (java:app/frmw-core/ObjectAccess): the signed-in user's access. */
public class ObjectAccessBean implements ObjectAccess {
    public ObjectAccessInfo getObjectAccess() {
        return ObjectAccessMgr.getObjectAccessInfo();
    }
}
