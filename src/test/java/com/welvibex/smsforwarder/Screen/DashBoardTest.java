/*
 * Drives MainDashBoard through the free-SMS counter in the drawer, the rewarded-video top-up, the
 * purchase screen with its billing callbacks, and the banner's daily click cap. Each startApp
 * builds a fresh dashboard, and anything that must survive between them lives in preferences, so
 * each restart shows what the test or the previous screen wrote there.
 */
package com.welvibex.smsforwarder.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class DashBoardTest extends AppTest {

    /**
     * Calls the selection handler directly, with the drawer's own menu item, instead of opening
     * the drawer and tapping it.
     */
    private static void tapDrawer(MainDashBoard dashBoard, int id) {
        dashBoard.onNavigationItemSelected(dashBoard.navigationView.getMenu().findItem(id));
    }

    /**
     * Reads the remaining-SMS figure from the text view inside the counter menu item's action
     * view.
     */
    private static String remaining(MainDashBoard dashBoard) {
        return ((TextView) dashBoard.smscountview.getActionView().findViewById(R.id.smscounttext)).getText().toString();
    }

    @Test
    public void drawerCountsFreeSmsAndARewardedVideoAddsMore() {
        MainDashBoard dashBoard = startApp().get();
        // Fresh preferences show "30", and writing SMSCount 30 below brings the figure to "0", so
        // these tests take the free allowance to be 30.
        assertEquals("30", remaining(dashBoard));
        tapDrawer(dashBoard, R.id.navfreesms);
        // While SMS remain, tapping the free-SMS item only shows a toast and grants nothing.
        assertEquals("You have still many SMS Remaining", ShadowToast.getTextOfLatestToast());

        prefs().write(PrefsUtil.SMSCount, 30);
        // Offers a reward of 5 for the next rewarded video, which the next free-SMS tap uses.
        RewardedAd.offer(5);
        dashBoard = startApp().get();
        assertEquals("0", remaining(dashBoard));
        assertEquals(View.VISIBLE, dashBoard.purchasecall.getVisibility());
        tapDrawer(dashBoard, R.id.navfreesms);
        assertEquals(5, prefs().readInt(PrefsUtil.RewardSMSCount));
        // The remaining figure is the allowance plus the reward minus SMSCount, floored at zero.
        // Here 30 + 5 - 30 gives 5, and the purchase button hides again because SMS remain.
        assertEquals("5", remaining(dashBoard));
        assertEquals(View.GONE, dashBoard.purchasecall.getVisibility());
        Dialog gif = ShadowDialog.getLatestDialog();
        assertEquals("You have got new 5 free Auto SMS", ((TextView) gif.findViewById(R.id.dlgtext)).getText().toString());

        // A second tap on the same day is refused with a toast, and the reward count is left as it
        // was.
        tapDrawer(dashBoard, R.id.navfreesms);
        assertEquals("Try next day!.Today's free SMS limit over.", ShadowToast.getTextOfLatestToast());

        // SMSCount 35 equals 30 + 5 and so uses up the reward. The "NewRequest" broadcast makes
        // the open dashboard refresh its counter and purchase button without a restart, and the
        // looper must idle for that broadcast to be delivered.
        prefs().write(PrefsUtil.SMSCount, 35);
        app.sendBroadcast(new Intent("NewRequest"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dashBoard.purchasecall.getVisibility());
        assertEquals("0", remaining(dashBoard));
    }

    @Test
    public void purchaseEndsUnpaidWithoutAStoreAndACompletedOneTurnsAdsAndAllowanceOff() throws JSONException {
        grantSmsPermissions();
        // The allowance is used up so that the purchase button shows, and GoogleAd 1 turns the
        // banner on so the test can later see it hidden by the purchase.
        prefs().write(PrefsUtil.SMSCount, PrefsUtil.FreeSMSCount);
        prefs().write(PrefsUtil.GoogleAd, 1);
        MainDashBoard dashBoard = startApp().get();
        assertEquals(View.VISIBLE, dashBoard.purchasecall.getVisibility());
        dashBoard.purchasecall.performClick();
        PurchaseScreen purchase = next(dashBoard, PurchaseScreen.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        // With no store to connect to, buying shows a "Purchase not available" toast and sets
        // neither purchase flag.
        purchase.findViewById(R.id.buy_inapp).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Purchase not available"));
        assertFalse(prefs().readBoolean(PrefsUtil.INAPP) || prefs().readBoolean(PrefsUtil.INAPPFUDLL));

        // A cancelled purchase arrives with a null purchase list, and it must leave the flags
        // untouched.
        purchase.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(prefs().readBoolean(PrefsUtil.INAPP));

        // The purchase JSON names SKU_INAPPFUDLL with purchaseState 0 and acknowledged true. It
        // sets only INAPPFUDLL and leaves INAPP false.
        String json = "{\"productId\":\"" + PurchaseScreen.SKU_INAPPFUDLL + "\",\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":true}";
        purchase.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "signature")));
        assertTrue(prefs().readBoolean(PrefsUtil.INAPPFUDLL));
        assertFalse(prefs().readBoolean(PrefsUtil.INAPP));

        // A restarted dashboard reads INAPPFUDLL and hides the purchase button, the counter item
        // and the banner.
        dashBoard = startApp().get();
        assertEquals(View.GONE, dashBoard.purchasecall.getVisibility());
        assertFalse(dashBoard.smscountview.isVisible());
        assertEquals(View.GONE, dashBoard.findViewById(R.id.adView).getVisibility());

        RuleModel rule = new RuleModel();
        rule.ForwardToNumber = "+15550001111";
        Database.CreateRule(rule);
        // The SMS is forwarded even though the allowance was used up, and SMSCount does not move.
        receiveSms("+15552223333", "Hello");
        assertEquals("+15550001111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(PrefsUtil.FreeSMSCount, prefs().readInt(PrefsUtil.SMSCount));
    }

    @Test
    public void bannerFollowsItsFlagAndHidesAfterThreeAdClicksUntilTheNextDay() {
        // With GoogleAd 1 the Google banner is shown and the AdColony container stays hidden.
        prefs().write(PrefsUtil.GoogleAd, 1);
        MainDashBoard dashBoard = startApp().get();
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, dashBoard.findViewById(R.id.adColonyBannerContainer).getVisibility());

        // Three ad clicks in one day hide the banner from the next start on.
        for (int i = 0; i < 3; i++) dashBoard.adListener.onAdLeftApplication();
        dashBoard = startApp().get();
        assertEquals(View.GONE, dashBoard.findViewById(R.id.adView).getVisibility());

        // An earlier saved date makes the next start treat the day as new, so it resets
        // ButtonClick to 0 and the banner comes back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DailySaveDate", "01-01-2020").commit();
        startApp();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("ButtonClick", -1));
        assertEquals(View.VISIBLE, startApp().get().findViewById(R.id.adView).getVisibility());
    }
}
