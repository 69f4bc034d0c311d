/*
 * Stores a depth value given directly or taken from an actor's behaviour width; setOffset and draw
 * do nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Vector3;

public class SpriteLayer {
    float depth;

    public SpriteLayer(float depth) {
        this.depth = depth;
    }

    public SpriteLayer(Actor actor) {
        // The collider's width becomes the depth.
        this(actor.behaviour.getWidth());
    }

    public void setOffset(float offsetX, float offsetY) {
    }

    public void draw(PolygonSpriteBatch batch, Vector3 cameraOffset) {
    }
}
