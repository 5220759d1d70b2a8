package com.ec.eccore.util.transform;

import java.util.Map;
import org.dom4j.Document;

/** Stand-in for the framework's IRequestTransformer: turns a posted request document into a /data document. */
public interface IRequestTransformer {
    Document transform(Document data, Map args) throws TransformerException;
}
