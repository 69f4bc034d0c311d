/*
 * Tests lives on the first level, where PlayerController.hitStreak holds the count, starting at 2.
 * Each walk left into the pit costs one life, and the second walk ends the game; Restart at
 * (250,360) then reloads the level with 5. fallIntoThePit waits 30 frames, holds left until the
 * pause backdrop screen shows, and then releases the touch.
 */
package com.taltavik.newgameproject.levelclear;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverScreen2Test {
	@Test
	public void aFallCostsALifeTheLastOneEndsTheGameAndRestartPlaysAgainWithFive() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		PlayerController.hitStreak = 2;

		// Left of the start the ground ends over a pit; with a life to spare the player starts
		// again from the start.
		fallIntoThePit(host);
		assertEquals(1, PlayerController.hitStreak);
		host.runUntilLevelScreen(null);
		// After respawning, the player is back at x 400, within 1.
		assertEquals(400, GamePlayView.player.position.x, 1);

		fallIntoThePit(host);
		host.runUntilLevelScreen(GameOverScreen2.class);
		assertEquals(0, PlayerController.hitStreak);

		// Restart, on the left, reloads the level with five lives.
		host.run(150);
		host.tap(250, 360);
		host.runUntilLevelScreen(LoadingScreen.class);
		host.runUntilLevelScreen(null);
		assertEquals(5, PlayerController.hitStreak);
	}

	private static void fallIntoThePit(LauncherHost host) {
		host.run(30);
		host.touch(MotionEvent.ACTION_DOWN, 72, 403);
		// Left is released only once PauseBackdropScreen shows, so no touch stays down into the
		// next step.
		host.runUntilLevelScreen(PauseBackdropScreen.class);
		host.touch(MotionEvent.ACTION_UP, 72, 403);
	}
}
