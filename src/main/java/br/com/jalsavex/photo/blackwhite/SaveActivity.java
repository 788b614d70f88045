/*
 * Serves as the screen shown after a picture is saved. Almost everything depends on a "savedFile"
 * path extra. Without it, the layout shows with no ads, path or share actions. With the extra, it
 * shows the path and loads an interstitial and a native ad, unless ads were purchased or the
 * device is a test device. It then reveals one share option for each installed app that matches
 * four fixed package names. Each of those options shares the file directly to its package, and a
 * further option uses a generic share. Back and up navigation hand the interstitial to
 * AdsUtil.showInterstitialAndClose.
 */
package br.com.jalsavex.photo.blackwhite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.blackwhite.util.AdsUtil;
import br.com.jalsavex.photo.blackwhite.util.CameraUtil;
import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class SaveActivity extends AppCompatActivity {

    /**
     * Stays null when there is no "savedFile" extra, a purchase is stored, or the device is a test
     * device.
     */
    private InterstitialAd intersticial = null;


    /**
     * After handing the interstitial to AdsUtil for the home button, this still falls through to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // app icon in action bar clicked; show the interstitial and close.
            AdsUtil.showInterstitialAndClose(this, intersticial);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        System.out.println("SaveActivity.onBackPressed");
        AdsUtil.showInterstitialAndClose(this, intersticial);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save);

        final ActionBar parentActionBar = getSupportActionBar();
        if (parentActionBar != null) {
            parentActionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent i = getIntent();    //gets the calling intent

        if (i != null) {
            // Only a saved-file launch wires the ads, path and share actions.
            if (i.hasExtra("savedFile")) {
                if (!Persistence.isAdPurchase(this)) {
                    if (AdsUtil.isFirebaseTestDevice(this) == false) {
                        String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";

                        intersticial = AdsUtil.configureADMOBIntersticial(this, INTERSTITIAL_UNIT_ID);
                    }
                }

                final String fileName = i.getStringExtra("savedFile");
                TextView txtPath = findViewById(R.id.txtFilePath);
                txtPath.setText(fileName);
                
                
                if (!Persistence.isAdPurchase(this)) {
                    if (AdsUtil.isFirebaseTestDevice(this) == false) {
                        String UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
                        AdsUtil.loadUnifiedNativeAd(UNIT_ID, findViewById(R.id.fl_adplaceholder), this);
                    }
                }

                final CameraUtil util = new CameraUtil();
                // The list is walked twice. The first pass reveals icons and options, and the
                // second attaches click listeners. Options are made visible only inside
                // updateIcon.
                List<CameraUtil.InformacaoApp> apps = util.getAppsCompartilhar(this);

                for (CameraUtil.InformacaoApp app : apps) {
                    if (app.appPackage.equals("com.facebook.katana")) {
                        updateIcon(this, R.id.optionFacebook, R.id.imgFacebook, app);
                    } else if (app.appPackage.equals("com.instagram.android")) {
                        updateIcon(this, R.id.optionInstagram, R.id.imgInstagram, app);
                    } else if (app.appPackage.equals("com.whatsapp")) {
                        updateIcon(this, R.id.optionWhatsApp, R.id.imgWhatsApp, app);
                    } else if (app.appPackage.equals("com.google.android.apps.plus")) {
                        updateIcon(this, R.id.optionGooglePlus, R.id.imgGooglePlus, app);
                    }
                }


                for (CameraUtil.InformacaoApp app : apps) {
                    if (app.appPackage.equals("com.facebook.katana")) {
                        updateActionButton(this, R.id.optionFacebook, app, util, fileName);
                    } else if (app.appPackage.equals("com.instagram.android")) {
                        updateActionButton(this, R.id.optionInstagram, app, util, fileName);
                    } else if (app.appPackage.equals("com.whatsapp")) {
                        updateActionButton(this, R.id.optionWhatsApp, app, util, fileName);
                    } else if (app.appPackage.equals("com.google.android.apps.plus")) {
                        updateActionButton(this, R.id.optionGooglePlus, app, util, fileName);
                    }
                }


                // A final reference the anonymous listener can capture.
                final SaveActivity ac = this;

                findViewById(R.id.optionOther).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("SaveActivity.onClick optionOther");
                        // fileName is null when the extra is not a String, and then the click does
                        // nothing.
                        if (fileName != null && ac != null) {
                            util.shareJpeg(ac, fileName);
                        }
                    }
                });


                findViewById(R.id.btnRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        evtRateApp(view);
                    }
                });

                findViewById(R.id.pnlRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        evtRateApp(view);
                    }
                });

            }
        }

    }

    /**
     * Opens the market: link and falls back to the web store URL when no app can handle it.
     */
    public void evtRateApp(View v) {
        try {
            System.out.println("EditionActivity.evtRateApp()");
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            System.out.println("ActivityAbout.evtRateApp() via google play");
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            System.out.println("ActivityAbout.evtRateApp() via navegador");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }


    /**
     * The listener captures the package name and file path, so each option shares to its own
     * package.
     */
    private void updateActionButton(final Activity ac, int optionId, final CameraUtil.InformacaoApp app, final CameraUtil util, final String fileName) {
        findViewById(optionId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("EditionActivity.updateActionButton(...).new OnClickListener() {...}.onClick() " + app.appPackage);
                if (fileName != null && ac != null) {
                    util.shareByPackage(ac, app.appPackage, fileName);
                }
            }
        });
    }

    /**
     * getApplicationIcon throws when the package is missing. The exception is caught, and the
     * option is shown only after the icon has been set.
     */
    private void updateIcon(Activity ac, int optionId, int imgId, CameraUtil.InformacaoApp app) {
        try {
            Drawable d = ac.getPackageManager().getApplicationIcon(app.appPackage);
            ((ImageView) findViewById(imgId)).setImageDrawable(d);
            findViewById(optionId).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
