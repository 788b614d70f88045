/*
 * Shows the brand screen for 3 seconds and then opens MainActivity. On first open, after a
 * purchase, or on a test device, the app just waits. Otherwise it starts the ad library and
 * requests an interstitial during the wait. When the timer fires, the ad is shown only if it has
 * loaded and FlexIntersticial allows it. Closing the ad opens MainActivity; in every other case
 * MainActivity opens straight away.
 */
package br.com.jalsavex.photo.blackwhite;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import br.com.jalsavex.photo.blackwhite.util.AdsUtil;
import br.com.jalsavex.photo.blackwhite.util.FlexIntersticial;
import br.com.jalsavex.photo.blackwhite.util.Persistence;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

	private  InterstitialAd    intersticial      = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On KitKat and later, the window is made fullscreen before super.onCreate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN ); 
        }
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		
		 

		// Both branches post the same 3000 ms delay. They differ only in whether an interstitial
		// is requested.
		if (Persistence.isFirstOpen(this) || Persistence.isAdPurchase(this) || AdsUtil.isFirebaseTestDevice(this)) {
			
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                mostrarMainActivity();
	            }
	        }, 3 * 1000);
			
			
		} else {

            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
			String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000004";
			intersticial = AdsUtil.configureADMOBIntersticial(this, INTERSTITIAL_UNIT_ID);
			
			 new Handler().postDelayed(new Runnable() {
			     
		        @Override
		        public void run() {
		            mostrarMainActivity();
		             
		        }
		    }, 3 * 1000);
			
		}
	}

	 
	/**
	 * finish removes the splash screen from the back stack, so Back from MainActivity does not
	 * return here.
	 */
	private void nextActivity() {

        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
	}

	private void mostrarMainActivity() {
		System.out.println("SplashActivity.mostrarMainActivity ------- FIM DO TIMER ---------");
		 
		// An ad that has not loaded within the 3 seconds is skipped.
		if (intersticial!=null && intersticial.isLoaded() && FlexIntersticial.canShowIntersticial()) {
			// The time is recorded before showing, so the spacing that FlexIntersticial enforces
			// counts from this display.
			FlexIntersticial.updateLastInsterstitialTime();
			
			// The listener is attached before show, so closing the ad continues to MainActivity.
			intersticial.setAdListener(new AdListener() {
        		
                @Override
                public void onAdClosed() {
                	nextActivity();
                }
            }); 
        
        
			intersticial.show();
		} else {

			nextActivity();
		}
	}
	
	 
	
}
