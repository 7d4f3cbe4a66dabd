/*
 * Reuses the NewRulesScreen form for email forwarding. After the base class builds the form, it
 * shows the subject field, turns the forward field into an email entry and, in edit mode, loads
 * the saved subject. It then makes sure a sending account is stored: without GET_ACCOUNTS it asks
 * first and continues in onRequestPermissionsResult, and onActivityResult saves the picker's
 * answer. The base class's hooks check the address and mark the rule as email with its subject.
 */
package com.welvibex.smsforwarder.Screen;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.PrefsUtil;
import com.welvibex.smsforwarder.Utils.Util;

/**
 * The rule form for forwarding to an email address, with a Subject. The Google account the mail
 * is sent from is picked here when none is set yet.
 */
public class NewRulesScreenEmail extends NewRulesScreen {

    /**
     * These request codes tell this screen's permission callback and picker callback apart.
     */
    static final int REQUEST_ACCOUNTS = 5640;
    static final int REQUEST_ACCOUNT_PICKER = 1000;

    EditText subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subject = findViewById(R.id.subject);
        subject.setVisibility(View.VISIBLE);
        forwardernumber.setHint("Forward to email");
        forwardernumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (isEdit) {
            RuleModel ruleModel = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
            subject.setText(ruleModel.Subject + "");
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNTS);
        } else {
            chooseAccount();
        }
    }

    private void chooseAccount() {
        // The picker opens only while no DefaultEmail is stored, so one chosen account serves
        // every rule. A cancelled pick leaves it empty, and the picker opens again the next time
        // this screen is created.
        if (PrefsUtil.with(this).readString(PrefsUtil.DefaultEmail).equals("")) {
            // Only accounts of type com.google are offered.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, null, null, null, null), REQUEST_ACCOUNT_PICKER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial does nothing further, so no account is picked and DefaultEmail stays as it was.
        if (requestCode == REQUEST_ACCOUNTS && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseAccount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK && data != null) {
            PrefsUtil.with(this).write(PrefsUtil.DefaultEmail, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        }
    }

    @Override
    protected boolean isForwarderValid(String no) {
        // The address is checked after trimming, so spaces around it are accepted.
        if (!Util.isValidEmail(no.trim())) {
            Toast.makeText(this, "Enter a valid email address", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void fillRule(RuleModel ruleModel) {
        // isEmail 1 is what RulesAdapter shows as "Email to:".
        ruleModel.isEmail = 1;
        ruleModel.Subject = subject.getText().toString().trim();
    }
}
