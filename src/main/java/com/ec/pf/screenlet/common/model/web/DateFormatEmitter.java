/*
 * Formats the fixed-position fields of an ISO timestamp string by walking a pattern. Runs of the
 * same letter are grouped into one token, and each token is emitted from a fixed substring of the
 * input. formatAsNumber sets a token's digit count by padding with zeros or dropping leading
 * zeros.
 */
package com.ec.pf.screenlet.common.model.web;

public class DateFormatEmitter  {

	private static String monthNames[] =
		{ "Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

	/**
	 * Formats an ISO date string (yyyy-MM-ddTHH:mm:ss) using a pattern of
	 * repeated letter tokens; other characters are copied as they are.
	 */
	public static String format(String isoDate, String format) {

		// A null or empty date gives an empty result; otherwise the input must be long enough for
		// every substring offset the pattern uses.
		if (isoDate == null || isoDate.length() == 0)
			return "";

		int len = format.length();
		int i = 0;

		StringBuffer txt = new StringBuffer(25);

		for (i = 0; i < len; i++) {
			char token = format.charAt(i);
			int tokenLen = 1;
			int j = i + 1;
			// i ends on the last letter of the run, so the for loop's increment moves to the next
			// token; for example, MMM gives token M with tokenLen 3.
			while ((j < len) && (format.charAt(j) == token)) {
				i = j;
				j++;
				tokenLen++;
			}

			switch (token) {

				case 'd' : // DAY
					formatAsNumber(txt, isoDate.substring(8, 10), tokenLen);
					break;

				case 'M' : // MONTH
				{
					String val = isoDate.substring(5, 7);
					// Three or more M's give a month name, so 07 maps to index 6, Jul; fewer M's
					// give the number.
					if (tokenLen > 2) {
						txt.append(monthNames[Integer.parseInt(val) - 1]);
					} else {
						formatAsNumber(txt, val, tokenLen);
					}
					break;
				}

				case 'y' : // YEAR
				{
					String val = isoDate.substring(0, 4);
					if (tokenLen == 2) {
						val = val.substring(2, 4);
					}
					formatAsNumber(txt, val, tokenLen);
					break;
				}

				case 'h' : // HOUR
				{
					// Maps 0 to 23 onto a 12-hour clock: 14 gives (25 % 12) + 1 = 2, and 0 gives
					// (11 % 12) + 1 = 12.
					String val =
						Integer.toString(
							((Integer.parseInt(isoDate.substring(11, 13)) + 11) % 12) + 1);
					formatAsNumber(txt, val, tokenLen);
					break;
				}

				case 'a' : // AM_PM
					if (Integer.parseInt(isoDate.substring(11, 13)) >= 12) {
						txt.append("pm");
					} else {
						txt.append("am");
					}
					break;

				case 'H' : // HOUR
					formatAsNumber(txt, isoDate.substring(11, 13), tokenLen);
					break;

				case 'm' : // MINUTE
					formatAsNumber(txt, isoDate.substring(14, 16), tokenLen);
					break;

				case 's' : // SECOND
					formatAsNumber(txt, isoDate.substring(17, 19), tokenLen);
					break;

				default :
					for (j = 0; j < tokenLen; j++) {
						txt.append(token);
					}

			}
		}

		return txt.toString();
	}

	private static void formatAsNumber(
		StringBuffer buf,
		String numberTxt,
		int digits) {

		int startOffset = 0;
		int numberLen = numberTxt.length();

		// Leading zeros are dropped only when fewer digits are asked for than the text has: 05
		// with one digit becomes 5, and 00 becomes empty and is then padded back to 0.
		if (digits < numberLen) {
			while ((startOffset < numberLen
				&& numberTxt.charAt(startOffset) == '0')) {
				startOffset++;
			}
		}

		if (startOffset > 0) {
			numberTxt = numberTxt.substring(startOffset);
			numberLen = numberTxt.length();
		}

		if (digits <= numberLen) {
			buf.append(numberTxt);
		} else {

			// Pads on the left to the requested width, so 5 with three digits becomes 005.
			for (int i = numberLen; i < digits; i++) {
				buf.append('0');
			}

			buf.append(numberTxt);
		}
	}

}
