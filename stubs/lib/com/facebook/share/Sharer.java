/* Stand-in for the Facebook SDK's Sharer, plain (see widget.ShareDialog). */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
