/*
 * Stand-in for Google sign-in (play-services-auth, not served). The sign-in intent stands for the
 * account picker; the intent that answers it carries the picked account in EXTRA_EMAIL and
 * EXTRA_DISPLAY_NAME, and none when the picker was cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";

    private GoogleSignIn() {
    }

    /**
     * The activity argument is ignored; the client is built from the options alone.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Trusts the two extras and makes no call to Google. A null intent, or one without EXTRA_EMAIL
     * as the picker's cancel answer gives, returns a task that has already failed with an
     * ApiException carrying CommonStatusCodes.CANCELED.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME)));
    }
}
