/*
 * Lets the user create or edit one forwarding rule: the sender number and keywords to match, the
 * number to forward to, and flags for sender details, extra remarks, timestamp and active state.
 * onCreate wires the form, and when the intent extra EditRule is true it fills the form from the
 * serializable RuleModel extra named ruleModel. The save button builds a fresh RuleModel from the
 * form and hands it to Database.UpdateRule or Database.CreateRule, then closes the screen.
 * Keywords are held as tags in a TagView and move to and from the model as one comma-joined
 * string. On each resume, unless Util reports payment done, banners from up to three ad libraries
 * appear according to integer flags in PrefsUtil.
 */
package com.welvibex.smsforwarder.Screen;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.Constant;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;
import com.welvibex.smsforwarder.Utils.Util;

/**
 * Subclasses can take part in saving through isForwarderValid and fillRule, both called only from
 * the save button handler after the empty-number check.
 */
public class NewRulesScreen extends AppCompatActivity {

    CheckBox check_timestamp, check_showsenderdetails, check_active, check_extraremarks;
    Button saverule;
    TagView tag_group;
    TextView addtag;
    EditText sendnumber, Keyword, extraremarks, forwardernumber;
    ScrollView scrol;
    View remarksview;
    Context context;
    /**
     * AdColony banner state: adView keeps the last filled banner so a later requestBannerAd call
     * can take it out of adContainer before asking for a new one.
     */
    private AdColonyAdViewListener listener;
    private AdColonyAdView adView;
    private RelativeLayout adContainer;
    private AdColonyAdOptions adOptions;
    /**
     * Google banner listener; only onAdLeftApplication passes the click to Constant.saveclick and
     * Constant.Adclicked, while onAdClicked just defers to the base class.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Constant.saveclick(NewRulesScreen.this);
            Constant.Adclicked(NewRulesScreen.this, "Banner Ad", "Clicked");
        }
    };
    /**
     * Set from the EditRule extra in onCreate; when true, the ruleModel extra is read again in
     * three places, so it must be present for the whole life of the screen.
     */
    boolean isEdit = false;
    /**
     * Audience Network banner listener; here the click is passed on in onAdClicked, and load
     * errors and impressions are ignored.
     */
    com.facebook.ads.AdListener fbadlistner = new com.facebook.ads.AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            Constant.saveclick(NewRulesScreen.this);
            Constant.Adclicked(NewRulesScreen.this, "Banner Ad", "Clicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.addrules, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches fall through to the base call, so Up finishes the screen and the help item
        // opens HelpScreen on top of it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_help) {
            startActivity(new Intent(this, HelpScreen.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate, so context is already set when requestBannerAd reads the
        // preferences.
        super.onResume();
        Constant.checkAdBloack(NewRulesScreen.this);
        if (!Util.checkPaymentisdone(context)) {
            requestBannerAd();
        }
    }

    /**
     * Each of the three networks is checked on its own: a PrefsUtil flag of exactly 1 shows it,
     * and any other value hides its container. It runs on every resume, so the same steps repeat
     * each time the screen comes back.
     */
    private void requestBannerAd() {

        AdView mAdView = findViewById(R.id.adView);

        L.e("Google ad : " + PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd));

        if (PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd) == 1) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setAdListener(adListener);

            // The request is sent before the ad-block check, so when Constant.isAdblock is true
            // the banner still loads but stays GONE.
            mAdView.loadAd(adRequest);

            if (Constant.isAdblock(NewRulesScreen.this)) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.VISIBLE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

        adContainer = findViewById(R.id.adLayout);

        L.e("AdColony ad : " + PrefsUtil.with(context).readInt(PrefsUtil.AdColony));

        if (PrefsUtil.with(context).readInt(PrefsUtil.AdColony) == 1) {

            adContainer.setVisibility(View.VISIBLE);
            // Removes the banner added by the previous fill so that repeated resumes don't stack
            // AdColony banners in the container.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeView(adView);
            }
            AdColony.configure(this, new AdColonyAppOptions(), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
            listener = new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    Log.d("@@@", "onRequestFilled");

                    // The filled banner is added asynchronously and remembered in the field, which
                    // is what the removal above relies on next time.
                    adContainer.addView(ad);
                    adView = ad;
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    Log.d("@@@", "onRequestNotFilled");
                }

                @Override
                public void onOpened(AdColonyAdView ad) {
                    super.onOpened(ad);
                    Log.d("@@@", "onOpened");
                }

                @Override
                public void onClosed(AdColonyAdView ad) {
                    super.onClosed(ad);
                    Log.d("@@@", "onClosed");
                }

                @Override
                public void onClicked(AdColonyAdView ad) {
                    super.onClicked(ad);
                    Log.d("@@@", "onClicked");
                }

                @Override
                public void onLeftApplication(AdColonyAdView ad) {
                    super.onLeftApplication(ad);
                    Log.d("@@@", "onLeftApplication");
                    Constant.saveclick(NewRulesScreen.this);
                    Constant.Adclicked(NewRulesScreen.this, "Banner Ad", "Clicked");
                }
            };

            // Indicate options for ad display
            adOptions = new AdColonyAdOptions();

            // Request an ad through AdColony
            AdColony.requestAdView("YOUR_ADCOLONY_ZONE_ID", listener, AdColonyAdSize.BANNER, adOptions);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        L.e("FacebookAd ad : " + PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd));
        // This local shares its name with the AdColony field, so from here down adView means the
        // Audience Network banner; it is created whether or not that network is enabled.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        if (PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd) == 1) {

            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.setAdListener(fbadlistner);
            adView.loadAd();

        } else {
            // In the disabled case the new banner was never added to a layout, so only the view
            // itself is hidden and banner_container is left as it is.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addrule);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Without extras, or without the EditRule key, isEdit stays false and the screen creates a
        // new rule.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("EditRule")) {
                isEdit = getIntent().getExtras().getBoolean("EditRule");
            }
        }

        MobileAds.initialize(this);
        tag_group = findViewById(R.id.tag_group);
        scrol = findViewById(R.id.scrol);
        check_timestamp = findViewById(R.id.check_timestamp);
        sendnumber = findViewById(R.id.sendnumber);
        Keyword = findViewById(R.id.keyword);
        addtag = findViewById(R.id.actiontag);
        forwardernumber = findViewById(R.id.forwardernumber);
        extraremarks = findViewById(R.id.extraremarks);
        remarksview = findViewById(R.id.remarksview);
        check_showsenderdetails = findViewById(R.id.check_showsenderdetails);
        check_extraremarks = findViewById(R.id.check_extraremarks);
        check_active = findViewById(R.id.check_active);
        saverule = findViewById(R.id.saverule);
        addtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cap of 10 applies only to tags added here; tags loaded from an edited rule
                // are not counted against it at load time.
                if (tag_group.getTags().size() >= 10) {
                    Toast.makeText(NewRulesScreen.this, "You can only add maximum 10 keywords", Toast.LENGTH_SHORT).show();
                } else {
                    if (!Keyword.getText().toString().equals("")) {
                        Tag tag = new Tag(Keyword.getText().toString());
                        tag.tagTextSize = 16;
                        tag.layoutColor = getResources().getColor(R.color.colorPrimary);
                        tag.isDeletable = true;
                        tag_group.addTag(tag);
                    }
                    // The input is cleared even when it was empty, and the text is added as typed,
                    // without trimming.
                    Keyword.setText("");
                }
            }
        });

        if (isEdit) {
            RuleModel ruleModel = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
            // Saved strings end with a comma, e.g. "otp,bank," splits into ["otp", "bank"] because
            // String.split drops trailing empty pieces; blank pieces such as from ",," are skipped
            // below.
            String[] key_arr = ruleModel.keyword.split(",");

            L.e("Keyword len: " + key_arr.length);
            for (int i = 0; i < key_arr.length; i++) {
                if (!key_arr[i].trim().equals("")) {
                    Tag tag = new Tag(key_arr[i]);
                    L.e(key_arr[i]);
                    tag.tagTextSize = 20;
                    tag.layoutColor = getResources().getColor(R.color.navigationBarColorSkipped);
                    tag.isDeletable = true;
                    tag_group.addTag(tag);
                    Keyword.setText("");
                }
            }
        }

        tag_group.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(final TagView view, Tag tag, final int position) {

                AlertDialog.Builder adb = new AlertDialog.Builder(NewRulesScreen.this);
                adb.setMessage("\"" + tag.text + "\" will be delete. Are you sure?");

                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.remove(position);
                    }
                });
                adb.setNegativeButton("No", null);
                adb.show();
            }
        });

        // Populating happens before the extra-remarks listener is attached, so setChecked here
        // does not fire it and the remarks view visibility is set by hand instead.
        if (isEdit) {

            RuleModel ruleModel = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
            L.e(ruleModel.toString());
            sendnumber.setText(ruleModel.SenderNumber + "");
            forwardernumber.setText(ruleModel.ForwardToNumber + "");

            if (ruleModel.AddSenderDetail == 1) {
                check_showsenderdetails.setChecked(true);
            } else {
                check_showsenderdetails.setChecked(false);
            }

            if (ruleModel.ExtraRemarks == 1) {
                check_extraremarks.setChecked(true);
                remarksview.setVisibility(View.VISIBLE);
                extraremarks.setText(ruleModel.ExtraRemarksMessage + "");
            } else {
                check_extraremarks.setChecked(false);
                remarksview.setVisibility(View.GONE);
            }

            if (ruleModel.ActiveStatus == 1) {
                check_active.setChecked(true);
            } else {
                check_active.setChecked(false);
            }
            // Every flag is stored as the int 1 or 0, and only 1 counts as checked.
            check_timestamp.setChecked(ruleModel.TimeStampAdded == 1);

        }

        check_extraremarks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking also empties the remarks text, so a rule saved with extra remarks off
                // carries an empty ExtraRemarksMessage.
                if (b) {
                    remarksview.setVisibility(View.VISIBLE);
                } else {
                    remarksview.setVisibility(View.GONE);
                    extraremarks.setText("");
                }
            }
        });
        saverule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden first so the toast and the list screen behind are not
                // covered by it.
                hideSoftKeyboard(NewRulesScreen.this);
                String no = forwardernumber.getText().toString();
                // Only the forward-to number is required; an empty sender number and no keywords
                // are both accepted, and a false isForwarderValid leaves the screen open with no
                // message from here.
                if (no.equals("")) {
                    Toast.makeText(NewRulesScreen.this, "Enter Forwarder Number", Toast.LENGTH_LONG).show();
                } else if (isForwarderValid(no)) {
                    RuleModel ruleModel = new RuleModel();
                    ruleModel.SenderNumber = sendnumber.getText().toString().trim();
                    String key = "";
                    // Every tag text is followed by a comma, e.g. tags "otp" and "bank" give
                    // "otp,bank,", and no tags give "".
                    for (int i = 0; i < tag_group.getTags().size(); i++) {
                        key = key + tag_group.getTags().get(i).text + ",";
                    }
                    ruleModel.keyword = key;
                    ruleModel.ForwardToNumber = forwardernumber.getText().toString().trim();
                    ruleModel.ExtraRemarks = check_extraremarks.isChecked() ? 1 : 0;
                    ruleModel.AddSenderDetail = check_showsenderdetails.isChecked() ? 1 : 0;
                    ruleModel.ExtraRemarksMessage = extraremarks.getText().toString().trim();
                    ruleModel.ActiveStatus = check_active.isChecked() ? 1 : 0;
                    ruleModel.TimeStampAdded = check_timestamp.isChecked() ? 1 : 0;
                    // Called after all base fields are set, so a subclass can both add values and
                    // overwrite the ones taken from this form.
                    fillRule(ruleModel);

                    L.e("ruleModel" + ruleModel.toString());
                    if (isEdit) {
                        // The new model is built without an id, so the id of the rule passed in is
                        // copied over to make UpdateRule target the same stored rule.
                        RuleModel model = (RuleModel) getIntent().getExtras().getSerializable("ruleModel");
                        ruleModel.RuleId = model.RuleId;
                        Database.UpdateRule(ruleModel);
                        Toast.makeText(NewRulesScreen.this, "Rule Updated ", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Database.CreateRule(ruleModel);
                        Toast.makeText(NewRulesScreen.this, "Rule Added", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Checks the forward-to value beyond being non-empty; false keeps the rule unsaved.
     */
    protected boolean isForwarderValid(String no) {
        // The default accepts any non-empty value.
        return true;
    }

    /**
     * Adds what a subclass's form holds to the rule about to be saved.
     */
    protected void fillRule(RuleModel ruleModel) {
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no keyboard to dismiss, so nothing is done; otherwise the
        // decor root's window token is used, which works whichever view holds focus.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }
}
