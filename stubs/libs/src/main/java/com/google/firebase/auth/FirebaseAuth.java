// Stand-in for Firebase Auth (not served by any registry): only what the app calls.
// Signing in needs no service: the user's id token is "<providerId>:<providerToken>", which the
// stand-in server takes as the identity.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.trim().isEmpty()) {
            return Tasks.forException(new FirebaseException("No " + credential.providerId + " token"));
        }
        return Tasks.forResult(new AuthResult(new FirebaseUser(credential.providerId + ":" + credential.token)));
    }

    /** Nothing is kept between sign-ins, so there is nothing to clear. */
    public void signOut() {
    }
}
