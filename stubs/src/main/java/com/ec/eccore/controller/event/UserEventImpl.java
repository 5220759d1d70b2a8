package com.ec.eccore.controller.event;

import com.ec.eccore.util.security.ObjectAccessMgr;
import com.ec.eccore.util.session.ECSessionContext;
import java.security.Principal;
import java.util.Map;
import org.dom4j.Document;

/**
 * Stand-in for the framework's user event: one posted screen action (document and request parameters) on an
 * object url, whose access level is the signed-in user's level on that url.
 */
public class UserEventImpl implements UserEvent {
    private final Document document;
    private final Map<String, String> parameters;
    private final String objectUrl;

    public UserEventImpl(Document document, Map<String, String> parameters, String objectUrl) {
        this.document = document;
        this.parameters = parameters;
        this.objectUrl = objectUrl;
    }

    public Document getDocument() {
        return document;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public int getAccessLevel() {
        return ObjectAccessMgr.getObjectAccessInfo().getAccessLevel(objectUrl);
    }

    public Principal getUserPrincipal() {
        return ECSessionContext.getUserPrincipal();
    }
}
