/*
 * Covers the life of a rule on the dashboard. A rule is added through the chooser and
 * NewRulesScreen, the keyword limit and the required number are enforced, SMS and email rules are
 * edited through their row buttons, and rules are deleted. The auto-start prompt is checked per
 * phone brand. Rules written straight to Database only reach the list after the dashboard is
 * paused and resumed. row lays the list out by hand, since nothing else measures it in these
 * tests.
 */
package com.welvibex.smsforwarder.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.TagView;
import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class RulesTest extends AppTest {

    /**
     * Builds a rule with the single keyword "otp," and no timestamp, giving it a subject only when
     * it is an email rule.
     */
    private static RuleModel rule(String to, int isEmail) {
        RuleModel rule = new RuleModel();
        rule.ForwardToNumber = to;
        rule.keyword = "otp,";
        rule.TimeStampAdded = 0;
        rule.isEmail = isEmail;
        rule.Subject = isEmail == 1 ? "Forwarded" : "";
        return rule;
    }

    /** Lays the rule list out and returns the view of row {@code position}. */
    private static View row(MainDashBoard dashBoard, int position) {
        RecyclerView list = dashBoard.findViewById(R.id.requestlist);
        // Row views are only created once the RecyclerView has been measured and laid out. Without
        // this, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void smsRuleAddedFromTheDashBoardIsSavedAndListed() {
        ActivityController<MainDashBoard> dashBoard = startApp();
        NewRulesScreen screen = chooseNewRule(dashBoard.get(), 0, NewRulesScreen.class);

        type(screen, R.id.keyword, "otp");
        // Tapping actiontag turns the typed word into a tag, and the saved rule stores the tags as
        // a comma-terminated list such as "otp,".
        screen.findViewById(R.id.actiontag).performClick();
        type(screen, R.id.forwardernumber, "+15550001111");
        screen.findViewById(R.id.saverule).performClick();

        assertEquals("Rule Added", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        RuleModel saved = Database.getKeywordList().get(0);
        assertEquals("otp,", saved.keyword);
        assertEquals("+15550001111", saved.ForwardToNumber);
        assertEquals(0, saved.isEmail);
        // The pause and resume reload the list from the database, and the row shows "SMS to: "
        // followed by the number.
        dashBoard.pause().resume();
        assertEquals(View.VISIBLE, dashBoard.get().findViewById(R.id.requestlist).getVisibility());
        assertEquals("SMS to: +15550001111", ((TextView) row(dashBoard.get(), 0).findViewById(R.id.rule_forward)).getText().toString());
    }

    @Test
    public void ruleFormRefusesAnEleventhKeywordAndAMissingNumber() {
        NewRulesScreen screen = chooseNewRule(startApp().get(), 0, NewRulesScreen.class);
        // The loop runs 11 times, for i from 0 to 10. The eleventh tag is refused with a toast,
        // leaving 10.
        for (int i = 0; i <= 10; i++) {
            type(screen, R.id.keyword, "word" + i);
            screen.findViewById(R.id.actiontag).performClick();
        }
        assertEquals(10, ((TagView) screen.findViewById(R.id.tag_group)).getTags().size());
        assertEquals("You can only add maximum 10 keywords", ShadowToast.getTextOfLatestToast());

        // Saving without a forwarder number is refused, even with keywords present, and nothing is
        // stored.
        screen.findViewById(R.id.saverule).performClick();
        assertEquals("Enter Forwarder Number", ShadowToast.getTextOfLatestToast());
        assertTrue(Database.getKeywordList().isEmpty());
    }

    @Test
    public void editOpensEachRuleFilledInAndSavingUpdatesIt() {
        ActivityController<MainDashBoard> dashBoard = startApp();
        grantSmsPermissions();
        Database.CreateRule(rule("+15550001111", 0));
        Database.CreateRule(rule("me@mail.example", 1));
        dashBoard.pause().resume();
        // Rows follow creation order, and an email rule is labelled "Email to: " followed by its
        // address.
        assertEquals("Email to: me@mail.example", ((TextView) row(dashBoard.get(), 1).findViewById(R.id.rule_forward)).getText().toString());

        row(dashBoard.get(), 0).findViewById(R.id.rule_edit).performClick();
        NewRulesScreen sms = next(dashBoard.get(), NewRulesScreen.class).get();
        assertEquals("+15550001111", ((EditText) sms.findViewById(R.id.forwardernumber)).getText().toString());
        // A TimeStampAdded of 0 shows as an unchecked timestamp box, and it is still 0 after
        // saving.
        assertFalse(((CheckBox) sms.findViewById(R.id.check_timestamp)).isChecked());
        type(sms, R.id.forwardernumber, "+15550002222");
        sms.findViewById(R.id.saverule).performClick();

        row(dashBoard.get(), 1).findViewById(R.id.rule_edit).performClick();
        NewRulesScreenEmail email = next(dashBoard.get(), NewRulesScreenEmail.class).get();
        assertEquals("Forwarded", ((EditText) email.findViewById(R.id.subject)).getText().toString());
        type(email, R.id.subject, "Bank SMS");
        email.findViewById(R.id.saverule).performClick();

        // Editing updates each rule in place: there are still two rules in the same order, with
        // the keyword kept and only the changed field different.
        ArrayList<RuleModel> rules = Database.getKeywordList();
        assertEquals(2, rules.size());
        assertEquals("+15550002222", rules.get(0).ForwardToNumber);
        assertEquals(0, rules.get(0).TimeStampAdded);
        assertEquals("otp,", rules.get(0).keyword);
        assertEquals("Bank SMS", rules.get(1).Subject);
        assertEquals(1, rules.get(1).isEmail);
    }

    @Test
    public void deleteRemovesTheRuleFromListAndDatabase() {
        ActivityController<MainDashBoard> dashBoard = startApp();
        Database.CreateRule(rule("+15550001111", 0));
        Database.CreateRule(rule("+15550002222", 0));
        dashBoard.pause().resume();

        // Deleting row 0 removes that rule from both the adapter and the database, leaving only
        // the second rule.
        row(dashBoard.get(), 0).findViewById(R.id.rule_delete).performClick();

        assertEquals(1, ((RecyclerView) dashBoard.get().findViewById(R.id.requestlist)).getAdapter().getItemCount());
        assertEquals("+15550002222", Database.getKeywordList().get(0).ForwardToNumber);
        assertEquals(1, Database.getKeywordList().size());
    }

    @Test
    public void autoStartPromptShowsOnceOnListedBrandsAndOpensTheMakersScreen() {
        // The maker's auto-start activity is registered so the package manager can resolve it, and
        // the brand is set to match that maker.
        ComponentName xiaomi = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(xiaomi);
        ShadowBuild.setBrand("Xiaomi");
        ActivityController<MainDashBoard> dashBoard = startApp();
        // No prompt appears while no rule exists.
        assertNull(ShadowDialog.getLatestDialog());

        Database.CreateRule(rule("+15550001111", 0));
        dashBoard.pause().resume();
        // The prompt appears on the first resume after a rule exists. Its positive button opens
        // the maker's component and sets autoshow, so after the reset the next resume shows no
        // prompt.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(xiaomi, shadowOf(dashBoard.get()).getNextStartedActivity().getComponent());
        assertTrue(prefs().readBoolean(PrefsUtil.autoshow));

        ShadowDialog.reset();
        dashBoard.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void autoStartDoesNothingWhereTheScreenOrBrandIsMissing() {
        // This brand has no registered auto-start screen, so showpermission starts nothing instead
        // of failing.
        ShadowBuild.setBrand("oppo");
        MainDashBoard dashBoard = startApp().get();
        dashBoard.showpermission();
        assertNull(shadowOf(dashBoard).getNextStartedActivity());

        // This brand is not one the prompt is shown for, so even with a rule and a direct onResume
        // call no dialog appears.
        ShadowBuild.setBrand("google");
        Database.CreateRule(rule("+15550001111", 0));
        dashBoard.onResume();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
