/*
 * Runs an email rule end to end against a local GmailServer. MakeRequest is pointed at that server
 * through a system property for the length of each test. The chooser's second entry opens
 * NewRulesScreenEmail, which asks for the accounts permission and an account before a rule can be
 * saved. A matching SMS must then arrive at the server as one MIME message, and the forward
 * counters must be updated.
 */
package com.welvibex.smsforwarder.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Reciver.MakeRequest;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gmailserver.GmailServer;

public class EmailRuleTest extends AppTest {
    /**
     * A new server is started for each test and stopped in stopGmail.
     */
    private GmailServer gmail;

    @Before
    public void startGmail() throws Exception {
        gmail = new GmailServer();
        // The property is set before any screen starts, so every request MakeRequest builds goes
        // to the local server. stopGmail clears it so that later tests do not inherit it.
        System.setProperty(MakeRequest.ROOT_URL_SETTING, gmail.rootUrl());
    }

    @After
    public void stopGmail() {
        System.clearProperty(MakeRequest.ROOT_URL_SETTING);
        gmail.stop();
    }

    private List<GmailServer.SentMessage> awaitMail() {
        // Sending happens off the test thread, so this polls every 50 ms for up to 20 seconds. It
        // then idles the main looper so work posted back there, such as counter updates, runs
        // before the test reads it.
        long end = System.currentTimeMillis() + 20000;
        while (gmail.messages().isEmpty() && System.currentTimeMillis() < end) {
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return gmail.messages();
    }

    @Test
    public void emailRuleFromTheChooserForwardsMatchingSmsThroughGmail() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.example", "com.google"));
        // Entry 1 of the new-rule chooser opens the email rule screen.
        NewRulesScreenEmail screen = chooseNewRule(startApp().get(), 1, NewRulesScreenEmail.class);

        // The screen asks for GET_ACCOUNTS first. Once that is granted, it opens the account
        // picker for a result, and the picked name is stored as DefaultEmail.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.GET_ACCOUNTS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.example"));
        assertEquals("me@gmail.example", prefs().readString(PrefsUtil.DefaultEmail));

        // An address with no dot after the "@" is refused with a toast, and no rule is saved.
        type(screen, R.id.forwardernumber, "boss@mail");
        screen.findViewById(R.id.saverule).performClick();
        assertEquals("Enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(Database.getKeywordList().isEmpty());

        type(screen, R.id.forwardernumber, "boss@mail.example");
        type(screen, R.id.subject, "Bank SMS");
        screen.findViewById(R.id.saverule).performClick();
        // The saved rule has isEmail 1, which is what routes a matching SMS to Gmail instead of
        // SmsManager.
        assertEquals(1, Database.getKeywordList().get(0).isEmail);

        receiveSms("+15552223333", "Your OTP is 4321");

        List<GmailServer.SentMessage> mail = awaitMail();
        assertEquals(1, mail.size());
        String mime = mail.get(0).mime;
        // The MIME headers use CRLF line endings, with the chosen account as sender and the rule's
        // subject. The body keeps the same "\n\nFrom: ...\n\nForwarded Time: " layout as an SMS
        // forward.
        assertTrue(mime, mime.startsWith("From: me@gmail.example\r\nTo: boss@mail.example\r\nSubject: Bank SMS\r\n"));
        assertTrue(mime, mime.contains("\r\n\r\nYour OTP is 4321\n\nFrom: +15552223333\n\nForwarded Time: "));
        assertEquals(1, prefs().readInt(PrefsUtil.ForwardEMAILCount));
        // An emailed forward bumps ForwardEMAILCount and also counts against the SMS allowance
        // through SMSCount.
        assertEquals(1, prefs().readInt(PrefsUtil.SMSCount));
    }
}
