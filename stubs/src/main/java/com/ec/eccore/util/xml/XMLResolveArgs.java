package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;
import org.dom4j.Element;

/** Stand-in for the framework's XMLResolveArgs: an arg with parameter="X" is request parameter X, else its value. */
public class XMLResolveArgs {
    public XMLResolveArgs() {
    }

    public Object resolveArgumentValue(Element arg, ViewEvent viewEvent) {
        String parameter = arg.attributeValue("parameter");
        return parameter != null ? viewEvent.getParameter(parameter) : arg.attributeValue("value");
    }
}
