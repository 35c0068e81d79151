package com.fenvitor.player.library.managers;

import net.hockeyapp.android.objects.CrashDetails;

// holds the last crash details, if available
public class CrashManager {
    /**
     * Static holder, null until some code assigns crash details.
     */
    public static CrashDetails crashDetails;
}
