/*
 * Acts as the request manager that creates GlideRequest builders in place of plain
 * RequestBuilders, so loads started from it expose the typed methods of GlideRequest. The
 * lifecycle and tree node go to the superclass, which uses them to pause, resume and clear its
 * requests.
 */
package com.ml.soompi.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Generated Glide extension.
 *
 * @see GlideOptions All request options can be applied.
 */
public class GlideRequests extends RequestManager {


    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode,
            Context context

    ) {
        super(glide, lifecycle, treeNode, context);
    }


    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // This is the one place builders are created: the superclass's asBitmap, asDrawable and
        // load routes all go through as, so the casts in the methods below hold.
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        // Loads as a Drawable, the default when no as call picks another resource type.
        return (GlideRequest<Drawable>) super.load(model);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }


    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }




    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // For example, a plain RequestOptions with centerCrop set becomes a new GlideOptions
        // carrying centerCrop, and the caller's object itself is not stored.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Wrap plain RequestOptions so the stored options are always GlideOptions.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }



}
