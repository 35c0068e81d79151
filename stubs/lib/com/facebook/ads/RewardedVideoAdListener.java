/* Stand-in for Facebook Audience Network's RewardedVideoAdListener, plain (see Ad). */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
