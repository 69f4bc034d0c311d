/*
 * Enters level 900 from the tests' own map, puts the player into its path cannon and watches 200
 * frames of flight.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CannonTest {
	@Test
	public void theCannonFiresThePlayerToItsPathEndAndHeLandsAlive() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		// Into CannonWithPath1 at (2700,880) of level 900's own map, whose path ends at (3300,580).
		GamePlayView.player.setPosition3(2700, 880);
		// The smallest y seen is taken as the top of the arc, since y grows downward.
		float highest = 880;
		for (int i = 0; i < 200; i++) {
			host.frame();
			highest = Math.min(highest, GamePlayView.player.position.y);
		}
		assertEquals(580, highest, 50);
		assertEquals(3300, GamePlayView.player.position.x, 50);
		// He ends at 880 within 10, back at his start height, with health still 3.
		assertEquals(880, GamePlayView.player.position.y, 10);
		assertEquals(3, GamePlayView.player.health);
	}
}
