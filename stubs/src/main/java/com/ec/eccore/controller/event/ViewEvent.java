package com.ec.eccore.controller.event;

/** Stand-in for the framework class ViewEvent (not in this tree). */
public interface ViewEvent {
    String getParameter(String name);
    Object getAttribute(String name);
    void setAttribute(String name, Object value);
    String getViewID();
    javax.servlet.http.HttpSession getSession();
    java.security.Principal getUserPrincipal();
    ErrorObject getErrorObject();
}
