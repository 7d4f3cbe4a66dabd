// Stand-in for Google Mobile Ads (Google Play services, not usable here): banner callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
