// Stand-in for Google Mobile Ads (ads are not rebuilt): keeps the public name AdSize.SMART_BANNER.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Carries no dimensions, unlike the library's SMART_BANNER.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
