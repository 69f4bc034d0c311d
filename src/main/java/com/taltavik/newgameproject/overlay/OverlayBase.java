/*
 * Declares the six callbacks a control set sends its listener; CannonEffects uses the down and up
 * pairs for jump and action and never the two extra events.
 */
package com.taltavik.newgameproject.overlay;

/**
 * Listener of the on-screen controls: told when the jump control goes down (onShow) and up
 * (onEndShow), the action control down (onHide) and up (onEndHide), and of the two extra controls.
 */
public abstract class OverlayBase {
    public abstract void onShow();

    public abstract void onHide();

    public abstract void onFirstEvent();

    public abstract void onSecondEvent();

    public abstract void onEndShow();

    public abstract void onEndHide();
}
