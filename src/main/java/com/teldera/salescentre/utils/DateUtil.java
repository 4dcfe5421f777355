/*
 * Formats and parses dates with a new SimpleDateFormat on each call, which uses the default locale
 * and time zone, and builds relative Chinese labels for article times. Most helpers default to
 * DEFAULT_DATE_PATTERN; the reserve-time helpers parse that pattern and re-format it for display.
 * Null or empty input and parse failures give null from the core methods and "" from the
 * reserve-time ones.
 */
package com.teldera.salescentre.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DAY_PATTERN = "yyyy-MM-dd";
	public static final String RESERVE_TIME_CHARACTER_PATTERN = "yyyy年MM月dd日 HH:mm";
	public static final String RESERVE_TIME_DISPLAY_PATTERN = "yyyy-MM-dd HH:mm";
	/**
	 * Not final, so assigning it changes every later articleDateStr result that falls back to a
	 * full date.
	 */
	public static String mArticlePattern = "yy年MM月dd日 ";

	public static String getDateStr(Calendar calendar,String pattern){
		return getDateStr(calendar.getTime(),pattern);
	}

	public static String getDateStr(Date date){
		return getDateStr(date,DEFAULT_DATE_PATTERN);
	}

	public static Date parseDate(String dateStr){
		return parseDate(dateStr,DEFAULT_DATE_PATTERN);
	}

	//得到"2016-03-30 20:06"格式的时间
	public static String getReserveTimeStr(String dateStr){
		// The input must include seconds to match DEFAULT_DATE_PATTERN; without them parsing fails
		// and the result is empty.
		Date date = parseDate(dateStr,DEFAULT_DATE_PATTERN);
		if(date!=null){
			return getDateStr(date,RESERVE_TIME_DISPLAY_PATTERN);
		}
		return "";
	}

	//得到"2016年03月30日 20:06"格式的时间
	public static String getTimeWithCharacterStr(String dateStr){
		Date date = parseDate(dateStr,DEFAULT_DATE_PATTERN);
		if(date!=null){
			return getDateStr(date,RESERVE_TIME_CHARACTER_PATTERN);
		}
		return "";
	}

	//得到默认的预约时间(明天 20:00)
	public static String getInitReserveTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		// The time is appended as the literal "20:00" without seconds, so the result does not
		// parse with DEFAULT_DATE_PATTERN.
		return getDateStr(calendar.getTime(),DAY_PATTERN) + " 20:00";
	}

	public static String getDateStr(Date date,String pattern){
		if(date==null || TextUtils.isEmpty(pattern)){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Parse errors are printed and become null, so callers see only null. DateFormat.parse may
	 * also accept a matching prefix and ignore trailing text.
	 */
	public static Date parseDate(String dateStr, String pattern){
		if(TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(pattern)){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String parseDefaultDate(String dateStr, String pattern){
		if(TextUtils.isEmpty(dateStr) || TextUtils.isEmpty(pattern)){
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			// Parses with pattern, then re-formats as DEFAULT_DATE_PATTERN.
			return getDateStr(sdf.parse(dateStr),DEFAULT_DATE_PATTERN);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes seconds since the epoch and converts them to milliseconds. Under a minute gives 刚刚
	 * (also for future times, whose difference is negative), under an hour gives whole minutes,
	 * under a day whole hours, under seven days a weekday name, and anything older the date in
	 * mArticlePattern. Example: 90 minutes ago gives "1小时前".
	 */
	public static String articleDateStr(long time) {
		time *= 1000;
		Calendar now = Calendar.getInstance();
		Calendar sendTime = Calendar.getInstance();
		sendTime.setTimeInMillis(time);

		long resultTime = now.getTimeInMillis() - time;
		if (resultTime < 1 * 60 * 1000) {
			return "刚刚";
		} else if (resultTime < 1 * 60 * 60 * 1000) {
			return resultTime/(60*1000) + "分钟前";
		} else if (resultTime < 24 * 60 * 60 * 1000) {
			return resultTime/(60*60*1000) + "小时前";
		} else if (resultTime < 7 * 24 * 60 * 60 * 1000) {
			// 0 表示星期日
			int sendDay = sendTime.get(Calendar.DAY_OF_WEEK) - 1;
			int nowDay = now.get(Calendar.DAY_OF_WEEK) - 1;

			// A time at least a day but under seven days old can still fall on today's weekday,
			// for example last Monday 00:30 seen this Monday 00:10. That case shows the date
			// instead of a weekday name.
			if (sendDay == nowDay) {
				return getDateStr(sendTime, mArticlePattern);
			}

			switch (sendDay) {
				case 0:
					return "星期日";
				case 1:
					return "星期一";
				case 2:
					return "星期二";
				case 3:
					return "星期三";
				case 4:
					return "星期四";
				case 5:
					return "星期五";
				case 6:
					return "星期六";
				default: return getDateStr(sendTime, mArticlePattern);
			}

		} else {
			return getDateStr(sendTime, mArticlePattern);
		}
	}

}
