// Stand-in for Google Sign-In (play-services-auth stays off the classpath): only what the app calls.
// The signed-in account is the one the result intent carries in its extras "id", "idToken", "email" and
// "displayName"; a result without extras fails with an ApiException (cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * options is ignored, unlike the real client, which requests what it names.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        if (extras == null || extras.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        String id = extras.getString("id");
        // The real account class, through its package-private constructor
        return Tasks.forResult(new GoogleSignInAccount(3, id, extras.getString("idToken"), extras.getString("email"),
                extras.getString("displayName"), null, null, 0L, id, new ArrayList<Scope>(), null, null));
    }
}
