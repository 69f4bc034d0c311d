/*
 * Holds constant ids for the game-over screen; the last two only copy AnimationIds values, so
 * changing those changes these.
 */
package com.taltavik.newgameproject;

/** Sound, animation and storage ids of the game-over screen. */
public class ResourceIds {

    public static final int gameOverSoundId = 1201;
    public static final int restartSoundId = 1202;
    public static final int quitSoundId = 1203;
    public static final int introAnimId = AnimationIds.introAnim;
    public static final String hitStreakKey = AnimationIds.hitStreakKey;
}
