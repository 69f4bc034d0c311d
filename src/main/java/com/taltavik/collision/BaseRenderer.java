package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

/**
 * Base for renderers that draw through both a PolygonSpriteBatch and a ModelBatch. onLabelSet and
 * onLabelChanged are empty hooks; every other operation must come from the subclass.
 */
abstract public class BaseRenderer
{
    public int layer;
    
    public abstract void drawPolygons(final PolygonSpriteBatch batch);
    
    public abstract void drawPolygonsAlpha(final PolygonSpriteBatch batch, final float alpha);
    
    public abstract void drawModels(final ModelBatch batch);
    
    public void onLabelSet(final String label) {
    }
    
    public void onLabelChanged(final String label) {
    }
    
    public abstract void setLabel(final String label);
    
    public abstract void setSize(final int width, final int height);
    
    public abstract void setPhase(final int phase);
    
    public abstract void clearItems();
    
    public abstract void removeAt(final int index);
    
    public abstract void setRange(final int start, final int end);
    
    public abstract void setVolume(final int x, final int y, final int z);
    
    public abstract void setBounds(final int x, final int y, final int z);
    
    public abstract void flush();
    
    public abstract void addVolume(final int x, final int y, final int z);
    
    public abstract void begin();
    
    public abstract void end();
    
    public abstract void deallocate();
}
