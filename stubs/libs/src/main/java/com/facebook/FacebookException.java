// Stand-in for Facebook Login (the SDK stays off the classpath): only what the app calls.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
