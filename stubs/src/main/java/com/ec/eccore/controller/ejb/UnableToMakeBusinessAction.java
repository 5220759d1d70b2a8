package com.ec.eccore.controller.ejb;

/** Stand-in for the framework class UnableToMakeBusinessAction (not in this tree). */
public class UnableToMakeBusinessAction extends Exception {
    public UnableToMakeBusinessAction(String message) {
        super(message);
    }
}
