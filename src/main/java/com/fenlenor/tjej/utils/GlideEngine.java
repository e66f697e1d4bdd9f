/*
 * Supplies PictureSelector with Glide loads through one shared instance: 200 px center crops for
 * grid thumbnails, 180 px crops for folder covers, GIF decoding, and bitmap loads for the preview.
 * Both preview overloads feed a PreviewTarget, which picks between the long-image view and the
 * plain ImageView once the bitmap's size is known. Each load goes through Glide.with(context), so
 * it follows that context's lifecycle.
 */
package com.fenlenor.tjej.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Glide image loading for PictureSelector: grid thumbnails, folder covers, GIFs and the preview,
 * where a long image goes to the scrolling long-image view.
 */
public class GlideEngine implements ImageEngine {
    /**
     * Created on first use; it holds no state, so one instance serves every caller.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // asBitmap is needed because PreviewTarget measures the decoded bitmap to decide whether
        // it is a long image.
        Glide.with(context).asBitmap().load(url).into(new PreviewTarget(imageView, longImageView, callback));
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Same as the overload above but with no callback; PreviewTarget checks callback for null
        // on every event.
        Glide.with(context).asBitmap().load(url).into(new PreviewTarget(imageView, longImageView, null));
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Covers decode at 180x180 and are cropped to fill, so a large photo costs little memory.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid cells are 200x200 center crops, requested whatever size the view really has.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }

    /**
     * Shows the loaded bitmap in the long-image view when it is a long image, else in the
     * ImageView, and reports loading start and end to the callback when there is one.
     */
    private static class PreviewTarget extends CustomViewTarget<ImageView, Bitmap> {
        /**
         * May be null; then every image goes to the ImageView.
         */
        private final SubsamplingScaleImageView longImageView;
        private final OnImageCompleteCallback callback;

        PreviewTarget(ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            super(imageView);
            this.longImageView = longImageView;
            this.callback = callback;
        }

        @Override
        protected void onResourceLoading(@Nullable Drawable placeholder) {
            if (callback != null) callback.onShowLoading();
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (callback != null) callback.onHideLoading();
            // An image counts as long only when a long-image view exists and MediaUtils judges its
            // width and height to be long; otherwise the ImageView shows it.
            boolean isLong = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
            if (longImageView != null) longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
            // view is the ImageView given to the target; exactly one of the two views stays
            // visible.
            view.setVisibility(isLong ? View.GONE : View.VISIBLE);
            if (isLong) {
                longImageView.setQuickScaleEnabled(true);
                longImageView.setZoomEnabled(true);
                // At its smallest scale a long image still fills the view, and quick scale and
                // zoom let the user enlarge it.
                longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                longImageView.setImage(ImageSource.cachedBitmap(resource));
            } else {
                view.setImageBitmap(resource);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failure only hides the loading indicator and changes neither view.
            if (callback != null) callback.onHideLoading();
        }

        /**
         * Left empty, so clearing the request changes neither view.
         */
        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
        }
    }
}
