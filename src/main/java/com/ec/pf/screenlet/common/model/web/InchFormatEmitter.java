package com.ec.pf.screenlet.common.model.web;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InchFormatEmitter extends CommonFormatEmitter {
	/**
	 * Quoted literals are removed before the rounding patterns run, so letters inside quotes never
	 * set the precision.
	 */
	private static Pattern removeStaticStringsRegExp = Pattern.compile("'.*?'");
	private static Pattern findFractionsDenominator = Pattern.compile("\\/\\d+");
	private static Pattern capitalLetterDRegExp = Pattern.compile("(D+)");
	private static Pattern smallLetterDRegExp = Pattern.compile("(d+)");

	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    static {
        // The separator is fixed to '.' so the formatted fraction always starts with "0." and the
        // D and d cases can cut their digits from index 2 in any locale.
        symbols.setDecimalSeparator('.');
    }
	private static DecimalFormat formatter = new DecimalFormat("0.00000000000000000000",symbols);

	public InchFormatEmitter() {
	}

	public String formatFloat(String format, double number) {
		// The search starts at index 5, so a colon within the first five characters, such as the
		// one in "inch:", is skipped; only the text after the next colon is the mask.
		int pos = format.indexOf(":", 5);
		if (pos < 0) return "ERROR: missing : in format mask";
		format = format.substring(pos + 1);

		String output = "";

		String sign = "";
		// Rounding and splitting work on the magnitude; the sign is put back in front of the
		// trimmed result.
		if (number < 0) {
			number = -number;
			sign = "-";
		}

		//Remove all the strings in between ' ' character
		String formatSymbols = removeStaticStringsRegExp.matcher(format).replaceAll("");

		//Round number to the closest fraction
		Matcher matches = findFractionsDenominator.matcher(formatSymbols);
		if (matches.find()) {
			double denominator = Integer.parseInt(matches.group().substring(1));
			// Only the first /denominator is used. With /16, 2.53 becomes floor(40.48 + 0.5) / 16
			// = 2.5.
			number = Math.floor(number*denominator + 0.5)/denominator;
		}

		//Round number to the closest specified precision. For example, for DD the number should be rounded to
		//the closest hundredth parts of inch.
		matches = capitalLetterDRegExp.matcher(formatSymbols);
		if (matches.find()) {
			double factor = Math.pow(10, matches.group().length());
			// With DD, 2.5 gives (250 + 0.1) / 100 = 2.501; the extra thousandth is cut off later
			// because the digit output truncates instead of rounding.
			number = (Math.round(number*factor)+0.1)/factor;  //adding 0.1 is to resolve float operations inaccuracy
		}
		matches = smallLetterDRegExp.matcher(formatSymbols);
		if (matches.find()) {
			//Small letter d rounds the number to the specified precision of decimal feet.
			double factor = Math.pow(10, matches.group().length())/12;
			number = (Math.round(number*factor)+0.1)/factor;  //adding 0.1 is to resolve float operations inaccuracy
		}

		//Split the number in to inches and fraction part 
		int inches = (int) java.lang.Math.floor(number);
		int feet = (int) java.lang.Math.floor(inches / 12);
		double fraction = number - inches;

		int len = format.length();
		for (int i = 0; i < len; i++) {
			char token = format.charAt(i);

			if (token >= 'a' && token <= 'z' || token >= 'A' && token <= 'Z') {
				int tokenLen = 1;
				for (pos = i + 1; pos < len; pos++) {
					if (format.charAt(pos) != token) break;
					tokenLen ++;
					i = pos;
				}

				//d - means decimal feet, D - means decimal inches.
				switch (token) {
					case 'f':
						output += feet;
						break;
					case 'i':
						// Text already written is dropped when there are no whole feet, so f'ft 'i
						// for 7 inches gives "7", not "0ft 7".
						if (feet == 0) output = "";
						output += (inches%12);
						break;
					case 'I':
						if (feet == 0) output = "";
						output += inches;
						break;
					case 'n':
						//Fraction of an inch with the divisor given after '/', for instance 'n/32'.
						// i is on the last n of the token, so the '/' comes next.
						i++;
						if (i >= len || format.charAt(i) != '/') {
							output += "MISSING /";
							break;
						}
						i++;
						int divisor = 0;
						for (pos = i; pos < len; pos++) {
							token = format.charAt(pos);
							if (token >= '0' && token <= '9') {
								divisor = divisor * 10 + token - '0';
								i++;
							}
							else break;                        }
						// Back onto the last digit, so the loop's i++ does not skip the character after it.
						i--;
						if (divisor == 0) {
							output += "MISSING divisor after /";
							break;
						}
						int dividend = (int) java.lang.Math.round(fraction * divisor);
						if (dividend > 0) {
							// Reduce by powers of two
							while (dividend%2 == 0) {
								dividend /= 2;
								divisor /= 2;
							}
							output += dividend + "/" + divisor;
						}
						break;
					case 'D':
						String tmp = formatter.format(fraction);
						// Takes the first tokenLen digits after "0."; any rounding was done above.
						output += tmp.substring(2, tokenLen+2);
						break;
					case 'd':
						//Decimal part of a foot: the remaining inches of the foot plus the fraction, divided by 12.
						String str = formatter.format((inches%12 + fraction)/12);
						output += str.substring(2, tokenLen+2);
						break;
					default:
						break;
				}
			} else if (token == '\'') {
				//Handle static Strings in the format mask. Any format mask with static
				//strings should be surounded by ' character, then any token inside '' should be treated
				//as static string, not as a token
				for (i++, pos = i ; pos < len; pos++) {
					token = format.charAt(pos);
					if (token == '\'') {
						// Two quotes in a row write a single quote.
						if (pos == i) output += token;
						else output += format.substring(i, pos);
						i = pos;
						break;
					}
				}
			} else {
				output += token;
			}
		}

		return sign + output.trim();
	}
}
