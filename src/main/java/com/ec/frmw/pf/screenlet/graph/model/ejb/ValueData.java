package com.ec.frmw.pf.screenlet.graph.model.ejb;

/**
 * Holds value of data (property or axis)
 */
class ValueData {
    String value = null;

    boolean summerTime = false;

    /**
     * Constructor
     */
    ValueData(String value, boolean summerTime) {
        // The value may be null. getValue reports it as null, the same as a gap.
        this.value = value;
        this.summerTime = summerTime;
    }

}
