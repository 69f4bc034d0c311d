package com.taltavik.newgameproject;

import com.taltavik.collision.GameManager;

/**
 * Margins are percentages of GameManager.screenWidth fixed at class load. For example, screenWidth = 1000
 * gives 100, 150, 700 and 160. reset() clears only the offsets.
 */
public class LayoutConfig {
    final static float smallMargin = ((GameManager.screenWidth * 10) / 100);
    final static float mediumMargin = ((GameManager.screenWidth * 15) / 100);
    final static float largeMargin = ((GameManager.screenWidth * 70) / 100);
    public static float offsetX = 0;
    public static float offsetY = 0;
    final static float labelWidth = ((GameManager.screenWidth * 16) / 100);

    public static void reset () {
        offsetX = 0;
        offsetY = 0;
    }
}
