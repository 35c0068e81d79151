/* Stand-in for Facebook Audience Network's RewardedVideoAd, plain (see Ad): loadAd reports loaded; show() reports the
 * video completed (the reward), then closed. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        main.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Reports the reward and the close at once with no video shown, unlike the SDK, which waits
     * for the viewer.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoCompleted();
        });
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoClosed();
        });
    }
}
