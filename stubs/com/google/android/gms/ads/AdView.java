/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: a plain label once an ad is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets a fixed label at once and ignores the request, where the SDK fetches an ad over the
     * network.
     */
    public void loadAd(AdRequest request) {
        setText("Publicité");
    }
}
