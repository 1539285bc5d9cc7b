/*
 * Stand-in for AdListener of the Google Mobile Ads SDK, which no registry here serves in a usable
 * form. CustomizeListActivity subclasses it (object : AdListener()) and calls super in both
 * overrides, so the methods are no-op defaults rather than abstract.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
