/*
 * Stand-in for Google sign-in's GoogleSignInAccount. Its id token names the account: Base64 of a
 * JSON object with "email" and "name", which the FirebaseAuth stand-in reads back.
 */
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String email, displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    /**
     * Never null and never signed: URL-safe Base64 of a plain claims JSON object, where Google
     * issues a signed JWT and the SDK returns null unless an id token was requested.
     */
    public String getIdToken() {
        try {
            String claims = new JSONObject().put("email", email).put("name", displayName).toString();
            return Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
