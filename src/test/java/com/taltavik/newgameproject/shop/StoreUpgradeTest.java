/*
 * Buys the first item of a shop tab from the main menu, then plays the first level to check that
 * the upgrade holds in play. Health must raise both the player's current and default health to 4.
 * The 1Up is read back through PlayerController.hitStreak, which must be 6.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreUpgradeTest {
	@Test
	public void healthBoughtInTheStoreIsThePlayersHealthInALevel() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		// The first power up, health, raises the player's health from 3 to 4.
		host.buyFirstItemInShop(214);
		assertEquals(750, FruitManager.getFruitCount());

		host.playFirstLevel();
		assertEquals(4, GamePlayView.player.health);
		assertEquals(4, GamePlayView.player.getDefaultHealth());
	}

	@Test
	public void aLifeBoughtInTheStoreIsThereInTheLevel() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		// The first utility, 1Up, adds a life to the five a player starts with.
		host.buyFirstItemInShop(586);
		assertEquals(500, FruitManager.getFruitCount());

		host.playFirstLevel();
		assertEquals(6, PlayerController.hitStreak);
	}
}
