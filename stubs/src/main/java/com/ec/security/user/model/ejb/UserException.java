package com.ec.security.user.model.ejb;

/** Stand-in for the framework's UserException: a user's data could not be read. */
public class UserException extends Exception {
    public UserException(String message) {
        super(message);
    }
}
