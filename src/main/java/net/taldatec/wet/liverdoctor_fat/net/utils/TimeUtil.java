/*
 * Date arithmetic on the device's default calendar: the start of the current week, and shifts by
 * whole weeks or days.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 周、日计算
 */
public class TimeUtil {

    /**
     * 本周一0点的毫秒数
     */
    public static long getWeekStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar numbers Sunday 1, Monday 2 and so on up to Saturday 7.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // 周日算作一周的最后一天
        int offset = day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day;
        // Wednesday (4) gives 2 - 4 = -2 and Sunday gives -6; add moves across month and year
        // boundaries as needed.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTimeInMillis();
    }

    /**
     * week周之后的同一时刻（负数为之前）
     */
    public static Date getAfterWeek(Date date, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Time of day is kept; only the date moves.
        calendar.add(Calendar.WEEK_OF_YEAR, week);
        return calendar.getTime();
    }

    /**
     * day天之后的同一时刻（负数为之前）
     */
    public static Date getAfterDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

}
