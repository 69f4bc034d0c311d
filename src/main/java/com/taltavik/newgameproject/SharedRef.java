/*
 * Keeps one static MovingPlatform reference; clear and deallocate both reset it to null.
 */
package com.taltavik.newgameproject;

import com.taltavik.collision.MovingPlatform;

public class SharedRef {

    public static MovingPlatform waveText;

    public static void clear() {

        SharedRef.waveText = null;
    }

    public void deallocate() {

        SharedRef.waveText = null;
    }
}
