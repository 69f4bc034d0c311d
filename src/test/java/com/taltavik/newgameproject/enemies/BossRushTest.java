package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.elrerex.ddbwz.huawei.R;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.ButtonDialog;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.shop.ShopManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BossRushTest {
	@Test
	public void bossRushBoughtWithCandiesStartsAtTheFirstBossLevelWithItsBoss() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		int price = ShopManager.getItem(26).nextCost();
		FruitManager.setFruitCount(price);

		// The menu's boss rush button offers it for candies, and then to start it.
		host.tap(340, 36);
		host.run(2);
		answerYes();
		host.run(2);
		assertEquals(0, FruitManager.getFruitCount());
		host.tap(340, 36);
		host.run(2);
		answerYes();

		host.runUntil("GamePlayView", 600);
		host.runUntilLevelScreen(null);
		assertTrue(LevelManager.isBonusMode);
		assertEquals(13, LevelManager.getCurrentLevel().getId());
		assertTrue(MapManager.objectsByName.get("mrHaddi") instanceof BoneBombBoss);
	}

	private static void answerYes() {
		ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildAt(0).performClick();
	}
}
