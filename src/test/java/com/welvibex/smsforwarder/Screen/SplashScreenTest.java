/*
 * Tests the launch path to the dashboard. Settings stored under "BasicDetails" in Firebase
 * Realtime Database are expected in preferences by the time MainDashBoard shows, and the YouTube
 * drawer item opens the stored help link. When no settings exist, the dashboard must still open
 * with defaults.
 */
package com.welvibex.smsforwarder.Screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.welvibex.smsforwarder.AppTest;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class SplashScreenTest extends AppTest {

    @Test
    public void launcherCopiesAppSettingsAndOpensEmptyDashBoard() {
        Map<String, Object> details = new HashMap<>();
        details.put("Youtubehelp", "https://video.example/help");
        details.put("GoogleAd", 0);
        details.put("AdColony", 1);
        details.put("FacebookAd", 0);
        // The settings are written before startApp so that the launch can read them. Youtubehelp
        // is the link the YouTube drawer item opens.
        FirebaseDatabase.getInstance().getReference("BasicDetails").setValue(details);

        MainDashBoard dashBoard = startApp().get();

        assertEquals(0, prefs().readInt(PrefsUtil.GoogleAd));
        assertEquals(1, prefs().readInt(PrefsUtil.AdColony));
        // With no rules saved, the not-found message and the add-rule button are shown.
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.notfound).getVisibility());
        assertEquals(View.VISIBLE, dashBoard.findViewById(R.id.startaddrule).getVisibility());

        dashBoard.onNavigationItemSelected(dashBoard.navigationView.getMenu().findItem(R.id.navyoutube));
        Intent youtube = shadowOf(dashBoard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://video.example/help", youtube.getDataString());
    }

    @Test
    public void withoutAppSettingsTheDashBoardStillOpens() {
        MainDashBoard dashBoard = startApp().get();
        // Without stored settings AdColony reads as 0, and the rule list stays hidden because
        // there are no rules.
        assertEquals(0, prefs().readInt(PrefsUtil.AdColony));
        assertEquals(View.GONE, dashBoard.findViewById(R.id.requestlist).getVisibility());
    }
}
