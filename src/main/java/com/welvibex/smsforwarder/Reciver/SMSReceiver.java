/*
 * Handles incoming SMS broadcasts: it joins the message parts into one text, checks permissions
 * and a paid or free quota, then tests the sender and text against each active rule loaded from
 * Database. Every rule that matches is passed to Util.sendSMS. onReceive stores the Context in a
 * field that hasPermison and processSMS read, so they depend on onReceive having run first.
 * Database.init runs on every broadcast before any rule lookup.
 */
package com.welvibex.smsforwarder.Reciver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;

import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;
import com.welvibex.smsforwarder.Utils.Util;

import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Replaced at the start of each onReceive; null before the first broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        this.context = context;
        // The application context is passed because the helper is kept in a static field beyond
        // this broadcast.
        Database.init(context.getApplicationContext());
        if (bundle == null) return;
        if (!hasPermison())
            return;

        parceextras(bundle);
    }

    private void parceextras(Bundle bundle) {
        // The "pdus" extra holds one byte array per part of a multipart SMS.
        Object[] pdus = (Object[]) bundle.get("pdus");
        String SMSText = "", SenderNumber = "";

        for (int i = 0; i < pdus.length; i++) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
            // Parts are appended in order to rebuild the full text; the sender is overwritten on
            // each part, so the last part's address is kept.
            SMSText += sms.getDisplayMessageBody();
            SenderNumber = sms.getOriginatingAddress();
        }

        // A completed payment skips the quota check entirely.
        if (Util.checkPaymentisdone(context)) {
            processSMS(SMSText, SenderNumber);
        } else {
            //no payment is done: forward only while free and rewarded SMS remain
            if (PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) <
                    (PrefsUtil.FreeSMSCount + PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount))) {
                // SMSCount is only read here; this receiver never increments it.
                processSMS(SMSText, SenderNumber);
            }
        }


    }

    /**
     * Rules are reloaded on every call; a rule with an empty SenderNumber accepts any sender,
     * otherwise the sender must contain the rule's number.
     */
    public void processSMS(String SMSText, String SenderNumber) {
        ArrayList<RuleModel> alllst = Database.getKeywordList();
        for (int i = 0; i < alllst.size(); i++) {
            if (alllst.get(i).ActiveStatus == 1) {
                boolean ismatch = false;
                if (alllst.get(i).SenderNumber.equals("")) {
                    if (!alllst.get(i).keyword.equals("")) {
                        // Keywords are comma separated and all non-blank ones must appear,
                        // ignoring case; for keyword "otp, bank" the text "Your OTP from Bank"
                        // matches, while "otp,card" stops at the missing "card".
                        String[] keywords = alllst.get(i).keyword.split(",");


                        for (int j = 0; j < keywords.length; j++) {
                            // Blank entries are skipped, so a keyword such as "," leaves ismatch
                            // false and nothing is sent.
                            if (!keywords[j].trim().equals("")) {

                                if (SMSText.toLowerCase().contains(
                                        keywords[j].
                                                trim().toLowerCase()
                                )) {

                                    ismatch = true;
                                } else {
                                    ismatch = false;
                                    break;
                                }

                            }
                        }
                        if (ismatch) {
                            // Fills in the actual sender on this in-memory copy only; the stored
                            // rule keeps its empty number.
                            alllst.get(i).SenderNumber = SenderNumber;
                            Util.sendSMS(context, alllst.get(i), SMSText, 0);
                        }
                    } else {
                        // A rule with no keywords forwards every SMS.
                        alllst.get(i).SenderNumber = SenderNumber;
                        Util.sendSMS(context, alllst.get(i), SMSText, 0);
                    }

                } else {
                    // Spaces are removed and case is lowered on both sides before a substring
                    // test, so rule "+91 98" matches sender "+919812345678".
                    if (SenderNumber.replace(" ", "").toLowerCase().trim().
                            contains(alllst.get(i).SenderNumber.replace(" ", "").toLowerCase().trim())) {
                        if (!alllst.get(i).keyword.equals("")) {
                            L.e("Database keyword list :" + alllst.get(i).keyword);
                            String[] keywords = alllst.get(i).keyword.split(",");


                            for (int j = 0; j < keywords.length; j++) {
                                if (!keywords[j].trim().equals("")) {

                                    L.e("s[j].toString().trim().equals(");

                                    if (SMSText.toLowerCase().contains(
                                            keywords[j].
                                                    trim().toLowerCase()
                                    )) {
                                        L.e("lowercase match");
                                        ismatch = true;
                                    } else {
                                        L.e("lowercase not match");

                                        ismatch = false;
                                        break;
                                    }

                                }
                            }
                            if (ismatch) {
                                L.e("Match " + SMSText);
                                // Unlike the any-sender branch, the rule keeps its own
                                // SenderNumber here.
                                Util.sendSMS(context, alllst.get(i), SMSText, 0);
                            }

                        } else {
                            L.e("No keyword match");
                            Util.sendSMS(context, alllst.get(i), SMSText, 0);
                        }

                    }
                }
            }
        }

    }

    /*
    * check permission required for app
    *
    * */


    public boolean hasPermison() {

        // All four permissions must be granted; if any one is missing the message is dropped with
        // no notice.
        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }


        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            return false;
        }


        return true;
    }
}
