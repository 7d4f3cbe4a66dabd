// Stand-in for Google Mobile Ads (Google Play services, not usable here). No ad network is
// reached, so a load fills only after a run's own call to offer(amount); showing that ad then
// grants the amount once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static int offeredAmount;

    private int amount;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Lets the next load fill with an ad granting this amount. */
    public static void offer(int amount) {
        offeredAmount = amount;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        amount = offeredAmount;
        offeredAmount = 0;
        if (amount > 0) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return amount > 0;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        final int granted = amount;
        amount = 0;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
            @Override
            public int getAmount() {
                return granted;
            }
        });
        callback.onRewardedAdClosed();
    }
}
