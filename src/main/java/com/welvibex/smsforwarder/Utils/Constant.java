/*
 * Decides whether ads are blocked from daily click counters kept in the default SharedPreferences,
 * reports usage totals to the Firebase Realtime Database, and logs ad clicks to Firebase
 * Analytics. checkAdBloack and checkrewardAdBloack zero their counter when the stored day is
 * earlier than today, saveclick and savereward increment the counters, and isAdblock and
 * isRewardAdblock read them. Calling a check method before the matching read clears counts left
 * from an earlier day. A purchase reported by Util.checkPaymentisdone makes both read methods
 * return true whatever the counters hold.
 */
package com.welvibex.smsforwarder.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welvibex.smsforwarder.Database.Database;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Constant {

    /**
     * The pattern keeps only the day, so formatting today and parsing the result gives midnight of
     * today, and compareTo on two parsed values compares whole days.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * With no purchase, ButtonClick values 0, 1 and 2 return false and 3 or more return true, so
     * blocking starts after the third saveclick since the last daily reset.
     */
    public static boolean isAdblock(Context context) {
        boolean isadblock = Util.checkPaymentisdone(context);
        if (!isadblock)
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("ButtonClick", 0) > 2) {
                return true;
            } else {
                return false;
            }
        else {
            return true;
        }
    }

    /**
     * Writes the counters as strings under AllCounts. The first call pushes a new child and saves
     * its key in countid, and later calls overwrite that same child, so each install keeps one
     * record. Every exception is caught and printed, so a failure here never reaches sendSMS.
     */
    public static void updatecounts(final Context context) {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("AllCounts");
            Map<String, Object> childUpdates = new HashMap<>();
            childUpdates.put("SMSCount", "" + PrefsUtil.with(context).readInt(PrefsUtil.ForwardSMSCount));
            childUpdates.put("RulesCount", "" + Database.getKeywordList().size());
            childUpdates.put("UniqueId", Util.getAndroidId(context));
            childUpdates.put("EmailCount", "" + PrefsUtil.with(context).readInt(PrefsUtil.ForwardEMAILCount));
            childUpdates.put("isPurchaseUser", Util.checkPaymentisdone(context));
            try {
                // This timestamp uses its own pattern, which includes the time, and does not use
                // the day-only dateFormat.
                String timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                childUpdates.put("Date", timestamp);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A push key is generated on every call, but it is used only when no key has been
            // stored yet.
            String key = myRef.push().getKey();
            // readString returns an empty string for an unset key, so empty here means no record
            // has been created.
            if (PrefsUtil.with(context).readString(PrefsUtil.countid).equals("")) {
                myRef.child(key).setValue(childUpdates);

                PrefsUtil.with(context).write(PrefsUtil.countid, key);
            } else {
                myRef.child(PrefsUtil.with(context).readString(PrefsUtil.countid)).setValue(childUpdates);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty string if the lookup throws, unlike Util.getAndroidId, which falls back to
     * a random id.
     */
    public static String getAndoridid(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    public static void checkAdBloack(Context context) {
        SharedPreferences share = PreferenceManager
                .getDefaultSharedPreferences(context);

        try {
            Date currentdate = dateFormat.parse(Constant.getDateTime());
            // Seeds the date on first use, so the comparison below gives 0 and no reset happens on
            // that first call.
            if (share.getString("DailySaveDate", "").equals("")) {
                SharedPreferences.Editor editor = share.edit();
                editor.putString("DailySaveDate", dateFormat.format(currentdate));
                editor.commit();
                editor.apply();
            }
            // Resets only when today is strictly later than the stored day. If the stored day is
            // later, for example after the clock was moved back, nothing changes until that day is
            // passed.
            if (currentdate.compareTo(dateFormat.parse(share.getString("DailySaveDate", ""))) > 0) {
                SharedPreferences.Editor editor1 = share.edit();
                editor1.putString("DailySaveDate", dateFormat.format(currentdate));
                editor1.putInt("ButtonClick", 0);
                editor1.commit();
                editor1.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDateTime() {
        return dateFormat.format(new Date());
    }

    /**
     * Enables collection and then logs select_content. The content type is adtype and option
     * joined by a space, the item name is the Android ID, and the item id is the instance token,
     * which becomes the text "null" if the token is null.
     */
    public static void Adclicked(Context context, String adtype, String option) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, adtype + " " + option);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getAndoridid(context));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + FirebaseInstanceId.getInstance().getToken());
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Adds one to ButtonClick. Only checkAdBloack sets it back to zero, once a new day has begun.
     */
    public static void saveclick(Context context) {
        SharedPreferences share = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("ButtonClick", share.getInt("ButtonClick", 0) + 1);
        editor.commit();
        editor.apply();
    }

    /**
     * Adds one to rewardclick, which checkrewardAdBloack resets once a new day has begun.
     */
    public static void savereward(Context context) {
        SharedPreferences share = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("rewardclick", share.getInt("rewardclick", 0) + 1);
        editor.commit();
        editor.apply();
    }

    /**
     * Works like checkAdBloack, but uses its own date key, so the reward counter and the click
     * counter reset independently of each other.
     */
    public static void checkrewardAdBloack(Context context) {
        SharedPreferences share = PreferenceManager
                .getDefaultSharedPreferences(context);

        try {
            Date currentdate = dateFormat.parse(Constant.getDateTime());
            if (share.getString("DailyRewardSaveDate", "").equals("")) {
                SharedPreferences.Editor editor = share.edit();
                editor.putString("DailyRewardSaveDate", dateFormat.format(currentdate));
                editor.commit();
                editor.apply();
            }
            if (currentdate.compareTo(dateFormat.parse(share.getString("DailyRewardSaveDate", ""))) > 0) {
                SharedPreferences.Editor editor1 = share.edit();
                editor1.putString("DailyRewardSaveDate", dateFormat.format(currentdate));
                editor1.putInt("rewardclick", 0);
                editor1.commit();
                editor1.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The threshold is 1, so with no purchase a single savereward since the last reset is enough
     * to block.
     */
    public static boolean isRewardAdblock(Context context) {
        boolean isadblock = Util.checkPaymentisdone(context);
        if (!isadblock)
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("rewardclick", 0) >= 1) {
                return true;
            } else {
                return false;
            }
        else {
            return true;
        }
    }
}
