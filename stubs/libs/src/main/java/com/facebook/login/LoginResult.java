// Stand-in for Facebook Login (the SDK stays off the classpath): only what the app calls.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(Set<String> recentlyDeniedPermissions) {
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return recentlyDeniedPermissions;
    }
}
