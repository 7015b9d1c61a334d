/*
 * Converts between date strings, Date objects and clock-style durations, using the
 * SimpleDateFormat patterns held in the constants. The string-to-string format parses and then
 * formats with the device's default locale. If either step fails, it returns its input unchanged,
 * so callers never see an exception from it.
 */
package com.mitatro.onemap.commonkit.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    public static final String FormatDashDateTime = "yyyy-MM-dd HH:mm:ss";
    public static final String FormatDateTime = "yyyy/MM/dd HH:mm:ss";

    public static final String FormatHM = "HH:mm";

    public static final String FormatLongDate = "yyyy年MM月dd日";
    public static final String FormatServiceDefault = "yyyy-MM-dd'T'HH:mm:ss";

    public static String formatTime(double second) {
        // The cast truncates toward zero, so 59.9 seconds formats as "00:00:59".
        return formatTime((long)second);
    }
    public static String formatTime(long second) {
        DecimalFormat dfHour = new DecimalFormat("00");
        DecimalFormat dfMinute = new DecimalFormat("00");
        DecimalFormat dfSecond = new DecimalFormat("00");

        // Each part is padded to at least two digits, so 3725 gives "01", "02" and "05", joined as
        // "01:02:05"; hours are not capped, so 360000 gives "100:00:00".
        String h = dfHour.format(second / 3600);
        String m = dfMinute.format((second%3600) / 60);
        String s = dfSecond.format(second % 60);

        return h +":" +m+":"+s;
    }

    public static String format(String dateStr, String sourceFormatter, String destFormatter){
        try {
            Date date = parse(dateStr, sourceFormatter);
            return format(date, destFormatter);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dateStr;
    }

    public static String format(Date date,String formatter){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatter,Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    public static Date parse(String dateStr,String formatter) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatter,Locale.getDefault());
        try {
            return simpleDateFormat.parse(dateStr);
        }catch (ParseException pe){
            throw pe;
        }
    }

    /**
     * eg:20181230
     *   --》2018-12-30
     */
    public static String formatDate(String dateTime){
        // Only a string of exactly eight characters is split; null or any other length comes back
        // as is, and the characters are not checked to be digits.
        if (dateTime != null && dateTime.length() == 8){
            String year = dateTime.substring(0,4);
            String month = dateTime.substring(4,6);
            String day = dateTime.substring(6,8);
            return year+"-"+month+"-" + day;
        }
        return dateTime;
    }

}
