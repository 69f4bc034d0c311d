package com.taltavik.newgameproject;

import com.taltavik.collision.WaveTextEntity;

public class SharedRef {

    public static WaveTextEntity waveText;

    public static void clear() {

        SharedRef.waveText = null;
    }

    /**
     * Clears the same static field as clear().
     */
    public void deallocate() {

        SharedRef.waveText = null;
    }
}
