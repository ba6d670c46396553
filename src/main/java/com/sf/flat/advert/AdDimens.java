/*
 * screenWidth is read once, when the class loads. fitSize divides by density and rounds, so at
 * density 2.0 fitSize(600) gives 300.
 */
package com.sf.flat.advert;

import android.content.res.Resources;

/**
 * Screen sizes: the display's width in pixels, and pixels turned into the dp that the SDK's sizes
 * take.
 */
public class AdDimens {
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int fitSize(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
