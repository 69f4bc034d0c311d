package com.taltavik.newgameproject.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.elrerex.ddbwz.huawei.R;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.device.DeviceGL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs AndroidLauncher on Robolectric as the device would: the Activity's lifecycle, libGDX's
 * renderer callbacks for each frame, and touches and keys dispatched to libGDX's view.
 */
public final class LauncherHost {
	/**
	 * Public so tests can reach Android services of the running Activity.
	 */
	public final AndroidLauncher launcher;
	private final AndroidGraphics graphics;
	private final View view;
	/**
	 * One GL10 is handed to every renderer callback; graphics gets a separate GL20 from DeviceGL.
	 */
	private final GL10 gl10 = DeviceGL.create(GL10.class);
	/**
	 * Counts every frame() call for the host's lifetime, including those inside tap and key.
	 */
	public int frames;
	/**
	 * Wall-clock time of the last frame; it starts at 0, so the first frame never waits.
	 */
	private long lastFrame;

	public LauncherHost(int width, int height) {
		// Robolectric's media player and retriever need to be told each sound's length: the
		// placeholder sounds are 50 ms long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// Every file descriptor maps to the one data source "asset", whose duration is the 50 ms
		// set below.
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_DURATION, "50");
		// setup() takes the Activity through its start-up lifecycle before the surface calls
		// below.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		graphics = (AndroidGraphics) launcher.getGraphics();
		view = graphics.getView();
		// Set before the surface callbacks so they run against it.
		graphics.setGL20(DeviceGL.create(GL20.class));
		graphics.onSurfaceCreated(gl10, null);
		// The width and height given here are the display size that tap coordinates refer to.
		graphics.onSurfaceChanged(gl10, width, height);
	}

	/** One frame, paced at 60 a second as the display would, since the game times some steps by the clock. */
	public void frame() {
		// Example: with the last frame at 1000 ms and now at 1010 ms, the wait is a 6 ms sleep; a
		// late frame runs at once.
		long wait = lastFrame + 16 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of swallowing it; the frame still runs.
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.currentTimeMillis();
		graphics.onDrawFrame(gl10);
		// Idling the main looper runs tasks posted to Android's main thread during the frame
		// before the next frame starts.
		shadowOf(Looper.getMainLooper()).idle();
		frames++;
	}

	public void run(int count) {
		for (int i = 0; i < count; i++) frame();
	}

	/** Runs frames until the named screen shows, at most maxFrames; returns the screen then showing. */
	public String runUntil(String screen, int maxFrames) {
		// The screen is checked before each frame, so this returns without running a frame when
		// the screen already shows.
		for (int i = 0; i < maxFrames && !screen().equals(screen); i++) frame();
		return screen();
	}

	/** From the start to the main menu, with its buttons brought up by a first tap. */
	public void enterMainMenu() {
		expect("MainMenuView", 900);
		// 60 frames let the menu come in before the tap that brings up its buttons.
		run(60);
		tap(400, 240);
		run(100);
	}

	/**
	 * From the start into the first level, its loading done: the menu's play, the owned
	 * character in the store, the first episode and its first level; the story runs out.
	 */
	public void enterFirstLevel() {
		enterMainMenu();
		playFirstLevel();
	}

	/** From the main menu, its buttons up, into the first level as enterFirstLevel goes. */
	public void playFirstLevel() {
		enterLevelSelect(192, "LevelSelectScreen");
		tap(400, 240);
		expect("GamePlayView", 600);
		// Waits past any screen shown over the start of the level until play is bare.
		runUntilLevelScreen(null);
		run(30);
	}

	/**
	 * From the main menu, its buttons up, into a level that saved progress has reached: the
	 * episode's first level and this one open, and this one the last opened, which its level select
	 * shows in the middle.
	 */
	public void playReachedLevel(int episode, int id, float episodeX, String levelSelect) {
		// The episode's first level id is (episode − 1) × 100 + 1, so episode 2 gives "level101".
		Storage.write("level" + ((episode - 1) * 100 + 1), "OPEN");
		Storage.write("level" + id, "OPEN");
		Storage.write("LAST_UNLOCKED_" + episode, "level" + id);
		enterLevelSelect(episodeX, levelSelect);
		tap(400, 240);
		expect("GamePlayView", 600);
		runUntilLevelScreen(null);
	}

	/** In a level: pause, quit and yes, to the main menu, its buttons brought up. */
	public void quitLevel() {
		key(KeyEvent.KEYCODE_BACK);
		run(60);
		tap(400, 320);
		run(60);
		dialogButton(0);
		expect("MainMenuView", 300);
		run(100);
	}

	/**
	 * From the main menu, its buttons up, to an episode's level select: the menu's play, the owned
	 * character in the store and the episode's button at x (192 the first, 504 the second).
	 */
	public void enterLevelSelect(float episodeX, String levelSelect) {
		tap(400, 240);
		expect("StoreScreen", 300);
		run(100);
		tap(90, 240);
		expect("EpisodeSelect", 600);
		run(170);
		tap(episodeX, 264);
		expect(levelSelect, 600);
		run(100);
	}

	/** Holds the right control until the level shows a screen (at its end the level clear), at most 700 frames. */
	public void holdRight() {
		touch(MotionEvent.ACTION_DOWN, 184, 403);
		// Stops at the first frame any screen shows, so a pause or a death also ends the hold.
		for (int i = 0; i < 700 && GamePlayView.currentScreen == null; i++) frame();
		touch(MotionEvent.ACTION_UP, 184, 403);
	}

	/**
	 * From the main menu, its buttons up: the shop, the tab at tabX along the store's tab row, its
	 * first item bought for candies in its pop-up, and back to the menu.
	 */
	public void buyFirstItemInShop(int tabX) {
		tap(400, 340);
		expect("StoreScreen", 300);
		run(100);
		tap(tabX, 240);
		run(120);
		tap(98, 240);
		run(120);
		tap(333, 306);
		run(200);
		key(KeyEvent.KEYCODE_BACK);
		run(60);
		tap(30, 30);
		expect("MainMenuView", 300);
		run(100);
	}

	/**
	 * From the first level into a level of the test's own map (test data, maps/level<id>.map
	 * under src/test/resources), as the level select enters one: the map is handed to libGDX as
	 * the app's APK expansion file, which Gdx.files.internal reads where the assets lack a file.
	 */
	public void enterOwnLevel(int id) throws IOException {
		enterFirstLevel();
		playLevel(id);
		expect("GamePlayView", 600);
		runUntilLevelScreen(null);
		run(30);
	}

	/** Leaves for the level of the given id, its map a test resource, as the level select does. */
	public void playLevel(int id) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage makes the external directory usable; the file goes under
		// Android/obb/<package>, where expansion files are looked for.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + launcher.getPackageName());
		obb.mkdirs();
		String map = "maps/level" + id + ".map";
		// Named main.1.<package>.obb to match main version 1 in setAPKExpansion(1, 0) below.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obb, "main.1." + launcher.getPackageName() + ".obb")));
			 InputStream in = getClass().getResourceAsStream("/" + map)) {
			// The entry keeps the map's path so the internal lookup finds it under the same name.
			ZipEntry entry = new ZipEntry(map);
			// ZipOutputStream rejects a STORED entry that lacks its size and CRC before
			// putNextEntry, so the data is read whole first.
			entry.setMethod(ZipEntry.STORED);
			byte[] data = in.readAllBytes();
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		((AndroidFiles) launcher.getFiles()).setAPKExpansion(1, 0);
		LevelManager.selectLevel(new Level(id, 1, Level.LevelTheme.ISLAND, false));
		ThreadUtil.showScreen(506);
	}

	/** Runs at most 900 frames until the level shows the given screen, or none for null. */
	public void runUntilLevelScreen(Class<?> screen) {
		for (int i = 0; i < 900 && !isLevelScreen(screen); i++) frame();
		// A second check after the loop decides; the error names the screen expected and the one
		// showing.
		if (!isLevelScreen(screen)) throw new AssertionError((screen == null ? "no screen" : screen.getSimpleName()) + " expected, " + GamePlayView.currentScreen + " shows");
	}

	private static boolean isLevelScreen(Class<?> screen) {
		// isInstance(null) is false, so for a class this waits for a screen of that type, never
		// for none.
		return screen == null ? GamePlayView.currentScreen == null : screen.isInstance(GamePlayView.currentScreen);
	}

	public void expect(String screen, int maxFrames) {
		// Fails with both names when runUntil stops on another screen.
		if (!runUntil(screen, maxFrames).equals(screen)) throw new AssertionError(screen + " expected, " + screen() + " shows");
	}

	/** A press and release at a point of the display, a frame apart. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The frame in between lets the game see the press before the release.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0 and one pointer only.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Returns the event to Android's pool once it has been dispatched.
		event.recycle();
	}

	/** A press and release of a key. */
	public void key(int keyCode) {
		keyEvent(KeyEvent.ACTION_DOWN, keyCode);
		frame();
		keyEvent(KeyEvent.ACTION_UP, keyCode);
	}

	public void keyEvent(int action, int keyCode) {
		// The two-argument KeyEvent carries no times and no repeat count.
		view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** A click on a button of the dialog that shows, 0 the first ("Yes"). */
	public void dialogButton(int index) {
		LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.buttonPanel);
		buttons.getChildAt(index).performClick();
	}

	/** Types text into the text field of the input dialog that shows (AndroidPlatform.showDialog) and presses its OK. */
	public void typeText(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The class of the screen that shows, or "none". */
	public String screen() {
		// No current canvas reads as "none", which runUntil and expect compare like any other
		// name.
		return GameManager.currentCanvas == null ? "none" : GameManager.currentCanvas.getClass().getSimpleName();
	}
}
