/*
 * Keeps game-wide static state: freeze and pause flags, the shared object list, camera position
 * and the active actor, with tileSize read from GameManager.screenHeight when the class loads.
 * Each instance derives layout values from GameManager.screenWidth and replaces the shared
 * resourceLoader. reset() returns the static fields to their starting values.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.ItemList;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugCursor;

public class GameState {
    public static boolean isFrozen;
    public static boolean isPaused;
    public static ItemList<Object> objectList;
    public static Vector3 cameraPosition;
    static DebugCursor resourceLoader;
    public static final int tileSize;
    private static Actor activeActor;
    final float spacing;
    final float padX;
    final float padY;
    final float boxWidth;
    final float boxHeight;
    int frameIndex;
    int frameStep;
    int phase;

    public GameState() {
        this.spacing = 0.03f;
        // Values are percentages of GameManager.screenWidth. For example, screenWidth = 1000 gives 600 and
        // 850.
        this.padX = (GameManager.screenWidth * 60) / 100;
        this.padY = (GameManager.screenWidth * 85) / 100;
        this.boxWidth = (GameManager.screenWidth * 60) / 100;
        this.boxHeight = (GameManager.screenWidth * 85) / 100;
        this.frameIndex = 0;
        this.frameStep = 1;
        this.phase = 0;
        // resourceLoader is static, so every construction replaces it, and all code sees the
        // loader from the latest instance.
        resourceLoader = new DebugCursor();
    }

    public static void reset() {
        isFrozen = false;
        isPaused = false;
        // A new list is assigned rather than the old one emptied, so any reference still held to
        // the old list keeps its entries.
        objectList = new ItemList<>();
        activeActor = null;
        cameraPosition = null;
    }

    public static void setCurrentActor(Actor actor) {
        activeActor = actor;
    }

    static {
        objectList = new ItemList<>();
        // Read once at class load, so later changes to GameManager.screenHeight are not reflected.
        tileSize = GameManager.screenHeight;
    }
}
