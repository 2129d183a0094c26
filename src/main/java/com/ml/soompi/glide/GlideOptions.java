/*
 * Narrows the return type of the fluent setters inherited from Glide's RequestOptions, so a chain
 * started on a GlideOptions keeps that type to its end. Every override delegates to the superclass
 * and casts the result. The cast holds because the superclass hands back either the receiver or a
 * clone of it, and cloning keeps the runtime class. The class and all of its methods are final, so
 * no subclass can change what these methods return.
 */
package com.ml.soompi.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The Glide library options.
 */
final public class GlideOptions extends RequestOptions
        implements Cloneable {


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }


    /**
     * Width and height fix the target size in pixels, replacing the size Glide would otherwise
     * take from the target view.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions signature(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }


    @NonNull
    @Override
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }


    /**
     * The type parameter ties the value to the option's type at compile time, so a mismatched
     * value cannot be passed without an unchecked cast.
     */
    @CheckResult
    @NonNull
    @Override
    public final <T> GlideOptions set(
            @NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }


    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }


    /**
     * Copies the settings from other onto these options and returns the result still typed as
     * GlideOptions, which GlideRequests relies on when it wraps plain RequestOptions.
     */
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions apply(@NonNull BaseRequestOptions<?> other) {
        return (GlideOptions) super.apply(other);
    }


    @Override
    public final GlideOptions lock() {
        // The superclass result is ignored and this is returned directly, so no cast is needed
        // here; in Glide, a locked instance rejects further setters unless auto-cloning is on.
        super.lock();
        return this;
    }


    @NonNull
    @Override
    public final GlideOptions autoClone() {
        // Turns on auto-cloning, after which each setter leaves these options unchanged and
        // returns a changed copy, so the returned object is the one to keep using.
        return (GlideOptions) super.autoClone();
    }




}
