package com.ec.eccore.view.web;

/** Stand-in for the framework class ViewEventException (not in this tree). */
public class ViewEventException extends Exception {
    public ViewEventException(String message) {
        super(message);
    }
    public ViewEventException(String message, Throwable cause) {
        super(message, cause);
    }
}
