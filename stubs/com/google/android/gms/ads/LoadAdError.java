/*
 * Stand-in for LoadAdError of the Google Mobile Ads SDK, which no registry here serves in a usable
 * form. The app's listeners receive it but read nothing from it; this stand-in's loads fail with
 * NO_SERVER ("no ad server behind this stand-in").
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public final class LoadAdError {

    /** The only error this stand-in reports: there is no ad server to load from. */
    public static final int NO_SERVER = 0;

    private final int code;
    private final String message;

    private LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Used by this stand-in's AdView and InterstitialAd. */
    public static LoadAdError noServer() {
        return new LoadAdError(NO_SERVER, "No ad server behind this stand-in; nothing to load");
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ")";
    }
}
