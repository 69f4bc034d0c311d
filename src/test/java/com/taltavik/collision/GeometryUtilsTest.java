/*
 * Exercises GeometryUtils' point-in-polygon, segment intersection, area and zeroIfSmall helpers on
 * small shapes whose answers can be worked out by hand.
 */
package com.taltavik.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryUtilsTest {
	private static Vector3 v(float x, float y) {
		return new Vector3(x, y);
	}

	@Test
	public void pointInPolygonCountsCrossingsOfTheOffsetOutline() {
		Vector3[] square = {v(0, 0), v(10, 0), v(10, 10), v(0, 10)};
		assertTrue(GeometryUtils.pointInPolygon(5, 5, square, 0, 0));
		assertFalse(GeometryUtils.pointInPolygon(15, 5, square, 0, 0));
		// The outline is placed at its owner's position.
		assertTrue(GeometryUtils.pointInPolygon(105, 205, square, 100, 200));
		// With the offset, the square covers 100..110 by 200..210, so (5, 5) lies outside it.
		assertFalse(GeometryUtils.pointInPolygon(5, 5, square, 100, 200));
	}

	@Test
	public void segmentsIntersectWhenTheyCrossOrTouchButNotWhenParallel() {
		assertTrue(GeometryUtils.segmentsIntersect(v(0, 0), v(10, 10), v(0, 10), v(10, 0)));
		// These segments share only the endpoint (10, 0), which counts as touching.
		assertTrue(GeometryUtils.segmentsIntersect(v(0, 0), v(10, 0), v(10, 0), v(20, 5)));
		assertFalse(GeometryUtils.segmentsIntersect(v(0, 0), v(10, 0), v(0, 5), v(10, 5)));
		// These segments are collinear but 1 apart, so they do not meet.
		assertFalse(GeometryUtils.segmentsIntersect(v(0, 0), v(10, 0), v(11, 0), v(20, 0)));
	}

	@Test
	public void areasAndEasingFollowTheirDocumentedExamples() {
		// A unit square given as x,y pairs with stride 2 has area 1.
		assertEquals(1f, GeometryUtils.stridedArea(new float[] {0, 0, 1, 0, 1, 1, 0, 1}, 2), 1e-6);
		// The right triangle (0,0), (2,0), (0,2) is given as separate x and y arrays; half of 2 by
		// 2 is 2.
		assertEquals(2f, GeometryUtils.polygonArea(new float[] {0, 2, 0}, new float[] {0, 0, 2}), 1e-6);
		assertEquals(0f, GeometryUtils.zeroIfSmall(1, 0.8f), 0);
		assertEquals(0.5f, GeometryUtils.zeroIfSmall(1, 0.5f), 1e-6);
	}
}
