/*
 * A camera node that aims its scroll at the centre of its own camera bounds and, when there is no
 * lock countdown, starts its transition already complete.
 */
package com.taltavik.newgameproject.camera;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;

public class CamNodeFixed extends CameraNode {

	public CamNodeFixed(String name, Vector3 Position, MapWrapper<String, String> attrs, MapWrapper<String, String> data) {
		super(name, Position, attrs, data);

	}

	@Override
	public void startTransition(Bounds lastRect) {
		super.startTransition(lastRect);
		// With no pending lock countdown, the transition jumps straight to 1 instead of ramping.
		if (this.lockCountdown == 0)
			this.transition = 1;
	}

	@Override
	public void updateScroll() {
		// The target is the midpoint of camera's left/right and top/bottom edges, and scrollAlways
		// then runs every update.
		targetPoint.x = GeometryUtils.average(camera.getLeft(), camera.getRight());
		targetPoint.y = GeometryUtils.average(camera.getTop(), camera.getBottom());
		this.scrollAlways();
	}

}
