package com.ec.eccore.model;

/** Stand-in for the framework class WebModelInitException (not in this tree). */
public class WebModelInitException extends Exception {
    public WebModelInitException() {
    }
    public WebModelInitException(String message) {
        super(message);
    }
}
