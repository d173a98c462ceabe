/*
 * Stand-in for Firebase Auth's AuthCredential: a Google id token, which names the account as the
 * GoogleSignInAccount stand-in writes it (Base64 of a JSON object with "email" and "name").
 */
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AuthCredential {
    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    /** The account that the token names, or null when it names none. */
    FirebaseUser user() {
        try {
            // This stub reads the whole token as Base64 JSON and does not verify it, while a
            // Google id token is a signed JWT that Firebase checks.
            JSONObject claims = new JSONObject(new String(Base64.decode(idToken, Base64.URL_SAFE), StandardCharsets.UTF_8));
            return new FirebaseUser(claims.getString("email"), claims.optString("name", null));
        } catch (Exception e) {
            return null;
        }
    }
}
