/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: what an interstitial tells its app.
 */
package com.google.android.gms.ads;

/**
 * An interface here, unlike the SDK's abstract class with empty defaults, so implementers must
 * override every method.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
