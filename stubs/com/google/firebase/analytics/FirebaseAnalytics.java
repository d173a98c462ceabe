/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): nothing is sent; it
 * keeps the user properties that the app sets.
 */
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private final Map<String, String> userProperties = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * This stub only keeps the property in memory, while Firebase sends it with later analytics
     * events.
     */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
