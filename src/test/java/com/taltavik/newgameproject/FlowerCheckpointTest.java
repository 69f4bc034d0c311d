/*
 * Plays level 900, carries the player past its flower checkpoint, then kills him in the pit left
 * of the start and checks where he comes back.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.levelclear.PauseBackdropScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowerCheckpointTest {
	@Test
	public void afterTheCheckpointADeathComesBackThere() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);

		// Right, past the checkpoint at x 900 (level 900's own map), then left into the pit left of the start.
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		// Walks right until x passes 1000, at most 300 frames, so the checkpoint at 900 has been
		// crossed.
		for (int i = 0; i < 300 && GamePlayView.player.position.x < 1000; i++) host.frame();
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		host.run(30);
		host.touch(MotionEvent.ACTION_DOWN, 72, 403);
		// Holds left until the pause backdrop shows; once that screen clears, the player has been
		// put back.
		host.runUntilLevelScreen(PauseBackdropScreen.class);
		host.touch(MotionEvent.ACTION_UP, 72, 403);
		host.runUntilLevelScreen(null);
		host.run(10);
		assertEquals(900, GamePlayView.player.position.x, 200);
	}
}
