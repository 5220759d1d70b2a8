package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

/** Stand-in for the framework's IDocumentToStringTransformer: a view transformer over a data document and its screen arguments. */
public interface IDocumentToStringTransformer {
    String transformToString(org.dom4j.Document data, java.util.Map args, ViewEvent viewEvent) throws TransformerException;
}
