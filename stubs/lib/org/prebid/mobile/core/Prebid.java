/* Stand-in for Prebid Mobile's legacy entry point. Header bidding needs the Prebid server, which is not reachable here,
 * so Prebid is a plain stand-in: no bids are attached, and attachBidsWhenReady hands the ad object back on the main
 * looper. */
package org.prebid.mobile.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class Prebid {
    private Prebid() {
    }

    public static void init(Context context, ArrayList<AdUnit> adUnits, String accountId) throws PrebidException {
    }

    public static void attachBids(Object adObj, String adUnitCode, Context context) {
    }

    public static void detachUsedBid(Object adObj) {
    }

    public static void attachBidsWhenReady(Object adObj, String adUnitCode, OnAttachCompleteListener listener, int timeoutMs,
                                           Context context) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAttachComplete(adObj));
    }

    public interface OnAttachCompleteListener {
        void onAttachComplete(Object adObj);
    }
}
