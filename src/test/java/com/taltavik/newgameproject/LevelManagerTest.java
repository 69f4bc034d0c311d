/*
 * Checks, on the plain JVM without Android, how many levels LevelManager lists for episodes 2 and
 * 3 and which ids come first and last.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelManagerTest {
	/** LevelClearScreen leads on from a level while its index is below 20 (episode 2) or 10 (episode 3). */
	@Test
	public void episodesCountTheirTestMapFirstSoTheLastLevelIsAtTheIndexThatEndsThem() {
		LevelManager.startEpisode(2);
		assertEquals(101, LevelManager.getCurrentLevel().getId());
		assertEquals(21, LevelManager.levels.size());
		// 21 entries put the last one, id 120, at index 20, so the final level's index equals the
		// episode's bound.
		assertEquals(120, LevelManager.levels.get(20).getId());

		LevelManager.startEpisode(3);
		assertEquals(201, LevelManager.getCurrentLevel().getId());
		assertEquals(11, LevelManager.levels.size());
		assertEquals(210, LevelManager.levels.get(10).getId());
	}
}
