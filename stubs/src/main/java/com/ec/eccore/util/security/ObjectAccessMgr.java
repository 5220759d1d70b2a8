package com.ec.eccore.util.security;

/** Stand-in for the framework class ObjectAccessMgr (not in this tree). */
public class ObjectAccessMgr {
    public static ObjectAccessInfo getObjectAccessInfo() {
        throw new UnsupportedOperationException("ObjectAccessMgr.getObjectAccessInfo");
    }
}
