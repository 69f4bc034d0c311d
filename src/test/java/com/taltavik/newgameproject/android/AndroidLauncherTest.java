/*
 * Starts the app on Robolectric at 800 by 480 and follows it from the splash screen to the main
 * menu and on to the character store. Along the way it checks that nothing was reported or logged
 * as an error.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.newgameproject.FruitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	@Test
	public void startShowsSplashThenMainMenuAndPlayOpensTheCharacterStore() {
		LauncherHost host = new LauncherHost(800, 480);
		host.frame();
		assertEquals("SplashScreen", host.screen());
		// runUntil returns the screen showing when it stops, so a timeout fails with that screen's
		// name.
		assertEquals("MainMenuView", host.runUntil("MainMenuView", 900));
		// A new player starts with the default 1000 candies.
		assertEquals(1000, FruitManager.getFruitCount());
		assertTrue(PlatformUtils.errorReports.size() == 0);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable != null));

		// Once the menu has come in, the first tap brings up its buttons and the second presses
		// play in the middle.
		host.run(60);
		host.tap(400, 240);
		host.run(100);
		host.tap(400, 240);
		assertEquals("StoreScreen", host.runUntil("StoreScreen", 300));
		assertEquals(0, PlatformUtils.errorReports.size());
	}
}
