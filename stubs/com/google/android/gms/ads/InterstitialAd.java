/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: it loads at once, on the main thread,
 * and shows as a plain dialog.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the request and needs no ad unit id: loading always succeeds on the next turn of the
     * main looper, so onAdFailedToLoad is never called. The SDK throws IllegalStateException when
     * no ad unit id was set and can report failures.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    /**
     * Shows a Dialog in the given context instead of the SDK's own full-screen ad, so
     * onAdLeftApplication is never called; onAdClosed comes when the dialog is dismissed.
     */
    public void show() {
        if (!loaded) return;
        Dialog dialog = new Dialog(context);
        dialog.setTitle("Publicité " + adUnitId);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onAdClosed();
            }
        });
        dialog.show();
        if (listener != null) listener.onAdOpened();
    }
}
