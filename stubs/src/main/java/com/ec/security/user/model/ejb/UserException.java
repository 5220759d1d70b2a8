package com.ec.security.user.model.ejb;

/** Stand-in for the framework class UserException (not in this tree). */
public class UserException extends Exception {
}
