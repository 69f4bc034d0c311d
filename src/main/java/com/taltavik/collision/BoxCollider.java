/*
 * Keeps an axis-aligned rectangle of integer edges around its owner, sized from the owner's
 * animator times scale and then shrunk by the owner's rowIndex and colIndex as percentages. The
 * edges are cached, so update must run before containsPoint, collidesWith or the edge setters read
 * them. Box pairs are tested here; polygon and circle partners are handed back to the other
 * collider.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;

public class BoxCollider extends ColliderBase {
	Actor owner;
	public int left;
	public int right;
	public int bottom;
	public int top;
	int anchorX, anchorY;
	float scale;

	public BoxCollider (Actor owner) {
		this(owner, 0, 0);
	}

	public BoxCollider (Actor owner, int anchorX, int anchorY) {
		this.owner = owner;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		// Pointing box at itself lets other colliders detect this as a box through the shared
		// field.
		this.box = this;
		this.scale = 1;
	}

	public void update () {
		int width = (int)(owner.animator.getWidth() * scale);
		int height = (int)(owner.animator.getHeight() * scale);
		left = (int)(owner.position.x - width / 2);
		right = (int)owner.position.x + width / 2;
		bottom = (int)owner.position.y - height / 2;
		top = (int)(owner.position.y + height / 2);
		resize(owner.rowIndex, owner.colIndex);
	}

	@Override
	public void draw (PolygonSpriteBatch pg, Vector3 offset) {
		if (DebugManager.showCollisions ){
			Bitmap.drawOutline(pg,	new float[]{ left, bottom,
					right, bottom,
					right, top,
					left, top},
					(int)CameraManager.crosshairSize,	4,
					(int)(layerColor.r*255), (int)(layerColor.g*255), (int)(layerColor.b* 255), (int)(layerColor.a*255),
					-offset.x,	-offset.y);
		}
	}


	@Override
	public boolean containsPoint (float x, float y) {
		if (x > left && x < right && y > bottom && y < top) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean collidesWith (ColliderBase c2) {
		boolean isHit = false;
		if(c2.box != null) {
			BoxCollider rect2 = c2.box;
			// Touching edges do not count as overlap; a partner with none of the three shape
			// fields set yields false.
			isHit = (left < rect2.right && right > rect2.left && bottom < rect2.top && top > rect2.bottom);
		}else if(c2.polygon != null){
			isHit = c2.collidesWith(this);
		}else if(c2.circle != null){
			isHit = c2.collidesWith(this);
		}
		return isHit;
	}

	@Override
	public float getWidth() {
		return right - left;
	}

	@Override
	public float getHeight() {
		return top - bottom;
	}

	public void setScale (float scale) {
		this.scale = scale;
	}

	public float getScale () {
		return scale;
	}

	public void setLeftEdge (float width) {
		float leftEdgeGlobal = (int)(owner.position.x - width / 2f);

		// Now invert the conversion (global left edge -> row index)
		float leftEdgeLocal = leftEdgeGlobal - left;
		float myWidth = getWidth();
		// Inverts resize: each side loses width*row/200, so row = inset*200/width; e.g. left 0,
		// width 100, requested width 80 gives inset 10 and rowIndex 20.
		owner.rowIndex = (int)(leftEdgeLocal * (200.0f) / myWidth);
	}

	public void setTopEdge (float height) {
		float topEdgeGlobal = (int)(owner.position.y - height / 2f);

		// Now invert the conversion (global top edge -> column index)
		float topEdgeLocal = topEdgeGlobal - bottom;
		float myHeight = getHeight();
		owner.colIndex = (int)(topEdgeLocal * (200.0f) / myHeight);
	}

	public void resize(int rowValue, int colValue){
		int width = right - left;
		int height = top - bottom;

		// Removes rowValue percent of the width, half per side, with integer truncation: width 100
		// and rowValue 20 move each edge in by 10, leaving 80.
		left += ( width * rowValue ) / 2 / 100;
		right -= ( width * rowValue  ) / 2 / 100;

		bottom += ( height * colValue ) / 2 / 100;
		top -= ( height * colValue  ) / 2 / 100;
	}

}
