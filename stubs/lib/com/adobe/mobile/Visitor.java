/* Stand-in for Adobe Mobile 4.x's Visitor, plain (see Config): URLs come back unchanged. */
package com.adobe.mobile;

public final class Visitor {
    private Visitor() {
    }

    public static String appendToURL(String url) {
        return url;
    }
}
