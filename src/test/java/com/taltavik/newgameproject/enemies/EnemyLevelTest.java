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
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class EnemyLevelTest {
	@Test
	public void aMapNamingEveryEnemyKindLoadsAndPlays() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream() {
			@Override
			public synchronized void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				if (size() < 4000000) super.write(b, off, len);
			}
		};
		PrintStream capture = new PrintStream(log, true);
		System.setErr(capture);
		ShadowLog.stream = capture;
		Set<String> kinds = new TreeSet<>();
		try {
			TestLevel.enter(host, "maps/enemies.map");
			for (int i = 0; i < GamePlayView.world.objects.size(); i++) {
				GameObject o = GamePlayView.world.objects.get(i);
				kinds.add(o.getClass().getSimpleName());
			}
			host.run(600);
		} finally {
			System.setErr(err);
		}
		System.out.println("kinds: " + kinds + " player " + GamePlayView.player.behaviour.getWidth() + "x" + GamePlayView.player.behaviour.getHeight() + " at " + GamePlayView.player.position + " edge " + com.taltavik.newgameproject.state.PlayerController.edgeAhead + " health " + GamePlayView.player.health);
		assertEquals("", exceptions(log.toString()));
		assertTrue(kinds.toString(), kinds.contains("WolfEnemy"));
	}

	private static String exceptions(String log) {
		StringBuilder found = new StringBuilder();
		for (String line : log.split("\n")) {
			if (line.contains("Exception") || line.contains("Error:")) found.append(line).append('\n');
		}
		return found.toString();
	}
}
