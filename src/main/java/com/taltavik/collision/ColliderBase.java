/*
 * Base for all collider shapes; collidesWith implementations can pick the pair test by which of
 * box, polygon and circle is non-null, and setLayer updates layerIndex and layerColor together.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class ColliderBase {
	public BoxCollider box;
	public SkeletonCollider polygon;
	public Collider circle;
	/**
	 * Runs at construction, so layers must be registered before any collider is built.
	 */
	public int layerIndex = CollisionLayers.getLayerIndex("defaultLayer");
	protected Color layerColor = CollisionLayers.getLayerColor(layerIndex);


	public abstract void update();
	public abstract void draw(PolygonSpriteBatch pg, Vector3 offset);

	public void setLayer(String s){
		layerIndex = CollisionLayers.getLayerIndex(s);
		layerColor = CollisionLayers.getLayerColor(layerIndex);
	}


	public abstract boolean containsPoint(float x, float y);

	public abstract boolean collidesWith(ColliderBase otherCollider);

	public abstract float getWidth();

	public abstract float getHeight();

}
