/*
 * Callback that MusicTrack calls when its libGDX Music reports completion.
 */
package com.taltavik.bitmap;

public interface MusicFinishedListener {
    void onFinished();
}
