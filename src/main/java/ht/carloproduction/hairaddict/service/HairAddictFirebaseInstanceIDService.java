/*
 * Keeps the user's FCM registration token in the Firebase Realtime Database. When the token is
 * refreshed, the new value is written under the user's node with the email and a server-side
 * timestamp. Nothing is written unless a user is signed in with Firebase Auth.
 */
package ht.carloproduction.hairaddict.service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class HairAddictFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();

        if (user != null) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // Realtime Database keys cannot contain '.', so every dot in the email is replaced
            // with an underscore to form the node key.
            DatabaseReference dbReference = database.getReference("users").child(user.getEmail().replace(".", "_"));

            Map<String, Object> childUpdates = new HashMap<String, Object>();
            childUpdates.put("/last_update", ServerValue.TIMESTAMP);
            childUpdates.put("/email", user.getEmail());
            childUpdates.put("/token", token);

            // updateChildren changes only the three listed fields and leaves any other data under
            // this user node as it is.
            dbReference.updateChildren(childUpdates);
        }
    }
}
