/*
 * Renders two level 900 objects into a batch that records where each image lands. It checks that
 * the first image drawn sits at the object's placed position less the render offset.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkeletonPlacementTest {
	/** Records the middle of each image drawn, through the batch's transform. */
	static class DrawnBatch extends PolygonSpriteBatch {
		/**
		 * One centre per draw call, in draw order; firstDrawnOf clears the list before each
		 * object.
		 */
		final Array<Vector2> middles = new Array<>();

		@Override
		public void draw(Texture texture, float[] vertices, int offset, int count, short[] triangles, int trianglesOffset, int trianglesCount) {
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			// libGDX's polygon vertices are 5 floats each (x, y, colour, u, v), so stepping by 5
			// visits every x and y.
			for (int i = offset; i < offset + count; i += 5) {
				minX = Math.min(minX, vertices[i]);
				maxX = Math.max(maxX, vertices[i]);
				minY = Math.min(minY, vertices[i + 1]);
				maxY = Math.max(maxY, vertices[i + 1]);
			}
			// The centre of the vertices' bounding box, moved by the transform's translation in
			// val[12] and val[13]; rotation and scale are ignored.
			middles.add(new Vector2((minX + maxX) / 2 + getTransformMatrix().val[12], (minY + maxY) / 2 + getTransformMatrix().val[13]));
		}

		Vector2 firstDrawnOf(String name) {
			middles.clear();
			// The offset (100, 50) passed to render is what the expected positions subtract.
			MapManager.objectsByName.get(name).render(this, new Vector3(100, 50, 0));
			// first() throws when the object drew nothing.
			return middles.first();
		}
	}

	@Test
	public void skeletonsThatTheirCodePlacesAreDrawnThere() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		// The player stands near x 6700 for 30 frames before anything is drawn.
		GamePlayView.player.setPosition3(6700, 880);
		host.run(30);
		DrawnBatch batch = new DrawnBatch();

		// RopedObject sets its skeleton to its position and poses it there (level 900's treadmill1 at 6900,980).
		assertEquals(new Vector2(6900 - 100, 980 - 50), batch.firstDrawnOf("treadmill1"));
		// FlowerCheckpoint sets its stars 25 above itself without a new pose (CheckPoint1 at 900,900).
		assertEquals(new Vector2(900 - 100, 900 + 25 - 50), batch.firstDrawnOf("CheckPoint1"));
	}
}
