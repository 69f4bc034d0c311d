/*
 * Records whether the ad is on screen and logs each show and hide. hide logs only when shown was
 * set, so a repeated hide, or onFinished after an explicit hide, is silent, whereas show logs
 * every time, even when the ad is already shown.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Log2;

/**
 * A native ad placed over the game at a given size and position. Stand-in for the ad network's
 * native ad view, which is not to be had here: showing and hiding it goes to the log.
 */
public class NativeAd {
    private boolean shown;

    public void show(float height, float width, float x, float y) {
        shown = true;
        Log2.log("NativeAd shown " + width + "x" + height + " at (" + x + ", " + y + ")");
    }

    public void hide() {
        if (shown) {
            shown = false;
            Log2.log("NativeAd hidden");
        }
    }

    /**
     * The promo is over: the ad is taken off the screen.
     */
    public void onFinished() {
        hide();
    }
}
