/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served): signs in the account
 * that a Google id token names, for as long as the app's process lives.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static Application process;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || process != application) {
            instance = new FirebaseAuth();
            process = application;
        }
        return instance;
    }

    /** Null until a sign-in succeeds. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = credential.user();
        if (user == null) {
            return Tasks.forException(new IllegalArgumentException("The credential names no account"));
        }
        // Completes at once without a server and lasts only for this process, while Firebase signs
        // in asynchronously and keeps the user across restarts.
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
