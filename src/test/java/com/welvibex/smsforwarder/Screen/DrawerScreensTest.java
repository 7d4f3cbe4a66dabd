/*
 * Opens the dashboard's secondary screens from its drawer and checks each one. The help form is
 * checked for its field validation, for storing a request in the remote HelpTable and for its
 * offline dialog. Support is checked for handing a mail intent to the mail app, and the permission
 * screen for listing and requesting permissions. ConnectionCheck is called on its own.
 * openFromDrawer chains startApp, the selection handler and next to return the screen that the
 * drawer item opened.
 */
package com.welvibex.smsforwarder.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.inbox.feature.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DrawerScreensTest extends AppTest {

    /**
     * Returns the screen of type screen that the dashboard opened for the drawer item, as built by
     * next.
     */
    private <T extends android.app.Activity> T openFromDrawer(int id, Class<T> screen) {
        MainDashBoard dashBoard = startApp().get();
        dashBoard.onNavigationItemSelected(dashBoard.navigationView.getMenu().findItem(id));
        return next(dashBoard, screen).get();
    }

    private void goOffline() {
        // Setting the active network info to null makes ConnectionCheck and the screens see the
        // device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void helpFormChecksEachFieldThenStoresTheRequest() {
        HelpScreen help = openFromDrawer(R.id.helpcall, HelpScreen.class);
        // With every field empty, only the name error shows. Once name and number are filled, the
        // email error follows, so the checks stop at the first empty field in turn.
        help.findViewById(R.id.save).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        type(help, R.id.name, "Ann");
        type(help, R.id.number, "+15550001111");
        help.findViewById(R.id.save).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        type(help, R.id.email, "ann@mail.example");
        type(help, R.id.message, "Nothing is forwarded");
        help.findViewById(R.id.save).performClick();

        // HelpTable holds one entry per saved request, and the test takes the only value whatever
        // its key. PermissionGiven is the string "false" because this test grants no SMS
        // permissions, and the screen finishes once the request is stored.
        Map<?, ?> entries = (Map<?, ?>) remote("HelpTable");
        assertEquals(1, entries.size());
        Map<?, ?> entry = (Map<?, ?>) entries.values().iterator().next();
        assertEquals("Ann", entry.get("Name"));
        assertEquals("Nothing is forwarded", entry.get("Help"));
        assertEquals("false", entry.get("PermissionGiven"));
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpFormOfflineShowsTheConnectionDialogAndStoresNothing() {
        HelpScreen help = openFromDrawer(R.id.helpcall, HelpScreen.class);
        type(help, R.id.name, "Ann");
        // The device goes offline before saving, so the connection dialog appears, nothing is
        // written to HelpTable and the screen stays open for another try.
        goOffline();
        help.findViewById(R.id.save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internet_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(remote("HelpTable"));
        assertFalse(help.isFinishing());
    }

    @Test
    public void supportWritesToTheSupportAddressThroughTheMailApp() {
        SupportScreen support = openFromDrawer(R.id.navquery, SupportScreen.class);
        ((EditText) support.findViewById(R.id.support_subject)).setText("Question");
        support.findViewById(R.id.support_send).performClick();
        // The support screen sends a SENDTO intent with a mailto address and the typed subject as
        // an extra.
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void permissionScreenShowsEachStateAndAsksForTheMissingOnes() {
        MainActivity permissions = openFromDrawer(R.id.navpermision, MainActivity.class);
        TextView list = permissions.findViewById(R.id.permission_list);
        // The list prints one "NAME: granted" or "NAME: not granted" line per permission.
        assertTrue(list.getText().toString(), list.getText().toString().contains("READ_SMS: not granted"));

        permissions.findViewById(R.id.grant_permissions).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        // Five permissions are requested at once. The grants are also set in the shadow, and the
        // results array marks all five with 0, which is PackageManager.PERMISSION_GRANTED, so the
        // list shows them granted whichever source it reads.
        assertEquals(5, request.requestedPermissions.length);
        grantSmsPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0, 0, 0});
        assertFalse(list.getText().toString(), list.getText().toString().contains("not granted"));
        assertTrue(list.getText().toString().contains("GET_ACCOUNTS: granted"));
    }

    @Test
    public void connectionCheckReportsNoNetworkAndShowsItsDialog() {
        MainDashBoard dashBoard = startApp().get();
        // ConnectionCheck is built directly and given the dashboard as its context. It reports
        // true while online and false after goOffline, and showConnectionDialog shows a dialog
        // either way.
        ConnectionCheck check = new ConnectionCheck();
        assertTrue(check.isNetworkConnected(dashBoard));
        goOffline();
        assertFalse(check.isNetworkConnected(dashBoard));
        check.showConnectionDialog(dashBoard);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
