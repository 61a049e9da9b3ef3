/*
 * A process-wide singleton that manages one interstitial ad, switching on the adInit flag. A
 * showAd call with the flag clear sets the flag and starts loading a new ad. A call with the flag
 * set shows the ad if it has loaded, then clears the flag. Closing an ad notifies the callback and
 * calls showAd, which starts loading the next ad. A failed load notifies the callback and leaves
 * the flag set until setAdinitUpdate clears it.
 */
package com.fenrotro.cloudmusic.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenrotro.cloudmusic.ui.activity.AdListeners;

public class AdUtilities {

    Context context;
    Boolean adInit = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Created eagerly when the class is initialized, so getInstance always returns this one
     * object.
     */
    private static final AdUtilities ourInstance = new AdUtilities();

    AdListeners callback = null;

    private AdUtilities() {}

    public static AdUtilities getInstance() {
        return ourInstance;
    }

    public void showAd(final Context context) {
        if (adInit) {
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The flag clears only after an ad is actually shown; while the ad is still
                    // loading, the call does nothing.
                    adInit = false;
                }
            }
        } else {
            adInit = true;
            loadInteAd(context);
        }
    }

    /**
     * Clearing the flag makes the next showAd start a fresh load, which is the way out after a
     * failed one.
     */
    public void setAdinitUpdate(){
        adInit = false;
    }

    public boolean isAdLoaded() {
        if(mInterstitialAd == null){
            return false;
        }else{
            return mInterstitialAd.isLoaded();
        }
    }

    private void loadInteAd(final Context context) {
        // Each load replaces the previous InterstitialAd, so isAdLoaded and getmInterstitialAd
        // always refer to the newest one.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(callback != null) {
                    callback.didAdCancel();
                }
                // The flag was cleared when this ad was shown, so this call loads the next ad with
                // the same context.
                showAd(context);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if(callback != null) {
                    callback.didAdFailed();
                }
            }
        });
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    /**
     * Only one listener is held; passing null turns off the close and failure notifications.
     */
    public void setCallback(AdListeners callback) {
        this.callback = callback;
    }
}
