package com.taltavik.newgameproject.android;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.device.DeviceGL;

import org.robolectric.Robolectric;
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
	public final AndroidLauncher launcher;
	private final AndroidGraphics graphics;
	private final View view;
	private final GL10 gl10 = DeviceGL.create(GL10.class);
	public int frames;
	private long lastFrame;

	public LauncherHost(int width, int height) {
		// Robolectric's media player and retriever need to be told each sound's length: the
		// placeholder sounds are 50 ms long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_DURATION, "50");
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		graphics = (AndroidGraphics) launcher.getGraphics();
		view = graphics.getView();
		graphics.setGL20(DeviceGL.create(GL20.class));
		graphics.onSurfaceCreated(gl10, null);
		graphics.onSurfaceChanged(gl10, width, height);
	}

	/** One frame, paced at 60 a second as the display would, since the game times some steps by the clock. */
	public void frame() {
		long wait = lastFrame + 16 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastFrame = System.currentTimeMillis();
		graphics.onDrawFrame(gl10);
		shadowOf(Looper.getMainLooper()).idle();
		frames++;
	}

	public void run(int count) {
		for (int i = 0; i < count; i++) frame();
	}

	/** Runs frames until the named screen shows, at most maxFrames; returns the screen then showing. */
	public String runUntil(String screen, int maxFrames) {
		for (int i = 0; i < maxFrames && !screen().equals(screen); i++) frame();
		return screen();
	}

	/** From the start to the main menu, with its buttons brought up by a first tap. */
	public void enterMainMenu() {
		expect("MainMenuView", 900);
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
		tap(400, 240);
		expect("StoreScreen", 300);
		run(100);
		tap(90, 240);
		expect("EpisodeSelect", 600);
		run(170);
		tap(192, 264);
		expect("LevelSelectScreen", 600);
		run(100);
		tap(400, 240);
		expect("GamePlayView", 600);
		runUntilLevelScreen(null);
		run(30);
	}

	/**
	 * From the first level into a level of the test's own map (test data, maps/level<id>.map
	 * under src/test/resources), as the level select enters one: the map is handed to libGDX as
	 * the app's APK expansion file, which Gdx.files.internal reads where the assets lack a file.
	 */
	public void enterOwnLevel(int id) throws IOException {
		enterFirstLevel();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + launcher.getPackageName());
		obb.mkdirs();
		String map = "maps/level" + id + ".map";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(obb, "main.1." + launcher.getPackageName() + ".obb")));
			 InputStream in = getClass().getResourceAsStream("/" + map)) {
			ZipEntry entry = new ZipEntry(map);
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
		expect("GamePlayView", 600);
		runUntilLevelScreen(null);
		run(30);
	}

	/** Runs at most 900 frames until the level shows the given screen, or none for null. */
	public void runUntilLevelScreen(Class<?> screen) {
		for (int i = 0; i < 900 && !isLevelScreen(screen); i++) frame();
		if (!isLevelScreen(screen)) throw new AssertionError((screen == null ? "no screen" : screen.getSimpleName()) + " expected, " + GamePlayView.currentScreen + " shows");
	}

	private static boolean isLevelScreen(Class<?> screen) {
		return screen == null ? GamePlayView.currentScreen == null : screen.isInstance(GamePlayView.currentScreen);
	}

	private void expect(String screen, int maxFrames) {
		if (!runUntil(screen, maxFrames).equals(screen)) throw new AssertionError(screen + " expected, " + screen() + " shows");
	}

	/** A press and release at a point of the display, a frame apart. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press and release of a key. */
	public void key(int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The class of the screen that shows, or "none". */
	public String screen() {
		return GameManager.currentCanvas == null ? "none" : GameManager.currentCanvas.getClass().getSimpleName();
	}
}
