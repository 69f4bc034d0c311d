/*
 * Declares callbacks for the host's lifecycle (start, stop, pause, resume, exit, back key) and for
 * numbered game events that carry flags and data.
 */
package com.taltavik.riextensions;

/**
 * A listener that ExtensionManager hands the host's lifecycle and game events to.
 */
public interface ExtensionListener {
    void onBackKey(Object resume);

    void onEvent(int event, int flags, Object data);

    void onExit(Object resume);

    void onPause(Object resume);

    void onResume(Object resume);

    void onStart();

    void onStop();
}
