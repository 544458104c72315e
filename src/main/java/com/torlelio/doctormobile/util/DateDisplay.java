package com.torlelio.doctormobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Date texts for lists and chats, in the device's time zone.
 */
public class DateDisplay {

    private static final Random RANDOM = new Random();

    /**
     * Time of a chat session or message, as chat lists show it: today "14:05", yesterday
     * "昨天 14:05", tomorrow "明天 14:05", another day of this year "03-28 14:05", another year
     * "2014-03-28 14:05". A null date gives "".
     */
    public static String display(Date date) {
        if (date == null) {
            return "";
        }
        String time = formatDate2String(date, "HH:mm");
        int days = daysFromToday(date);
        if (days == 0) {
            return time;
        } else if (days == -1) {
            return "昨天 " + time;
        } else if (days == 1) {
            return "明天 " + time;
        } else if (isThisYear(date)) {
            return formatDate2String(date, "MM-dd HH:mm");
        }
        return formatDate2String(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * The day alone, for appointment times: "今天", "明天", "昨天", "03月28日", or "2014年03月28日"
     * in another year. Callers append the part of the day.
     */
    public static String displayDay(Date date) {
        int days = daysFromToday(date);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "明天";
        } else if (days == -1) {
            return "昨天";
        } else if (isThisYear(date)) {
            return formatDate2String(date, "MM月dd日");
        }
        return formatDate2String(date, "yyyy年MM月dd日");
    }

    /**
     * SimpleDateFormat pattern, e.g. "yyyyMM" gives "201503". A null date gives "".
     */
    public static String formatDate2String(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Name of a new media file in the local store (no extension, no '/'): the time to the
     * millisecond plus 4 random digits, e.g. "201503281405301234567".
     */
    public static String mediaStoreContent(Date date) {
        return formatDate2String(date, "yyyyMMddHHmmssSSS") + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /**
     * Whole calendar days from today to the date's day: 0 today, -1 yesterday, 1 tomorrow.
     */
    private static int daysFromToday(Date date) {
        Calendar day = startOfDay(date);
        Calendar today = startOfDay(new Date());
        long diff = day.getTimeInMillis() - today.getTimeInMillis();
        // Rounded, so a daylight-saving hour does not change the count.
        return (int) Math.round(diff / (24.0 * 3600 * 1000));
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean isThisYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
