/*
 * Opens the store from the main menu, switches to the power ups tab, buys health with candies
 * through its pop-up and checks that 750 candies remain. Back clears StoreScreen.activeState to
 * null, and the hats tab at x 462 then opens HatScreen. Tabs are told apart by the class of
 * activeState.
 */
package com.taltavik.newgameproject.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {
	@Test
	public void theMenusShopOpensTheStoreWhoseTabsShowTheirItemsForCandies() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();

		host.tap(400, 340);
		assertEquals("StoreScreen", host.runUntil("StoreScreen", 300));
		host.run(100);
		// The tab row runs characters, power ups, pets, hats, utilities and candy packs.
		host.tap(214, 240);
		host.run(60);
		assertTrue(StoreScreen.activeState instanceof PowerUpScreen);
		// The first power up, health, bought with candies from its pop-up.
		host.run(60);
		host.tap(98, 240);
		host.run(120);
		// (333, 306) is the pop-up's confirm; CandyPackScreenTest uses (467, 306) as its cancel.
		host.tap(333, 306);
		host.run(200);
		assertEquals(750, FruitManager.getFruitCount());
		host.key(KeyEvent.KEYCODE_BACK);
		host.run(60);
		assertEquals(null, StoreScreen.activeState);
		host.tap(462, 240);
		host.run(60);
		assertTrue(StoreScreen.activeState instanceof HatScreen);
	}
}
