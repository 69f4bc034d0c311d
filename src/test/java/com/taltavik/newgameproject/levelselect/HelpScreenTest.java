/*
 * Taps the main menu's help button at (250, 340), lets the help screen settle, then taps its
 * bottom-left back at (80, 400). runUntil gives each switch of screen up to 300 frames.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {
	@Test
	public void theMenusHelpOpensTheTutorialPagesAndBackReturnsToTheMenu() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();

		host.tap(250, 340);
		assertEquals("HelpScreen", host.runUntil("HelpScreen", 300));
		host.run(60);
		host.tap(80, 400);
		assertEquals("MainMenuView", host.runUntil("MainMenuView", 300));
	}
}
