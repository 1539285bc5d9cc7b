/*
 * Stand-in for AdRequest of the Google Mobile Ads SDK, which no registry here serves in a usable
 * form. Written from valleVel.com.util.Utils, which only builds an empty request with
 * new AdRequest.Builder().build() and passes it to AdView.loadAd and InterstitialAd.load.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
