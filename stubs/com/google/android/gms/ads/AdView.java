/*
 * Stand-in for AdView of the Google Mobile Ads SDK, which no registry here serves in a usable
 * form. Inflated from the customize_list layout; Utils.requestAdForAdLayout calls setAdListener
 * and loadAd. There is no ad server behind it: the view stays empty and every loadAd reports
 * onAdFailedToLoad to the listener, posted to the main thread as a real (asynchronous) load
 * would be, so the app's own failure handling (hiding the ad area) runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class AdView extends FrameLayout {

    @Nullable
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(@Nullable AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The listener current at delivery time is told, as it would be for a real response.
            if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.noServer());
        });
    }
}
