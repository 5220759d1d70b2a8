package com.ec.eccore.util.security;

/** Stand-in for the framework class ObjectAccess (not in this tree). */
public interface ObjectAccess {
    ObjectAccessInfo getObjectAccess();
}
