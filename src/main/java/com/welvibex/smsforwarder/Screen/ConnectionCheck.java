/*
 * Reports whether the device has an active network and shows a non-cancelable alert built from app
 * string resources.
 */
package com.welvibex.smsforwarder.Screen;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

import com.welvibex.smsforwarder.R;

public class ConnectionCheck{


    public boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only null-ness is tested, so any active network counts, whatever its connected state.
        return activeNetwork != null;

    }

    public AlertDialog.Builder showConnectionDialog(Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        builder.setMessage(R.string.internet_error_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog is already on screen before the builder is returned to the caller.
        builder.show();
        return builder;
    }
}
