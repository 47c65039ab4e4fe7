package com.obdevex.mobiletool;

import java.util.Calendar;

/**
 * Chinese lunar date of a Gregorian day, as the calendar gadget and the taskbar clock show it:
 * the lunar month and day names ("LEAP" prefix for a leap month), optionally after the
 * sexagenary year. The conversion uses the platform's ICU Chinese calendar.
 */
public class ChineseCalendar {
	// First month .. twelfth month (the 11th and 12th have their customary names)
	private static final String[] MONTHS = { "\u6b63\u6708", "\u4e8c\u6708", "\u4e09\u6708", "\u56db\u6708", "\u4e94\u6708", "\u516d\u6708", "\u4e03\u6708", "\u516b\u6708", "\u4e5d\u6708", "\u5341\u6708", "\u51ac\u6708", "\u814a\u6708" };
	// Day 1 .. day 30
	private static final String[] DAYS = { "\u521d\u4e00", "\u521d\u4e8c", "\u521d\u4e09", "\u521d\u56db", "\u521d\u4e94", "\u521d\u516d", "\u521d\u4e03", "\u521d\u516b", "\u521d\u4e5d", "\u521d\u5341", "\u5341\u4e00", "\u5341\u4e8c", "\u5341\u4e09", "\u5341\u56db", "\u5341\u4e94", "\u5341\u516d", "\u5341\u4e03", "\u5341\u516b", "\u5341\u4e5d", "\u4e8c\u5341", "\u5eff\u4e00", "\u5eff\u4e8c", "\u5eff\u4e09", "\u5eff\u56db", "\u5eff\u4e94", "\u5eff\u516d", "\u5eff\u4e03", "\u5eff\u516b", "\u5eff\u4e5d", "\u4e09\u5341" };
	// Heavenly stems and earthly branches of the year name
	private static final String GAN = "\u7532\u4e59\u4e19\u4e01\u620a\u5df1\u5e9a\u8f9b\u58ec\u7678";
	private static final String ZHI = "\u5b50\u4e11\u5bc5\u536f\u8fb0\u5df3\u5348\u672a\u7533\u9149\u620c\u4ea5";
	private static final String LEAP = "\u95f0";
	private static final String YEAR = "\u5e74";

	// isShowYear: put the sexagenary year (e.g. "jia-chen year") before the month and day
	public static String toString(Calendar cal, boolean isShowYear) {
		android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar();
		lunar.setTimeInMillis(cal.getTimeInMillis());
		int month = lunar.get(android.icu.util.ChineseCalendar.MONTH);
		int day = lunar.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		boolean leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
		StringBuilder sb = new StringBuilder();
		if (isShowYear) {
			// Cycle year 1 is jia-zi
			int cycleYear = lunar.get(android.icu.util.ChineseCalendar.YEAR) - 1;
			sb.append(GAN.charAt(cycleYear % 10)).append(ZHI.charAt(cycleYear % 12)).append(YEAR);
		}
		if (leap)
			sb.append(LEAP);
		sb.append(MONTHS[month]).append(DAYS[day - 1]);
		return sb.toString();
	}
}
