/*
 * Enters a level through enterOwnLevel(900) and finds RollerCoaster1 in MapManager.objectsByName.
 * It follows the GameObject that owns the coaster's first car. With the player moved near the
 * coaster, that car must travel more than 20 units over 60 frames. Travel is counted as the summed
 * change of x and y.
 */
package com.taltavik.newgameproject.platform;

import static org.junit.Assert.assertTrue;

import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RollerCoasterTest {
	@Test
	public void theCarMovesAlongItsPath() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		RollerCoaster coaster = (RollerCoaster) MapManager.objectsByName.get("RollerCoaster1");
		GameObject car = coaster.cars.get(0).getOwner();

		// The player is taken to the coaster, so that it comes into view.
		GamePlayView.player.setPosition3(coaster.position.x, 780);
		host.run(20);
		float x = car.position.x, y = car.position.y;
		host.run(60);
		assertTrue(car.position.x + "," + car.position.y, Math.abs(car.position.x - x) + Math.abs(car.position.y - y) > 20);
	}
}
