package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

/** Stand-in for the framework's IDocumentTransformer: a view transformer over a data document and its screen arguments. */
public interface IDocumentTransformer {
    org.dom4j.Document transform(org.dom4j.Document data, java.util.Map args, ViewEvent viewEvent) throws TransformerException;
}
