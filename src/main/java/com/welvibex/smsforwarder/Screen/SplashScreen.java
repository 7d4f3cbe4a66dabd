/*
 * Launch screen: opens the local database, reads the BasicDetails node of Firebase Realtime
 * Database once and copies its four ad and help settings into PrefsUtil. It then opens
 * MainDashBoard. The dashboard opens from whichever callback ends the read, success or cancel.
 */
package com.welvibex.smsforwarder.Screen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.BasicDetails;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

/**
 * Launcher: opens the database, copies the app settings of the "BasicDetails" node into the
 * prefs, then opens MainDashBoard.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised first so that later screens find the database ready.
        Database.init(getApplicationContext());
        FirebaseDatabase.getInstance().getReference("BasicDetails").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node gives null; the prefs then keep whatever values they held before.
                BasicDetails details = snapshot.getValue(BasicDetails.class);
                L.e("BasicDetails : " + details);
                if (details != null) {
                    PrefsUtil.with(SplashScreen.this).write(PrefsUtil.GoogleAd, details.GoogleAd);
                    PrefsUtil.with(SplashScreen.this).write(PrefsUtil.AdColony, details.AdColony);
                    PrefsUtil.with(SplashScreen.this).write(PrefsUtil.FacebookAd, details.FacebookAd);
                    PrefsUtil.with(SplashScreen.this).write(PrefsUtil.YoutubeHelp, details.Youtubehelp);
                }
                openDashBoard();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                L.e("BasicDetails : " + error.getMessage());
                openDashBoard();
            }
        });
    }

    private void openDashBoard() {
        startActivity(new Intent(SplashScreen.this, MainDashBoard.class));
        // Finishing removes the splash from the back stack, so Back on the dashboard does not
        // return here.
        finish();
    }
}
