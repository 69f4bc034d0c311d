/*
 * Tests clearing the first level. Holding right reaches the jackpot, shows the level clear screen,
 * and writes the cleared and unlocked markers to Storage. A hurt whose cooldown runs out during
 * the exit sequence must not cancel that exit.
 */
package com.taltavik.newgameproject.levelclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.bitmap.Storage;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelClearScreenTest {
	@Test
	public void holdingRightReachesTheJackpotWhichClearsTheLevelAndOpensTheNext() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		assertEquals(null, GamePlayView.currentScreen);
		// Before clearing, LAST_UNLOCKED_1 already names level1; clearing moves it on to level2.
		assertEquals("level1", Storage.read("LAST_UNLOCKED_1", null));

		// Held right, the player reaches the chest, which sends him on to the wall, flies to the
		// view's centre, spins, opens and, two seconds later, clears the level.
		host.holdRight();

		assertTrue("the level clear screen shows", GamePlayView.currentScreen instanceof LevelClearScreen);
		assertEquals("CLEARED", Storage.read("level1cleared", null));
		assertEquals("OPEN", Storage.read("level2", null));
		assertEquals("level2", Storage.read("LAST_UNLOCKED_1", null));
	}

	@Test
	public void aHurtWhoseCooldownEndsDuringTheExitLeavesItToClearTheLevel() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		// Hurt just before a beaten boss hands him the exit (PlayerStateManager.handleExit); the
		// hurt's 2 s cooldown ends within the 5 s exit, and a hit after that must not cancel it.
		GamePlayView.player.hurtByEnemy(null);
		host.run(30);
		// handleExit(null) starts the exit sequence directly, 30 frames after the hurt.
		GamePlayView.player.stateMachine.handleExit(null);
		host.run(150);
		// This second hurt comes 180 frames after the first one, while the exit is still running.
		GamePlayView.player.hurtByEnemy(null);
		host.runUntilLevelScreen(LevelClearScreen.class);
		assertTrue("the level clear screen shows", GamePlayView.currentScreen instanceof LevelClearScreen);
	}
}
