/*
 * Defines what a renderer must provide: drawing through a PolygonSpriteBatch, with or without an
 * alpha, and through a ModelBatch; stepping its state in update; and reacting to key presses and
 * releases, pointer presses, drags and releases, swipes, the back key, typed text and dialog
 * choices. pause, resume and deallocate cover its lifecycle. layer is a plain public int carried
 * by each instance.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base for renderers that draw through both a PolygonSpriteBatch and a ModelBatch. onAdDownloadEvent and
 * onAdDownloadFailed are empty hooks; every other operation must come from the subclass.
 */
abstract public class BaseRenderer
{
    public int layer;
    
    public abstract void drawPolygons(final PolygonSpriteBatch batch);
    
    public abstract void drawPolygonsAlpha(final PolygonSpriteBatch batch, final float alpha);
    
    public abstract void drawModels(final ModelBatch batch);
    
    public void onAdDownloadEvent(final String label) {
    }
    
    public void onAdDownloadFailed(final String label) {
    }
    
    public abstract void onUserInput(final String text);
    
    public abstract void onSwipe(final int direction, final int pointerId);
    
    public abstract void onKeyPressed(final int keyCode);
    
    public abstract void update();
    
    public abstract void onKeyReleased(final int keyCode);
    
    public abstract void onUserSelection(final int dialogId, final int index);
    
    public abstract void onPointerReleased(final int pointer, final int x, final int y);
    
    public abstract void onPointerPressed(final int pointer, final int x, final int y);
    
    public abstract void onBackKey();
    
    public abstract void onPointerDragged(final int pointer, final int x, final int y);
    
    public abstract void pause();
    
    public abstract void resume();
    
    public abstract void deallocate();
}
