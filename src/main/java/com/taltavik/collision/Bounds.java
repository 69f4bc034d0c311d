/*
 * Keeps an axis-aligned rectangle as a base top-left corner, width and height, plus a per-axis
 * scale applied about the rectangle's centre. Every setter ends in refreshEdges, so the public
 * left, right, top and bottom fields follow the scaled edges computed by the getters. Writing
 * those fields directly bypasses the base values, and the next setter overwrites them. copy, clone
 * and copyFrom bake the scale into a fresh base at scale 1.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;

public class Bounds
{
    private float baseX;
    private float baseY;
    private float baseWidth;
    private float baseHeight;
    private float scaleX;
    private float scaleY;
    public static final Bounds EMPTY;
    public float left;
    public float right;
    public float top;
    public float bottom;
    
    /**
     * Scales are assigned before the base setters because each setter refreshes the cached edges
     * from the current scale, and an unassigned float field would be 0.
     */
    public Bounds() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.setBaseX(0.0f);
        this.setBaseY(0.0f);
        this.setBaseWidth(0.0f);
        this.setBaseHeight(0.0f);
    }
    
    public Bounds(final float x, final float y, final float width, final float height) {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.setBaseX(x);
        this.setBaseY(y);
        this.setBaseWidth(width);
        this.setBaseHeight(height);
    }
    
    public void setBaseX(final float x) {
        this.baseX = x;
        this.refreshEdges();
    }
    
    public void setBaseY(final float y) {
        this.baseY = y;
        this.refreshEdges();
    }
    
    public void setBaseWidth(final float width) {
        this.baseWidth = width;
        this.refreshEdges();
    }
    
    public void setBaseHeight(final float height) {
        this.baseHeight = height;
        this.refreshEdges();
    }
    
    public float getScaleX() {
        return this.scaleX;
    }
    
    public void setScaleX(final float scaleX) {
        this.scaleX = scaleX;
        this.refreshEdges();
    }
    
    public float getScaleY() {
        return this.scaleY;
    }
    
    public void setScaleY(final float scaleY) {
        this.scaleY = scaleY;
        this.refreshEdges();
    }
    
    public float getLeft() {
        return this.getScaledLeft();
    }
    
    /**
     * Equals baseHeight * scaleY; height 30 at scale 0.5 gives 15.
     */
    public float getScaledHeight() {
        return this.baseHeight + this.baseHeight * (this.getScaleY() - 1.0f);
    }
    
    /**
     * Scales about the centre: baseX 100, width 40 and scale 2 give 100 - 20 * 1 = 80, and with a
     * scaled width of 80 the right edge is 160, so the centre stays at 120.
     */
    public float getScaledLeft() {
        return this.baseX - this.baseWidth / 2.0f * (this.getScaleX() - 1.0f);
    }
    
    public float getScaledTop() {
        return this.baseY - this.baseHeight / 2.0f * (this.getScaleY() - 1.0f);
    }
    
    public float getScaledWidth() {
        return this.baseWidth + this.baseWidth * (this.getScaleX() - 1.0f);
    }
    
    public float getRight() {
        return this.getScaledLeft() + this.getScaledWidth();
    }
    
    public float getBottom() {
        return this.getScaledTop() + this.getScaledHeight();
    }
    
    public float getTop() {
        return this.getScaledTop();
    }
    
    /**
     * Only the base is zeroed; the current scale is kept and still applies to a later setBase.
     */
    public void reset() {
        this.setBaseX(0.0f);
        this.setBaseY(0.0f);
        this.setBaseWidth(0.0f);
        this.setBaseHeight(0.0f);
    }
    
    @Override
    public Object clone() {
        return this.copy();
    }
    
    /**
     * The copy starts at scale 1 from the default constructor, so its base holds this rectangle's
     * scaled edges.
     */
    public Bounds copy() {
        final Bounds copy = new Bounds();
        copy.setBaseX(this.getScaledLeft());
        copy.setBaseY(this.getScaledTop());
        copy.setBaseWidth(this.getScaledWidth());
        copy.setBaseHeight(this.getScaledHeight());
        return copy;
    }
    
    public float getCenterX() {
        return (this.getLeft() + this.getRight()) / 2.0f;
    }
    
    public float getCenterY() {
        return (this.getTop() + this.getBottom()) / 2.0f;
    }
    
    /**
     * Outlines the scaled rectangle shifted by the camera and places the label inset by 3% of the
     * width and height from the top-left corner; the outline's left and top are truncated to int
     * before the camera offset is subtracted.
     */
    public void drawLabel(final PolygonSpriteBatch batch, final String label, final Vector3 camera, final int r, final int g, final int b, final int alpha, final float thickness) {
        Bitmap.drawRectOutlineAt(batch, (int)this.getScaledLeft() - camera.x, (int)this.getScaledTop() - camera.y, (int)this.getScaledWidth(), (int)this.getScaledHeight(), r, g, b, alpha, (int)thickness);
        Bitmap.drawStringColored(batch, label + "", (int)this.getScaledLeft() + this.getScaledWidth() * 0.03f - camera.x, this.getScaledTop() + this.getScaledHeight() * 0.03f - camera.y, r, g, b, alpha);
    }
    
    /**
     * Builds the source's scaled edges into the base and keeps scale 1, as copy() does. For
     * example, width 40 at scale 2 becomes base 80, which is reported as 80.
     */
    public void copyFrom(final Bounds other) {
        this.setBaseX(other.getScaledLeft());
        this.setBaseY(other.getScaledTop());
        this.setBaseWidth(other.getScaledWidth());
        this.setBaseHeight(other.getScaledHeight());
        this.setScale(1.0f, 1.0f);
    }
    
    /**
     * refreshEdges runs once per axis; the cached edges are correct only after the second call.
     */
    public void setScale(final float scaleX, final float scaleY) {
        this.setScaleX(scaleX);
        this.setScaleY(scaleY);
    }
    
    public void setBase(final float x, final float y, final float width, final float height) {
        this.setBaseX(x);
        this.setBaseY(y);
        this.setBaseWidth(width);
        this.setBaseHeight(height);
    }
    
    /**
     * getLeft and getTop return the scaled left and top, so all four fields hold scaled edges.
     */
    public void refreshEdges() {
        this.left = this.getLeft();
        this.right = this.getRight();
        this.top = this.getTop();
        this.bottom = this.getBottom();
    }
    
    @Override
    public String toString() {
        return "(x=" + this.getScaledLeft() + ", y=" + this.getScaledTop() + ", w=" + this.getScaledWidth() + ", h=" + this.getScaledHeight() + ")";
    }
    
    static {
        // Zero-size rectangle at the origin with scale 1, shared by every user of EMPTY.
        EMPTY = new Bounds(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
