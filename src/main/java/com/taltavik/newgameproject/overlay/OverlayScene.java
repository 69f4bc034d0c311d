/*
 * Defines what every control set provides: input callbacks that arrive from outside, update once
 * per frame, render to draw, and show and hide to save or reset the layout. Subclasses call
 * listener directly, so setListener must run before any input arrives.
 */
package com.taltavik.newgameproject.overlay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A set of game controls that turns key and pointer input into listener calls. inputMode names
 * the input that makes SceneController swap this set for the other one: 1 a touch, 2 a key.
 */
public abstract class OverlayScene {
    public int inputMode;
    protected OverlayBase listener;

    public void setListener(OverlayBase listener) {
        this.listener = listener;
    }

    public abstract void onKeyDown(int keyCode);

    public abstract void onKeyUp(int keyCode);

    public abstract void onPointerDown(int pointer, int x, int y);

    public abstract void onPointerDrag(int pointer, int x, int y);

    public abstract void onPointerUp(int pointer, int x, int y);

    public abstract void update();

    public abstract void render(PolygonSpriteBatch batch);

    /** Keeps the control layout as it is now. */
    public abstract void show();

    /** Puts the controls back where they start. */
    public abstract void hide();
}
