package com.ec.eccore.model;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.view.web.ViewEventException;
import org.dom4j.Element;

/** Stand-in for the framework's AbstractWebModel: a model configured by its screen element, started per view event. */
public abstract class AbstractWebModel {
    private Element configuration;
    private ViewEvent viewEvent;

    public void setConfiguration(Element configuration) {
        this.configuration = configuration;
    }

    public void init(ViewEvent viewEvent) throws WebModelInitException {
        this.viewEvent = viewEvent;
    }

    protected Element getConfiguration() {
        return configuration;
    }

    protected ViewEvent getViewEvent() {
        return viewEvent;
    }

    public abstract String toXml() throws ViewEventException;
}
