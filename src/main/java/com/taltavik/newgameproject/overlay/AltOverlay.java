/*
 * Turns key presses into game controls. Left and right set SceneController's showOutro and
 * showIntro flags while they are held. The jump, action, Y and down keys call the listener
 * inherited from OverlayScene. Jump and action report both press and release, while Y and down
 * report only the press, and the pointer, update, render, show and hide handlers do nothing.
 */
package com.taltavik.newgameproject.overlay;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.SceneController;

/**
 * Keyboard and game-pad controls: arrows move, A / space / up jump, B / X / ctrl act, and the two
 * extra controls sit on Y and down. Draws nothing; a touch swaps the touch controls back in.
 */
public class AltOverlay extends OverlayScene {

    public AltOverlay() {
        inputMode = 1;
    }

    private static boolean isJump(int keyCode) {
        return keyCode == Input.Keys.BUTTON_A || keyCode == Input.Keys.SPACE || keyCode == Input.Keys.DPAD_UP;
    }

    private static boolean isAction(int keyCode) {
        return keyCode == Input.Keys.BUTTON_B || keyCode == Input.Keys.BUTTON_X || keyCode == Input.Keys.CONTROL_LEFT;
    }

    @Override
    public void onKeyDown(int keyCode) {
        // DPAD_UP is not handled as a direction; it falls through to isJump.
        if (keyCode == Input.Keys.DPAD_LEFT) {
            SceneController.showOutro = true;
        } else if (keyCode == Input.Keys.DPAD_RIGHT) {
            SceneController.showIntro = true;
        } else if (isJump(keyCode)) {
            // listener is used without a null check, so it must be set before any key arrives.
            listener.onShow();
        } else if (isAction(keyCode)) {
            listener.onHide();
        } else if (keyCode == Input.Keys.BUTTON_Y) {
            listener.onFirstEvent();
        } else if (keyCode == Input.Keys.DPAD_DOWN) {
            listener.onSecondEvent();
        }
    }

    @Override
    public void onKeyUp(int keyCode) {
        // Releasing clears the flag that the matching press set, so each flag is true only while
        // its key is held.
        if (keyCode == Input.Keys.DPAD_LEFT) {
            SceneController.showOutro = false;
        } else if (keyCode == Input.Keys.DPAD_RIGHT) {
            SceneController.showIntro = false;
        } else if (isJump(keyCode)) {
            listener.onEndShow();
        } else if (isAction(keyCode)) {
            listener.onEndHide();
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void update() {
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
