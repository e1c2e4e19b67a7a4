/*
 * Robolectric swaps this class in for GifViewUtils by class name, since that class is outside the
 * Android SDK; setResource then answers false for any view, flag or resource id.
 */
package com.aliyun.iot.demo.shadows;

import android.widget.ImageView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes through a native library (libpl_droidsonroids_gif.so, Android-only).
 * Under Robolectric, report "not a GIF" so GifImageView falls back to plain ImageView behaviour.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
