/*
 * Drives a level on an 800 by 480 host through PauseScreen2. Back opens it, its top button returns
 * to play, and its bottom button asks first and ends on the main menu. GamePlayView.currentScreen
 * is the shared state checked, and null there means play has gone on.
 */
package com.taltavik.newgameproject.levelclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseScreen2Test {
	@Test
	public void backInALevelPausesItResumePlaysOnAndQuitLeavesForTheMenu() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();

		host.key(KeyEvent.KEYCODE_BACK);
		host.run(60);
		assertTrue("the pause screen shows", GamePlayView.currentScreen instanceof PauseScreen2);

		// Resume, the top button; its animation and the pause's outro run, then play goes on.
		host.tap(400, 160);
		host.run(90);
		assertEquals(null, GamePlayView.currentScreen);

		// Quit, the bottom button, asks first; yes leaves the level for the main menu.
		host.key(KeyEvent.KEYCODE_BACK);
		host.run(60);
		host.tap(400, 320);
		host.run(60);
		// Dialog button 0 is the yes. runUntil then waits up to 300 frames for the menu and
		// returns the screen name it reached.
		host.dialogButton(0);
		assertEquals("MainMenuView", host.runUntil("MainMenuView", 300));
	}
}
