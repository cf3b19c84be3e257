/*
 * Robolectric shadow that replaces GifViewUtils.setResource, so views never reach the GIF
 * library's native decoder.
 */
package com.eltaria.screen.incoming;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The gif library's native decoder can't load on the JVM. For a resource that isn't a GIF, such as
 * bg_default, it answers as a device's decoder does: not mine, so the plain ImageView shows it.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {

    /**
     * Returns false for every resource, GIFs included, so each view always takes the plain
     * ImageView path.
     */
    @Implementation
    protected static boolean setResource(ImageView view, boolean background, int resId) {
        return false;
    }
}
