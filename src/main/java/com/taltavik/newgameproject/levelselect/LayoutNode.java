/*
 * Base for vertically stacked nodes: layout(top) must set top and bottom so a parent can place the
 * next node at getBottom(). Leaf nodes keep the default of no children.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class LayoutNode {
    protected float top;
    protected float bottom;

    LayoutNode getChild(int i) {
        return null;
    }

    abstract void layout(float top);

    abstract void draw(PolygonSpriteBatch wb);

    void addChild(LayoutNode o) {
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

}
