package com.welvibex.smsforwarder.Utils;

import android.util.Log;

/**
 * Short logging helper used across the app.
 */
public class L {
    private static final String TAG = "SMSForwarder";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
