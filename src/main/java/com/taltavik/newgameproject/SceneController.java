/*
 * Keeps one static current overlay and routes key input, pointer input, update and render to it.
 * It records overlay callbacks as static flags that other code polls. Input is dropped whenever
 * locked or suppressed. Before a key press, an overlay with inputMode 2 is replaced by an
 * AltOverlay, and before a pointer press, inputMode 1 is replaced by a CannonEffects overlay, so
 * the new overlay receives that same event. One lazily created instance is set as the listener of
 * each new overlay. The flags startDone, endActive, endDone and completeDone are cleared at the
 * end of every update call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.overlay.AltOverlay;
import com.taltavik.newgameproject.overlay.CannonEffects;
import com.taltavik.newgameproject.overlay.OverlayBase;
import com.taltavik.newgameproject.overlay.OverlayScene;

public class SceneController extends OverlayBase {
    public static OverlayScene currentOverlay;
    public static boolean showIntro;
    public static boolean showOutro;
    public static boolean pendingEnd;
    public static boolean startActive;
    public static boolean endActive;
    public static boolean startDone;
    public static boolean endDone;
    public static boolean completeDone;
    /**
     * Set only by lockForType and cleared by resetFlags or reset; while set, input, overlay
     * creation and every listener callback except onFirstEvent and onSecondEvent are ignored.
     */
    private static boolean locked;
    /**
     * Blocks the same paths as locked, is toggled by suppress and unsuppress, and survives
     * resetFlags.
     */
    private static boolean suppressed;
    private static SceneController instance = null;

    public static void showDefaultOverlay() {
        // Does nothing while locked or suppressed, since createTutorialOverlay checks both.
        createTutorialOverlay();
    }

    public static void handleEvent(int keyCode) {
        if (locked || suppressed) {
            return;
        }
        // Replacing the overlay first means the new AltOverlay, not the old one, receives this
        // key.
        if (currentOverlay != null && currentOverlay.inputMode == 2) {
            createAltOverlay();
        }
        if (currentOverlay != null) {
            currentOverlay.onKeyDown(keyCode);
        }
    }

    public static void handleEventAt(int pointer, int x, int y) {
        if (locked || suppressed) {
            return;
        }
        // Same pattern for pointers: an overlay in inputMode 1 is swapped for CannonEffects before
        // the press is delivered.
        if (currentOverlay != null && currentOverlay.inputMode == 1) {
            createTutorialOverlay();
        }
        if (currentOverlay != null) {
            currentOverlay.onPointerDown(pointer, x, y);
        }
    }

    public static void render(PolygonSpriteBatch batch) {
        if (currentOverlay != null) {
            currentOverlay.render(batch);
        }
    }

    public static void update() {
        if (currentOverlay != null) {
            currentOverlay.update();
        }
        // Runs after the overlay's own update, so a flag set by a callback stays visible only
        // until this line runs.
        clearOverlayFlags();
    }

    public static void forwardEvent(int keyCode) {
        if (locked || suppressed) {
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.onKeyUp(keyCode);
        }
    }

    public static void forwardPosition(int pointer, int x, int y) {
        if (locked || suppressed) {
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.onPointerDrag(pointer, x, y);
        }
    }

    /**
     * Clears every flag before locking; type 1 raises showIntro and any other value raises
     * showOutro, while suppressed and currentOverlay are left unchanged.
     */
    public static void lockForType(int type) {
        resetFlags();
        locked = true;
        if (type == 1) {
            showIntro = true;
        } else {
            showOutro = true;
        }
    }

    public static void forwardTouchEnd(int pointer, int x, int y) {
        if (locked || suppressed) {
            return;
        }
        if (currentOverlay != null) {
            currentOverlay.onPointerUp(pointer, x, y);
        }
    }

    /**
     * Unlike reset, this keeps suppressed, currentOverlay and the listener instance.
     */
    public static void resetFlags() {
        locked = false;
        pendingEnd = false;
        endActive = false;
        startActive = false;
        startDone = false;
        showIntro = false;
        showOutro = false;
        endDone = false;
        completeDone = false;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isShowing() {
        // True if any of these callbacks has fired since the flags were last cleared; startActive
        // alone does not count.
        return completeDone || endDone || startDone || endActive;
    }

    public static void suppress() {
        suppressed = true;
    }

    public static void unsuppress() {
        suppressed = false;
    }

    /**
     * Full teardown that also drops the overlay and the listener instance, so the next overlay
     * gets a new SceneController as its listener.
     */
    public static void reset() {
        locked = false;
        suppressed = false;
        showIntro = false;
        showOutro = false;
        pendingEnd = false;
        endActive = false;
        startActive = false;
        startDone = false;
        endDone = false;
        completeDone = false;
        currentOverlay = null;
        instance = null;
    }

    private static void clearOverlayFlags() {
        startDone = false;
        endActive = false;
        completeDone = false;
        endDone = false;
    }

    private static void createAltOverlay() {
        if (!locked && !suppressed) {
            currentOverlay = new AltOverlay();
            currentOverlay.setListener(getInstance());
        }
    }

    private static void createTutorialOverlay() {
        if (!locked && !suppressed) {
            currentOverlay = new CannonEffects();
            currentOverlay.setListener(getInstance());
        }
    }

    private static SceneController getInstance() {
        if (instance == null) {
            instance = new SceneController();
        }
        return instance;
    }

    @Override
    public void onShow() {
        // Raises startActive, which lasts until onEndShow, and startDone, which lasts until the
        // next update, then asks the player to jump.
        if (!locked && !suppressed) {
            startActive = true;
            startDone = true;
            GamePlayView.player.tryJump();
        }
    }

    @Override
    public void onHide() {
        // pendingEnd lasts until onEndHide, while endActive is cleared on the next update.
        if (!locked && !suppressed) {
            pendingEnd = true;
            endActive = true;
            GamePlayView.player.updateStateFrame();
        }
    }

    @Override
    public void onFirstEvent() {
        // Unlike the other callbacks, this one and onSecondEvent are not guarded, so their flags
        // can be raised while input is blocked.
        endDone = true;
    }

    @Override
    public void onSecondEvent() {
        completeDone = true;
    }

    @Override
    public void onEndShow() {
        if (!locked && !suppressed) {
            startActive = false;
        }
    }

    @Override
    public void onEndHide() {
        if (!locked && !suppressed) {
            pendingEnd = false;
        }
    }
}
