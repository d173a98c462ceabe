/*
 * Runs Google sign-in in two steps. The button launches the Google account picker,
 * onActivityResult reads the chosen account, and firebaseAuthWithGoogle trades its ID token for a
 * Firebase Auth sign-in. Only a successful Firebase sign-in leaves the screen, by starting
 * MainActivity and finishing. A failed one shows a toast and keeps the button usable for another
 * try.
 */
package ht.carloproduction.hairaddict.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import ht.carloproduction.hairaddict.R;

/**
 * First-open screen: a Google sign-in that, once it succeeds, opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // requestIdToken makes the picked account carry the ID token that firebaseAuthWithGoogle
        // needs. The client id comes from a string resource, and requestEmail adds the account's
        // email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the intent carries no account, so only an account
            // that was actually picked reaches Firebase.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                // The picker was cancelled: the screen stays as it is.
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Firebase gets only the ID token; the access-token argument is left null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Registering the listener with this activity ties it to the activity's lifecycle, so the
        // listener is dropped if the screen stops before sign-in completes.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The MainActivity that sent the user here has closed: a new one opens.
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            // Taking the login screen off the stack means Back from MainActivity
                            // does not land here again.
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "Authentification échouée", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
