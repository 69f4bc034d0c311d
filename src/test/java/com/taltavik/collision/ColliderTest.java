/*
 * Checks Collider.collidesWith on two layouts away from the origin, each built from an outline
 * relative to the collider's position plus precomputed world bounds.
 */
package com.taltavik.collision;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ColliderTest {
	@BeforeClass
	public static void registerLayers() {
		// Layers are set once for the whole class, before any collider is built.
		CollisionLayers.initLayers();
	}

	private static Collider collider(float x, float y, float[][] outline, float minX, float maxX, float minY, float maxY) {
		return new Collider("collider", new float[] {x, y}, outline, minX, maxX, minY, maxY, null);
	}

	@Test
	public void aColliderPlacedInsideAnotherAwayFromTheOriginCollides() {
		// The bounds are the outline moved by the position: -50..50 around (200, 300) gives
		// 150..250 and 250..350. The inner square sits wholly inside, and no edges cross.
		Collider outer = collider(200, 300, new float[][] {{-50, -50}, {50, -50}, {50, 50}, {-50, 50}}, 150, 250, 250, 350);
		Collider inner = collider(200, 300, new float[][] {{-5, -5}, {5, -5}, {5, 5}, {-5, 5}}, 195, 205, 295, 305);
		assertTrue(outer.collidesWith(inner));
	}

	@Test
	public void anOutlineCrossingOnlyTheLeftEdgeOfABoxCollides() {
		// The triangle pokes into the box 0..100 through its left edge only; its bounds also reach
		// past the top edge's height, left of the box.
		Collider triangle = collider(0, 0, new float[][] {{-50, 150}, {20, 50}, {-50, 40}}, -50, 20, 40, 150);
		BoxCollider box = new BoxCollider(null);
		box.left = 0;
		box.right = 100;
		box.bottom = 0;
		box.top = 100;
		assertTrue(triangle.collidesWith(box));
	}
}
