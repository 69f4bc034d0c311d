/*
 * Owns the single background MusicTrack and switches it by integer id. playTrack pauses and
 * disposes the current track, then builds a new one from a factory without starting it, so callers
 * follow it with playCurrent, as playIfChanged does. For level music the key comes from the
 * current level id, and the built path is kept in currentTrackPath so that id 6 can rebuild the
 * same level track later. resumeTrack plays a track passed in by the caller that is never stored
 * in currentTrack, so updateMusic, pauseCurrent and stopTrack do not reach it.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.MusicTrack;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.debug.DebugManager;

public class MusicManager {
    public static MusicTrack currentTrack;
    private static String[] levelTrackNames = {"level6", "level9", "level10"};
    private static String currentTrackPath;

    /**
     * Restores the starting values; currentTrack is dropped here without the pause and dispose
     * calls that stopTrack makes.
     */
    public static void reset() {
        currentTrack = null;
        currentTrackPath = null;
        levelTrackNames = new String[]{"level6", "level9", "level10"};
    }

    /**
     * The argument is passed on as the volume of the current track; with no current track the call
     * does nothing.
     */
    public static void updateMusic(float speed) {
        if (currentTrack != null) {
            currentTrack.setVolume(speed);
        }
    }

    /**
     * Ids with no case, such as 1, assign nothing, so once stopTrack has nulled the old track no
     * track is current and playCurrent then does nothing.
     */
    public static void playTrack(int trackIndex) {
        pauseCurrent();
        stopTrack();
        switch (trackIndex) {
            case 0:
                currentTrack = createLevelTrack();
                break;
            case 2:
                currentTrack = createGenieTrack();
                break;
            case 3:
                currentTrack = createMenuTrack();
                break;
            case 4:
                currentTrack = createBossDefeatTrack();
                break;
            case 5:
                currentTrack = createMusic11Track();
                break;
            case 6:
                currentTrack = createSavedLevelTrack();
                break;
            case 7:
                currentTrack = createBonusLevelTrack();
                break;
            case 8:
                currentTrack = createStoryTrack();
                break;
            case 9:
                currentTrack = createStory2Track();
                break;
            case 10:
                currentTrack = createBigChinguTrack();
                break;
            case 11:
                currentTrack = createBossFightTrack();
                break;
        }
    }

    public static void resumeTrack(MusicTrack track) {
        pauseCurrent();
        stopTrack();
        // Only playback depends on ThreadUtil.musicEnabled; the previous track is stopped either
        // way.
        if (ThreadUtil.musicEnabled) {
            track.play();
        }
    }

    public static MusicTrack createMenuTrack() {
        return new MusicTrack(1.0f, "audio/music/menu/menuMusic.ogg", -1);
    }

    public static void playIfChanged(int trackId) {
        // The restart is skipped only when a track exists, its path equals the saved level path
        // and id 6 is requested. For example, with a level track still playing, asking for 6
        // leaves it running, while any other id always rebuilds and plays.
        if (currentTrack == null || !currentTrack.getPath().equals(currentTrackPath) || trackId != 6) {
            playTrack(trackId);
            playCurrent();
        }
    }

    public static String getLevelMusicPath() {
        String musicKey;
        // Returns a file key, not a full path; createLevelTrack wraps it, so level id 5 gives
        // "level3" and then "audio/music/level/level3.ogg". Id 8 and any id without a case fall to
        // "level1".
        switch (LevelManager.getCurrentLevel().getId()) {
            case 0:
                musicKey = "level1";
                break;
            case 1:
                musicKey = "level1";
                break;
            case 2:
                musicKey = "level2";
                break;
            case 3:
                musicKey = "level4";
                break;
            case 4:
                musicKey = "level5";
                break;
            case 5:
                musicKey = "level3";
                break;
            case 6:
                musicKey = "level7";
                break;
            case 7:
                musicKey = "level8";
                break;
            case 9:
                musicKey = "level6";
                break;
            case 10:
                musicKey = "level9";
                break;
            case 11:
                musicKey = "level10";
                break;
            case 12:
            case 13:
            case 14:
                // Picks one entry of levelTrackNames by PlatformUtils.randomInt(3), so repeated
                // calls for these levels may choose different names.
                musicKey = levelTrackNames[PlatformUtils.randomInt(3)];
                break;
            case 101:
                musicKey = "level3";
                break;
            case 102:
                musicKey = "level4";
                break;
            case 103:
                musicKey = "level1";
                break;
            case 104:
                musicKey = "level7";
                break;
            case 105:
                musicKey = "level2";
                break;
            case 106:
                musicKey = "level5";
                break;
            case 107:
                musicKey = "level8";
                break;
            case 108:
                musicKey = "level8";
                break;
            case 109:
                musicKey = "level10";
                break;
            case 110:
                musicKey = "level5";
                break;
            case 111:
                musicKey = "level6";
                break;
            case 112:
                musicKey = "level6";
                break;
            case 113:
                musicKey = "level7";
                break;
            case 114:
                musicKey = "level2";
                break;
            case 115:
                musicKey = "level10";
                break;
            case 116:
                musicKey = "level9";
                break;
            case 117:
                musicKey = "level8";
                break;
            case 118:
                musicKey = "level7";
                break;
            case 119:
                musicKey = "level1";
                break;
            case 120:
                musicKey = "level9";
                break;
            default:
                musicKey = "level1";
                break;
        }
        return musicKey;
    }

    public static void stopTrack() {
        if (currentTrack != null) {
            try {
                // The null assignment comes after dispose inside the try, so if pause or dispose
                // throws, the trace is printed and currentTrack keeps its reference.
                currentTrack.pause();
                currentTrack.dispose();
                currentTrack = null;
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    public static void playCurrent() {
        if (currentTrack != null) {
            currentTrack.play();
        }
    }

    public static void pauseCurrent() {
        if (currentTrack != null) {
            currentTrack.pause();
        }
    }

    /**
     * Calls resume on the current track, the counterpart to pauseCurrent; neither one disposes the
     * track.
     */
    public static void resetCurrent() {
        if (currentTrack != null) {
            currentTrack.resume();
        }
    }

    private static MusicTrack createGenieTrack() {
        return new MusicTrack(0.9f, "audio/music/genieFemale.ogg", -1);
    }

    private static MusicTrack createLevelTrack() {
        DebugManager.logDevice(LevelManager.getCurrentLevel().getName());
        // Saved for createSavedLevelTrack and for the path check in playIfChanged.
        currentTrackPath = "audio/music/level/" + getLevelMusicPath() + ".ogg";
        return new MusicTrack(0.9f, currentTrackPath, -1);
    }

    private static MusicTrack createBossDefeatTrack() {
        return new MusicTrack(0.9f, "audio/music/bossDefeat.ogg", -1);
    }

    private static MusicTrack createBonusLevelTrack() {
        return new MusicTrack(0.9f, "audio/music/level/bonusLevel.ogg", -1);
    }

    private static MusicTrack createStoryTrack() {
        return new MusicTrack(0.9f, "audio/music/story.ogg", -1);
    }

    private static MusicTrack createStory2Track() {
        return new MusicTrack(0.9f, "audio/music/story2.ogg", -1);
    }

    private static MusicTrack createSavedLevelTrack() {
        // Reuses the path stored by the last createLevelTrack; it is null if no level track has
        // been built since reset or class load.
        return new MusicTrack(0.9f, currentTrackPath, -1);
    }

    private static MusicTrack createBossFightTrack() {
        return new MusicTrack(1.0f, "audio/soundNode/bossFight.ogg", -1);
    }

    private static MusicTrack createBigChinguTrack() {
        return new MusicTrack(1.0f, "audio/player/bigChingu.ogg", -1);
    }

    private static MusicTrack createMusic11Track() {
        return new MusicTrack(1.0f, "audio/music/level/music11.ogg", -1);
    }
}
