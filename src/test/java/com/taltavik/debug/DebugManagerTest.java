/*
 * Drives the game through LauncherHost on Robolectric to check the debug tools end to end. The
 * forward-delete key turns debug on and shows a button for the debug menu. A corner tap spawns an
 * object by typed name, and toggles are set from the menu or from a typed code. Each test builds
 * its own host from app start, after debugOff has reset the shared flag.
 */
package com.taltavik.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.enemies.WolfEnemy;
import com.taltavik.newgameproject.levelclear.DebugMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DebugManagerTest {
	/** The game's statics outlive a test in Robolectric's sandbox: each test starts with debug off, as the app does. */
	@Before
	public void debugOff() {
		DebugManager.enabled = false;
	}

	@Test
	public void key112TurnsDebugOnItsMenuStartsTheLoggerWhichShowsTheGamesLog() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();

		host.key(KeyEvent.KEYCODE_FORWARD_DEL);
		// A few frames let the key's handling run before its effect is checked.
		host.run(5);
		assertTrue(DebugManager.enabled);
		// Debug on shows the level's "Debug (9)" button, which opens the debug menu.
		host.tap(400, 48);
		host.run(5);
		assertTrue(GamePlayView.currentScreen instanceof DebugMenu);
		// Logger in its first column, then "Confirm and Resume".
		host.tap(160, 187);
		host.tap(640, 451);
		host.run(5);
		assertTrue(LoggerPanel.getInstance().active);

		// While it runs, the Logger echoes the game's log: pausing the level is logged.
		PrintStream console = System.out;
		ByteArrayOutputStream echoed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(echoed, true));
		try {
			host.key(KeyEvent.KEYCODE_BACK);
			host.run(60);
		} finally {
			System.setOut(console);
		}
		assertTrue(echoed.toString().contains("In Back Key"));
	}

	@Test
	public void theCornerTapSpawnsTheEnemyTypedWhichWalksIntoThePlayer() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		// A few steps right, off the pit left of the start: the wolf comes 100 right of the view's left edge.
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		host.run(40);
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		host.run(10);
		host.key(KeyEvent.KEYCODE_FORWARD_DEL);
		host.run(5);
		// With debug on, a release in the top-left corner asks for an object's name.
		host.tap(40, 40);
		host.run(5);
		host.typeText("EnemyWolfWalk");
		host.run(5);
		// The object is found under the upper-cased name, not as it was typed.
		GameObject wolf = MapManager.objectsByName.get("ENEMYWOLFWALK");
		assertTrue(wolf instanceof WolfEnemy && GamePlayView.world.objects.contains(wolf));
		float x = wolf.position.x;
		// Stops at the first frame the player is hurt, or after 400 frames.
		for (int i = 0; i < 400 && GamePlayView.player.health == 3; i++) host.frame();
		// More than 100 right of its spawn point means the wolf walked, and the player has lost
		// exactly one of his 3 health.
		assertTrue(wolf.position.x > x + 100);
		assertEquals(2, GamePlayView.player.health);
	}

	@Test
	public void infiniteJumpsFromTheDebugMenuLetsAThirdJump() {
		LauncherHost host = openDebugMenu();
		// Infinite Jumps, last in the second column, then "Confirm and Resume".
		host.tap(560, 379);
		host.tap(640, 451);
		host.run(60);
		// Three taps at (728, 403), 12 frames apart; jumpCount reaching 3 shows that none was
		// refused.
		for (int i = 0; i < 3; i++) {
			host.tap(728, 403);
			host.run(12);
		}
		assertEquals(3, GamePlayView.player.jumpCount);
	}

	@Test
	public void aCodeThatIsNotHexLeavesTheDebugMenuUpAndAGoodCodeStillSetsItsToggles() {
		LauncherHost host = openDebugMenu();
		// Enter Code asks for the code; one that is not hex is left alone, with nothing thrown.
		host.tap(640, 24);
		host.run(5);
		// Anything printed to System.err while the bad code is handled is captured, so a printed
		// stack trace fails the test with its text as the message.
		PrintStream err = System.err;
		ByteArrayOutputStream thrown = new ByteArrayOutputStream();
		System.setErr(new PrintStream(thrown, true));
		try {
			host.typeText("zz");
			host.run(5);
		} finally {
			System.setErr(err);
		}
		assertFalse(thrown.toString(), thrown.toString().contains("Exception"));
		assertTrue(GamePlayView.currentScreen instanceof DebugMenu);
		// 60200: the marker, Top Level Debug and FPS.
		host.tap(640, 24);
		host.run(5);
		host.typeText("60200");
		host.run(5);
		host.tap(640, 451);
		host.run(5);
		// isDebugActivated confirms that the code's toggles took effect once the menu was
		// confirmed.
		assertTrue(DebugManager.isDebugActivated("FPS"));
	}

	/** Enters the first level, turns the debug tools on and opens their menu. */
	private static LauncherHost openDebugMenu() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();
		host.key(KeyEvent.KEYCODE_FORWARD_DEL);
		host.run(5);
		host.tap(400, 48);
		host.run(5);
		return host;
	}
}
