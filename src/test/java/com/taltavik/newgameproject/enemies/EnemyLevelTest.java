/*
 * Loads test map 901, which names every enemy kind, plays 600 frames, and checks three things: no
 * exception shows in the log, every class in KINDS appears among the world's objects, and the
 * cactus's first projectile starts near it. For the length of the run, standard error and the
 * Robolectric log are copied into a buffer. The finally block restores them so later tests print
 * normally.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class EnemyLevelTest {
	/** What the map's enemy entries make: one class may serve several entries. */
	private static final String[] KINDS = {"Bat", "BatEnemy", "BeeEnemy", "CactusEnemy", "CloudEnemy", "CreetEnemy",
			"DetectingEnemy", "EnemyMummy", "EnemyOldMonk", "EnemySpawner", "FishEnemy", "FlowerTurret", "FlyingAttacker",
			"FrogEnemy", "Ghost", "Hen", "Monkey", "PigEnemy", "RadialShooter", "RedIndianEnemy", "RomiEnemy", "SpikeTrap",
			"ThrowableBomb", "TimedEnemy", "TrunkEnemy", "WalkerEnemy", "WitchEnemy", "WolfEnemy"};

	@Test
	public void aMapNamingEveryEnemyKindLoadsAndPlays() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		PrintStream err = System.err;
		// The game's log and stack traces, seen as they go and kept to be searched.
		ByteArrayOutputStream log = new ByteArrayOutputStream() {
			@Override
			public synchronized void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				// Past about 4 MB the output still reaches the real standard error but is no
				// longer kept for searching.
				if (size() < 4000000) super.write(b, off, len);
			}
		};
		// Autoflush is on, so every println reaches the buffer at once.
		PrintStream capture = new PrintStream(log, true);
		System.setErr(capture);
		ShadowLog.stream = capture;
		Set<String> kinds = new TreeSet<>();
		float shotFromCactus = -1;
		try {
			host.enterOwnLevel(901);
			GameObject cactus = MapManager.objectsByName.get("EnemyCactusShoot");
			for (int i = 0; i < 600; i++) {
				host.frame();
				for (int j = 0; j < GamePlayView.world.objects.size(); j++) {
					GameObject o = GamePlayView.world.objects.get(j);
					// Records only the first projectile's horizontal distance from the cactus; -1
					// means none was seen, which fails the last assert.
					if (o instanceof ProjectileEnemy && shotFromCactus < 0) shotFromCactus = Math.abs(o.position.x - cactus.position.x);
					// Simple names are kept, so classes with the same simple name in different
					// packages count as one kind.
					kinds.add(o.getClass().getSimpleName());
				}
			}
		} finally {
			System.setErr(err);
			ShadowLog.stream = null;
		}
		// Compared with "" so that a failure prints the offending lines.
		assertEquals("", exceptions(log.toString()));
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList(KINDS)));
		// The shooters near the player shoot: turret shots, the cactus's projectile, the red indian's dynamite.
		assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("TurretShot", "ProjectileEnemy", "ThrownProjectile")));
		// The cactus's shot leaves from its bullet bone, 40 from its centre, not from twice its position.
		assertTrue("shot " + shotFromCactus + " from the cactus", shotFromCactus >= 0 && shotFromCactus < 100);
	}

	private static String exceptions(String log) {
		StringBuilder found = new StringBuilder();
		for (String line : log.split("\n")) {
			// Any line containing these words counts, including an ordinary log message that
			// mentions them.
			if (line.contains("Exception") || line.contains("Error:") || line.contains("Crash")) found.append(line).append('\n');
		}
		return found.toString();
	}
}
