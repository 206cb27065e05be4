/*
 * Computes whole-hour differences between "yyyy-MM-dd HH:mm" strings. Both methods return 0 when a
 * string fails to parse, since the exception is swallowed.
 */
package com.ralrera.haochima.http;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCompare {
	/**
	 * 划分到小时
	 */
	private static final int hour = 60 * 60 * 1000;

	public TimeCompare() {
	}

	/**
	 * 计算并比较(endtime – starttime)时间差,以小时返回
	 * 
	 * @param starttime
	 *            yyyy-MM-dd HH:mm
	 * @param endtime
	 *            yyyy-MM-dd HH:mm
	 */
	public static int compareHourTime(String starttime, String endtime) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int nRet = 0;
		try {
			Date d1 = df.parse(endtime);
			Date d2 = df.parse(starttime);
			// Integer division truncates toward zero. For example, 08:00 to 10:59 is 179 minutes
			// and gives 2, and an end 90 minutes before the start gives -1.
			nRet = (int) ((d1.getTime() - d2.getTime()) / hour);
		} catch (Exception e) {
		}
		return nRet;
	}

	/**
	 * 计算并比较(now – starttime)时间差,以小时返回
	 * 
	 * @param starttime
	 */
	public static int compareHourTime(String starttime) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		int nRet = 0;
		try {
			Date startdate = sdf.parse(starttime);
			// Measured against the device clock, so a start time in the future gives a negative
			// count.
			nRet = (int) ((System.currentTimeMillis() - startdate.getTime()) / hour);
		} catch (Exception e) {
		}
		return nRet;
	}
}
