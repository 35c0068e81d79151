/* Stand-in for Google Mobile Ads' RewardItem (pre-v20 API), plain (see ..AdView): a type only; the code reads nothing
 * from it. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
