package com.ec.eccore.controller.event;

import com.ec.eccore.util.session.ECSessionContext;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpSession;
import org.dom4j.Document;
import org.springframework.mock.web.MockHttpSession;

/** Stand-in for the framework's ViewEventImpl: one screen request (view id, request document, parameters, session). */
public class ViewEventImpl implements ViewEvent {
    private final String viewID;
    private final Document document;
    private final Map<String, String> parameters;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final HttpSession session = new MockHttpSession();
    private ErrorObject errorObject;

    public ViewEventImpl(String viewID, Document document, Map<String, String> parameters) {
        this.viewID = viewID;
        this.document = document;
        this.parameters = parameters;
    }

    public Document getDocument() {
        return document;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public String getViewID() {
        return viewID;
    }

    public HttpSession getSession() {
        return session;
    }

    public Principal getUserPrincipal() {
        return ECSessionContext.getUserPrincipal();
    }

    public ErrorObject getErrorObject() {
        return errorObject;
    }

    public void setErrorObject(ErrorObject errorObject) {
        this.errorObject = errorObject;
    }
}
