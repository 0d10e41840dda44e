/*
 * Small helpers for strings, password format, dates, image downsampling and unit conversion; the
 * date helpers use the device's default calendar and time zone.
 */
package net.taldatec.wet.liverdoctor_fat.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用工具
 */
public class Utils {

    /**
     * null或空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 密码格式：6-12位，同时含有字母和数字
     */
    public static boolean isCurrect(String pwd) {
        // The two lookaheads require at least one digit and one ASCII letter, and only those
        // characters are allowed, 6 to 12 of them; "abc123" passes, while "abcdef" and "abc_123"
        // fail. A null pwd throws NullPointerException.
        return pwd.matches("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,12}$");
    }

    /**
     * day天之后的日期（负数为之前）
     */
    public static Date getAfterDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * 毫秒数对应的星期：周日、周一……周六
     */
    public static String getWeek(long time) {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so 1 is subtracted to index the array.
        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 读取并压缩图片（长边不超过1024像素），用于上传
     */
    public static Bitmap scal(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Same power-of-two sampling as BitmapUtil but to a 1024-pixel long side; e.g. 4000 px
        // needs 4, giving 1000. An undecodable file returns null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 秒数转yyyy-MM-dd
     */
    public static String timesToDay(String times) {
        // The input is in seconds and is turned into milliseconds; a non-numeric string throws
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(times) * 1000));
    }

    /**
     * 由出生日期（yyyy-MM-dd）算周岁；格式不对时返回""
     */
    public static String calculateDatePoor(String birth) {
        try {
            Calendar birthday = Calendar.getInstance();
            birthday.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            // One year is taken off if this year's birthday hasn't come yet; someone born on the
            // 20th is a year younger than the year difference when today is the 10th of the same
            // month.
            if (now.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return String.valueOf(age);
        } catch (ParseException e) {
            return "";
        }
    }

}
