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
		assertEquals("MainMenuView", host.runUntil("MainMenuView", 900));
		host.run(60);
		host.tap(400, 240);
		host.run(100);
		host.tap(400, 240);
		assertEquals("StoreScreen", host.runUntil("StoreScreen", 300));
		host.run(100);
		// The owned character, then the first episode, then its first level; the story runs out.
		host.tap(90, 240);
		assertEquals("EpisodeSelect", host.runUntil("EpisodeSelect", 600));
		host.run(170);
		host.tap(192, 264);
		assertEquals("LevelSelectScreen", host.runUntil("LevelSelectScreen", 600));
		host.run(100);
		host.tap(400, 240);
		assertEquals("GamePlayView", host.runUntil("GamePlayView", 600));
		// The level loads behind the loading screen, which closes once it is done.
		for (int i = 0; i < 900 && GamePlayView.currentScreen != null; i++) host.frame();
		assertEquals(null, GamePlayView.currentScreen);
		host.run(30);

		float start = GamePlayView.player.position.x;
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		host.run(30);
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		host.run(2);
		assertTrue(GamePlayView.player.position.x > start);
	}
}
