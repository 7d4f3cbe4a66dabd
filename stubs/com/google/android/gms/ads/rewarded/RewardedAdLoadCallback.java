// Stand-in for Google Mobile Ads (Google Play services, not usable here): rewarded ad load callbacks.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
