// Stand-in for Facebook Login (the SDK stays off the classpath): only what the app calls.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, construction starts no tracking.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!tracking.contains(this)) tracking.add(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void notifyAll(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(tracking)) {
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
        }
    }
}
