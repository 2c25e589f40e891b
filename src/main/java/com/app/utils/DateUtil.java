/*
 * Formats millisecond timestamps as text and derives related timestamps: the start of the current
 * week, the start of a day and the same moment one month later. The formatting helpers all go
 * through timeToString(long, String). betweenTime renders an elapsed span as zero-padded hours,
 * minutes and seconds. All calendar work uses the device's default time zone.
 */
package com.app.utils;

import com.app.log.PLog;

import org.kymjs.kjframe.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Any formatting failure, such as an invalid pattern, is swallowed and yields an empty string.
	 */
	public static String timeToString(long time,String format){
		String ret = "";
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date currentTime = new Date(time);
			ret = dateFormat.format(currentTime);
		}catch(Exception e){
		}
        return ret;
	}
	
	public static String getHourTime(String timeStamp){
		if(StringUtils.isEmpty(timeStamp)){
			return "";
		}else{
			long time = StringUtils.toLong(timeStamp);
			return DateUtil.timeToString(time, "HH:mm");
		}
	}
    
    public static String timeToString(String format){
        long now = System.currentTimeMillis();
        return DateUtil.timeToString(now, format);
    }
	
	private static String getFormatTime(long data){
		DecimalFormat df = new DecimalFormat("00");
		return df.format(data);
	}
	
	public static String betweenTime(long startTime ,long stopTime){
		// Works in whole seconds. For example, a span of 3,725,000 ms is 3725 s, which gives 1
		// hour, 2 minutes, 5 seconds and "01:02:05". A zero or negative span returns the shorter
		// "00:00".
		long betTime = (stopTime - startTime)/1000;
		long HOUR = 60*60;
		long MINTUE = 60;
		String ret;
		
		if(betTime <= 0){
			ret = "00:00";
		}else{
			long hour = betTime/HOUR;
			long mintue = (betTime%HOUR)/MINTUE;
			long second = betTime%MINTUE;
			String strHour = DateUtil.getFormatTime(hour);
			String strMintue = DateUtil.getFormatTime(mintue);
			String strSecond = DateUtil.getFormatTime(second);
			ret = String.format("%s:%s:%s", strHour,strMintue,strSecond);
		}
		return ret;
	}
	
	public static void log(String msg){
	    PLog.d("DateUtil", "DateUtl -- "+msg);
	}
    /**
     * 获取当前时间对应的当前周一的时间戳毫秒数; 
     */
    public static long getMondayStamp(){
        Calendar ca = Calendar.getInstance(); 
        ca.setTimeInMillis(System.currentTimeMillis());
        String before = DateUtil.timeToString(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
        log("getMondayStamp -- before *w* : "+before+",  stamp : "+System.currentTimeMillis());
        // The result is discarded, but reading a field makes the calendar compute its fields
        // before the day of week is set.
        ca.get(Calendar.DAY_OF_WEEK);
        ca.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        long ret = ca.getTimeInMillis(); 
        String after = DateUtil.timeToString(ret,"yyyy-MM-dd HH:mm:ss");
        log("getMondayStamp -- after : "+after+",  stamp : "+ret);
        return ret; 
    }
    /**
     * 获取当前时间（时间戳毫秒形式）对应的当天0点0分0秒的时间戳（毫秒部分不变）；
     */
    public static long getDayStamp(long stamp){
        Date da = new Date(stamp);
        da.setHours(0);
        da.setMinutes(0);
        da.setSeconds(0);
        return da.getTime();
    }
    /**
     * 根据当前时间，获取下个月的时间；
     */
    public static long getNextMonthDayStamp(long time){
        Calendar ca = Calendar.getInstance(); 
        ca.setTimeInMillis(time);
        // Calendar.add keeps the day of month when it can and otherwise clamps it, so day 31 moved
        // into a 30-day month becomes day 30.
        ca.add(Calendar.MONTH, 1); 
        return ca.getTimeInMillis(); 
    }
}
