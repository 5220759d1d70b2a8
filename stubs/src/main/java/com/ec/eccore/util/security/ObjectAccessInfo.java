package com.ec.eccore.util.security;

/** Stand-in for the framework class ObjectAccessInfo (not in this tree). */
public class ObjectAccessInfo {
    public int getAccessLevel(String objectUrl) {
        throw new UnsupportedOperationException("ObjectAccessInfo.getAccessLevel");
    }
}
