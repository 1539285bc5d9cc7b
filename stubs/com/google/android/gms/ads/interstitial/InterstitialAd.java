/*
 * Stand-in for InterstitialAd of the Google Mobile Ads SDK, which no registry here serves in a
 * usable form. Written from valleVel.com.util.Utils.showInterstitialAd, which calls the static
 * load and, on success, show(activity). There is no ad server behind it: every load reports
 * onAdFailedToLoad, posted to the main thread like a real asynchronous load, so no ad is ever
 * created or shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(@NonNull Context context, @NonNull String adUnitId,
                            @NonNull AdRequest request, @NonNull InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onAdFailedToLoad(LoadAdError.noServer()));
    }

    public abstract void show(@NonNull Activity activity);
}
