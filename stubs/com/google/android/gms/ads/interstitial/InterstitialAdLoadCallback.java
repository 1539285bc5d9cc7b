/*
 * Stand-in for InterstitialAdLoadCallback of the Google Mobile Ads SDK, which no registry here
 * serves in a usable form. valleVel.com.util.Utils subclasses it (object :
 * InterstitialAdLoadCallback()) and overrides both methods.
 */
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
