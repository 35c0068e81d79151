/* Stand-in for Google Mobile Ads' RewardedVideoAdListener (pre-v20 API), plain (see ..MobileAds): exactly the seven
 * methods the code implements (no onRewardedVideoCompleted, which the code does not implement). */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
