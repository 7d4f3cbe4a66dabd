/*
 * Tests the path from an incoming SMS to a forwarded one. Rules are written to the database, an
 * SMS is received, and the test checks the last multipart text that the SmsManager shadow
 * recorded, along with the counters in preferences and in the remote store. Each test grants or
 * withholds SMS permissions first and stores its rules through saveRules. The tests cover keyword
 * and sender matching, the active flag, permissions and the free allowance.
 */
package com.welvibex.smsforwarder.Reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

public class SMSReceiverTest extends AppTest {

    /** Saves rules as the rule screen does, then drops the open database as a new process would. */
    private void saveRules(RuleModel... rules) {
        Database.init(app);
        for (RuleModel rule : rules) Database.CreateRule(rule);
        // Because the connection is closed here, a passing test shows that the receiver reopens
        // the database itself and does not ride on the one this helper opened.
        closeDatabase();
    }

    /**
     * Keywords are a comma-separated list ending in a comma, as in "otp,bank,". The tests below
     * rely on an empty sender or an empty keyword list matching any SMS. Fields left unset keep
     * the RuleModel defaults, and the third test shows that the default ActiveStatus counts as
     * active.
     */
    private static RuleModel rule(String sender, String keywords, String to) {
        RuleModel rule = new RuleModel();
        rule.SenderNumber = sender;
        rule.keyword = keywords;
        rule.ForwardToNumber = to;
        return rule;
    }

    /**
     * The assertNull checks depend on this returning null when no multipart send has been recorded
     * yet.
     */
    private ShadowSmsManager.TextMultipartParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void matchingSmsIsForwardedWithFromAndTimeLinesAndCounted() {
        grantSmsPermissions();
        saveRules(rule("", "otp,bank,", "+15550001111"));

        // The body has "OTP" in capitals while the rule keyword is "otp", so keyword matching is
        // expected to ignore case.
        receiveSms("+15552223333", "Your bank OTP is 4321");

        ShadowSmsManager.TextMultipartParams sent = lastSent();
        assertEquals("+15550001111", sent.getDestinationAddress());
        // The parts are joined because a multipart send may split the body. Only a prefix is
        // compared, since the forwarded time changes from run to run.
        String text = String.join("", sent.getParts());
        assertTrue(text, text.startsWith("Your bank OTP is 4321\n\nFrom: +15552223333\n\nForwarded Time: "));
        assertEquals(1, prefs().readInt(PrefsUtil.SMSCount));
        assertEquals(1, prefs().readInt(PrefsUtil.ForwardSMSCount));
        // AllCounts in the remote store holds one map per install, keyed by the countid kept in
        // preferences, and its counts are strings rather than ints.
        Map<?, ?> counts = (Map<?, ?>) ((Map<?, ?>) remote("AllCounts")).get(prefs().readString(PrefsUtil.countid));
        assertEquals("1", counts.get("SMSCount"));
        assertEquals("1", counts.get("RulesCount"));
    }

    @Test
    public void everyKeywordMustAppearAndTheSenderMustMatch() {
        grantSmsPermissions();
        saveRules(rule("", "otp,bank,", "+15550001111"), rule("12345", "", "+15550004444"));

        // "otp" is present but "bank" is not, so the first rule fails because every keyword must
        // appear. The second rule's sender, "12345", does not match this sender either, so nothing
        // is sent.
        receiveSms("+15552223333", "Your OTP is 4321");
        assertNull(lastSent());

        receiveSms("+9112345", "Hello");
        assertEquals("+15550004444", lastSent().getDestinationAddress());
        // The From line reads "12345" even though the SMS came from "+9112345", so the forwarded
        // text carries the rule's sender value, not the raw address.
        assertTrue(String.join("", lastSent().getParts()).contains("From: 12345"));
    }

    @Test
    public void inactiveRulesAndMissingPermissionsForwardNothing() {
        RuleModel inactive = rule("", "", "+15550001111");
        inactive.ActiveStatus = 0;
        // The first receive happens before any permission is granted and must send nothing. Once
        // permissions are granted, only the active rule's destination is used, and ForwardSMSCount
        // of 1 shows that the blocked attempt was not counted.
        saveRules(rule("", "", "+15550004444"), inactive);

        receiveSms("+15552223333", "Hello");
        assertNull(lastSent());

        grantSmsPermissions();
        receiveSms("+15552223333", "Hello");
        assertEquals("+15550004444", lastSent().getDestinationAddress());
        assertEquals(1, prefs().readInt(PrefsUtil.ForwardSMSCount));
    }

    @Test
    public void freeAllowanceStopsForwardingUntilRewardedOrPaid() {
        grantSmsPermissions();
        saveRules(rule("", "", "+15550001111"));
        // Setting SMSCount equal to FreeSMSCount uses up the free allowance, so the next SMS is
        // held back.
        prefs().write(PrefsUtil.SMSCount, PrefsUtil.FreeSMSCount);

        receiveSms("+15552223333", "Hello");
        assertNull(lastSent());

        // One rewarded SMS allows exactly one more forward, which raises SMSCount to FreeSMSCount
        // + 1.
        prefs().write(PrefsUtil.RewardSMSCount, 1);
        receiveSms("+15552223333", "Hello");
        assertEquals(PrefsUtil.FreeSMSCount + 1, prefs().readInt(PrefsUtil.SMSCount));

        // With INAPPFUDLL set, the SMS is forwarded while SMSCount stays put. ForwardSMSCount of 2
        // counts the rewarded and the paid forwards, not the blocked one.
        prefs().write(PrefsUtil.INAPPFUDLL, true);
        receiveSms("+15552223333", "Hello again");
        assertTrue(String.join("", lastSent().getParts()).startsWith("Hello again"));
        assertEquals(PrefsUtil.FreeSMSCount + 1, prefs().readInt(PrefsUtil.SMSCount));
        assertEquals(2, prefs().readInt(PrefsUtil.ForwardSMSCount));
    }
}
