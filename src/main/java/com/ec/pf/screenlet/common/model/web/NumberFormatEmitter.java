package com.ec.pf.screenlet.common.model.web;

import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.CustomiseView;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * NumberFormatEmitter is an emitter object that formats floating point numbers into the appropriate format
 * based on the current localisation.
 */
public class NumberFormatEmitter extends CommonFormatEmitter {

    /** Customisation property for the decimal separator setting. */
    private final static String decimalPropertyPath = "/com/ec/pf/screenlet/common/locale/decimalseparator";

    /** Customisation property for the grouping separator setting. */
    private final static String groupingPropertyPath = "/com/ec/pf/screenlet/common/locale/groupingseparator";

    /** Category instance. */
    private static Category cat = Category.getInstance(NumberFormatEmitter.class.getName());

    /** DecimalFormatSymbols object. */
    private DecimalFormatSymbols symbols;

    /** Map of masks to formatters */
    private Map formatMasks = new HashMap();

    /** The decimal character, default is '.' */
    private char decimalChar;

    /** The grouping character, default is ',' */
    private char groupingChar;

    /**
     * Constructor with explicit separators.
     * 
     * @param decimalString string containing decimal character
     * @param groupingString string containing grouping character
     */
    public NumberFormatEmitter(String decimalString, String groupingString) {
        setFormat(decimalString, groupingString);
    }

    /**
     * Constructor reading the separators from the customisation properties.
     */
    public NumberFormatEmitter() {
        // Both properties are read with the same date.
        Date today = new Date(System.currentTimeMillis());

        try {
            String decimal = ".";
            String grouping = ",";

            CustomiseView view = CustomiseMgr.getCustomiseView();

            CustomiseProperty decimalProperty = view.getProperty(decimalPropertyPath);
            decimal = decimalProperty.getValueString(today);

            CustomiseProperty groupingProperty = view.getProperty(groupingPropertyPath);
            grouping = groupingProperty.getValueString(today);

            setFormat(decimal, grouping);
        }
        catch (Exception e) {
            cat.warn("could not get properties", e);
            setFormat("", "");
        }
    }

    /**
     * Sets the separator characters and symbols.
     * 
     * @param decimalString string representing the decimal separator
     * @param groupingString string representing the grouping separator
     */
    private void setFormat(String decimalString, String groupingString) {
        // Only the first character is used, so ", " yields ','; null or empty falls back to the
        // default.
        if (decimalString == null || decimalString.length() == 0) {
            decimalChar = '.';
        }
        else {
            decimalChar = decimalString.charAt(0);
        }
        if (groupingString == null || groupingString.length() == 0) {
            groupingChar = ',';
        }
        else {
            groupingChar = groupingString.charAt(0);
        }
        // All other symbols come from the default locale.
        symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalChar);
        symbols.setGroupingSeparator(groupingChar);
    }

    /**
     * Formats a double number
     * 
     * @param pattern DecimalFormat expression for the number, null will yield
     *                the default format
     * @param doubleNumber number
     * @return string representation of the number
     */
    public String formatFloat(String pattern, double doubleNumber) {
        // Formatters are cached per pattern. A null pattern is stored under the default pattern
        // string, never under null, so each null call builds a new formatter. The HashMap and
        // DecimalFormat are not synchronized, so an instance must not be shared between threads.
        DecimalFormat formatter = (DecimalFormat) formatMasks.get(pattern);
        if (formatter == null) {
            if (pattern == null) {
                // With the default separators, 1234.5678 gives "1,234.568".
                pattern = "###,##0.###";
            }
            if (symbols == null) {
                symbols = new DecimalFormatSymbols();
            }
            // An invalid pattern makes the DecimalFormat constructor throw
            // IllegalArgumentException, and nothing is cached.
            formatter = new DecimalFormat(pattern, symbols);
            formatMasks.put(pattern, formatter);
        }
        return formatter.format(doubleNumber);
    }

    /**
     * Formatting of long numbers is not implemented.
     * 
     * @param pattern DecimalFormat expression for the number
     * @param number number
     * @return always "NOTYET"
     */
    public String formatLong(String pattern, long number) {
        return "NOTYET";
    }

    /**
     * Gets the decimal separator character
     * 
     * @return the decimal separator character
     */
    public char getDecimalSeparator() {
        return decimalChar;
    }

    /**
     * Gets the grouping separator character
     * 
     * @return the grouping separator character
     */
    public char getGroupingSeparator() {
        return groupingChar;
    }

}
