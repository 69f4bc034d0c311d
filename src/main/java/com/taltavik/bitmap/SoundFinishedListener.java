/*
 * Callback that SoundEffect calls from its pool worker thread once a one-shot sound's estimated
 * end time has passed.
 */
package com.taltavik.bitmap;

public interface SoundFinishedListener {
    void onFinished();
}
