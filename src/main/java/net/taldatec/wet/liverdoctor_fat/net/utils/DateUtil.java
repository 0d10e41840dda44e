/*
 * Converts between Date, yyyy-MM-dd strings and second-based timestamps, using the device's
 * default time zone.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换
 */
public class DateUtil {

    /**
     * 今天，yyyy-MM-dd
     */
    public static String getDateToDay() {
        return dateToDays(new Date());
    }

    /**
     * 日期转yyyy-MM-dd（请求参数DAYS用）
     */
    public static String dateToDays(Date date) {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 日期转日（dd），用于日期按钮
     */
    public static String dateToDay(Date date) {
        return new SimpleDateFormat("dd").format(date);
    }

    /**
     * yyyy-MM-dd转毫秒；格式不对时返回0
     */
    public static long StringtoDate(String time) {
        try {
            // parse reads from the start of the string and can stop before trailing text, so a
            // date followed by a time still parses, which dataDay depends on.
            return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * yyyy-MM-dd（后面可带时间）转秒数；格式不对时返回"0"
     */
    public static String dataDay(String time) {
        // Milliseconds to whole seconds; an unparsable input gives 0 / 1000, so "0".
        return String.valueOf(StringtoDate(time) / 1000);
    }

    /**
     * 秒数转MM-dd，用于图表横坐标
     */
    public static String timesToDay(String times) {
        // Seconds back to milliseconds; a non-numeric string throws NumberFormatException.
        return new SimpleDateFormat("MM-dd").format(new Date(Long.parseLong(times) * 1000));
    }

}
