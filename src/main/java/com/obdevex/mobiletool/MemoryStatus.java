package com.obdevex.mobiletool;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Human-readable sizes for the download progress text.
 */
public class MemoryStatus {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	// size in bytes, shown in the largest unit that keeps it >= 1, with at most digits significant digits
	public static String formatSize(long size, int digits) {
		if (size <= 0)
			return "0 B";
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		BigDecimal bd = new BigDecimal(value).round(new MathContext(Math.max(1, digits)));
		return bd.stripTrailingZeros().toPlainString() + " " + UNITS[unit];
	}
}
