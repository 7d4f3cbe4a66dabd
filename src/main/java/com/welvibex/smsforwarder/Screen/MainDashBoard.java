/*
 * Runs the main screen of the SMS forwarding app. It lists the stored forwarding rules and shows
 * how many free SMS remain. Adding, editing and deleting a rule go through a runtime permission
 * check and then the device credential prompt. The adapter reports edit and delete through the
 * listener methods, which store the list position and an action code in typeforlock before asking
 * for credentials; startrule reads that code once unlocking succeeds. Users who have not paid also
 * get banner ads from up to three ad libraries, an interstitial on a timer while the screen is
 * started, and rewarded videos that raise the free SMS allowance kept in preferences.
 */
package com.welvibex.smsforwarder.Screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.welvibex.smsforwarder.Adapter.RulesAdapter;
import com.welvibex.smsforwarder.Database.Database;
import com.welvibex.smsforwarder.Model.RuleModel;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Reciver.RuleListner;
import com.welvibex.smsforwarder.Utils.AutoStartHelper;
import com.welvibex.smsforwarder.Utils.Constant;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;
import com.welvibex.smsforwarder.Utils.Util;
import com.welvibex.smsforwarder.inbox.feature.main.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's RuleListner and as the drawer's item listener, so rule actions and menu
 * taps both land in this activity.
 */
public class MainDashBoard extends AppCompatActivity implements RuleListner, NavigationView.OnNavigationItemSelectedListener {
    Context context;
    CardView purchasecall;
    RecyclerView requestlist;
    Button startaddrule;
    RulesAdapter requestAdapter;
    /**
     * Backing list shared with RulesAdapter. onResume refills it in place so the adapter keeps the
     * same reference, and startrule indexes it with editpos and delpos.
     */
    ArrayList<RuleModel> requestMasterModelArrayList = new ArrayList<>();
    FloatingActionButton floating_addrule;
    View notfound;
    TextView smscounttext;
    MenuItem smscountview, freesmsview;
    NavigationView navigationView;
    DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;
    Dialog m_dialog;
    private RewardedAd rewardedAd;
    /**
     * Registered in onResume and unregistered in onPause, so a "NewRequest" broadcast refreshes
     * the counters and the purchase card only while the screen is in the foreground.
     */
    BroadcastReceiver NewRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context Mcontext, Intent MIntent) {
            callpaymentdisply();
        }
    };
    /**
     * Requested together under code 5639; onRequestPermissionsResult expects exactly four results
     * in this order.
     */
    String[] permision = {
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Pending protected action: 0 adds a rule, 1 edits the rule at editpos, 2 deletes the rule at
     * delpos. It is set before authenticateApp runs and read by startrule after unlocking.
     */
    int typeforlock = 0;
    int delpos = -1;
    int editpos = -1;


    //region Ad
    private RelativeLayout adContainer;
    /**
     * The last AdColony banner placed in adContainer, kept so that a later request can remove it
     * first.
     */
    private AdColonyAdView adView;
    private AdColonyAdOptions adOptions;
    private AdColonyAdViewListener listener;
    /**
     * Kept so that onDestroy can release the Facebook banner.
     */
    private com.facebook.ads.AdView fbAdView;

    /**
     * Sets up each of the three banner slots on its own. A slot loads only when its preference
     * flag reads exactly 1 and is hidden otherwise. onCreate calls this only for users without a
     * completed payment.
     */
    private void requestBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        L.e("Google ad : " + PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd));
        if (PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd) == 1) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.setVisibility(View.VISIBLE);
            mAdView.setAdListener(adListener);
            mAdView.loadAd(adRequest);
            // The Google banner is still requested, but it stays hidden while Constant.isAdblock
            // reports the block state for this device.
            if (Constant.isAdblock(MainDashBoard.this)) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.VISIBLE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

        adContainer = findViewById(R.id.adColonyBannerContainer);
        L.e("AdColony ad : " + PrefsUtil.with(context).readInt(PrefsUtil.AdColony));
        if (PrefsUtil.with(context).readInt(PrefsUtil.AdColony) == 1) {
            adContainer.setVisibility(View.VISIBLE);
            // Removes the earlier banner so that repeated calls do not stack views in the
            // container.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeView(adView);
            }
            AdColonyAppOptions options = new AdColonyAppOptions();
            AdColony.configure(this, options, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
            listener = new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    Log.d("@@@", "onRequestFilled");
                    // Ad populated and view added to container.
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
                    // Leaving the app from this banner counts as a click, the same rule the Google
                    // banner listener follows.
                    Constant.saveclick(MainDashBoard.this);
                    Constant.Adclicked(MainDashBoard.this, "Banner Ad", "Clicked");
                }
            };
            adOptions = new AdColonyAdOptions();
            AdColony.requestAdView("YOUR_ADCOLONY_ZONE_ID", listener, AdColonyAdSize.BANNER, adOptions);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // The view is created even when the flag is off, so fbAdView is set whenever this method
        // runs. With the flag off the view is never attached to a layout.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        fbAdView = adView;
        L.e("FacebookAd ad : " + PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd));
        if (PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd) == 1) {
            LinearLayout adContainer = findViewById(R.id.fb_adpadding);
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.setAdListener(fbadlistner);
            adView.loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Only clicks are acted on, recorded like the other banners' clicks. Load errors are ignored,
     * so a failed banner simply stays empty.
     */
    AdListener fbadlistner = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            Constant.saveclick(MainDashBoard.this);
            Constant.Adclicked(MainDashBoard.this, "Banner Ad", "Clicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Binds the views and wires the list and the drawer. A rewarded video starts loading for every
     * user, while the ads only unpaid users see are prepared last. The rule list starts empty and
     * onResume fills it.
     */
    @SuppressLint({"NewApi", "LongLogTag"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawer);
        context = MainDashBoard.this;

        // The Mobile Ads SDK is initialised before loadnewAd requests the first rewarded ad.
        MobileAds.initialize(MainDashBoard.this);
        loadnewAd();

        startaddrule = findViewById(R.id.startaddrule);
        purchasecall = findViewById(R.id.purchasecall);
        notfound = findViewById(R.id.notfound);
        requestlist = findViewById(R.id.requestlist);
        floating_addrule = findViewById(R.id.floating_addrule);
        requestAdapter = new RulesAdapter(getActivity(), requestMasterModelArrayList, MainDashBoard.this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        requestlist.setLayoutManager(layoutManager);
        requestlist.setAdapter(requestAdapter);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigationview);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView.setNavigationItemSelectedListener(this);

        // The counter text sits in the action view of the SMS menu item. callpaymentdisply writes
        // the remaining count there and shows or hides both menu items.
        smscounttext = navigationView.getMenu().findItem(R.id.navsms).getActionView().findViewById(R.id.smscounttext);
        smscountview = navigationView.getMenu().findItem(R.id.navsms);
        freesmsview = navigationView.getMenu().findItem(R.id.navfreesms);
        if (!Util.checkPaymentisdone(context)) {
            prepareAd();
            requestBannerAd();
        }
    }

    /**
     * Replaces rewardedAd with a new instance and starts loading it. Both load callbacks are
     * empty, so startrewardvideo learns the result only through isLoaded. The reward callbacks
     * call this again so a fresh video is ready for the next tap.
     */
    private void loadnewAd() {
        rewardedAd = new RewardedAd(MainDashBoard.this, getResources().getString(R.string.reward));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home button, which opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Ad Show and hide Method
    InterstitialAd fbinInterstitialAd;
    /**
     * Google banner listener; leaving the app from the banner is the event counted as a click.
     */
    com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Constant.saveclick(MainDashBoard.this);
            Constant.Adclicked(MainDashBoard.this, "Banner Ad", "Clicked");
        }
    };

    public com.google.android.gms.ads.InterstitialAd interstitialAd;

    /**
     * Loads a new interstitial for each network whose flag is 1, replacing any earlier instance.
     * showLargeAd later shows whichever ones have finished loading.
     */
    public void prepareAd() {
        MobileAds.initialize(this.getApplicationContext(), getString(R.string.l1));
        if (PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd) == 1) {
            this.interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.l1));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd) == 1) {
            this.fbinInterstitialAd = new InterstitialAd(this, getString(R.string.fblarge));
            this.fbinInterstitialAd.loadAd();
        }
    }

    /**
     * Shows the interstitial of each enabled network whose ad is ready. The Facebook one is
     * skipped if it is null, still loading or invalidated.
     */
    public void showLargeAd() {
        if (PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd) == 1) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
        }
        if (PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd) == 1) {
            if (this.fbinInterstitialAd != null && this.fbinInterstitialAd.isAdLoaded()) {
                if (!this.fbinInterstitialAd.isAdInvalidated()) {
                    this.fbinInterstitialAd.show();
                }
            }
        }
    }

    private ScheduledExecutorService scheduler;

    /**
     * Uses one scheduler per started period. The first tick comes 60 seconds after start and then
     * every 120 seconds, so at 60 s, 180 s, 300 s and so on. Each tick moves to the UI thread and,
     * only while payment is not done, shows a ready interstitial and then loads the next one.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a second onStart without an onStop from creating another scheduler.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!Util.checkPaymentisdone(context)) {
                                showLargeAd();
                                prepareAd();
                            }
                        }
                    });
                }
            }, 60, 120, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ad timer and clears the field so the next onStart builds a new scheduler,
        // since a shut-down executor cannot be reused.
        scheduler.shutdownNow();
        scheduler = null;
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each item opens a screen or starts an action, then the drawer closes and true is
        // returned so the item counts as handled. The backup item starts the add-rule flow, the
        // same as the add buttons.
        switch (item.getItemId()) {
            case R.id.helpcall:
                startActivity(new Intent(MainDashBoard.this, HelpScreen.class));
                break;
            case R.id.navbackup:
                typeforlock = 0;
                callreadcall();
                break;
            case R.id.navyoutube:
                // Opens whatever help video address is stored in preferences with a view intent.
                Uri youtubeLink = Uri.parse(PrefsUtil.with(context).readString(PrefsUtil.YoutubeHelp));
                startActivity(new Intent(Intent.ACTION_VIEW, youtubeLink));
                break;
            case R.id.navquery:
                startActivity(new Intent(MainDashBoard.this, SupportScreen.class));
                break;
            case R.id.navpermision:
                startActivity(new Intent(MainDashBoard.this, MainActivity.class));
                break;
            case R.id.navpurchase:
                startActivity(new Intent(MainDashBoard.this, PurchaseScreen.class));
                break;
            case R.id.navfreesms:
                // A rewarded video is offered only when fewer than 6 SMS remain (5, 0 and negative
                // values all qualify) and Constant.isRewardAdblock does not report the daily limit
                // as reached.
                if (getremaining() < 6) {
                    if (!Constant.isRewardAdblock(context))
                        startrewardvideo();
                    else
                        Toast.makeText(context, "Try next day!.Today's free SMS limit over.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "You have still many SMS Remaining", Toast.LENGTH_LONG).show();
                }
                break;
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void startrewardvideo() {
        // The video is shown only if it has already loaded; otherwise the tap only writes a log
        // line. Every callback starts loading the next video.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    loadnewAd();
                }

                @Override
                public void onRewardedAdClosed() {
                    loadnewAd();
                    Log.e("onRewardedAdClosed ", "onRewardedAdClosed");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // On a reward, the granted amount is added to the stored reward count. For
                    // example, 3 stored plus an amount of 5 gives 8, which raises getremaining by
                    // 5; the screen is then refreshed and the dialog shows the amount.
                    Constant.savereward(context);
                    loadnewAd();
                    Constant.Adclicked(MainDashBoard.this, "Reward Ad", "Clicked");
                    PrefsUtil.with(context).write(PrefsUtil.RewardSMSCount, PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount) + reward.getAmount());
                    callpaymentdisply();
                    loadgif(reward.getAmount());
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    loadnewAd();
                }
            };
            rewardedAd.show(MainDashBoard.this, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    public void loadgif(int freesms) {
        // Keeps at most one reward dialog: any open one is dismissed before a full-screen dialog
        // with the new amount is shown.
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
        m_dialog = new Dialog(MainDashBoard.this, R.style.NewDialog);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setContentView(R.layout.dialog_gif);

        final Button smsbuy = m_dialog.findViewById(R.id.buybtn);
        final TextView dlgtext = m_dialog.findViewById(R.id.dlgtext);
        dlgtext.setText("You have got new " + freesms + " free Auto SMS");
        smsbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });
        m_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        m_dialog.show();
    }

    //region Ad Show
    public void callpaymentdisply() {
        // Paid users get the purchase card and both SMS menu items hidden. Others see the purchase
        // card once sent SMS reach the free plus reward allowance, which is when getremaining is 0
        // or less. For example, an allowance of 10 + 5 with 15 sent shows the card, while 14 sent
        // hides it.
        if (Util.checkPaymentisdone(context)) {
            purchasecall.setVisibility(View.GONE);
            smscountview.setVisible(false);
            freesmsview.setVisible(false);
        } else {
            smscountview.setVisible(true);
            freesmsview.setVisible(true);
            if (PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) >= PrefsUtil.FreeSMSCount + PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount)) {
                purchasecall.setVisibility(View.VISIBLE);
            } else {
                purchasecall.setVisibility(View.GONE);
            }
        }
        // Click listeners are set again on every refresh. Both add buttons reset typeforlock to 0
        // so that the following flow is an add.
        floating_addrule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeforlock = 0;
                callreadcall();
            }
        });
        startaddrule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typeforlock = 0;
                callreadcall();
            }
        });
        purchasecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PurchaseScreen.class));
            }
        });
        smscounttext.setText(getremaining() + "");
    }

    public int getremaining() {
        // Remaining is the free allowance plus rewarded SMS minus SMS sent, all read from
        // preferences on each call. It goes negative when more were sent than allowed; for
        // example, 10 + 0 - 12 gives -2.
        return PrefsUtil.FreeSMSCount + PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount) -
                PrefsUtil.with(context).readInt(PrefsUtil.SMSCount);
    }
    //endregion

    //region Dailog for rule Method
    public void startrule() {
        // Runs the action chosen by typeforlock. Add opens the chooser. Edit passes the rule at
        // editpos, with the EditRule flag, to the email or SMS rule screen according to isEmail.
        // Any exception, such as a position no longer in the list, is printed and the action is
        // dropped.
        try {
            if (typeforlock == 0)
                choosedialog();
            if (typeforlock == 1) {
                if (requestMasterModelArrayList.get(editpos).isEmail == 1) {
                    Intent intent = new Intent(context, NewRulesScreenEmail.class);
                    intent.putExtra("EditRule", true);
                    intent.putExtra("ruleModel", requestMasterModelArrayList.get(editpos));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, NewRulesScreen.class);
                    intent.putExtra("EditRule", true);
                    intent.putExtra("ruleModel", requestMasterModelArrayList.get(editpos));
                    context.startActivity(intent);
                }
            }
            if (typeforlock == 2) {
                // The row is deleted by the rule's RuleId before the list entry is removed,
                // because removing the entry shifts the positions after it.
                Database.deleteRule(requestMasterModelArrayList.get(delpos).RuleId);
                requestMasterModelArrayList.remove(delpos);
                requestAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick the kind of new rule: item 0 opens the SMS rule screen and item 1 the
     * email rule screen.
     */
    public void choosedialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add New Rule For:");
        builder.setItems(new CharSequence[]{"SMS to SMS", "SMS to Email"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        dialog.dismiss();
                        startActivity(new Intent(MainDashBoard.this, NewRulesScreen.class));
                        break;
                    case 1:
                        dialog.dismiss();
                        startActivity(new Intent(MainDashBoard.this, NewRulesScreenEmail.class));
                        break;
                }
            }
        });
        builder.create().show();
    }
    //endregion


    //region Start Lock
    private void authenticateApp() {
        // Asks the system for the device credential screen under result code 221. If starting it
        // throws, for instance when no intent came back because the device has no secure lock, the
        // pending action runs at once. Below Lollipop nothing happens.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent authIntent = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(authIntent, 221);
            } catch (Exception ex) {
                startrule();
            }
        }

    }

    public void showautostart() {
        // Offers the auto-start dialog only when AutoStartHelper reports that the setting applies
        // to this device and the dialog has not been shown before.
        if (AutoStartHelper.getAutoStartPermission(context) && !PrefsUtil.with(context).readBoolean(PrefsUtil.autoshow)) {
            showautoallowdialog();
        }
    }

    public void showautoallowdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainDashBoard.this);
        // Either answer stores autoshow as true, so the dialog appears at most once. Only Yes goes
        // on to the settings helper.
        builder.setMessage("To forward SMS even if app not open in background ,SMS Forwarder requires to be enabled when SMS is received. If SMS Forwarder is not working for your phone then enable appropriate permissions.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefsUtil.with(context).write(PrefsUtil.autoshow, true);
                showpermission();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefsUtil.with(context).write(PrefsUtil.autoshow, true);
            }
        });
        builder.show();
    }

    public void showpermission() {
        // Picks the auto-start helper by the lowercased device brand; a brand not listed does
        // nothing.
        switch (Build.BRAND.toLowerCase()) {
            case "xiaomi":
                AutoStartHelper.autoStartXiaomi(context);
                break;
            case "oppo":
                AutoStartHelper.autoStartOppo(context);
                break;
            case "vivo":
                AutoStartHelper.autoStartVivo(context);
                break;
            case "letv":
                AutoStartHelper.autoStartLetv(context);
                break;
            case "honor":
                AutoStartHelper.autoStartHonor(context);
                break;
            case "samsung":
                AutoStartHelper.autoStartSamsung(context);
                break;
            case "oneplus":
                AutoStartHelper.autoStartOnePlus(context);
                break;
            case "huawei":
                AutoStartHelper.autoStartHuawei(context);
                break;
            case "nokia":
                AutoStartHelper.autoStartNokia(context);
                break;
            case "asus":
                AutoStartHelper.autoStartAsus(context);
                break;
        }

    }
    //endregion

    //region Other Method
    @Override
    protected void onResume() {
        // Each time the screen returns, it refreshes the ad-block state, the counters and the rule
        // list from the database, then shows either the empty view or the list. The auto-start
        // prompt is offered only once at least one rule exists.
        super.onResume();
        Constant.checkAdBloack(this);
        Constant.checkrewardAdBloack(this);
        callpaymentdisply();
        // Clearing and refilling keeps the adapter's list reference and picks up edits and deletes
        // made on other screens.
        requestMasterModelArrayList.clear();
        requestMasterModelArrayList.addAll(Database.getKeywordList());
        requestAdapter.notifyDataSetChanged();
        if (requestMasterModelArrayList.size() > 0) {
            notfound.setVisibility(View.GONE);
            requestlist.setVisibility(View.VISIBLE);
        } else {
            notfound.setVisibility(View.VISIBLE);
            requestlist.setVisibility(View.GONE);
        }
        // Paired with the unregister call in onPause.
        registerReceiver(NewRequest, new IntentFilter("NewRequest"));
        if (requestMasterModelArrayList.size() > 0)
            showautostart();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // True only on API 16 or above with a secure lock screen set.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && keyguardManager.isKeyguardSecure());
    }


    public boolean hasPermison() {
        // Checks the four SMS and phone permissions in turn and returns false at the first one
        // that is missing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    //region Lock Method
    private void callreadcall() {
        // Every add path comes through here: missing permissions are requested first, and
        // authenticateApp runs once they are granted. Edit and delete call authenticateApp
        // directly.
        if (!hasPermison()) {
            ActivityCompat.requestPermissions(getActivity(), permision, 5639);
        } else {
            authenticateApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the case where all four permissions are granted goes on to unlocking; otherwise the
        // pending action does not run.
        if (requestCode == 5639) {
            if (grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                authenticateApp();
            } else {
                hasPermison();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 233 checks whether a secure lock now exists. With one, credentials are asked
            // for; without one, the action runs directly.
            case 233:
                if (isDeviceSecure()) {
                    authenticateApp();
                } else {
                    startrule();
                }
                break;
            case 221:
                // Any result other than RESULT_OK, including the user backing out, only shows the
                // unlock-failed toast and leaves the action undone.
                if (resultCode == RESULT_OK) {
                    startrule();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unlock_failed), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the interstitial and the banner so they do not hold on to this activity.
        if (fbinInterstitialAd != null)
            fbinInterstitialAd.destroy();
        if (fbAdView != null)
            fbAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Unregistering a receiver that is not registered throws, so the call is wrapped and
            // the error is only printed.
            unregisterReceiver(NewRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void edit(int pos) {
        // Called by the adapter with a list position. It stores the position and sets action 1
        // before asking for credentials, so startrule opens that rule for editing after unlocking.
        editpos = pos;
        typeforlock = 1;
        authenticateApp();
    }

    @Override
    public void delete(int pos) {
        // Called by the adapter with a list position. It stores the position and sets action 2, so
        // startrule deletes that rule after unlocking.
        delpos = pos;
        typeforlock = 2;
        authenticateApp();
    }
    //endregion

    private MainDashBoard getActivity() {
        // Returns this activity, used where permission checks, toasts and the adapter need an
        // activity reference.
        return MainDashBoard.this;
    }
    //endregion
}
