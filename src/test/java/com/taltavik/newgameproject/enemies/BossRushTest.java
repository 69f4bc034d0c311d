/*
 * Plays the boss rush through the real menus and checks four things: it is paid for, it starts at
 * level 13 with its boss, it moves on to the witch on level 14 once he falls, and a stomp during
 * his walk does not stop his attacks. enterBossRush buys and starts the rush. The fights are
 * played with scripted taps on every frame. A win is confirmed by reading the boss health bar's
 * private scale field by reflection.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.levelclear.LevelClearScreen;
import com.taltavik.newgameproject.levelclear.LoadingScreen;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BossRushTest {
	@Test
	public void bossRushBoughtWithCandiesStartsAtTheFirstBossLevelWithItsBoss() {
		LauncherHost host = new LauncherHost(800, 480);
		enterBossRush(host);
		// The candies given were exactly the item's next cost, so buying it leaves zero.
		assertEquals(0, FruitManager.getFruitCount());
		assertTrue(LevelManager.isBonusMode);
		assertEquals(13, LevelManager.getCurrentLevel().getId());
		assertTrue(MapManager.objectsByName.get("mrHaddi") instanceof BoneBombBoss);
	}

	@Test
	public void mrHaddiAndThenTheWitchBeatenByPlayClearTheirLevels() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		enterBossRush(host);
		BoneBombBoss boss = (BoneBombBoss) MapManager.objectsByName.get("mrHaddi");
		host.run(30);
		// The bar's scale is private, so it is read by reflection; 1 means the bar is full.
		java.lang.reflect.Field scale = HudManager.bossHealthBar.getClass().getDeclaredField("scale");
		scale.setAccessible(true);
		assertEquals(1f, scale.getFloat(HudManager.bossHealthBar), 0f);

		// The player, given fruit to throw and the health to outlast the fight, turns to him and
		// presses the action button: it throws fruit, or picks up a bomb of his and throws it back.
		FruitManager.setFruitCapacity(200);
		GamePlayView.player.health = 1000;
		// The loop repeats a 20-frame cycle until his health is gone, with a cap of 6000 frames so
		// a stalled fight ends and fails the asserts below.
		for (int i = 0; i < 6000 && boss.health > 0; i++) {
			boolean bossToTheRight = boss.position.x > GamePlayView.player.position.x;
			// At step 10 of the cycle the player turns toward him if he is not already facing him
			// (184 for right, 72 for left); at step 0 he presses action at 616; on the other steps
			// the frame just runs.
			if (i % 20 == 10 && bossToTheRight != (PlayerController.facingDirection == 1)) host.tap(bossToTheRight ? 184 : 72, 403);
			else if (i % 20 == 0) host.tap(616, 403);
			else host.frame();
		}
		// Two more frames let the health bar follow the boss's health before it is read.
		host.run(2);
		assertTrue(scale.getFloat(HudManager.bossHealthBar) <= 0f);
		host.runUntilLevelScreen(LevelClearScreen.class);

		// Boss rush's level clear goes on by itself (it shows no Next) to the next boss, the witch.
		host.runUntilLevelScreen(LoadingScreen.class);
		// A null argument waits until the level is playing with no overlay screen, that is, until
		// loading is over.
		host.runUntilLevelScreen(null);
		assertEquals(14, LevelManager.getCurrentLevel().getId());
		assertTrue(MapManager.objectsByName.get("bossWitch") instanceof WitchBoss);

		// Beaten there, she clears level 14.
		WitchBossTest.beatTheWitch(host);
		host.runUntilLevelScreen(LevelClearScreen.class);
		assertTrue(GamePlayView.currentScreen instanceof LevelClearScreen);
	}

	@Test
	public void mrHaddiHurtByAStompWhileWalkingStillGoesOnToAttack() {
		LauncherHost host = new LauncherHost(800, 480);
		enterBossRush(host);
		BoneBombBoss boss = (BoneBombBoss) MapManager.objectsByName.get("mrHaddi");
		GamePlayView.player.health = 1000;
		// Waits up to 1200 frames for him to start walking, so the hit below lands during the
		// walk.
		for (int i = 0; i < 1200 && boss.state != BossState.WALK; i++) host.frame();
		assertEquals(BossState.WALK, boss.state);
		// A stomp (a jump-over hit) plays his hurt animation; the walk's step events must go on.
		boss.takeDamage(GamePlayView.player, 0, boss.hurtAnim, boss.jumpoverHitType);
		boolean attacked = false;
		for (int i = 0; i < 1200 && !attacked; i++) {
			host.frame();
			attacked = boss.state == BossState.ATTACK_BONE_THROW || boss.state == BossState.ATTACK_BOMB_THROW;
		}
		assertTrue(attacked);
	}

	/** From the start to the first boss level of a boss rush bought with candies on the menu. */
	private static void enterBossRush(LauncherHost host) {
		host.enterMainMenu();
		// Sets the candy count to exactly the next cost of shop item 26, so the purchase leaves
		// the zero that the first test checks.
		FruitManager.setFruitCount(ShopManager.getItem(26).nextCost());
		// The menu's boss rush button offers it for candies, and then to start it.
		host.tap(340, 36);
		host.run(2);
		host.dialogButton(0);
		host.run(2);
		host.tap(340, 36);
		host.run(2);
		host.dialogButton(0);
		// Waits up to 600 frames for the gameplay view, then for loading to end.
		host.runUntil("GamePlayView", 600);
		host.runUntilLevelScreen(null);
	}
}
