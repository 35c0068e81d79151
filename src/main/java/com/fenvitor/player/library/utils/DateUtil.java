/*
 * Turns Date values into display strings: localized day-and-month labels built from a
 * month-resource table, relative phrases such as today, yesterday or elapsed-time text, and clock
 * strings. Localized text comes from StringsManager resource ids, and most public formatters
 * return an empty string for a null date. Calendar fields use the device default time zone, while
 * getUTCTime and getUTCDate rely on a shared formatter fixed to UTC by the static block.
 */
package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Util to display date
 */
public class DateUtil {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * Ordered January to December so Calendar.MONTH, which is zero-based, indexes it directly.
     */
    private static final List<Integer> MONTH_CODES = Arrays.asList(
            R.string.an_january_short,
            R.string.an_february_short,
            R.string.an_march_short,
            R.string.an_april_short,
            R.string.an_may_short,
            R.string.an_june_short,
            R.string.an_july_short,
            R.string.an_august_short,
            R.string.an_september_short,
            R.string.an_october_short,
            R.string.an_november_short,
            R.string.an_december_short
    );
    private static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    static {
        // Runs at class load before any call, so getUTCTime always renders in UTC rather than the
        // device zone.
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static SimpleDateFormat hourMinFormatUTC = new SimpleDateFormat("h a", Locale.ENGLISH);

    public static String getUTCTime() {
        return dateFormatUTC.format(new Date());
    }

    public static Date getUTCDate() {
        Date date = null;
        try {
            // Formatting then parsing yields the current instant truncated to whole seconds; a
            // ParseException leaves the result null.
            date = dateFormatUTC.parse(getUTCTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getLocalizedDate(Date date) {
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        return getLocalizedShortDate(date) + " " + year;
    }

    public static String getLocalizedShortDate(Date date) {
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);

        // For example a date on 5 March gives 5 followed by the localized short March string,
        // index 2 of MONTH_CODES.
        return day + " " + StringsManager.getInstance().getString(MONTH_CODES.get(month));
    }

    public static String getPrettyDate(Date date) {
        // Unlike the other formatters, isToday dereferences the date, so a null date throws here
        // instead of yielding an empty string.
        if (isToday(date)) {
            return StringsManager.getInstance().getString(R.string.an_today);
        }

        if (isYesterday(date)) {
            return StringsManager.getInstance().getString(R.string.an_yesterday);
        }

        return getLocalizedShortDate(date);
    }

    public static String getLocalizedShortDay(Date date) {

        StringBuffer sb = new StringBuffer();
        sb.append(getLocalizedShortDate(date));
        sb.append(" ");
        sb.append(StringsManager.getInstance().getString(R.string.an_at));
        sb.append(" ");
        sb.append(DateUtil.getHourMin(date));

        return sb.toString();
    }

    public static String getLocalizedMonth(Date date) {
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);

        return StringsManager.getInstance().getString(MONTH_CODES.get(month));
    }

    public static String getDay(Date date) {
        if (date == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return String.valueOf(day);
    }

    public static String getHourMin(Date date) {
        String hourMin;
        try {

            // Any exception thrown while formatting is swallowed and yields an empty string.
            hourMin = hourMinFormatUTC.format(date);
        } catch (Exception e) {
            hourMin = "";
        }
        return hourMin;
    }

    private static int dateDiff(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        Calendar c2 = Calendar.getInstance();

        // Both calendars are cut to midnight so only the calendar day counts; a date at 23:59
        // yesterday and now give exactly one day.
        for (Calendar c : Arrays.asList(c1, c2)) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }

        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes; the result is
        // positive for past dates, so 1 means yesterday.
        return (int) Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / (double) (24 * HOUR_MILLIS));
    }

    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(Date date) {

        return dateDiff(date) == 1;
    }

    public static String getTimeAgo(Date date) {
        if (date == null) {
            return "";
        }

        long time = date.getTime();
        // Values below 10^12 are taken as seconds since the epoch and scaled up, e.g.
        // 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }


        long now = Calendar.getInstance().getTime().getTime();
        // Future or non-positive times fall back to the now string rather than producing a
        // negative difference.
        if (time > now || time <= 0) {
            return StringsManager.getInstance().getString(R.string.an_now);
        }

        final long diff = now - time;
        // Branches are tried in order, so each one only sees differences above the previous bound;
        // anything from 50 to 90 minutes reads as one hour ago.
        if (diff <= SECOND_MILLIS) {
            return StringsManager.getInstance().getString(R.string.an_now);
        } else if (diff > SECOND_MILLIS && diff < 2 * SECOND_MILLIS) {
            return getString(R.string.an_placeholder_second_ago);
        } else if (diff > SECOND_MILLIS && diff < MINUTE_MILLIS) {
            return dateDisplay(diff / SECOND_MILLIS, R.string.an_placeholder_seconds_ago);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return getString(R.string.an_placeholder_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            return dateDisplay(diff / MINUTE_MILLIS, R.string.an_placeholder_minutes_ago);
        } else if (diff < 90 * MINUTE_MILLIS) {
            return getString(R.string.an_placeholder_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            // Hours are truncated: 150 minutes is 9,000,000 ms, divided by 3,600,000 gives 2.
            return dateDisplay(diff / HOUR_MILLIS, R.string.an_placeholder_hours_ago);
        } else if (diff < 48 * HOUR_MILLIS) {
            return StringsManager.getInstance().getString(R.string.an_yesterday);
        } else {
            // Two days or more falls back to day and short month, the same text as
            // getLocalizedShortDate, without a year.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);

            return day + " " + StringsManager.getInstance().getString(MONTH_CODES.get(month));
        }
    }

    private static String dateDisplay(long timeValue, int resourceId) {
        // The resource text must contain the %number% placeholder; every occurrence is replaced by
        // the value.
        return StringsManager.getInstance().getString(resourceId).replace("%number%", String.valueOf(timeValue));
    }

    private static String getString(int resourceId) {
        return StringsManager.getInstance().getString(resourceId);
    }

    public static String secondsToString(long seconds) {
        // Minutes are not wrapped into hours: 3725 seconds gives 62:05.
        return String.format(
                "%02d:%02d",
                seconds / 60,
                seconds % 60);
    }

}
