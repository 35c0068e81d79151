package com.fenvitor.player.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers
 */
public final class StringUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s<>\"']+", Pattern.CASE_INSENSITIVE);
    private static final String ELLIPSIS = "\u2026";

    private StringUtil() {
    }

    /**
     * @return true when the string is null or has no characters
     */
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null safe equality: two nulls are equal
     */
    public static boolean equalsString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * @return the first http(s) url found in the text, null if none
     */
    public static String getUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * Cuts the text to maxLength characters, ending it with an ellipsis when it was longer
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength).trim() + ELLIPSIS;
    }
}
