// Stand-in for the AdColony SDK (not served): no ad network here, so every banner request goes unfilled.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
