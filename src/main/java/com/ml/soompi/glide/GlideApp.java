package com.ml.soompi.glide;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Written like the class Glide's annotation processor generates: requests come back as
 * GlideRequests, and the app's module ({@link AppImageGlideModule}) is applied to the Glide
 * instance on first use.
 */
public final class GlideApp {

    /**
     * This is the instance the module was last registered on. It is compared by identity to detect
     * a new Glide instance.
     */
    private static Glide glide;
    private static RequestManagerRetriever retriever;

    private GlideApp() {
    }

    /**
     * Registers the module's components once per Glide instance; a new instance (after
     * Glide.tearDown) gets them again, with a new retriever for its request managers.
     */
    @NonNull
    public static synchronized Glide get(@NonNull Context context) {
        Glide current = Glide.get(context);
        if (current != glide) {
            // The application context is passed so that the loader factory holds no activity.
            new AppImageGlideModule().registerComponents(context.getApplicationContext(), current, current.getRegistry());
            // Its factory builds GlideRequests, which is why the casts in with() hold.
            retriever = new RequestManagerRetriever(GlideRequests::new);
            // This is set last, so if registration throws, the next call tries again.
            glide = current;
        }
        return current;
    }

    private static synchronized RequestManagerRetriever retriever(@NonNull Context context) {
        get(context);
        return retriever;
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) retriever(context).get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        // requireContext throws when the fragment is not attached.
        return (GlideRequests) retriever(fragment.requireContext()).get(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) retriever(view.getContext()).get(view);
    }
}
