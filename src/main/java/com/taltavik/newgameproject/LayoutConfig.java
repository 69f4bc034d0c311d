package com.taltavik.newgameproject;

import com.taltavik.collision.GameManager;

/**
 * Margins are percentages of GameManager.frames fixed at class load. For example, frames = 1000
 * gives 100, 150, 700 and 160. reset() clears only the offsets.
 */
public class LayoutConfig {
    final static float smallMargin = ((GameManager.frames * 10) / 100);
    final static float mediumMargin = ((GameManager.frames * 15) / 100);
    final static float largeMargin = ((GameManager.frames * 70) / 100);
    public static float offsetX = 0;
    public static float offsetY = 0;
    final static float labelWidth = ((GameManager.frames * 16) / 100);

    public static void reset () {
        offsetX = 0;
        offsetY = 0;
    }
}
