/*
 * Adapts the emitters to java.text.NumberFormat. The constructor picks an InchFormatEmitter for
 * masks starting with inch: and a NumberFormatEmitter otherwise, and the format methods pass the
 * mask and the number to that emitter's formatFloat. If creating the emitter throws, a
 * DecimalFormat built from the mask is used in its place.
 */
package com.ec.pf.screenlet.common.model.web;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ECNumberFormat extends NumberFormat {

    private static final long serialVersionUID = -1162280271177249266L;
    CommonFormatEmitter formatter = null;
    DecimalFormat backupFormatter = null;
    String formatMask = null;

    public ECNumberFormat(String formatMask) {
        try {
            this.formatMask = formatMask;
            if(formatMask!=null&&formatMask.startsWith("inch:")) {
                this.formatter = new InchFormatEmitter();
            } else {
                // A null mask is replaced by this default pattern before the emitter is made, so
                // the fallback DecimalFormat also gets a usable pattern.
                if(formatMask==null) this.formatMask="###,###,##0.########";
                this.formatter = new NumberFormatEmitter();
            }
                
        } catch (Exception e) {
            // fall back to a plain DecimalFormat if no emitter could be created
            backupFormatter = new DecimalFormat(this.formatMask);
        }
    }

    /* (non-Javadoc)
     * @see java.text.NumberFormat#parse(java.lang.String, java.text.ParsePosition)
     */
    public Number parse(String source, ParsePosition parsePosition) {
        return null;
    }

    /* (non-Javadoc)
     * @see java.text.NumberFormat#format(double, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        if(formatter!=null) {
            // The emitter returns a plain string with no field information, so the field position
            // is reported as empty.
            fieldPosition.setBeginIndex(0);
            fieldPosition.setEndIndex(0);
            toAppendTo.append(formatter.formatFloat(formatMask, number));
        } else {
            backupFormatter.format(number, toAppendTo, fieldPosition);
        }
        return toAppendTo;
    }

	public String formatWithMask(Double number, String formatMask) {
	    if(formatter!=null) {
	        return formatter.formatFloat(formatMask, number.doubleValue());
	    } else {
	        // On the fallback path the given mask replaces the DecimalFormat's pattern, so that
	        // pattern stays in effect for later format calls.
	        backupFormatter.applyPattern(formatMask);
	        return backupFormatter.format(number.doubleValue());
	    }
	}

    public String formatIt(Object o) {
        if(o==null) return "";
        if(o instanceof String)
            return formatter.formatFloat(formatMask, (String)o);
        if(o instanceof Number) {
            // Numbers are passed as their toString text, so Double 1.5 is passed as 1.5; types
            // other than String and Number give Unrecognized.
            return formatter.formatFloat(formatMask, o.toString());
        }
        return "Unrecognized";
    }

    /* (non-Javadoc)
     * @see java.text.NumberFormat#format(long, java.lang.StringBuffer, java.text.FieldPosition)
     */
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        // long values are widened to double so both overloads share one formatting path.
        return format((double)number, toAppendTo, pos);
    }


}
