/*
 * Drives the game in a Robolectric host frame by frame, replaying scripted input read from system
 * properties, and prints each change of screen and each new dialog message. The input entries are
 * parsed once into token arrays. On each pass of the loop, every entry whose first token equals
 * the host's frame count is applied, then one frame runs, then the latest dialog and the screen
 * description are compared with what was printed last. Everything goes to standard out, with the
 * game's log routed there too.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elrerex.ddbwz.huawei.R;

import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see the README): runs the program for -Dframes frames and feeds it the input
 * list given by -Dinput, a file or the list itself, one entry a line or separated by ';':
 * "FRAME tap X Y" or "FRAME key NAME" (NAME as in KeyEvent.KEYCODE_NAME, e.g. BACK, DPAD_LEFT),
 * and for a control held, "FRAME down X Y" ... "FRAME up X Y" (moved on the way by "FRAME move X Y"),
 * "FRAME keydown NAME" ... "FRAME keyup NAME";
 * "FRAME dialog N" presses button N (0 the first) of the dialog that shows;
 * "FRAME type TEXT" types TEXT (or nothing) into the text input dialog that shows and presses OK;
 * "FRAME level ID" leaves for the level of a test map, src/test/resources/maps/levelID.map;
 * "FRAME where" prints the player's position and health.
 * Prints the screen that shows whenever it changes (in a level, with the level's name and its own
 * screen: loading, pause, level clear ...), the dialogs that show, and the game's log as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		// Sends the Android Log output that Robolectric captures to standard out, so it
		// interleaves with the frame messages.
		ShadowLog.stream = System.out;
		// Defaults to 600 when -Dframes is unset; the loop ends once host.frames reaches this, so
		// 0 runs no frame at all.
		int frames = Integer.getInteger("frames", 600);
		List<String[]> input = new ArrayList<>();
		String given = System.getProperty("input", "");
		// A non-empty -Dinput that names an existing path is read as a file; otherwise the
		// property itself is the list. An empty property gives one blank entry, which is skipped
		// below.
		String list = !given.isEmpty() && Files.exists(Path.of(given)) ? Files.readString(Path.of(given)) : given;
		// Splits on ';' or newline, then on runs of whitespace, so "30 tap 100 200" becomes
		// ["30","tap","100","200"]; trim also drops a trailing carriage return.
		for (String entry : list.split("[;\n]")) {
			if (!entry.isBlank()) input.add(entry.trim().split("\\s+"));
		}

		LauncherHost host = new LauncherHost(800, 480);
		String shown = "";
		Dialog shownDialog = null;
		while (host.frames < frames) {
			for (String[] entry : input) {
				// Every entry is checked on every frame, so several entries for one frame run in
				// list order. A first token that is not a number throws NumberFormatException and
				// ends the run.
				if (Integer.parseInt(entry[0]) != host.frames) continue;
				System.out.println("[frame " + host.frames + "] input: " + String.join(" ", Arrays.copyOfRange(entry, 1, entry.length)));
				// Any verb not matched by these branches falls to the last one, a key press named
				// by entry[2].
				if (entry[1].equals("tap")) host.tap(Float.parseFloat(entry[2]), Float.parseFloat(entry[3]));
				else if (entry[1].equals("down")) host.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(entry[2]), Float.parseFloat(entry[3]));
				else if (entry[1].equals("move")) host.touch(MotionEvent.ACTION_MOVE, Float.parseFloat(entry[2]), Float.parseFloat(entry[3]));
				else if (entry[1].equals("up")) host.touch(MotionEvent.ACTION_UP, Float.parseFloat(entry[2]), Float.parseFloat(entry[3]));
				else if (entry[1].equals("keydown")) host.keyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + entry[2]));
				else if (entry[1].equals("keyup")) host.keyEvent(KeyEvent.ACTION_UP, KeyEvent.keyCodeFromString("KEYCODE_" + entry[2]));
				else if (entry[1].equals("dialog")) host.dialogButton(Integer.parseInt(entry[2]));
				else if (entry[1].equals("type")) host.typeText(String.join(" ", Arrays.copyOfRange(entry, 2, entry.length)));
				else if (entry[1].equals("level")) host.playLevel(Integer.parseInt(entry[2]));
				else if (entry[1].equals("where")) { if (GamePlayView.player != null) System.out.println("[frame " + host.frames + "] player: " + GamePlayView.player.position.x + "," + GamePlayView.player.position.y + " health " + GamePlayView.player.health); }
				else host.key(KeyEvent.keyCodeFromString("KEYCODE_" + entry[2]));
			}
			// Input is applied before the frame, so it takes effect in that frame's update; the
			// checks come after it, so they see the result.
			host.frame();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog is printed once, when it first becomes the latest showing dialog; dialogs
			// without an R.id.message view are never printed.
			if (dialog != shownDialog && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
				shownDialog = dialog;
				System.out.println("[frame " + host.frames + "] dialog: " + ((TextView) dialog.findViewById(R.id.message)).getText());
			}
			String screen = host.screen();
			// In play, the level's name and the overlay's simple class name are added, so going
			// from play to pause counts as a change even though the host screen is still
			// GamePlayView.
			if (screen.equals("GamePlayView")) screen += " (" + LevelManager.getCurrentLevel().getName() + ")" + (GamePlayView.currentScreen == null ? "" : " / " + GamePlayView.currentScreen.getClass().getSimpleName());
			if (!screen.equals(shown)) {
				shown = screen;
				System.out.println("[frame " + host.frames + "] screen: " + shown);
			}
		}
	}
}
