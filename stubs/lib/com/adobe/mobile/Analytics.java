/* Stand-in for Adobe Mobile 4.x's Analytics, plain (see Config): nothing is sent. */
package com.adobe.mobile;

import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
    }
}
