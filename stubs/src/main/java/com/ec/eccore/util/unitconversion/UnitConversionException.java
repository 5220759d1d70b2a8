package com.ec.eccore.util.unitconversion;

/** Stand-in for the framework class UnitConversionException (not in this tree). */
public class UnitConversionException extends Exception {
}
