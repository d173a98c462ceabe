/*
 * Receives incoming FCM messages while the app is running and passes each one straight to the
 * default FirebaseMessagingService handling.
 */
package ht.carloproduction.hairaddict.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HairAddictFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }
}
