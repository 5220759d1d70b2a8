package com.ec.eccore.controller.event;

/** Stand-in for the framework's ErrorObject: the error a view event carries back to the screen. */
public class ErrorObject {
    private final String errorMsg;
    private final boolean conditionalErrorsOnly;

    public ErrorObject(String errorMsg, boolean conditionalErrorsOnly) {
        this.errorMsg = errorMsg;
        this.conditionalErrorsOnly = conditionalErrorsOnly;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isConditionalErrorsOnly() {
        return conditionalErrorsOnly;
    }
}
