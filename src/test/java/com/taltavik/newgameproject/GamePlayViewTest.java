/*
 * Checks that entering the first level leaves no screen over play, that the right control moves
 * the player, and that only the top-right square pauses.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamePlayViewTest {
	@Test
	public void thePlayerReachesTheFirstLevelAndTheRightControlMovesHim() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		// null means play with nothing shown over it.
		assertEquals(null, GamePlayView.currentScreen);

		float start = GamePlayView.player.position.x;
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		host.run(30);
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		host.run(2);
		assertTrue(GamePlayView.player.position.x > start);
	}

	@Test
	public void aTapBelowThePauseButtonDoesNotPauseButOneOnItDoes() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		// The pause button is the 60 by 60 square in the top right corner.
		host.tap(770, 90);
		host.run(10);
		assertEquals(null, GamePlayView.currentScreen);
		host.tap(770, 30);
		host.run(10);
		// The screen's own text is the message if it is still null.
		assertTrue(GamePlayView.currentScreen + "", GamePlayView.currentScreen != null);
	}
}
