/*
 * Lifecycle for transition animations. enter runs onInit, and setState stores the state before
 * calling onStateChanged. Once dispose has run onDispose and set disposed, update and render stop
 * calling the subclass.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class AnimScreenBase {

    protected int state;
    protected boolean disposed;

    public void enter() {
        onInit();
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (!disposed)
            drawContent(polygonSpriteBatch);
    }

    protected abstract void onInit();

    /**
     * The new value is stored before the hook runs, so onStateChanged can read it through
     * getState.
     */
    public void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    protected abstract void drawContent(PolygonSpriteBatch polygonSpriteBatch);

    public void update() {
        if (!disposed)   onUpdate();
    }

    protected abstract void onStateChanged(int state);

    protected abstract void onUpdate();

    public int getState() {
        return state;
    }

    public void dispose() {
        onDispose();
        disposed = true;
    }

    protected abstract void onDispose();

}
