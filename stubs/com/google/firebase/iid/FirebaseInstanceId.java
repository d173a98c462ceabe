/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): one random token for the
 * install, that is the app's process here.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private static Application process;

    /**
     * This stub makes a new token for each process, while Firebase keeps the token across restarts
     * of the install.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || process != application) {
            instance = new FirebaseInstanceId();
            process = application;
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
