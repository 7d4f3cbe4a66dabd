/*
 * Shows the support address stored in PrefsUtil. On send, it hands the typed subject and message
 * to a mail app through a mailto intent; the app itself sends nothing.
 */
package com.welvibex.smsforwarder.Screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.PrefsUtil;

/**
 * Lets the user write to the support address through the device's mail app.
 */
public class SupportScreen extends AppCompatActivity {

    EditText subject, message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);

        // Read once when the screen is created; it is final so the click handler can use it.
        final String supportEmail = PrefsUtil.with(this).readString(PrefsUtil.SupportEmail);
        ((TextView) findViewById(R.id.support_to)).setText("To: " + supportEmail);
        subject = findViewById(R.id.support_subject);
        message = findViewById(R.id.support_message);
        findViewById(R.id.support_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI lets only apps that handle mail links answer.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject.getText().toString());
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
                // Without such an app startActivity throws, and the exception is turned into a
                // message for the user.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SupportScreen.this, "No mail app found", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
