/*
 * Converts a file of key/value string lines into Android string-resource XML entries. It also
 * decides whether a moment falls inside a daily time window, with a special overnight window that
 * applies between two recurring yearly dates. checkInDate falls back to commonCheckInDate when any
 * overnight setting is empty, and otherwise uses specialCheckInDate or a rule for the next
 * morning. Two more entry points write file base names into a SQLite table over JDBC and resize
 * every image in a folder with an external convert command.
 */
package com.bj;

import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class Test {
	public static void main(String[] args) throws IOException {
		iosStringToAndroid("C:\\Users\\user\\Desktop\\zh-Hant.strings");
	}
	
	/**
	 * Each line that holds "=" is split at its first "=" only. The key loses its first and last
	 * characters (its quotes), and the value keeps the text between its first two double quotes,
	 * so "a" = "b"; appends a newline then <string name="a">b</string>. A line that does not fit
	 * this shape is printed with its stack trace and skipped. A read failure returns an empty
	 * string.
	 */
	public static String iosStringToAndroid(String filePath){
		File file=new File(filePath);
		StringBuffer sb=new StringBuffer();
		try {
			List<String> list = FileUtils.readLines(file, "utf-8");
			for (int i = 0; i < list.size(); i++) {
				String line=list.get(i);
				if(StringUtils.isNotEmpty(line) && line.indexOf("=")!=-1){
					try {
						String key=line.split("=", 2)[0].trim();
						String value=line.split("=", 2)[1].trim();
						key=key.substring(1,key.length()-1);
						int start=value.indexOf("\"")+1;
						key="\n<string name=\""+key+"\">"+value.substring(start,value.indexOf("\"",start))+"</string>";
						sb.append(key);
					} catch (Exception e) {
						System.out.println(line);
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("sb = " + sb);
		return sb.toString();
	}

	/**
	 * Both bounds are inclusive and fall on the same calendar day as date, and startTime and
	 * endTime must be in HH:mm:ss form to match the pattern.
	 */
	public static boolean commonCheckInDate(Date date,String startTime,String endTime){
		Date startDate=DateHelper.parseDate(DateHelper.formatDate(date,"yyyy/MM/dd ")+startTime,"yyyy/MM/dd HH:mm:ss");
		Date endDate=DateHelper.parseDate(DateHelper.formatDate(date,"yyyy/MM/dd ")+endTime,"yyyy/MM/dd HH:mm:ss");
		return date.getTime()>=startDate.getTime() && date.getTime()<=endDate.getTime();
	}

	/**
	 * The window opens at rest_start_at (HH:mm) on the day of date and its end is exclusive.
	 * Adding hours to HOUR_OF_DAY relies on the lenient calendar rolling over, so 22:00 plus 10
	 * gives hour 32, which is 08:00 the next day.
	 */
	public static boolean specialCheckInDate(Date date,String rest_start_at,int hours){
		Date startAtTime=DateHelper.parseDate(DateHelper.formatDate(date,"yyyy-MM-dd ")+rest_start_at,"yyyy-MM-dd HH:mm");
		Calendar startAtTimeCal=Calendar.getInstance();
		startAtTimeCal.setTime(startAtTime);
		startAtTimeCal.set(Calendar.HOUR_OF_DAY,startAtTimeCal.get(Calendar.HOUR_OF_DAY)+hours);
		return date.getTime()>=startAtTime.getTime() && date.getTime()<startAtTimeCal.getTime().getTime();
	}
	
	/**
	 * A null date means now, and a work_hour that is not an integer makes Integer.valueOf throw.
	 */
	public static boolean checkInDate(Date date,String startDate,String endDate,String rest_start_at,String work_hour,String startTime,String endTime) {
		if(date==null)date=new Date();
		if(CodeUtils.isEmpty(work_hour) || CodeUtils.isEmpty(startDate) || CodeUtils.isEmpty(endDate) || CodeUtils.isEmpty(rest_start_at))return commonCheckInDate(date,startTime, endTime);
		int hours=Integer.valueOf(work_hour);
		Date startDay=DateHelper.parseDate(startDate,"yyyy/MM/dd");
		Date endDay=DateHelper.parseDate(endDate,"yyyy/MM/dd");
		
		Calendar nowCal=Calendar.getInstance();
		nowCal.setTime(date);
		
		Calendar startDayCal=Calendar.getInstance();
		startDayCal.setTime(startDay);
		// Both dates are moved into the year of date, so only their month and day matter and the
		// range recurs every year.
		startDayCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
		
		Calendar endDayCal=Calendar.getInstance();
		endDayCal.setTime(endDay);
		endDayCal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
		
		// The range includes the start day and excludes the end day, both taken at midnight.
		boolean isEququHours=date.getTime()>=startDayCal.getTime().getTime() && date.getTime()<endDayCal.getTime().getTime();
		
		if(isEququHours){
			return specialCheckInDate(date, rest_start_at, hours);
		}else{
			// Outside the range, the overnight window is rebuilt from the end day, so with 22:00
			// and 10 hours it ends at 08:00 on the following day.
			Date OneDate = DateHelper.parseDate(DateHelper.formatDate(endDayCal.getTime(), "yyyy-MM-dd ")+rest_start_at,"yyyy-MM-dd HH:mm");
			Calendar ONECal =  Calendar.getInstance();
			ONECal.setTime(OneDate);
			ONECal.set(Calendar.HOUR_OF_DAY, ONECal.get(Calendar.HOUR_OF_DAY)+hours);///////第二天
			
			// This branch runs only when that window crosses midnight and date is the day it ends
			// on. Date then passes if it is no later than the window's end or no earlier than
			// startTime, and in both cases no later than endTime.
			if(ONECal.get(Calendar.DAY_OF_MONTH)!=endDayCal.get(Calendar.DAY_OF_MONTH) && ONECal.get(Calendar.DAY_OF_MONTH)==nowCal.get(Calendar.DAY_OF_MONTH) && ONECal.get(Calendar.MONTH)==nowCal.get(Calendar.MONTH)){
				Date start=DateHelper.parseDate(DateHelper.formatDate(date,"yyyy/MM/dd ")+startTime,"yyyy/MM/dd HH:mm:ss");
				Date end=DateHelper.parseDate(DateHelper.formatDate(date,"yyyy/MM/dd ")+endTime,"yyyy/MM/dd HH:mm:ss");
				
				System.out.println(DateHelper.formatDate(date));
				System.out.println(DateHelper.formatDate(ONECal.getTime()));
				System.out.println(DateHelper.formatDate(startDay));
				System.out.println(DateHelper.formatDate(endDay));
				
				return (date.getTime()<=ONECal.getTime().getTime() || date.getTime()>=start.getTime()) && date.getTime()<=end.getTime();
			}else{
				return commonCheckInDate(date,startTime, endTime);
			}
		}
	}
	
	public static void mainxx(String[] args) throws IOException {
		try {
			// The driver is loaded before the connection is opened, and try-with-resources closes
			// the connection and statement.
			Class.forName("org.sqlite.JDBC");
			try (Connection connecction = DriverManager.getConnection("jdbc:sqlite:C:\\cedb.db");
					PreparedStatement stat = connecction.prepareStatement(" insert into country2 (name) values (?) ")) {
				File[] list = new File("D:\\guoqibizhi_1").listFiles();
				for (int i = 0; i < list.length; i++) {
					// Stores each file name up to its first dot, one insert per file. A missing
					// folder gives a null array, and the exception is printed.
					stat.setString(1, StringUtils.substringBefore(list[i].getName(), "."));
					stat.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main2(String[] args) throws IOException {
		// exec returns without waiting, so the conversions may run at the same time, and the loop
		// quotes its paths so they can hold spaces.
		Runtime.getRuntime().exec("C:\\Program Files\\ImageMagick-6.8.8-Q16\\convert -resize 192x120  D:\\guoqibizhi\\1.png D:\\guoqibizhi_1\\1.png");
		File[] list = new File("D:\\guoqibizhi").listFiles();
		for (int i = 0; i < list.length; i++) {
			File file = list[i];
			String cmd = "C:\\Program Files\\ImageMagick-6.8.8-Q16\\convert -resize 192x120 \""+ file.getPath() + "\" \"D:\\guoqibizhi_1\\" + file.getName() + "\"";
			System.out.println(cmd);
			Runtime.getRuntime().exec(cmd);
		}
	}
}
