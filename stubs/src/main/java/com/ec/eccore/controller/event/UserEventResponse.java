package com.ec.eccore.controller.event;

/** Stand-in for the framework's UserEventResponse: the status code and text a business action answers. */
public class UserEventResponse {
    private int statusCode;
    private String text;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
