package com.ec.eccore.util.unitconversion;

/** Stand-in for the framework's UnitConversionException: a value whose units have no conversion. */
public class UnitConversionException extends Exception {
    public UnitConversionException(String message) {
        super(message);
    }
}
