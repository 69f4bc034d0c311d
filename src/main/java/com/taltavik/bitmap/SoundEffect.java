/*
 * Wraps a libGDX Sound and estimates when each one-shot play ends, because the platform reports
 * only a duration. Each non-looping play stores its end time, duration ms ahead, in a shared ring
 * of 25 SoundSlot entries. A worker thread started by initPool scans the ring every 100 ms and
 * calls onFinished for expired slots, which clears playing and notifies the listener. play limits
 * overlapping copies to maxInstances by estimating from the time since the last play how many
 * copies have ended. initPool must run before any non-looping play, since slots is null until
 * then.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;

public class SoundEffect {
    private static SoundSlot[] slots;
    private static Thread worker;
    private static int nextSlot; // next write index (circular)
    public static int activeCount;
    /**
     * Set by playSound; cleared by stop or by the worker once the slot expires, never by the audio
     * engine.
     */
    public boolean playing = false;

    int id;
    public String path;
    private int loop;
    /**
     * Sound length in ms from the platform; -1 when the lookup fails.
     */
    public int duration = -1;

    /**
     * Cap on overlapping copies; -1 or any value <= 0 means no cap.
     */
    private long maxInstances = -1;
    private long currentInstances = 0;
    private long lastPlayTime = 0;

    Sound sound;
    SoundFinishedListener listener;

    public SoundEffect(int id, String path, int playSide) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        this.id = id;
        this.path = path;
        loop = playSide;

        try {
            // Builds the name used for the duration lookup: in offline mode a name without a dot
            // gets .ogg, and any .ogg becomes .wav. load derives its own path separately.
            String pathTmp = ThreadUtil.isOfflineMode ? ((!path.contains(".")) ? path + ".ogg" : path) : path;
            if (ThreadUtil.isOfflineMode) {
                pathTmp = pathTmp.replace(".ogg", ".wav");
            }
            DebugManager.logDevice("pathTmp " + pathTmp);
            duration = GameApp.instance.platform.getSoundDuration(pathTmp);
        } catch (Exception e) {
            // With duration -1, enqueue stores an end time 1 ms in the past, so onFinished fires
            // on the worker's next scan.
            duration = -1;
            e.printStackTrace();
        }
        this.load(id, path, loop);
        DebugManager.logLevel("Sound Loaded " + path + "  loop  " + loop + " duration " + duration, (short) 64);
    }

    public static int getDefaultPriority(String path) {
        // Returns 99 for every path.
        return 99;
    }

    public SoundEffect(int id, String path, int playSide, int maxInstances, int priority) {
        // Sets the cap after the first constructor has already loaded the sound.
        this(id, path, playSide);
        this.maxInstances = maxInstances;
    }

    public static void initPool() {
        // Prepare collections
        nextSlot = 0;
        // Calling this again replaces every slot and drops pending finish callbacks for sounds
        // still playing.
        slots = new SoundSlot[25];

        // Preallocate slots
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new SoundSlot();
        }
        activeCount = 0;

        // Start worker once
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (; ; ) {
                        processQueue();
                        PlatformUtils.sleep(100);
                    }
                }
            });
            worker.start();
        }
    }

    public static void enqueue(SoundEffect q) {
        // When all 25 slots hold sounds, this overwrites the oldest one, and that entry's finish
        // callback never fires.
        slots[nextSlot].sound = q;
        slots[nextSlot].endTime = PlatformUtils.currentTimeMillis() + q.duration;
        nextSlot++;
        if (nextSlot >= slots.length) {
            nextSlot = 0;
        }
    }

    public static void processQueue() {
        // Runs on the worker thread, so onFinished and the listeners are called off the render
        // thread.
        for (int i = 0; i < slots.length; i++) {
            long currentTime = PlatformUtils.currentTimeMillis();
            if (slots[i].sound != null && slots[i].isExpired(currentTime)) {
                slots[i].sound.onFinished();
                slots[i].clear();
            }
        }
    }

    private void onFinished() {
        playing = false;
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void playSound(float volume, float pitchOffset, float pan) {
        playing = true;
        DebugManager.logLevel("play: " + path, (short) 32);
        // Looping sounds are never enqueued, so playing stays true until stop. Pitch offset 0
        // becomes pitch 1.0, and anything below -0.5 becomes 0.5.
        if (loop == -1) {
            sound.loop(volume, Math.max(0.5f, pitchOffset + 1), pan);
        } else {
            enqueue(this);
            sound.play(volume, Math.max(0.5f, pitchOffset + 1), pan);
        }
    }

    public boolean load(int id, String path, int playSide) {
        if (!path.contains(".")) {
            // "sfx/hit" becomes "sfx/hit.ogg", and in offline mode then "sfx/hit.wav".
            path += ".ogg";
        }

        if (ThreadUtil.isOfflineMode) {
            path = path.replace(".ogg", ".wav");
        }

        DebugManager.logLevel("Loading..." + path, (short) 64);
        // Increments activeCount only after newSound succeeds.
        sound = Gdx.audio.newSound(Gdx.files.internal(path));

        this.id = id;
        activeCount++;
        return true;
    }

    public boolean unload() {
        // Stop and dispose errors are printed and ignored; sound is still nulled and activeCount
        // lowered.
        try {
            sound.stop();
            sound.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sound = null;

        activeCount--;
        return true;
    }

    public void play() {
        // Without a known duration no cap is applied.
        if (duration <= 0) {
            DebugManager.logLevel("playing: " + path, (short) 32);
            playSound(1f, 0, 0);
        } else {
            // Treats every copy as starting at the last play: with duration 500 and the last play
            // 1200 ms ago, two copies are assumed finished, so 3 becomes 1.
            long expiredInstances = (PlatformUtils.currentTimeMillis() - lastPlayTime) / duration;
            currentInstances -= expiredInstances;
            if (currentInstances < 0) {
                currentInstances = 0;
            }
            if (maxInstances <= 0 || currentInstances < maxInstances) {
                currentInstances++;
                lastPlayTime = PlatformUtils.currentTimeMillis();
                playSound(1f, 0, 0);
            } else {
                DebugManager.logLevel("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + currentInstances, (short) 32);
            }
        }
    }

    public void stop() {
        DebugManager.logLevel("stop: " + path, (short) 32);
        playing = false;
        sound.stop();

    }

    public boolean isPlaying() {
        // Only warns; for a one-shot sound with duration -1, playing is cleared on the worker's
        // next scan.
        if (duration == -1 && loop != -1) {
            DebugManager.logLevel("Sound->isPlaying: Sound duration is not set!!! " + path, (short) 2);
        }
        return playing;
    }

    /**
     * One ring entry; sound null with endTime -1 marks it as free.
     */
    private static class SoundSlot {
        public SoundEffect sound;
        public long endTime = -1;

        public void clear() {
            endTime = -1;
            sound = null;
        }

        public boolean isExpired(long currentTime) {
            // Strictly greater, so a slot expires only after its end time has passed.
            return currentTime > endTime;
        }

        @Override
        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }
}
