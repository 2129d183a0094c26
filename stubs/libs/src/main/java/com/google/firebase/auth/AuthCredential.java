// Stand-in for Firebase Auth (not served by any registry): only what the app calls.
package com.google.firebase.auth;

/** A provider's token, tagged with the provider id ("google.com", "facebook.com"). */
public class AuthCredential {
    final String providerId;
    final String token;

    AuthCredential(String providerId, String token) {
        this.providerId = providerId;
        this.token = token;
    }
}
