/*
 * Opens the main menu's options box and taps the three buttons stacked above the options button at
 * y 110, 170 and 230. It then expects ThreadUtil's sound, music and vibration flags all to be
 * false. Each tap gets 60 frames so that its change settles before the next tap.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertFalse;

import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's options box, in a class of its own so that it starts on a new process. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuViewOptionsTest {
	@Test
	public void theOptionsBoxTurnsSoundMusicAndVibrationOff() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();

		// The options button, bottom right, opens the box above it.
		host.tap(740, 40);
		host.run(60);
		host.tap(740, 110);
		host.run(60);
		host.tap(740, 170);
		host.run(60);
		host.tap(740, 230);
		host.run(60);
		assertFalse(ThreadUtil.soundEnabled);
		assertFalse(ThreadUtil.musicEnabled);
		assertFalse(ThreadUtil.vibrationEnabled);
	}
}
