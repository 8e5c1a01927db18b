package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener, which no registry serves.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
