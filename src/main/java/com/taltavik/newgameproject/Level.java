/*
 * Describes one level as plain data worked out from its id and episode, plus one flag read lazily
 * from the loaded map. The id gives the storage name, the shown title and the map path, and the
 * episode picks the chapter name. isAutoScroll scans MapManager's loaded objects once and caches
 * the answer. refresh must therefore run whenever a different map is loaded or the level restarts,
 * or the old map's answer is kept.
 */
package com.taltavik.newgameproject;

import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.levelselect.EpisodeSelect;

/**
 * One level of an episode: its id, the names it is stored and loaded under, its theme and whether
 * it ends with a boss.
 */
public class Level {

    public enum LevelTheme {
        ISLAND, SPEECH, CANDY, PIRATE, FOREST, WILDWEST, EGG, MUSHROOM, WITCH, DEAD
    }

    private final int id;
    private final int episode;
    private final LevelTheme theme;
    private final boolean bossLevel;
    /**
     * Read from the loaded map on first use, and forgotten by refresh so the next loaded map is
     * read again.
     */
    private Boolean autoScroll;

    public Level(int id, int episode, LevelTheme theme, boolean bossLevel) {
        this.id = id;
        this.episode = episode;
        this.theme = theme;
        this.bossLevel = bossLevel;
    }

    /**
     * Ids count from 1 inside an episode, with the episode above the hundreds: 101 is the first
     * level of episode 2. Ids 0, 100 and 200 are the test maps of the episodes.
     */
    public int getId() {
        return id;
    }

    /**
     * The Storage key of the level (its own key holds "OPEN", name + "cleared" holds "CLEARED"),
     * and the levelName its tile carries in the level select maps.
     */
    public String getName() {
        return "level" + id;
    }

    public String getTitle() {
        // Only the last two digits are shown, so id 101 gives "Level 1" and id 13 gives "Level
        // 13".
        return "Level " + (id % 100);
    }

    public String getChapterName() {
        // episode counts from 1 while episodeNames is indexed from 0, so episode 2 reads
        // episodeNames[1].
        return EpisodeSelect.episodeNames[episode - 1];
    }

    /**
     * The map file that MapManager reads, for example maps/level1.map.
     */
    public String getPath() {
        return "maps/level" + id + ".map";
    }

    public LevelTheme getTheme() {
        return theme;
    }

    public boolean isBossLevel() {
        return bossLevel;
    }

    /**
     * A level scrolls by itself when its map holds a ScrollingAttractor in scroll mode. Before a
     * map is loaded this is false and nothing is kept.
     */
    public boolean isAutoScroll() {
        if (autoScroll == null) {
            if (MapManager.persistentObjects == null) {
                // Nothing is cached on this path, so a call after the map has loaded still scans
                // it.
                return false;
            }
            autoScroll = false;
            // The scan does not stop at the first match; any one ScrollingAttractor with
            // scrollMode 1 makes the cached value true.
            for (int i = 0; i < MapManager.persistentObjects.size(); i++) {
                GameObject obj = MapManager.persistentObjects.get(i);
                if (obj instanceof ScrollingAttractor && ((ScrollingAttractor) obj).scrollMode == 1) {
                    autoScroll = true;
                }
            }
        }
        return autoScroll;
    }

    public void refresh() {
        autoScroll = null;
    }
}
