package com.fenvitor.player.library.utils;

/**
 * Class for Boolean utils
 */
public class BooleanUtil {
    /**
     * A null value counts as false.
     */
    public static boolean getBooleanValue(Boolean value) {
        return value != null ? value : false;
    }
}
