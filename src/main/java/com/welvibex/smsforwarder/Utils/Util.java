/*
 * Forwards a message for a RuleModel. sendSMS builds the text from the rule's flags and then
 * either emails it through the Gmail API using MakeRequest and an OAuth credential for the stored
 * default account, or sends it as a multipart SMS through SmsManager. Afterwards it updates the
 * counters in PrefsUtil, broadcasts NewRequest and calls Constant.updatecounts. The other methods
 * provide the checks it depends on (permissions, Google Play services, payment state) along with
 * connectivity, Android ID and email-format helpers.
 */
package com.welvibex.smsforwarder.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.GmailScopes;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Reciver.MakeRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * Replaced by a new credential each time the email branch of sendSMS runs.
     */
    public static GoogleAccountCredential mCredential;
    /**
     * Includes the time, and is used for the Forwarded Time line appended to messages.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    public static final String[] SCOPE = new String[]{GmailScopes.GMAIL_COMPOSE};

    /**
     * Shows a dialog as a side effect when there is no active network, so the context must be able
     * to display one.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            showConnectionDialog(context);
            return false;
        }
        return true;
    }

    public static AlertDialog.Builder showConnectionDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setMessage(R.string.internet_error_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
        return alertDialogBuilder;
    }


    /**
     * When the lookup throws, the id becomes the app name, an underscore and a random UUID, so the
     * fallback is different on every failed call.
     */
    public static String getAndroidId(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            android_id = context.getResources().getString(R.string.app_name) + "_" + UUID.randomUUID().toString();
        }
        return android_id;
    }

    public static boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            Pattern pattern;
            Matcher matcher;

            String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

            pattern = Pattern.compile(EMAIL_PATTERN);
            matcher = pattern.matcher(target);
            if (matcher != null)
                return matcher.matches();
            else
                return false;
        }

    }

    public static String getDateTime() {
        return dateFormat.format(new Date());
    }

    public static void sendSMS(Context context, RuleModel ruleModel, String message, long messageDate) {

        // Used as the PendingIntent request code. Sends with different codes get separate
        // PendingIntents, and sends with the same code share one whose extras FLAG_UPDATE_CURRENT
        // replaces.
        int requestId = (int) SystemClock.uptimeMillis();
        // Concatenating with an empty string turns a null message into the text "null".
        String messagesend = "" + message;

        // Extras are appended in a fixed order (remarks, sender, time), each after a blank line.
        // For example, "Hi" with only the sender flag set becomes "Hi", a blank line, then "From:
        // " and the sender number.
        if (ruleModel.ExtraRemarks == 1) {
            messagesend += "\n\n" + ruleModel.ExtraRemarksMessage;
        }

        if (ruleModel.AddSenderDetail == 1) {
            messagesend += "\n\nFrom: " + ruleModel.SenderNumber;
        }

        if (ruleModel.TimeStampAdded == 1) {
            messagesend += "\n\nForwarded Time: " + getDateTime();
        }

        // Email needs the permissions checked by hasPermisonEmail. If Google Play services is
        // unavailable, the code only tries to show a resolution dialog, and nothing is sent or
        // counted.
        if (ruleModel.isEmail == 1) {

            L.e("Email");

            if (hasPermisonEmail(context)) {
                if (!isGooglePlayServicesAvailable(context)) {
                    acquireGooglePlayServices(context);
                } else {
                    L.e("send Email");
                    // Requests only the Gmail compose scope, retries with exponential backoff, and
                    // acts for the account stored under DefaultEmail.
                    mCredential = GoogleAccountCredential.usingOAuth2(
                            context, Arrays.asList(SCOPE))
                            .setBackOff(new ExponentialBackOff());
                    mCredential.setSelectedAccountName(PrefsUtil.with(context).readString(PrefsUtil.DefaultEmail));

                    new MakeRequest(context, mCredential, PrefsUtil.with(context).readString(PrefsUtil.DefaultEmail), ruleModel.ForwardToNumber, ruleModel.Subject, messagesend).execute();
                    // Both counters go up without checking the request's result. SMSCount grows
                    // only for users with no purchase, while ForwardEMAILCount always grows.
                    if (!Util.checkPaymentisdone(context)) {
                        PrefsUtil.with(context).write(PrefsUtil.SMSCount, PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) + 1);
                    }
                    PrefsUtil.with(context).write(PrefsUtil.ForwardEMAILCount, PrefsUtil.with(context).readInt(PrefsUtil.ForwardEMAILCount) + 1);
                }
            }
        } else {
            if (hasPermison(context)) {
                // The same sent and delivered PendingIntents are reused for every part, so the
                // callbacks for each part carry identical extras.
                Intent sentIntent = new Intent("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_SENT");
                sentIntent.putExtra("requestid", requestId);
                sentIntent.putExtra("message", "" + messagesend);
                PendingIntent sentPI = PendingIntent.getBroadcast(context, requestId,
                        sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent deliveredIntent =
                        new Intent("com.websmith.smsforwarder.Utils.Util" +
                                ".SentReciver.SMS_DELIVERED");
                deliveredIntent.putExtra("requestid", requestId);
                deliveredIntent.putExtra("message", "" + messagesend);
                PendingIntent deliveredPI = PendingIntent.getBroadcast(context, requestId, deliveredIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits the text into pieces that each fit one SMS, and the two
                // intent lists are filled to the same length as parts, as sendMultipartTextMessage
                // expects.
                ArrayList<String> parts = smsManager.divideMessage(messagesend);
                int numParts = parts.size();
                ArrayList<PendingIntent> sentPendIntents = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> deliverPendIntents = new ArrayList<PendingIntent>();
                for (int k = 0; k < numParts; k++) {
                    sentPendIntents.add(sentPI);
                    deliverPendIntents.add(deliveredPI);
                }

                smsManager.sendMultipartTextMessage(ruleModel.ForwardToNumber, null, parts,
                        sentPendIntents, deliverPendIntents);
                // Counted when the message is handed to SmsManager, not when a sent or delivered
                // callback arrives.
                PrefsUtil.with(context).write(PrefsUtil.ForwardSMSCount, PrefsUtil.with(context).readInt(PrefsUtil.ForwardSMSCount) + 1);
                if (!Util.checkPaymentisdone(context)) {
                    PrefsUtil.with(context).write(PrefsUtil.SMSCount, PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) + 1);
                }
            }
        }
        // Runs after both branches, so the broadcast and the Firebase update happen even when
        // permissions were missing and nothing was sent.
        context.sendBroadcast(new Intent("NewRequest"));
        Constant.updatecounts(context);
    }

    /**
     * Either the INAPP flag or the INAPPFUDLL flag being true counts as paid, and unset flags read
     * as false.
     */
    public static boolean checkPaymentisdone(Context context) {
        if (PrefsUtil.with(context).readBoolean(PrefsUtil.INAPP)) {
            return true;
        } else if (PrefsUtil.with(context).readBoolean(PrefsUtil.INAPPFUDLL)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isGooglePlayServicesAvailable(Context mContext) {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows a dialog only for errors the user can resolve. Any other status is ignored.
     */
    private static void acquireGooglePlayServices(Context mContext) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(
                    connectionStatusCode, mContext);
        }
    }

    /**
     * Requires GET_ACCOUNTS in addition to the three SMS permissions that hasPermison checks.
     */
    public static boolean hasPermisonEmail(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean hasPermison(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * The context is cast to Activity, so this must be called with an Activity context.
     */
    public static void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode, Context mContext) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                (Activity) mContext,
                connectionStatusCode,
                1002);
        dialog.show();
    }
}
