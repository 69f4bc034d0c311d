package com.taltavik.collision;

import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.SpriteSheetParser;

/**
 * Base for an animator: cells hold one row of frames per animation. setItems and setCells do
 * nothing by default, so subclasses override only what they use.
 */
abstract public class SceneLayer
{
    public int currentFrame;
    public int currentAnimation;
    public int layerCount;
    public GameObject owner;
    public SpineActor spineActor;
    public SpriteSheetParser[][] cells;
    
    public abstract void configure(int id, boolean flag, int mode);
    
    public abstract int getWidth();
    
    public void setItems(final Bitmap[] bitmaps, final int count) {
    }
    
    public void setCells(final SpriteSheetParser[] cellRow, final int rowIndex) {
    }
    
    public abstract int getHeight();
    
    public abstract void deallocate();
    
    public abstract void update();
}
