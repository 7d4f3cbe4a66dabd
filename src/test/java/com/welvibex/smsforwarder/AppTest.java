/*
 * Base for Robolectric tests that drive the app through its real screens. Before each test it
 * clears the PrefsUtil, Database and FirebaseDatabase singletons, registers an SMS service and
 * forgets earlier sent multipart messages. Its helpers follow the app's own intents: startApp goes
 * from the launcher to the dashboard, chooseNewRule from the dashboard to a rule form, and
 * receiveSms feeds an incoming message to the app's receivers.
 */
package com.welvibex.smsforwarder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Screen.MainDashBoard;
import com.welvibex.smsforwarder.Screen.NewRulesScreen;
import com.welvibex.smsforwarder.Screen.SplashScreen;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

/** Starts each test on a fresh install: the app's static singletons are cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // Both statics are cleared so the next PrefsUtil.with builds a new instance over this
        // test's application.
        ReflectionHelpers.setStaticField(PrefsUtil.class, "prefsUtil", null);
        ReflectionHelpers.setStaticField(PrefsUtil.class, "sharedPreferences", null);
        closeDatabase();
        // FirebaseDatabase.getInstance then builds a new instance instead of returning one left
        // over from an earlier test.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        RewardedAd.offer(0);
        addSmsService();
        // Tests that check outgoing SMS then see only what this test sent.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /** Drops the app's open database, as a new process starts without it. */
    protected static void closeDatabase() {
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(Database.class, "database", null);
    }

    /** The device is a phone: the telephony SMS service answers with subscription 1. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addSmsService() {
        try {
            Class isms = Class.forName("com.android.internal.telephony.ISms");
            // Every ISms method answers: int results are 1, booleans are false, asBinder returns a
            // new Binder so the service can be registered, and everything else returns null.
            Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class[]{isms},
                    (proxy, method, args) -> method.getReturnType() == int.class ? 1
                            : method.getReturnType() == boolean.class ? false
                            : method.getName().equals("asBinder") ? new Binder() : null);
            ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
            Class manager = Class.forName("android.os.TelephonyServiceManager");
            ReflectionHelpers.setStaticField(Class.forName("android.telephony.TelephonyFrameworkInitializer"),
                    "sTelephonyServiceManager", ReflectionHelpers.callConstructor(manager));
        } catch (ClassNotFoundException e) {
            // A missing class fails setup at once, so no test runs without the SMS service.
            throw new AssertionError(e);
        }
    }

    protected PrefsUtil prefs() {
        return PrefsUtil.with(app);
    }

    protected void grantSmsPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    /** Starts the app as the launcher does and follows SplashScreen on to the dashboard. */
    protected ActivityController<MainDashBoard> startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry is SplashScreen.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Runs the tasks posted to the main looper, so callbacks such as the one that opens the
        // dashboard have run before next looks.
        shadowOf(Looper.getMainLooper()).idle();
        return next(splash, MainDashBoard.class);
    }

    /** The screen that {@code from} started last, created and resumed. */
    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns, so a later call sees the next started
        // activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Taps "Add Rule", grants the permissions asked for and picks an entry of the chooser. */
    protected <T extends NewRulesScreen> T chooseNewRule(MainDashBoard dashBoard, int item, Class<T> screen) {
        dashBoard.findViewById(R.id.startaddrule).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dashBoard).getLastRequestedPermission();
        // 5639 is the dashboard's request code for the SMS permissions.
        assertEquals(5639, request.requestCode);
        grantSmsPermissions();
        // Four results of 0, PERMISSION_GRANTED, are sent, one per permission granted just above,
        // so the dashboard's own checks agree with them.
        dashBoard.onRequestPermissionsResult(5639, request.requestedPermissions, new int[]{0, 0, 0, 0});
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // item is the chooser's row index, e.g. 0 for its first entry; the click needs no row
        // view.
        chooser.getListView().performItemClick(null, item, item);
        return next(dashBoard, screen).get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Reads a Realtime Database node as the app's stand-in holds it. */
    protected Object remote(String path) {
        // A one-element array lets the anonymous listener hand its value back.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs only once the looper is idled, and null is returned if onCancelled
        // fires instead.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** Delivers an incoming SMS as the telephony stack broadcasts it: one GSM SMS-DELIVER PDU. */
    protected void receiveSms(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        Bundle extras = new Bundle();
        // One PDU per message part, under the extras the platform's SMS parsing reads: "pdus" and
        // "format" 3gpp for GSM.
        extras.putSerializable("pdus", new Object[]{deliverPdu(from, text)});
        extras.putString("format", "3gpp");
        intent.putExtras(extras);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * E.g. from "+123" gives an address length of 3, type 0x91 and digit bytes 0x21 0xF3, and text
     * "Hi" gives a length of 2 and packed bytes 0xC8 0x34.
     */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        // The length counts digits, not bytes.
        pdu.write(digits.length());
        // 0x91 marks an international number and 0x81 any other.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            // Digits go in swapped pairs, low nibble first; an odd count pads the last high nibble
            // with 0xF.
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit default alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x41, 0x20, 0x00, 0x00}, 0, 7); // service centre time
        // The user data length is the number of 7-bit characters, not the number of bytes written.
        pdu.write(text.length());
        int bits = 0, buffer = 0;
        for (char c : text.toCharArray()) { // ASCII letters, digits, space and . , : map 1:1
            // Each character is packed from bit 0 up and runs on into the next byte; a byte is
            // written as soon as 8 bits have collected.
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        // Flushes the leftover bits of the last character.
        if (bits > 0) pdu.write(buffer & 0xFF);
        return pdu.toByteArray();
    }
}
