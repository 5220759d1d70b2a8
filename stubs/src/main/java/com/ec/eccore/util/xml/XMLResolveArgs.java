package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;

/** Stand-in for the framework class XMLResolveArgs (not in this tree). */
public class XMLResolveArgs {
    public XMLResolveArgs() {
    }
    public Object resolveArgumentValue(org.dom4j.Element arg, com.ec.eccore.controller.event.ViewEvent viewEvent) {
        throw new UnsupportedOperationException("XMLResolveArgs.resolveArgumentValue");
    }
}
