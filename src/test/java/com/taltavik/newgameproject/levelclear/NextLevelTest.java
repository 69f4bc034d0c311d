/*
 * Clears the first level by holding right, taps Next on the level clear screen, waits through
 * loading until the level is in plain play, and checks that level2 is now playing and also clears
 * by holding right.
 */
package com.taltavik.newgameproject.levelclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NextLevelTest {
	@Test
	public void nextAfterTheFirstLevelPlaysTheSecondToItsEnd() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		host.holdRight();
		assertTrue("the level clear screen shows", GamePlayView.currentScreen instanceof LevelClearScreen);

		// Next, on the level clear screen.
		host.tap(576, 336);
		host.runUntilLevelScreen(LoadingScreen.class);
		// A null argument waits until no overlay screen shows, so the check that follows runs in
		// plain play.
		host.runUntilLevelScreen(null);
		assertEquals("GamePlayView", host.screen());
		assertEquals("level2", LevelManager.getCurrentLevel().getName());

		host.holdRight();
		assertTrue("the second level clears", GamePlayView.currentScreen instanceof LevelClearScreen);
	}
}
