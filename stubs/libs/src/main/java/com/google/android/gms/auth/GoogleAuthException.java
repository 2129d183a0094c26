// Stand-in for Google Sign-In (play-services-auth stays off the classpath): only what the app calls.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
