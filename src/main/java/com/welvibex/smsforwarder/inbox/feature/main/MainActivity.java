/*
 * Lists five permissions with their grant state and, when the grant button is tapped, requests
 * only the ones still missing. The list is redrawn on every resume and after every permission
 * answer. Changes made elsewhere, such as in system settings, therefore show when the user
 * returns.
 */
package com.welvibex.smsforwarder.inbox.feature.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvibex.smsforwarder.R;

import java.util.ArrayList;

/**
 * Permission screen: shows whether each permission the app asks for is granted and asks for the
 * missing ones.
 */
public class MainActivity extends AppCompatActivity {

    static final int REQUEST_PERMISSIONS = 5641;

    /**
     * The single source for both the displayed list and the request.
     */
    String[] permissions = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS
    };
    TextView permissionlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permissions);
        permissionlist = findViewById(R.id.permission_list);
        findViewById(R.id.grant_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (!isGranted(permission)) missing.add(permission);
                }
                // When every permission is already granted, the tap does nothing.
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(MainActivity.this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Redrawn for any request code; the state is read fresh rather than from grantResults.
        showPermissions();
    }

    private void showPermissions() {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            // Keeps only the part after the last dot, e.g. android.permission.READ_SMS becomes
            // "READ_SMS: granted".
            sb.append(permission.substring(permission.lastIndexOf('.') + 1))
                    .append(isGranted(permission) ? ": granted\n" : ": not granted\n");
        }
        // trim drops the final newline.
        permissionlist.setText(sb.toString().trim());
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
