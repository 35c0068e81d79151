package com.fenvitor.player.library.ui.utils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Util to format the time
 */
public class TimeUtil {

    private static final int HOURS = 60 * 60;
    private static final int MINUTES = 60;
    private static final int SECONDS = 1;

    /**
     * Format seconds to display a string in the format minutes:seconds, prefixed by hours when there is at least one.
     * @param seconds
     * @param displayHoursAlways pad hours and minutes with a leading zero
     * @return
     */
    public static String formatTime(long seconds, boolean displayHoursAlways) {
        // Splits the total into whole hours, then minutes and seconds of the remainder. With
        // displayHoursAlways true, 3725 gives 1, 2 and 5 and formats as "01:02:05". With false it
        // gives "1:02:05".
        StringBuffer buff = new StringBuffer();

        long hour = seconds / HOURS;
        seconds -= hour * HOURS;
        long minute = seconds / MINUTES;
        seconds -= minute * MINUTES;
        long second = seconds;

        // Hours appear only when there is at least one, whatever the flag. 125 gives "02:05" with
        // the flag set and "2:05" without it.
        if (hour >= 1) {
            buff.append((hour < 10 && displayHoursAlways) ? "0" + hour : hour);

            buff.append(":");
        }

        // && binds tighter than ||. Minutes stay unpadded only when there are no hours and the
        // flag is off, or when they already have two digits.
        buff.append((hour <= 0 && !displayHoursAlways || minute >= 10) ? minute : "0" + minute)
                .append(":")
                .append(second < 10 ? "0" + second : second);

        return buff.toString();
    }

    /**
     * Format seconds to display a string in the format minutes:seconds.
     * @param seconds
     * @return the formatted time
     */
    public static String formatTime(long seconds) {
        return formatTime(seconds, true);
    }

    /**
     * Format a time from seconds to minutes
     * @param seconds
     * @return the formatted time
     */
    public static String formatTimeInMinutes(long seconds) {
        StringBuilder buffer = new StringBuilder();
        long minutes = seconds / MINUTES;
        // Rounds to the nearest minute, with halves going up: 89 gives "1m" and 90 gives "2m".
        if (seconds % MINUTES > 29) {//need to add 1 minute if seconds exceeds 30.
            minutes++;
        }
        buffer.append(minutes).append("m");
        return buffer.toString();
    }

    /**
     * Format seconds to display a string in the format hours:minutes:seconds
     * @param seconds
     * @return the formatted time
     */
    public static String formatTimeFull(int seconds) {
        StringBuffer buff = new StringBuffer();

        int hour = seconds / HOURS;
        seconds -= hour * HOURS;
        int minute = seconds / MINUTES;
        seconds -= minute * MINUTES;
        int second = seconds;

        // There are always at least two hour digits: 59 gives "00:00:59". Hours above 99 print in
        // full.
        if (hour >= 1) {
            buff.append((hour < 10) ? "0" + hour : hour);

            buff.append(":");
        } else {
            buff.append("00");
            buff.append(":");
        }

        buff.append((minute < 10) ? "0" + minute : minute)
                .append(":")
                .append(second < 10 ? "0" + second : second);

        return buff.toString();
    }

    /**
     * Formatted minutes for rewarding user cases (ex: [7 minutes] or [1 hour 8 minutes]
     * @param seconds amount of minutes
     * @return formatted time
     */
    public static String formatRewardTime(long seconds) {
        // The argument is handled as minutes. The quotient by 60 is labelled with the hour strings
        // and the remainder with the minute strings, so 68 gives 1 hour and 8 minutes.
        long minutes = seconds / 60;
        seconds -= minutes * 60;

        StringBuffer buff = new StringBuffer();

        if (minutes > 0) {
            buff.append(minutes);
            buff.append(" ");
            if (minutes > 1) {
                buff.append(StringsManager.getInstance().getString(R.string.an_hours));
            } else {
                buff.append(StringsManager.getInstance().getString(R.string.an_hour));
            }
            buff.append(" ");
        }
        // The remainder is always written, even when it is 0. Both 0 and 1 take the singular
        // resource.
        buff.append(seconds);
        buff.append(" ");
        if (seconds > 1) {
            buff.append(StringsManager.getInstance().getString(R.string.an_minutes));
        } else {
            buff.append(StringsManager.getInstance().getString(R.string.an_minute));
        }

        return buff.toString();
    }

    /**
     * Format seconds using only the largest non-zero unit (ex: [ 7m ] or [ 1h ])
     * @param seconds amount of seconds
     * @return formatted time
     */
    public static String formatDuration(long seconds) {
        // Only the largest non-zero unit is returned, with its trailing space, so 3900 gives just
        // the hour part. Zero gives an empty string.
        String formattedHours = extractLocalizedHours(seconds);
        if (formattedHours != null) {
            return formattedHours;
        }
        String formattedMinutes = extractLocalizedMin(seconds);
        if (formattedMinutes != null) {
            return formattedMinutes;
        }

        String formattedSeconds = extractLocalizedSec(seconds);
        if (formattedSeconds != null) {
            return formattedSeconds;
        }

        return "";
    }

    /**
     * Format seconds with prettified format (ex: [ 7m ] or [ 1h 8m ])
     * @param seconds amount of seconds
     * @return formatted time
     */
    public static String formatTimeSimplified(long seconds) {
        // Zero-valued units are skipped. 3665 gives hour, minute and second parts in that order,
        // and 0 gives an empty string. The result keeps the trailing space of its last part.
        StringBuffer buff = new StringBuffer();

        String formattedHours = extractLocalizedHours(seconds);
        if (formattedHours != null) {
            buff.append(formattedHours);
        }

        String formattedMinutes = extractLocalizedMin(seconds);
        if (formattedMinutes != null) {
            buff.append(formattedMinutes);
        }

        String formattedSeconds = extractLocalizedSec(seconds);
        if (formattedSeconds != null) {
            buff.append(formattedSeconds);
        }

        return buff.toString();
    }

    /**
     * The number and the unit text are joined without a space. The trailing space separates parts
     * when they are concatenated.
     */
    private static String localizedStringByCode(long id, int stringId) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(id);
        buffer.append(StringsManager.getInstance().getString(stringId));
        buffer.append(" ");

        return buffer.toString();
    }

    /**
     * Returns null under one hour. Exactly one hour takes the singular short resource.
     */
    private static String extractLocalizedHours(long seconds) {
        long hours = seconds / HOURS;
        if (hours > 0) {
            int stringId = R.string.an_hours_short;
            if (hours == 1) {
                stringId = R.string.an_hour_short;
            }
            return localizedStringByCode(hours, stringId);
        } else {
            return null;
        }
    }

    private static String extractLocalizedMin(long seconds) {
        // Counts minutes within the current hour, so 3660 gives 1, not 61.
        long minutes = (seconds % HOURS) / MINUTES;
        if (minutes > 0) {
            int stringId = R.string.an_minutes_short;
            if (minutes == 1) {
                stringId = R.string.an_minute_short;
            }
            return localizedStringByCode(minutes, stringId);
        } else {
            return null;
        }
    }

    private static String extractLocalizedSec(long seconds) {
        // Counts only the seconds within the current minute, so 125 gives 5.
        long secondCount = seconds % MINUTES;
        if (secondCount > 0) {
            int stringId = R.string.an_seconds_short;
            if (secondCount == 1) {
                stringId = R.string.an_second_short;
            }
            return localizedStringByCode(secondCount, stringId);
        } else {
            return null;
        }
    }
}
