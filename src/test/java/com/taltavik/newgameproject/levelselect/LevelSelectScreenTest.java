/*
 * Clears the first level, moves into the second and quits it, then reads the level select's tiles
 * from LevelSelectScreen.levelInfos: level1 cleared, level2 started, level3 untouched. It then
 * leaves for the episode select and returns. It buys level3 open with candies and enters level2
 * from the middle tile. Storage, FruitManager and LevelManager hold the game state the checks
 * read.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.bitmap.Storage;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectScreenTest {
	@Test
	public void afterTheFirstLevelTheSecondShowsOpenAndTheSelectCanBeEnteredAgain() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		host.holdRight();
		// Next, then the second level's pause, quit and yes lead back to the main menu.
		host.tap(576, 336);
		host.runUntilLevelScreen(null);
		host.quitLevel();

		host.enterLevelSelect(192, "LevelSelectScreen");
		assertTrue(levelInfo("level1").cleared);
		assertTrue(levelInfo("level2").hasProgress);
		assertFalse(levelInfo("level3").hasProgress);

		// Left for the episode select and entered again.
		host.key(KeyEvent.KEYCODE_BACK);
		host.expect("EpisodeSelect", 300);
		host.run(170);
		host.tap(192, 264);
		host.expect("LevelSelectScreen", 600);
		host.run(100);

		// The last level opened shows in the middle, the next one right of it, locked: it asks to
		// be unlocked with candies.
		host.tap(600, 240);
		host.run(10);
		host.dialogButton(0);
		host.run(10);
		// Unlocking stores OPEN under the level's key and charges the candies, so 800 is the count
		// expected after the charge.
		assertEquals("OPEN", Storage.read("level3", null));
		assertEquals(800, FruitManager.getFruitCount());

		host.run(30);
		host.tap(400, 240);
		host.expect("GamePlayView", 600);
		assertEquals("level2", LevelManager.getCurrentLevel().getName());
	}

	/**
	 * Scans levelInfos in order for the tile whose key equals name. A missing tile fails the test
	 * with an AssertionError rather than giving null.
	 */
	private static CreditsEntry levelInfo(String name) {
		for (int i = 0; i < LevelSelectScreen.levelInfos.size(); i++) {
			if (LevelSelectScreen.levelInfos.get(i).key.equals(name)) return LevelSelectScreen.levelInfos.get(i);
		}
		throw new AssertionError(name + " has no tile");
	}
}
