package com.ec.eccore.util.transform;

/** Stand-in for the framework class TransformerException (not in this tree). */
public class TransformerException extends Exception {
    public TransformerException(String message) {
        super(message);
    }
    public TransformerException(String message, Throwable cause) {
        super(message, cause);
    }
}
