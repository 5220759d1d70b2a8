package com.ec.eccore.controller.ejb;

/** Stand-in for the framework class BusinessActionExecuteException (not in this tree). */
public class BusinessActionExecuteException extends Exception {
    public BusinessActionExecuteException(String message) {
        super(message);
    }
}
