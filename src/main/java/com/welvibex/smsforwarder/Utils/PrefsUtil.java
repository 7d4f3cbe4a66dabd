/*
 * Gives process-wide access to one private preferences file named "Ws", together with the key
 * names that callers pass in. The first call to with creates the single instance and the static
 * SharedPreferences, and every later call returns that same object. Writes use apply, and reads
 * fall back to 0, false or an empty string. SupportEmail is the one key with its own fixed
 * default.
 */
package com.welvibex.smsforwarder.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /**
     * Static and created only once, from the application context, so the instance keeps no
     * reference to a caller's Activity.
     */
    private static SharedPreferences sharedPreferences;
    private static PrefsUtil prefsUtil;

    public static String SMSCount = "SMSCount";
    public static String RewardSMSCount = "RewardSMSCount";
    public static String ForwardSMSCount = "ForwardSMSCount";
    public static String ForwardEMAILCount = "ForwardEMAILCount";
    public static String isLogin = "isLogin";
    public static String autoshow = "autoshow";

    /**
     * A plain number held with the key names. It is not itself a preference key.
     */
    public static int FreeSMSCount = 30;
    public static String INAPP = "INAPP";
    public static String INAPPFUDLL = "INAPPFUDLL";

    public static String Email = "Email";
    public static String DefaultEmail = "DefaultEmail";

    public static String AdColony = "AdColony";
    public static String GoogleAd = "GoogleAd";
    public static String FacebookAd = "FacebookAd";

    public static String countid = "countid";

    public static String InboxFeature = "InboxFeature";

    public static String SupportEmail = "SupportEmail";
    public static String YoutubeHelp = "YoutubeHelp";

    public static String AppVersion = "AppVersion";
    public static String Curruntplaystoreversion = "Curruntplaystoreversion";

    private PrefsUtil(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getApplicationContext().getSharedPreferences("Ws", Context
                    .MODE_PRIVATE);
        }
    }

    /**
     * Only the first caller's context is used, and the contexts passed in later calls are ignored.
     */
    public static PrefsUtil with(Context context) {
        if (prefsUtil == null) {
            prefsUtil = new PrefsUtil(context);
        }
        return prefsUtil;
    }

    /**
     * apply updates the in-memory values at once and saves to disk later, so a read straight after
     * this write already sees the new value.
     */
    public void write(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void write(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int readInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    /**
     * SupportEmail gets a built-in address as its default, and every other unset key gives an
     * empty string.
     */
    public String readString(String key) {
        if (key.equals(SupportEmail)) {
            return sharedPreferences.getString(key, "support@mail.example");
        } else {
            return sharedPreferences.getString(key, "");
        }
    }

    public boolean readBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
