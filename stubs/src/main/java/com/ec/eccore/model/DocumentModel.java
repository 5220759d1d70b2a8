package com.ec.eccore.model;

import com.ec.eccore.view.web.ViewEventException;
import org.dom4j.Document;

/** Stand-in for the framework's DocumentModel: a web model that also answers its result as a document. */
public interface DocumentModel {
    Document toDocument() throws ViewEventException;
}
