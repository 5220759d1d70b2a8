/*
 * Formats numbers as strings: the string overload parses to a double, the long overload goes
 * through the string one, and a null or empty string yields "".
 */
package com.ec.pf.screenlet.common.model.web;

public class CommonFormatEmitter {

	protected CommonFormatEmitter () {
		
	}
	
	public String formatFloat (String format, String numberStr) {
		if (numberStr == null || numberStr.length () == 0)
			return "";
		double number = Double.parseDouble (numberStr);
		
		return formatFloat (format, number);
	}
	
	public String formatFloat (String pattern, double number) {		
		return "not implemented";
	}
	
	public String formatLong (String pattern, long number) {
		return formatFloat (pattern, Long.toString (number));
	}
	
}
