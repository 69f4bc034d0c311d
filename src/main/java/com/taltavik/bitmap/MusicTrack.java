/*
 * Wraps one libGDX Music stream and forwards its completion to an optional MusicFinishedListener.
 * The static activeCount rises in load and falls in dispose. When channels is set, play clears
 * every channel flag, and play, pause and resume switch startTime between a start timestamp and an
 * elapsed duration. Play and resume do nothing while ThreadUtil.musicEnabled is false.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.ThreadUtil;

public class MusicTrack implements Music.OnCompletionListener {
    public static int activeCount;
    Music music;
    MusicFinishedListener listener;
    ItemList<Flag> channels;
    long startTime = 0;

    float volume;
    String path;
    int loop;

    public MusicTrack(float vol, String path, int playSide) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        volume = vol;
        this.path = path;
        loop = playSide;
        load(vol, path, playSide);
    }

    public static void resetActiveCount() {
        activeCount = 0;
    }

    @Override
    public void onCompletion(Music completed) {
        if (listener != null) {
            listener.onFinished();
        }
    }

    public boolean load(float vol, String path, int playSide) {
        if (ThreadUtil.isOfflineMode) {
            // In offline mode an .ogg path is loaded as .m4a, while the path field keeps the name
            // given to the constructor.
            path = path.replace(".ogg", ".m4a");
        }

        DebugManager.logLevel("Loading..." + path, (short) 64);
        music = Gdx.audio.newMusic(Gdx.files.internal(path));

        // A playSide of -1 loops forever; any other value plays once and then fires onCompletion.
        music.setLooping(playSide == -1);
        music.setVolume(vol);
        music.setOnCompletionListener(this);
        activeCount++;
        return true;
    }

    public boolean dispose() {
        stop();

        music.dispose();
        // music is null afterwards, so play, stop, pause, resume and isPlaying need a new load
        // before they can be called again.
        music = null;
        activeCount--;
        return true;
    }

    public void play() {
        if (isPlaying() || !ThreadUtil.musicEnabled) {
            return;
        }
        music.play();

        if (channels != null) {
            // startTime is the wall-clock start here and only changes while channels is set.
            startTime = PlatformUtils.currentTimeMillis();

            for (int i = 0; i < channels.size(); i++) {
                channels.get(i).value = false;
            }
        }
    }

    public void stop() {
        music.stop();
        startTime = 0;
    }

    public String getPath() {
        return path;
    }

    public void pause() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
        if (channels != null) {
            // Converts the start timestamp into elapsed play time: started at 1000 and paused at
            // 4000 gives 3000.
            startTime = PlatformUtils.currentTimeMillis() - startTime;
        }
    }

    public void resume() {
        if (!ThreadUtil.musicEnabled) {
            return;
        }
        music.play();
        if (channels != null) {
            // Turns elapsed time back into a shifted start: 3000 elapsed, resumed at 10000, gives
            // 7000, so now minus startTime again counts from 3000 of play.
            startTime = PlatformUtils.currentTimeMillis() - startTime;
        }
    }

    public boolean isPlaying() {
        return music.isPlaying();
    }

    public void setVolume(float val) {
        DebugManager.logDevice("---------------------------------------------------------------------------Volume " + val);
        music.setVolume(val);
    }

}
