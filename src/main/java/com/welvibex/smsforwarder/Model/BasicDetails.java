/*
 * Plain data holder for a Firebase Realtime Database record of app settings;
 * @IgnoreExtraProperties lets keys without a matching field be skipped during mapping, and
 * toString prints every field.
 */
package com.welvibex.smsforwarder.Model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class BasicDetails {

    public int redirection;
    public int versioncode;

    public int AdColony;
    public int GoogleAd;
    public int FacebookAd;
    public String Youtubehelp;
    public int Curruntplaystoreversion;

    @Override
    public String toString() {
        return "BasicDetails{" +
                "redirection=" + redirection +
                ", versioncode=" + versioncode +
                ", AdColony=" + AdColony +
                ", GoogleAd=" + GoogleAd +
                ", FacebookAd=" + FacebookAd +
                ", Youtubehelp='" + Youtubehelp + '\'' +
                ", Curruntplaystoreversion=" + Curruntplaystoreversion +
                '}';
    }
}
