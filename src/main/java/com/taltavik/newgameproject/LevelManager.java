/*
 * Builds Level objects from the THEMES table and keeps, in static state, the episode and the
 * selected level that the rest of the game reads. startEpisode must run before any lookup, since
 * levels stays null until then and every selector walks it. Selection, navigation and progress
 * checks all compare positions in levels. Bonus mode keeps its own bossLevels list, built fresh
 * from every episode, and walks it with advanceToBoss.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.ItemList;
import com.taltavik.newgameproject.Level.LevelTheme;

/**
 * The levels of the three episodes, the episode being played and its current level, and the
 * bonus mode (boss rush), which plays the boss levels one after another.
 */
public class LevelManager {

    /**
     * Themes by level, one row per episode. Each episode starts with its test map (id 0, 100 and
     * 200), which LevelClearScreen counts in the episode's indices.
     */
    private static final LevelTheme[][] THEMES = {
            {LevelTheme.ISLAND, LevelTheme.ISLAND, LevelTheme.ISLAND, LevelTheme.PIRATE, LevelTheme.PIRATE,
                    LevelTheme.CANDY, LevelTheme.EGG, LevelTheme.EGG, LevelTheme.EGG, LevelTheme.FOREST,
                    LevelTheme.WITCH, LevelTheme.WITCH, LevelTheme.WITCH, LevelTheme.WITCH, LevelTheme.WITCH},
            {LevelTheme.CANDY, LevelTheme.CANDY, LevelTheme.PIRATE, LevelTheme.ISLAND, LevelTheme.EGG, LevelTheme.ISLAND,
                    LevelTheme.PIRATE, LevelTheme.EGG, LevelTheme.EGG, LevelTheme.WITCH, LevelTheme.PIRATE,
                    LevelTheme.FOREST, LevelTheme.FOREST, LevelTheme.EGG, LevelTheme.ISLAND, LevelTheme.WITCH,
                    LevelTheme.WITCH, LevelTheme.EGG, LevelTheme.EGG, LevelTheme.ISLAND, LevelTheme.WITCH},
            {LevelTheme.SPEECH, LevelTheme.SPEECH, LevelTheme.WILDWEST, LevelTheme.MUSHROOM, LevelTheme.DEAD, LevelTheme.SPEECH,
                    LevelTheme.WILDWEST, LevelTheme.MUSHROOM, LevelTheme.DEAD, LevelTheme.SPEECH, LevelTheme.WILDWEST}
    };
    /**
     * These are ids, not indices, and only episode 1 spans them (ids 0 to 14), so bonus mode holds
     * exactly the two levels 13 and 14.
     */
    private static final int[] BOSS_LEVEL_IDS = {13, 14};

    /**
     * The levels of the current episode, in the order they are played.
     */
    public static ItemList<Level> levels;
    public static boolean isBonusMode;
    /**
     * Bosses beaten in the current bonus run.
     */
    public static int progress;

    private static int episode;
    private static Level currentLevel;
    private static ItemList<Level> bossLevels;

    private static ItemList<Level> createEpisode(int e) {
        ItemList<Level> list = new ItemList<>();
        LevelTheme[] themes = THEMES[e - 1];
        // The row length fixes the id range: episode 2 has 21 themes, so index i becomes id 100 +
        // i and the ids run 100 to 120.
        int firstId = (e - 1) * 100;
        for (int i = 0; i < themes.length; i++) {
            int id = firstId + i;
            boolean boss = false;
            // Each id is tested against every boss id, and a Level is a boss level only when its
            // id appears in BOSS_LEVEL_IDS.
            for (int bossId : BOSS_LEVEL_IDS) {
                if (bossId == id) {
                    boss = true;
                }
            }
            list.add(new Level(id, e, themes[i], boss));
        }
        return list;
    }

    /**
     * Makes e (1 to 3) the current episode and selects its first playable level.
     */
    public static void startEpisode(int e) {
        episode = e;
        // An e outside 1 to 3 makes THEMES[e - 1] throw, after episode is already written but
        // before levels and currentLevel change. Each call builds new Level objects, so autoScroll
        // values cached on the old ones go with them.
        levels = createEpisode(e);
        currentLevel = getFirstPlayableLevel();
    }

    public static int getEpisode() {
        return episode;
    }

    public static boolean isStarted() {
        return currentLevel != null;
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static void selectLevel(Level level) {
        currentLevel = level;
    }

    /**
     * An id that the current episode lacks leaves the selection as it is.
     */
    public static void selectLevelById(int id) {
        // The loop does not break, but ids are unique within an episode, so at most one level
        // matches.
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getId() == id) {
                currentLevel = levels.get(i);
            }
        }
    }

    public static void selectLevelByName(String name) {
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getName().equals(name)) {
                currentLevel = levels.get(i);
            }
        }
    }

    /**
     * The test map (id 0, 100 or 200) is skipped.
     */
    public static Level getFirstPlayableLevel() {
        for (int i = 0; i < levels.size(); i++) {
            // id % 100 is 0 only for the test maps, so in episode 1 this returns id 1, at index 1.
            if (levels.get(i).getId() % 100 != 0) {
                return levels.get(i);
            }
        }
        // Reached only if every level were a test map, which the THEMES rows never produce.
        return levels.get(0);
    }

    /**
     * On the last level of the episode this is the current level itself.
     */
    public static Level getNextLevel() {
        int index = levels.indexOf(currentLevel);
        // Example: in episode 1, id 14 sits at index 14 of 15 levels, so 15 < 15 fails and id 14
        // is returned again.
        return index + 1 < levels.size() ? levels.get(index + 1) : currentLevel;
    }

    public static boolean isCurrentLast() {
        return levels.indexOf(currentLevel) == levels.size() - 1;
    }

    /**
     * True when the stored progress (the name of the last level opened in the episode) is at this
     * level or past it. A null or unknown name has reached nothing.
     */
    public static boolean isReachedBefore(String progressName, Level level) {
        if (progressName == null) {
            return false;
        }
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).getName().equals(progressName)) {
                // Positions, not ids, are compared: with progress "level5" in episode 1 (index 5),
                // a level at index 3 counts as reached and one at index 6 does not.
                return levels.indexOf(level) <= i;
            }
        }
        return false;
    }

    /**
     * Starts a boss rush at the first boss level, with no boss beaten yet.
     */
    public static void startBonusMode() {
        isBonusMode = true;
        progress = 0;
        bossLevels = new ItemList<>();
        // Builds new Level objects for every episode instead of reusing levels, so the current
        // episode's list is left untouched.
        for (int e = 1; e <= THEMES.length; e++) {
            ItemList<Level> list = createEpisode(e);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isBossLevel()) {
                    bossLevels.add(list.get(i));
                }
            }
        }
        // With BOSS_LEVEL_IDS as it stands this list holds two levels; an empty list would make
        // get(0) fail.
        currentLevel = bossLevels.get(0);
    }

    /**
     * Moves the boss rush on to the next boss level, back to the first after the last one.
     */
    public static void advanceToBoss() {
        int index = bossLevels.indexOf(currentLevel);
        // With the two boss levels, index 0 goes to 1 and index 1 wraps to (1 + 1) % 2 = 0;
        // progress is not changed here.
        currentLevel = bossLevels.get((index + 1) % bossLevels.size());
    }

    /**
     * The current level is played again from its start, so what was read from its map is read
     * anew.
     */
    public static void onTick() {
        // Throws while no level is selected, since currentLevel is null until startEpisode,
        // selectLevel or startBonusMode sets it.
        currentLevel.refresh();
    }
}
