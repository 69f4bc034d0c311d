/*
 * Disposes a bitmap when one is given and skips null, and reset sets a static flag back to false.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.Bitmap;

public class AssetUtil {
    private static boolean active = false;

    public static void reset() {
        active = false;
    }

    public static void release(Bitmap bitmap) {
        if (bitmap != null) bitmap.dispose();
    }
}
