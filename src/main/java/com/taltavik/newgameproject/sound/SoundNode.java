/*
 * Defines a rectangular trigger zone on the map that plays a one-shot sound effect or resumes a
 * music track. The constructor reads the zone rectangle from the layout map and the audio options
 * from the settings map, then preloads the clip through one of two static caches shared by every
 * node. Each frame, update advances the playback timer, refreshes the area and checks whether the
 * player stands inside. Switch events can also start or stop the effect. The static methods stop,
 * pause, resume or empty every cached clip across all nodes.
 */
package com.taltavik.newgameproject.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.MusicTrack;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.MusicManager;

public class SoundNode extends GameObject {

    private boolean playing;
    /**
     * Timestamp from PlatformUtils.currentTimeMillis when the effect last started or its loop
     * window restarted; only meaningful while playing is true.
     */
    private long startTime;
    private long elapsed;
    private int activations;
    /**
     * After construction this holds the normalized offsets, with left and top not greater than
     * right and bottom, relative to the node's position.
     */
    float[] bounds = new float[4];
    private String nodeName;
    private Bounds area;
    private int activateBy; //0 camera collision, 1 player, 2 switch
    private boolean isMusic;
    private String oggPath;
    private int volume;
    private boolean looped;
    /**
     * Clip length used to decide when a play has finished; it stays 0 if the duration lookup
     * throws.
     */
    private int durationMs;
    private MusicTrack musicClip;
    private com.taltavik.bitmap.SoundEffect soundClip;
    /**
     * Stays 0 for music nodes, so tryActivate never plays a sound effect for them, which also
     * keeps the null soundClip from being played.
     */
    private int maxActivations;

    /**
     * Static and keyed only by path, so nodes that share a file share one clip object.
     */
    private static MapWrapper<String, com.taltavik.bitmap.SoundEffect> soundCache;
    private static MapWrapper<String, com.taltavik.bitmap.MusicTrack> musicCache;

    public SoundNode(String name, Vector3 position, MapWrapper<String, String> layout, MapWrapper<String, String> settings) {
        nodeName = name;
        float[] offsets = GeometryUtils.parseFloatArray(layout.get("bounds"));
        GeometryUtils.parseFloatArray(layout.get("scale"));

        leftBound = (int) (offsets[0] + position.x);
        topBound = (int) (offsets[1] + position.y);
        rightBound = (int) (offsets[2] + position.x);
        bottomBound = (int) (offsets[3] + position.y);

        // Offsets are swapped rather than the bounds, so either corner order works. With bounds
        // 10,50,-10,0 at position (100,200): left 110 is greater than right 90, so x swaps; top
        // 250 is greater than bottom 200, so y swaps, giving an area from (90,200) that is 20 wide
        // and 50 tall.
        if (rightBound < leftBound) {
            float temp = offsets[0];
            offsets[0] = offsets[2];
            offsets[2] = temp;
        }
        if (topBound > bottomBound) { //Here top would be less than bottom bound if bounds are user defined correctly.
            float temp = offsets[1];
            offsets[1] = offsets[3];
            offsets[3] = temp;
        }

        rightBound = position.x + offsets[2];
        leftBound = (position.x + offsets[0]);
        bottomBound = position.y + offsets[3];
        topBound = position.y + offsets[1];
        bounds = offsets;

        area = new Bounds(leftBound, topBound, rightBound - leftBound, bottomBound - topBound);

        if (soundCache == null)
            soundCache = new MapWrapper<String, com.taltavik.bitmap.SoundEffect>();
        // An unrecognized or missing value leaves activateBy at its default of 0.
        String act = settings.getOrDefault("activateBy", "");
        if (act.equals("cameraCollision")) {
            activateBy = 0;
        } else if (act.equals("player")) {
            activateBy = 1;
        } else if (act.equals("switch")) {
            activateBy = 2;
        }

        // Only the key's presence is checked, so any value, even "false", makes this a music node.
        String music = settings.getOrDefault("isMusic", null);
        if (music != null) {
            isMusic = true;
        }

        String soundName = settings.getOrDefault("filePath", "");
        // A comma-separated list picks one file at random, once per node construction, not once
        // per play.
        if (soundName.contains(",")) {
            String[] choices = GeometryUtils.splitString(soundName, ",");
            int ind = PlatformUtils.randomInt(choices.length);
            soundName = choices[ind];
        }
        String soundPath = "audio/soundNode/" + soundName;
        oggPath = soundPath + ".ogg";
        volume = Integer.parseInt(settings.getOrDefault("volume", "100"));
        looped = Boolean.parseBoolean(settings.getOrDefault("isLooped", "false"));
        try {
            // In offline mode the duration is read from the .wav file; otherwise the
            // extension-less path is passed to the platform.
            if (ThreadUtil.isOfflineMode) {
                durationMs = GameApp.instance.platform.getSoundDuration(soundPath + ".wav");
            } else {
                durationMs = GameApp.instance.platform.getSoundDuration(soundPath);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (isMusic) {
            if (musicCache == null)
                musicCache = new MapWrapper<String, MusicTrack>();
            musicClip = loadMusic(soundPath);
        } else {
            // Preloading keeps the first trigger from paying the load cost.
            soundClip = loadSound(soundPath); //preload it so that it doesn't get loaded if trigger is activated
            maxActivations = Integer.parseInt(settings.getOrDefault("maxActivationCount", "1"));
        }
        this.position = new Vector3(position.x, position.y);
    }

    private void tryActivate() {
        // Both guards are needed: the count caps total plays, and the playing flag stops
        // re-triggering every frame while the player stays inside.
        if (activations < maxActivations) {
            if (!playing) {
                activations++;
                soundClip.play();
                playing = true;
                startTime = PlatformUtils.currentTimeMillis();
            }
        }
    }

    private void updateTimer() {
        if (!playing)
            return;
        elapsed = (PlatformUtils.currentTimeMillis() - startTime);
        // A looped clip is not played again here; only its timing window restarts, so playing
        // stays true indefinitely.
        if (elapsed >= durationMs) {
            if (looped) {
                DebugManager.logLevel("repeat" + looped, (short) 1);
                startTime = PlatformUtils.currentTimeMillis();
            } else {
                stopSound();
            }
        }
    }

    private void stopSound() {
        // Music nodes have no soundClip, so the null check lets switch events stop them without
        // failing.
        if (soundClip != null)
            soundClip.stop();
        playing = false;
    }

    /**
     * If the path is already cached, this node's volume and loop setting are ignored in favour of
     * the clip the first node created.
     */
    private SoundEffect loadSound(String path) {
        SoundEffect clip = soundCache.get(path);
        if (clip == null) {
            clip = new com.taltavik.bitmap.SoundEffect(volume, path, looped ? 1 : -1);
            soundCache.put(path, clip);
        }
        return clip;
    }

    private boolean isPlayerInside(Vector3 playerPos) {
        boolean insideBounds = false;
        if (activateBy == 1) {
            // Strict comparisons exclude the edges, so a player exactly on a bound is outside.
            // Only player-activated nodes can report true.
            if (playerPos.x > leftBound && playerPos.x < rightBound
                    && playerPos.y > topBound && playerPos.y < bottomBound) {
                insideBounds = true;
            }
        }
        return insideBounds;
    }

    private MusicTrack loadMusic(String path) {
        MusicTrack clip = musicCache.get(path);
        if (clip == null) {
            clip = new MusicTrack(volume, path, -1);
            musicCache.put(path, clip);
        }
        return clip;
    }

    public static void initCaches() {
        // Replaces both maps outright without stopping clips already held in them.
        soundCache = new MapWrapper<String, com.taltavik.bitmap.SoundEffect>();
        musicCache = new MapWrapper<String, com.taltavik.bitmap.MusicTrack>();
    }
    public static boolean musicActive=false;
    public static void stopAllMusic() {
        if (musicCache != null) {
            // Keys are copied to an array first, so lookups run over a fixed snapshot of the map.
            Object[] keys = musicCache.keys();
            for (int i = 0; i < keys.length; i++) {
                if(musicCache.get((String)keys[i])!=null) {
                    musicCache.get((String) keys[i]).stop();
                }
            }
        }
    }

    public static void pauseAllMusic() {
        if (musicCache != null) {
            Object[] keys = musicCache.keys();
            for (int i = 0; i < keys.length; i++) {
                if(musicCache.get((String)keys[i])!=null) {
                    // Pausing and resuming happen only after some music node has set musicActive
                    // in checkTriggers.
                    if(musicActive)
                    musicCache.get((String) keys[i]).pause();
                }
            }
        }
    }

    public static void resumeAllMusic() {
        if (musicCache != null) {
            Object[] keys = musicCache.keys();
            for (int i = 0; i < keys.length; i++) {
                if(musicCache.get((String)keys[i])!=null) {
                    if(musicActive)
                    musicCache.get((String) keys[i]).resume();
                }
            }
        }
    }

    public static void clearCaches() {
        if (soundCache != null) {
            // Snapshotting the keys lets entries be removed inside the loop without changing what
            // is iterated.
            Object[] keys = soundCache.keys();
            for (int i = 0; i < keys.length; i++) {
                if(soundCache.get((String)keys[i])!=null) {
                    soundCache.get((String) keys[i]).stop();
                    soundCache.remove((String) keys[i]);
                }
            }
        }
        if (musicCache != null) {
            Object[] keys = musicCache.keys();
            for (int i = 0; i < keys.length; i++) {
                if(musicCache.get((String)keys[i])!=null) {
                    musicCache.get((String) keys[i]).stop();
                    musicCache.remove((String) keys[i]);
                }
            }
        }
    }

    @Override
    public void update() {
        // The timer runs before the trigger check, so a non-looped clip that just finished frees
        // the playing flag and can trigger again in the same frame if activations remain.
        updateTimer();
        area.refreshEdges();
        checkTriggers();
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {
        //render debug
        if (DebugManager.enabled && DebugManager.showCollisions) {
            // Draws the area in green, shifted by the camera offset, with its duration as a label;
            // it is visible only with collision debugging on.
            Bitmap.drawRect(batch, area.getScaledLeft() - offset.x, area.getScaledTop() - offset.y, area.getScaledWidth(), area.getScaledHeight(), 0, 255, 0, 255);
            Bitmap.drawString(batch, "Sound Duration " + durationMs, area.getScaledLeft() - offset.x, area.getScaledTop() - offset.y);
        }
    }

    @Override
    protected void onSwitchEvent(InteractableSwitch interactableSwitch, String key, float value) {
        if (key.equals("playSound")) {
            // Exactly 1.0 starts the effect, subject to the activation limit; any other value
            // stops it.
            if (value == 1.0f) {
                tryActivate();
                updateTimer();
            }else{
                stopSound();
            }
        }
    }

    @Override
    protected void onEnable() {

    }

    public void checkTriggers() {
        if (ThreadUtil.soundEnabled) {
            // This branch also runs for music nodes, but tryActivate does nothing for them because
            // maxActivations is 0.
            if (isPlayerInside(GamePlayView.player.position)) {
                tryActivate();
            }
        }

        if (ThreadUtil.musicEnabled) {
            if (isMusic) {
                if (isPlayerInside(GamePlayView.player.position)) {
                    // While the player stays inside, the track is resumed on any frame where it is
                    // not playing, and musicActive is raised so the global pause and resume calls
                    // take effect.
                    if (musicClip != null && !musicClip.isPlaying()) {
                        MusicManager.resumeTrack(musicClip);
                        musicActive = true;
                    }
                }
            }
        }
    }
}
