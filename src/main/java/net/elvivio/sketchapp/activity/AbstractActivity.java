/*
 * Base activity for the app's screens that adds ad loading on top of PermisoActivity, which the
 * sketch screen uses for runtime permission requests. loadBanner looks up adView in the current
 * layout, so a subclass must call setContentView before it. loadInterstitial creates a full-screen
 * ad and starts loading it, and showInterstitial later shows it once it has loaded.
 */
package net.elvivio.sketchapp.activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.greysonparrelli.permiso.PermisoActivity;

import net.elvivio.sketchapp.R;

public abstract class AbstractActivity extends PermisoActivity {

    InterstitialAd mInterstitialAd;
    AdView mAdView;

    protected void loadBanner(){
        mAdView=(AdView)findViewById(R.id.adView);
        AdRequest request=new AdRequest.Builder().addTestDevice("0C1036645232CA2165642110488BBBA0").build();
        mAdView.loadAd(request);
    }

    protected void loadInterstitial(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        AdRequest request=new AdRequest.Builder().addTestDevice("0C1036645232CA2165642110488BBBA0").build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Does nothing until the ad has loaded, and loadInterstitial must run first so
     * mInterstitialAd is set.
     */
    protected void showInterstitial(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
