/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the extras of the message's intent.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /**
     * This stub returns a Bundle, while Firebase's getData returns a Map<String, String>.
     */
    public Bundle getData() {
        return data;
    }
}
