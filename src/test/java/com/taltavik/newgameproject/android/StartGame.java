package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see the README): runs the program for -Dframes frames and feeds it the input
 * list given by -Dinput, a file or the list itself, one entry a line or separated by ';':
 * "FRAME tap X Y" or "FRAME key NAME" (NAME as in KeyEvent.KEYCODE_NAME, e.g. BACK, DPAD_LEFT).
 * Prints the screen that shows whenever it changes, and the game's log as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		int frames = Integer.getInteger("frames", 600);
		List<String[]> input = new ArrayList<>();
		String given = System.getProperty("input", "");
		String list = !given.isEmpty() && Files.exists(Path.of(given)) ? Files.readString(Path.of(given)) : given;
		for (String entry : list.split("[;\n]")) {
			if (!entry.isBlank()) input.add(entry.trim().split("\\s+"));
		}

		LauncherHost host = new LauncherHost(800, 480);
		String shown = "";
		while (host.frames < frames) {
			for (String[] entry : input) {
				if (Integer.parseInt(entry[0]) != host.frames) continue;
				System.out.println("[frame " + host.frames + "] input: " + String.join(" ", Arrays.copyOfRange(entry, 1, entry.length)));
				if (entry[1].equals("tap")) host.tap(Float.parseFloat(entry[2]), Float.parseFloat(entry[3]));
				else host.key(KeyEvent.keyCodeFromString("KEYCODE_" + entry[2]));
			}
			host.frame();
			if (!host.screen().equals(shown)) {
				shown = host.screen();
				System.out.println("[frame " + host.frames + "] screen: " + shown);
			}
		}
	}
}
