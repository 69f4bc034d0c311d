package com.taltavik.newgameproject.enemies;

import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plays a map of the tests' own as a level. The map goes into the app's APK expansion file, which
 * libGDX's Android backend serves as internal files that the packaged assets lack; the level is an
 * extra one of the first episode, chosen on the level select as a tile's tap chooses its level.
 */
final class TestLevel {
	private static final int ID = 900;

	private TestLevel() {
	}

	/** From the start to the level select, then into the level of the given test map, its loading done. */
	static void enter(LauncherHost host, String map) throws Exception {
		installExpansion(map);
		host.enterMainMenu();
		host.tap(400, 240);
		host.runUntil("StoreScreen", 300);
		host.run(100);
		host.tap(90, 240);
		host.runUntil("EpisodeSelect", 600);
		host.run(170);
		host.tap(192, 264);
		if (!host.runUntil("LevelSelectScreen", 600).equals("LevelSelectScreen")) throw new AssertionError(host.screen() + " shows");
		host.run(100);
		Level level = new Level(ID, 1, Level.LevelTheme.ISLAND, false);
		LevelManager.levels.add(level);
		((LevelSelectScreen) GameManager.currentCanvas).selectLevel(level.getName());
		if (!host.runUntil("GamePlayView", 600).equals("GamePlayView")) throw new AssertionError(host.screen() + " shows");
		host.runUntilLevelScreen(null);
	}

	/** Writes the test resource as maps/level900.map into main.1.<package>.obb and hands it to libGDX. */
	private static void installExpansion(String map) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pkg = ((android.content.Context) Gdx.app).getPackageName();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		dir.mkdirs();
		byte[] data;
		try (InputStream in = TestLevel.class.getClassLoader().getResourceAsStream(map)) {
			data = in.readAllBytes();
		}
		// Expansion files are read from stored (uncompressed) entries.
		ZipEntry entry = new ZipEntry("maps/level" + ID + ".map");
		CRC32 crc = new CRC32();
		crc.update(data);
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(data.length);
		entry.setCrc(crc.getValue());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.1." + pkg + ".obb")))) {
			zip.putNextEntry(entry);
			zip.write(data);
			zip.closeEntry();
		}
		if (!((AndroidFiles) Gdx.files).setAPKExpansion(1, 0)) throw new AssertionError("no expansion file");
	}
}
