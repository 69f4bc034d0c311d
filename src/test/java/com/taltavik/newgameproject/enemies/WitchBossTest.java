/*
 * Plays the witch fight on level 14 through the on-screen controls and checks that beating her
 * ends the last level with the end story. beatTheWitch is shared with BossRushTest. It needs level
 * 14 already playing, with the witch registered under "bossWitch". It ends by reading the boss
 * health bar's private scale field by reflection and requiring it to be at or below zero.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.StoryScreen;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WitchBossTest {
	@Test
	public void theWitchBeatenByPlayEndsTheLastLevelWithTheEndStory() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		// A player who has reached the witch's level, the last of the first episode.
		host.playReachedLevel(1, 14, 192, "LevelSelectScreen");
		beatTheWitch(host);

		// Her fall, recovery and flight, and the bomb she leaves, end the level with the end story.
		assertEquals("StoryScreen", host.runUntil("StoryScreen", 1500));
		assertTrue(StoryScreen.isEndStory);
		assertEquals(14, LevelManager.getCurrentLevel().getId());
	}

	/** Plays level 14 until the witch's health bar is at its end. */
	static void beatTheWitch(LauncherHost host) throws Exception {
		WitchBoss witch = (WitchBoss) MapManager.objectsByName.get("bossWitch");

		// The player, given fruit to throw and the health to outlast the fight, walks up to her and
		// presses action facing her: it throws fruit, or picks up a bomb of hers and throws it back.
		FruitManager.setFruitCapacity(200);
		GamePlayView.player.health = 1000;
		// Each loop step is a 20-step cycle position rather than a single frame, since the walk
		// branch runs 10 extra frames; the 3000 cap counts steps.
		for (int i = 0; i < 3000 && witch.health > 0; i++) {
			float toWitch = witch.position.x - GamePlayView.player.position.x;
			float control = toWitch > 0 ? 184 : 72;
			// At step 5, if the player is more than 250 away from her, he holds the control toward
			// her for 10 frames to close in.
			if (i % 20 == 5 && Math.abs(toWitch) > 250) {
				host.touch(MotionEvent.ACTION_DOWN, control, 403);
				host.run(10);
				host.touch(MotionEvent.ACTION_UP, control, 403);
			} else if (i % 20 == 10 && toWitch > 0 != (PlayerController.facingDirection == 1)) host.tap(control, 403);
			else if (i % 20 == 0) host.tap(616, 403);
			else host.frame();
		}
		// Two more frames let the health bar follow her health before its scale is read.
		host.run(2);
		java.lang.reflect.Field scale = HudManager.bossHealthBar.getClass().getDeclaredField("scale");
		scale.setAccessible(true);
		assertTrue(scale.getFloat(HudManager.bossHealthBar) <= 0f);
	}
}
