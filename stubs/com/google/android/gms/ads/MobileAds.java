/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad service is
 * rebuilt; it keeps the app id it is initialized with.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String applicationId;

    /**
     * Only stores the id; unlike the SDK, it starts no ad service and ignores the context.
     */
    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
