/*
 * Reads the default locale's decimal and grouping separators and formats doubles with a
 * DecimalFormat pattern. The getters fall back to '.' and ',' when the default format is not a
 * DecimalFormat.
 */
package com.dalratix.ydis.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class LocaleTool {
	public static char getDecimalSeparator() {
		char	result = '.';

		NumberFormat	nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat) {
			result = ((DecimalFormat)nf).getDecimalFormatSymbols().getDecimalSeparator();
		}
		return result;
	}

	public static char getGroupingSeparator() {
		char	result = ',';

		NumberFormat	nf = NumberFormat.getInstance();
		if (nf instanceof DecimalFormat) {
			result = ((DecimalFormat)nf).getDecimalFormatSymbols().getGroupingSeparator();
		}
		return result;
	}

	public static String convertDoubleToString(Locale locale, String pattern, double value) {
		NumberFormat	nf = NumberFormat.getNumberInstance(locale);
		((DecimalFormat)nf).applyPattern(pattern);
		return nf.format(value);
	}
}
