/*
 * Tests what follows once a forwarded SMS has been handed to SmsManager. The sent PendingIntent
 * that the shadow captured is fired with a result code, the main looper is run, and then the toast
 * and the notifications are checked. A success is expected to give only a toast. Each failure code
 * gets its own notification, whose title names the cause and whose text starts with the forwarded
 * message.
 */
package com.welvibex.smsforwarder.Reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;

import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SentReciverTest extends AppTest {

    /** Forwards one SMS and reports the send result that the radio gives for it. */
    private void forwardAndReport(String text, int resultCode) throws Exception {
        receiveSms("+15552223333", text);
        // Only the first sent intent of the multipart send is fired, and firing it with resultCode
        // delivers that result to whatever listens for it.
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0);
        sent.send(app, resultCode, null);
        // Running the main looper for a second lets the result broadcast be handled before the
        // assertions read the toast or the notifications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sentOkShowsAToastAndEachFailureItsOwnNotification() throws Exception {
        grantSmsPermissions();
        Database.init(app);
        // No sender or keywords are set, and each of the three messages below is expected to be
        // forwarded to this one number.
        RuleModel rule = new RuleModel();
        rule.ForwardToNumber = "+15550001111";
        Database.CreateRule(rule);

        forwardAndReport("First", Activity.RESULT_OK);
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());

        forwardAndReport("Second", SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        forwardAndReport("Third", SmsManager.RESULT_ERROR_NO_SERVICE);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // The two failures give one notification each, and the successful send adds none.
        // Notifications are listed in the order they were posted.
        assertEquals(2, notifications.size());
        assertEquals("SMS Forwarding Failed", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notifications.get(0).extras.getString(Notification.EXTRA_TEXT).startsWith("Second"));
        assertEquals("SMS Forwarding Failed because service is currently unavailable", notifications.get(1).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notifications.get(1).extras.getString(Notification.EXTRA_TEXT).startsWith("Third"));
        // A notification id of 0 is avoided.
        assertNotEquals(0, shadowOf(manager).getActiveNotifications()[0].getId());
    }
}
