package com.zalroria.rsa.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 特殊时间格式处理工具类
 *
 *
 * 目前服务端返回的date格式如：/Date(1366016419183+0800)/
 *
 */
public class TimeFormatUtils {
    
    private static NumberFormat formatter = new DecimalFormat("00");
    
    /**
     * 将毫秒时间转换为"/Date(毫秒数+时区)/"格式的字符串，
     * 如"/Date(1366016363224+0800)/"
     *
     * @param curTimeMillis 时间
     * @return 返回字符串
     */
    public static synchronized String getJsonTime(long curTimeMillis) {
        StringBuffer sb = new StringBuffer();
        
        TimeZone instance = TimeZone.getDefault();
        
        int rawOffset = instance.getRawOffset();
        int abs = Math.abs(rawOffset);
        // Example: an offset of 19,800,000 ms gives 5 hours and 30 minutes, written as "+0530".
        int hours = abs / 3600 / 1000;
        int min = abs % 3600000 / 60 / 1000;
        
        
        sb.append("/Date(");
        sb.append(curTimeMillis);
        // Only the raw offset is used, so daylight saving time is not reflected.
        sb.append(rawOffset < 0 ? "-" : "+");
        sb.append(formatter.format(hours));
        sb.append(formatter.format(min));
        sb.append(")/");
        
        return sb.toString();
    }
    
    private static String getString(String patternStr, String str) {
        Pattern millisPattern = Pattern.compile(
                patternStr);
        Matcher millisMatcher = millisPattern.matcher(str);
        String ret = "";
        // Only the first match's group 1 is used; with no match the result is "", which makes the
        // parseLong call below throw NumberFormatException (a missing offset is skipped).
        if (millisMatcher.find()) {
            ret = millisMatcher.group(1);
        }
        return ret;
    }
    
    //格式如：/Date(1366016419183+0800)/
    
    /**
     * 判断是否过期
     * @param dateStr dateStr 
     * @param offSetMillis 毫秒
     * @return boolean
     */
    public static boolean isOutOfDate(String dateStr, long offSetMillis) {
        return isOutOfDate(getDate(dateStr), offSetMillis);
    }
    
    /**
     * 判断是否过期
     * @param date date 
     * @param offSetMillis 毫秒
     * @return boolean
     */
    public static boolean isOutOfDate(Date date, long offSetMillis) {
        Date validDate = new Date(System.currentTimeMillis() - offSetMillis);
        // The date counts as out of date only when it is strictly earlier than now minus
        // offSetMillis.
        boolean result = validDate.after(date);
        LogTool.d("isOutOfDate", "date.getTime()=" + date.getTime());
        LogTool.d("isOutOfDate", "validDate.getTime()=" + validDate.getTime());
        LogTool.d("isOutOfDate", "offSetMillis=" + offSetMillis);
        LogTool.d("isOutOfDate", "result" + result);
        

        return result;
    }
    
    /**
     * 解析字符串
     * @param dateStr 时间字符串
     * @return 时间
     */
    public static Date getDate(String dateStr) {
        String millis = getString("/Date\\((\\d+)", dateStr);
        String sign = getString("([-+])", dateStr);
        // Example: "/Date(1366016419183+0800)/" yields millis 1366016419183, sign "+" and offset
        // "0800".
        String offset = getString("\\d+[-+](\\d+)", dateStr);
        
        Calendar calendar = Calendar.getInstance();
        
        // The epoch millis alone set the instant, so the returned Date is the same whatever time
        // zone is applied below.
        calendar.setTimeInMillis(Long.parseLong(millis));
        
        TimeZone tz = TimeZone.getDefault();
        // The offset text, when present, is parsed as a whole number, so "0800" becomes 800 ms, and
        // it is set on the zone returned by TimeZone.getDefault().
        if (offset.length() > 0) {
            tz.setRawOffset(Integer.parseInt(offset) * (sign.equals("-") ? -1 : 1));
            calendar.setTimeZone(tz);
        }
        
        return calendar.getTime();
    }
}
