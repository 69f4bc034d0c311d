package com.taltavik.debug;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.levelclear.DebugMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DebugManagerTest {
	@Test
	public void key112TurnsDebugOnItsMenuStartsTheLoggerWhichShowsTheGamesLog() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterFirstLevel();

		host.key(KeyEvent.KEYCODE_FORWARD_DEL);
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
}
