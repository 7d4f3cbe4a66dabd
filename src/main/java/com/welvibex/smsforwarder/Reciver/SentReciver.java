/*
 * Receives the outcome of SMS send attempts. For the sent action it reads the result code: success
 * shows a toast, and each listed error posts a notification with the failed message under its
 * request id. Every handled code also broadcasts "NewRequest". The delivered action is accepted
 * but does nothing.
 */
package com.welvibex.smsforwarder.Reciver;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Screen.SplashScreen;

public class SentReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must equal the one set on the intent sent with the SMS; other actions fall
        // through.
        if ("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_SENT".equals(intent.getAction())) {
            // getResultCode returns the code the sending side set for this broadcast.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
                    // "NewRequest" goes out on success and on each listed failure alike.
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    // Both extras come from the intent sent with the SMS; a missing requestid
                    // becomes 0, so such failures share one notification id and replace each
                    // other.
                    sendNotification(context, "SMS Forwarding Failed",
                            intent.getStringExtra("message"),
                            intent.getIntExtra("requestid", 0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:

                    sendNotification(context,
                            "SMS Forwarding Failed because no service available",
                            intent.getStringExtra("message"),
                            intent.getIntExtra("requestid", 0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:

                    sendNotification(context, "SMS Forwarding Failed",
                            intent.getStringExtra("message"),
                            intent.getIntExtra("requestid", 0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:

                    sendNotification(context,
                            "SMS Forwarding Failed because service is currently unavailable",
                            intent.getStringExtra("message"),
                            intent.getIntExtra("requestid", 0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                // Codes not listed here produce no notification and no NewRequest broadcast.
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                    sendNotification(context,
                            "SMS Forwarding Failed due to limit exceeded",
                            intent.getStringExtra("message"),
                            intent.getIntExtra("requestid", 0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;


            }
        }

        // Delivery reports reach this receiver but trigger nothing.
        if ("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_DELIVERED".equals(intent.getAction())) {

        }
    }

    /**
     * Shows a notification that opens SplashScreen when tapped; requestid is the notification id,
     * so a repeat id replaces the earlier one and distinct ids stack.
     */
    private void sendNotification(Context context,
                                  String title,
                                  String message,
                                  int requestid) {


        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String id = "default";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = null;
        // Channels exist only from API 26; creating "default" again updates its name and
        // description, so the channel takes the latest title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(id, title, importance);

            // Configure the notification channel.
            mChannel.setDescription(message);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, id);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher); // notification icon
        mBuilder.setContentTitle(title); // title for notification
        mBuilder.setContentText(message);// message for notification
        mBuilder.setAutoCancel(true); // clear notification after click
        Intent intent = new Intent(context, SplashScreen.class);
        PendingIntent pi =
                PendingIntent.
                        getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);


        mNotificationManager.notify(requestid, mBuilder.build());
    }
}
