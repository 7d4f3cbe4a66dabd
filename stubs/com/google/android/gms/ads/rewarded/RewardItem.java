// Stand-in for Google Mobile Ads (Google Play services, not usable here): what a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
