/*
 * Pairs a rewarded video ad with a restricted stream as the payload type of the rewarded-ad bus.
 * Both fields stay mutable through setters, which the constructor also uses.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.playerlibrary.model.Stream;
import com.facebook.ads.RewardedVideoAd;

public class RewardedAdEvent {
    private RewardedVideoAd rewardedVideoAd;
    private Stream restrictedStream;

    public RewardedAdEvent(RewardedVideoAd rewardedVideoAd,  Stream restrictedStream) {
        setRewardedVideoAd(rewardedVideoAd);
        setRestrictedStream(restrictedStream);
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public void setRewardedVideoAd(RewardedVideoAd rewardedVideoAd) {
        this.rewardedVideoAd = rewardedVideoAd;
    }

    public Stream getRestrictedStream() {
        return restrictedStream;
    }

    public void setRestrictedStream(Stream restrictedStream) {
        this.restrictedStream = restrictedStream;
    }
}
