/*
 * Checks that clearing level120 of episode two leads to CreditsScreen2 and that back from the
 * credits reaches the main menu. playReachedLevel sets up the player's progress before play. The
 * check on the current level's name confirms that the right level was entered.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.levelclear.LevelClearScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditsScreen2Test {
	@Test
	public void theLastLevelsClearShowsTheCreditsAndBackReturnsToTheMenu() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		// A player who has reached the last level of the second episode.
		host.playReachedLevel(2, 120, 504, "LevelSelectScreen3");
		assertEquals("level120", LevelManager.getCurrentLevel().getName());

		// The clear screen is expected as soon as holdRight returns, with no extra frames run.
		host.holdRight();
		assertTrue("the level clear screen shows", GamePlayView.currentScreen instanceof LevelClearScreen);
		host.tap(576, 336);
		assertEquals("CreditsScreen2", host.runUntil("CreditsScreen2", 300));
		host.run(60);

		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals("MainMenuView", host.runUntil("MainMenuView", 300));
	}
}
