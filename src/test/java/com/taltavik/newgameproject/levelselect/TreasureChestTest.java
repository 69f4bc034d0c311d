/*
 * Claims the main menu's treasure chest, then pays to open it early. The candy count read before
 * the claim is the baseline. The claim must add a reward between 100 and 400 with no error
 * reports, and the early open must then charge exactly 200. TreasureChest.rolling and canClaim are
 * the static flags checked between the steps.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.android.ButtonDialog;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TreasureChestTest {
	@Test
	public void theMenusChestPaysItsRewardThenCountsDownAndOpensEarlyForCandies() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		int candies = FruitManager.getFruitCount();

		// A new player's chest can be claimed at once: its panel opens the chest, which rolls a
		// reward, and the claim pays it while the candies fly to the counter.
		host.tap(80, 80);
		host.run(120);
		assertTrue(TreasureChest.rolling);
		host.tap(400, 240);
		// The panel closes once the candies have flown: one every 10 frames per 15 of the reward,
		// so up to 270 frames for the largest.
		host.run(300);
		int reward = FruitManager.getFruitCount() - candies;
		assertTrue("reward " + reward, reward >= 100 && reward <= 400);
		assertEquals(0, PlatformUtils.errorReports.size());

		// The countdown runs now; the panel offers to open the chest early for 200 candies.
		assertFalse(TreasureChest.canClaim);
		host.tap(80, 80);
		host.run(30);
		ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		host.dialogButton(0);
		host.run(120);
		// For example, a baseline of 500 and a reward of 250 must end at 550.
		assertEquals(candies + reward - 200, FruitManager.getFruitCount());
		assertTrue(TreasureChest.rolling);
	}
}
