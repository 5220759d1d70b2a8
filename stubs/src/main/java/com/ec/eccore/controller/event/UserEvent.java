package com.ec.eccore.controller.event;

/** Stand-in for the framework class UserEvent (not in this tree). */
public interface UserEvent {
    org.dom4j.Document getDocument();
    String getParameter(String name);
    int getAccessLevel();
    java.security.Principal getUserPrincipal();
}
