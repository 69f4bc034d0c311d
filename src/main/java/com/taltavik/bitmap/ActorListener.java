/*
 * Two callbacks: a bare signal id, or an id carried with a float and a string.
 */
package com.taltavik.bitmap;

/**
 * Notified by SpineActor when an animation has played its loops and when a Spine event fires.
 */
public interface ActorListener {
    void onSignal(int id);

    void onSignalValue(int id, float value, String text);
}
