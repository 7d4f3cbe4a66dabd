/*
 * Collects a name, number, email and issue text, then writes them with device details as a new
 * child under HelpTable in Firebase Realtime Database and closes the screen. onCreate binds the
 * views and the save handler. On every resume, unless Util reports a completed payment,
 * requestBannerAd turns on up to three banner sources, each controlled by an integer flag read
 * through PrefsUtil. getinfo builds a text report from build fields, package info, the country
 * code and storage figures. The shared context field is set in onCreate, and the ad, report and
 * permission helpers read it, so they depend on onCreate having run first.
 */
package com.welvibex.smsforwarder.Screen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.welvibex.smsforwarder.R;
import com.welvibex.smsforwarder.Utils.Constant;
import com.welvibex.smsforwarder.Utils.L;
import com.welvibex.smsforwarder.Utils.PrefsUtil;
import com.welvibex.smsforwarder.Utils.Util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpScreen extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. The helper methods and ad code read this field instead of
     * using this.
     */
    Context context;
    EditText name,email,number,message;
    Button save;
    TextView contact;

    private AdColonyAdViewListener listener;
    private AdColonyAdOptions adOptions;
    /**
     * Holds the most recently filled AdColony banner so the next request can remove it from
     * adContainer.
     */
    private AdColonyAdView adView;
    private RelativeLayout adContainer;

    /**
     * Facebook banner callbacks. Only a click does anything here: it is recorded twice through
     * Constant.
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
            Constant.saveclick(HelpScreen.this);
            Constant.Adclicked(HelpScreen.this, "Banner Ad", "Clicked");
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate simply closes this screen.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, before the ad requests that consult Constant.isAdblock.
        Constant.checkAdBloack(this);

        // When payment is recorded this branch is empty, so no ad view is touched and each keeps
        // its layout visibility.
        if (Util.checkPaymentisdone(context))
        {
            // already Pro version
            // Pro is done
        }
        else
        {
            requestBannerAd();
        }
    }



    /**
     * Each network is shown only when its PrefsUtil flag reads exactly 1; any other value hides
     * its view. Because onResume calls this, the whole sequence repeats every time the screen
     * returns to the foreground.
     */
    private void requestBannerAd() {
        //for google ad
        final com.google.android.gms.ads.AdView ad=findViewById(R.id.banner_adView);
        L.e("Google ad : "+ PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd));

        if (PrefsUtil.with(context).readInt(PrefsUtil.GoogleAd)==1) {
            AdRequest request = new AdRequest.Builder()
                    .build();
            ad.setVisibility(View.VISIBLE);
            ad.setAdListener(adListener);
            ad.loadAd(request);

            // The request has already been issued by this point, so a detected ad block only hides
            // the view and does not cancel the load.
            if (Constant.isAdblock(HelpScreen.this))

            {
                ad.setVisibility(View.GONE);
            }
            else
            {
                ad.setVisibility(View.VISIBLE);
            }
        }
        else {
            ad.setVisibility(View.GONE);
        }

        adContainer = findViewById(R.id.adColony_adView);


        L.e("AdColony ad : "+ PrefsUtil.with(context).readInt(PrefsUtil.AdColony));
        if (PrefsUtil.with(context).readInt(PrefsUtil.AdColony)==1) {
            adContainer.setVisibility(View.VISIBLE);

            // Removes the banner kept in adView from an earlier resume before asking for a new
            // one.
            if (adContainer.getChildCount() > 0) {
                adContainer.removeView(adView);
            }

            // Configuration is repeated on every call, ahead of the requestAdView call that relies
            // on it.
            AdColony.configure(HelpScreen.this, new AdColonyAppOptions(), "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_BANNER_ZONE_ID");

            listener = new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView ad) {
                    Log.d("@@@", "onRequestFilled");
                    // The filled view is attached here and remembered in adView so the next
                    // request can detach it.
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
                    Constant.saveclick(HelpScreen.this);
                    Constant.Adclicked(HelpScreen.this, "Banner Ad", "Clicked");
                }


            };

            adOptions = new AdColonyAdOptions();
            AdColony.requestAdView("YOUR_ADCOLONY_BANNER_ZONE_ID", listener, AdColonyAdSize.BANNER, adOptions);
        }
        else {
            adContainer.setVisibility(View.GONE);
        }


        //Facebook ad
        LinearLayout adContainerfb = findViewById(R.id.fb_adView);
        L.e("FacebookAd ad : "+ PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd));
        // The view is created on every call, even when the flag is off and it is never attached.
        final com.facebook.ads.AdView facebookAdView = new com.facebook.ads.AdView(
                context,
                "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);


        if (PrefsUtil.with(context).readInt(PrefsUtil.FacebookAd)==1) {
            adContainerfb.setVisibility(View.VISIBLE);
            adContainerfb.addView(facebookAdView);
            facebookAdView.setAdListener(fbadlistner);
            facebookAdView.loadAd();
        }
        else
        {
            // This hides only the new, unattached view; the visibility of adContainerfb itself is
            // left unchanged.
            facebookAdView.setVisibility(View.GONE);
        }
    }


    /**
     * Google banner callbacks. As with the other networks, only leaving the app records a click;
     * onAdClicked just defers to the base class.
     */
    com.google.android.gms.ads.AdListener  adListener=new com.google.android.gms.ads.AdListener()
    {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            Constant.saveclick(HelpScreen.this);
            Constant.Adclicked(HelpScreen.this, "Banner Ad", "Clicked");

        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        // Must be assigned before any helper runs, since the ad code, getinfo and hasPermison all
        // read context.
        context=HelpScreen.this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



        name=findViewById(R.id.name);
        number=findViewById(R.id.number);
        email=findViewById(R.id.email);
        message=findViewById(R.id.message);

        save=findViewById(R.id.save);
        contact=findViewById(R.id.mailus);

        // store the help request in the database
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a connection the tap does nothing and shows no message. Fields are then
                // checked in order, and the first blank one stops the save with its own toast.
                // Whitespace-only input counts as blank, although the stored values are not
                // trimmed.
                if(Util.isNetworkConnected(HelpScreen.this))
                {
                    if (name.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(context, "Please enter your name", Toast.LENGTH_SHORT).show();
                    }
                    else if (number.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(context, "Please enter your number", Toast.LENGTH_SHORT).show();
                    }

                    else if (email.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(context, "Please enter your email", Toast.LENGTH_SHORT).show();                }
                    else if (message.getText().toString().trim().equals(""))
                    {
                        Toast.makeText(context, "Please enter your issue", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {

                        try {
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            DatabaseReference childReference = database.getReference("HelpTable");
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("Number", number.getText().toString());
                            map.put("Name", name.getText().toString());
                            map.put("Email", email.getText().toString());
                            map.put("Help", message.getText().toString());
                            map.put("UniqueId", Util.getAndroidId(HelpScreen.this));
                            // Stored as the text true or false.
                            map.put("PermissionGiven", "" + hasPermison());
                            map.put("ExtraParam", getinfo());

                            try {
                                // Day/month/year with 24-hour time in the device's default time
                                // zone. A failure here only leaves out the Date entry, and the
                                // rest of the map is still saved.
                                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                map.put("Date", dateFormat.format(new Date()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // push() generates a new unique key, so each request becomes its own
                            // child rather than overwriting an earlier one. setValue is not
                            // awaited: the thank-you toast and finish follow at once, and only
                            // exceptions thrown synchronously reach the catch below.
                            childReference.child(childReference.push().getKey()).setValue(map);
                            Toast.makeText(HelpScreen.this, "Thank you for contacting us – we will get back to you soon!", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(HelpScreen.this, "Could not send your request, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * Each entry is a label, a value, padding spaces and a blank line. If the package lookup
     * fails, the fallback text is appended without that separator, so the next label follows it
     * directly.
     */
    public String getinfo()
    {
        StringBuilder sb = new StringBuilder();


        sb.append("Country: ").append(getCurrentCountryCode(context)).append("        \n\n");
        sb.append("Locale: ").append(Locale.getDefault()).append("        \n\n");

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            sb.append("Version: ").append(info.versionName).append("        \n\n");
            sb.append("Package: ").append(info.packageName).append("        \n\n");

        } catch (Exception e) {
            L.e("CustomExceptionHandler : Error :" + e);
            sb.append("Could not get Version information for ").append(
                    context.getPackageName());
        }
        sb.append("Phone Model ").append(android.os.Build.MODEL).append("        \n\n");
        sb.append("Android Version : ").append(android.os.Build.VERSION.RELEASE).append("        \n\n");
        sb.append("Board: ").append(android.os.Build.BOARD).append("        \n\n");
        sb.append("Brand: ").append(android.os.Build.BRAND).append("        \n\n");
        sb.append("Device: ").append(android.os.Build.DEVICE).append("        \n\n");
        sb.append("Host: ").append(android.os.Build.HOST).append("        \n\n");
        sb.append("ID: ").append(android.os.Build.ID).append("        \n\n");
        sb.append("Model: ").append(android.os.Build.MODEL).append("        \n\n");
        sb.append("Product: ").append(android.os.Build.PRODUCT).append("        \n\n");
        sb.append("Type: ").append(android.os.Build.TYPE).append("        \n\n");

        // Both memory figures come from this one snapshot of the data partition.
        StatFs stat = getStatFs();
        sb.append("Total Internal memory: ").append(getTotalInternalMemorySize(stat)).append("        \n\n");
        sb.append("Available Internal memory: ").append(getAvailableInternalMemorySize(stat)).append("        \n\n");


        return sb.toString();
    }

    public StatFs getStatFs() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat;
    }

    /**
     * Bytes are free blocks times block size; for example, 1000 free blocks of 4096 bytes give
     * 4096000. Both factors are held in long variables, so the product is computed in long
     * arithmetic.
     */
    public long getAvailableInternalMemorySize(StatFs stat) {
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same calculation over the total block count, giving the partition's full capacity in bytes.
     */
    public long getTotalInternalMemorySize(StatFs stat) {
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Returns true only when all four SMS and phone-state permissions are granted; the first
     * missing one returns false without checking the rest.
     */
    public  boolean hasPermison() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED)
            return false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
            return false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
            return false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return false;
        return true;
    }


    /**
     * Gives the SIM's ISO country code in upper case, an empty string when there is no
     * TelephonyManager or the code is null, and the literal text locale if any exception is
     * thrown.
     */
    public static String getCurrentCountryCode(Context context) {
        String countryCodeValue = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null && tm.getSimCountryIso() != null)  //for sim country code
            {
                countryCodeValue = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Exception e) {
            context.getResources().getConfiguration().locale.getCountry();
            e.printStackTrace();
            countryCodeValue = "locale";
        }
        return countryCodeValue;
    }
}
