/*
 * Loads channel logos and posters into image views with Glide. Both methods follow the same steps:
 * set the view's scale type, fall back to the surface colour when the URL is blank, and otherwise
 * request a downsized, disk-cached image that shows a low-resolution thumbnail first. Logos are
 * fitted whole into a 480x270 (16:9) box. Posters are cropped to fill a 360x540 (2:3) box.
 */
package com.pelmero.iptv;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Static helpers only; the private constructor stops instances from being created.
 */
public final class ArtworkLoader {
    private ArtworkLoader() {
    }

    public static void channelLogo(@NonNull View owner, @NonNull ImageView target, @Nullable String url) {
        // The scale type is set before the blank check so it also applies to the colour fallback.
        target.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Blank or whitespace-only URLs show the plain surface colour and clear the view's pending
        // Glide load, so a recycled view never gets an older image.
        if (url == null || url.trim().isEmpty()) {
            Glide.with(owner).clear(target);
            target.setImageResource(R.color.surface_alt);
            return;
        }
        // thumbnail(0.25f) first shows a quarter-size load. The placeholder and error use the same
        // colour as the blank case, so loading and failed logos look like a missing one.
        Glide.with(owner)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .thumbnail(0.25f)
                .override(480, 270)
                .fitCenter()
                .placeholder(R.color.surface_alt)
                .error(R.color.surface_alt)
                .into(target);
    }

    /**
     * Poster variant: it crops to fill the view, and its thumbnail is 0.2 of full size instead of
     * 0.25.
     */
    public static void poster(@NonNull View owner, @NonNull ImageView target, @Nullable String url) {
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Same blank-URL rule as channelLogo: clear any pending load so a recycled view cannot
        // receive an older image, then show the plain colour.
        if (url == null || url.trim().isEmpty()) {
            Glide.with(owner).clear(target);
            target.setImageResource(R.color.surface_alt);
            return;
        }
        Glide.with(owner)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .thumbnail(0.2f)
                .override(360, 540)
                .centerCrop()
                .placeholder(R.color.surface_alt)
                .error(R.color.surface_alt)
                .into(target);
    }
}
