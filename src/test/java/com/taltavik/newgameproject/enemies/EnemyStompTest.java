/*
 * Plays test map 902, which has a standing monkey enemy. Walking into the monkey costs one of the
 * player's three health points and pushes him back; landing on it from a jump beats it at no
 * further cost; and the beaten monkey then leaves the world. Input goes through touches held
 * across frames on the on-screen controls: (184,403) walks right and (728,403) jumps.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnemyStompTest {
	@Test
	public void anEnemyHurtsThePlayerWhoWalksIntoItAndIsBeatenWhenHeLandsOnIt() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(902);
		Enemy monkey = (Enemy) MapManager.objectsByName.get("EnemyMonkeyStand");
		host.run(30);
		// On flat ground the probe ahead of his feet finds the ground.
		assertFalse(PlayerController.edgeAhead);

		// Walking right into the monkey costs a health point and throws the player back.
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		// Runs until health drops from its starting 3, up to 300 frames.
		for (int i = 0; i < 300 && GamePlayView.player.health == 3; i++) host.frame();
		assertEquals(2, GamePlayView.player.health);
		assertTrue(GamePlayView.player.position.x < monkey.position.x);

		// A jump, still walking right, lands him on its head.
		host.run(40);
		// Right stays held while jump is held for 10 frames.
		host.touch(MotionEvent.ACTION_DOWN, 728, 403);
		host.run(10);
		host.touch(MotionEvent.ACTION_UP, 728, 403);
		// Right is still held until the monkey's health is gone, up to 200 frames, and is released
		// only afterwards.
		for (int i = 0; i < 200 && monkey.health > 0; i++) host.frame();
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		assertTrue(monkey.health <= 0);
		assertFalse(monkey.isOnScreen);
		assertEquals(2, GamePlayView.player.health);

		// The beaten monkey falls out of the level.
		for (int i = 0; i < 300 && GamePlayView.world.objects.contains(monkey); i++) host.frame();
		assertFalse(GamePlayView.world.objects.contains(monkey));
	}
}
