// Stand-in for Google Sign-In (play-services-auth stays off the classpath): only what the app calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** Opens no real screen: whoever plays the provider answers it with a result intent (see GoogleSignIn). */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(activity.getPackageName());
    }

    /**
     * Clears nothing, unlike the real sign-out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
