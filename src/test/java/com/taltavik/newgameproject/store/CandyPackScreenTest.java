/*
 * Walks every button of the candy pack tab in turn. It scrolls the row until the pack is on
 * screen, taps it, expects a StorePopUp as the store's overlay, and closes that with cancel. The
 * tab and the store are read once, while the buttons' positions change as the row scrolls.
 */
package com.taltavik.newgameproject.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.store.popup.StorePopUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandyPackScreenTest {
	@Test
	public void everyPackOfTheCandyPackTabCanBeScrolledToAndTapped() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();
		host.tap(400, 340);
		assertEquals("StoreScreen", host.runUntil("StoreScreen", 300));
		host.run(100);
		host.tap(710, 240);
		host.run(100);
		CandyPackScreen tab = (CandyPackScreen) StoreScreen.activeState;
		StoreScreen store = (StoreScreen) GameManager.currentCanvas;

		// The row runs from the three combo packs to the eight candy packs; each is dragged into
		// view and its tap opens its pop-up, which cancel closes.
		assertEquals(11, tab.packButtons.length);
		for (SkinButton pack : tab.packButtons) {
			// Drags 200 pixels left while the centre is past 700, at most 10 times. A row that
			// won't scroll then fails the assert below instead of looping.
			for (int drags = 0; drags < 10 && centre(pack) > 700; drags++) drag(host, -200);
			assertTrue(pack.getId() + " at " + centre(pack), centre(pack) > 30 && centre(pack) < 770);
			host.tap(centre(pack), 240);
			host.run(60);
			assertTrue("pack " + pack.getId(), store.overlay instanceof StorePopUp);
			host.tap(467, 306);
			host.run(120);
			assertEquals(null, store.overlay);
		}
	}

	private static int centre(SkinButton pack) {
		return (pack.getLeft() + pack.getRight()) / 2;
	}

	/**
	 * Moves in ten even steps with a frame after each, so the row sees a drag. With dx -200 the
	 * finger goes 580, 560 and on to 400, then gets 30 frames to settle.
	 */
	private static void drag(LauncherHost host, int dx) {
		host.touch(MotionEvent.ACTION_DOWN, 600, 400);
		host.frame();
		for (int step = 1; step <= 10; step++) {
			host.touch(MotionEvent.ACTION_MOVE, 600 + dx * step / 10, 400);
			host.frame();
		}
		host.touch(MotionEvent.ACTION_UP, 600 + dx, 400);
		host.run(30);
	}
}
