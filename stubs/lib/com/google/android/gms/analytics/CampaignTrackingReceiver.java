/* Stand-in for Google Analytics v4's CampaignTrackingReceiver, plain (see GoogleAnalytics): the install referrer is
 * not reported anywhere. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
