// Stand-in for the Google Mobile Ads SDK's AdSize: the size constant the app uses.
package com.google.android.gms.ads;

/**
 * Holds no width or height, unlike the SDK's AdSize.
 */
public final class AdSize {

    /** Full screen width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
