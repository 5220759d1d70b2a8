package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * Exception class
 */
public class GraphException extends Exception {

    /**
     * Constructor
     * 
     * @param description this description
     */
    public GraphException(String description) {
        // Has no cause attached.
        super(description);
    }

    /**
     * Constructor
     * 
     * @param description this description
     * @param cause the cause
     */
    public GraphException(String description, Exception cause) {
        // Keeps the underlying exception as the cause.
        super(description, cause);
    }
}
