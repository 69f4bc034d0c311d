/*
 * Draws four square touch buttons whose centres sit in a static pixel array shared by every
 * instance, loaded once from Storage; show saves that array and hide resets it. Pointer events are
 * hit-tested against the squares, and heldBy records which pointer owns each button: a down
 * presses, a drag off releases, a drag onto a free button presses it, and an up releases
 * everything that pointer held. Left and right set SceneController flags, while action and jump
 * call the listener. While paused the same events move buttons instead, and nothing is pressed or
 * released.
 */
package com.taltavik.newgameproject.overlay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.GameManager;
import com.taltavik.newgameproject.SceneController;

/**
 * Touch controls: left, right, action and jump buttons along the bottom of the screen. While
 * paused (the adjust-controls screen) a drag moves a button instead of pressing it. A key press
 * swaps in the keyboard controls.
 */
public class CannonEffects extends OverlayScene {
    /**
     * Indices into centres, heldBy and DEFAULT_CENTRES, so all three arrays must keep this order.
     */
    private static final int LEFT = 0, RIGHT = 1, ACTION = 2, JUMP = 3;
    /** Default centres as fractions of the screen: left, right, action, jump. */
    private static final float[][] DEFAULT_CENTRES = {{0.09f, 0.84f}, {0.23f, 0.84f}, {0.77f, 0.84f}, {0.91f, 0.84f}};
    /**
     * Half the side of a button as a fraction of screen height, which keeps buttons square: on a
     * 720-pixel-high screen half is 79.2 px and the side is 158 px.
     */
    private static final float SIZE = 0.11f;
    private static final String LAYOUT_KEY = "CONTROLS_LAYOUT";

    /** Set while the adjust-controls screen is open. */
    public static boolean paused;
    /** Button centres in screen pixels, shared by every instance so an adjusted layout is kept. */
    private static float[][] centres;
    /** The action button pulses while a cannon waits for it. */
    private static boolean effectActive;
    /** All buttons pulse while a tutorial waits for the player. */
    private static boolean tutorialActive;

    /** The pointer holding each button, -1 when up. */
    private final int[] heldBy = {-1, -1, -1, -1};
    private int frame;

    public CannonEffects() {
        // 2 names a key as the input that, per OverlayScene, swaps this set out; the key handlers
        // below do nothing.
        inputMode = 2;
        // Only the first instance loads; later ones keep the shared layout, including adjustments
        // not yet saved.
        if (centres == null) {
            centres = load();
        }
    }

    public static void startEffect() {
        effectActive = true;
    }

    public static void stopEffect() {
        effectActive = false;
    }

    public static void activate() {
        tutorialActive = true;
    }

    public static void deactivate() {
        tutorialActive = false;
    }

    private static float[][] defaults() {
        float[][] c = new float[DEFAULT_CENTRES.length][2];
        for (int i = 0; i < c.length; i++) {
            c[i][0] = DEFAULT_CENTRES[i][0] * GameManager.screenWidth;
            c[i][1] = DEFAULT_CENTRES[i][1] * GameManager.screenHeight;
        }
        return c;
    }

    /**
     * The layout kept by show(), stored as "x,y;x,y;..." under CONTROLS_LAYOUT; the defaults when
     * none is stored.
     */
    private static float[][] load() {
        float[][] c = defaults();
        String stored = Storage.read(LAYOUT_KEY, "");
        String[] points = stored.split(";");
        // Stored text that does not split into exactly four points keeps every default, so the
        // layout is taken whole or not at all.
        if (points.length == c.length) {
            for (int i = 0; i < c.length; i++) {
                String[] xy = points[i].split(",");
                c[i][0] = Float.parseFloat(xy[0]);
                c[i][1] = Float.parseFloat(xy[1]);
            }
        }
        return c;
    }

    private static float half() {
        return SIZE * GameManager.screenHeight;
    }

    private int buttonAt(int x, int y) {
        for (int i = 0; i < centres.length; i++) {
            // Example on a 1280x720 screen: left's centre is (115.2, 604.8), so a touch at (150,
            // 650) is 34.8 and 45.2 away, both within 79.2, and hits left. Where squares overlap,
            // the lower index wins.
            if (Math.abs(x - centres[i][0]) <= half() && Math.abs(y - centres[i][1]) <= half()) {
                return i;
            }
        }
        return -1;
    }

    private void press(int button) {
        switch (button) {
            case LEFT:
                SceneController.showOutro = true;
                break;
            case RIGHT:
                SceneController.showIntro = true;
                break;
            case ACTION:
                listener.onHide();
                break;
            case JUMP:
                listener.onShow();
                break;
        }
    }

    private void release(int button) {
        switch (button) {
            case LEFT:
                SceneController.showOutro = false;
                break;
            case RIGHT:
                SceneController.showIntro = false;
                break;
            case ACTION:
                listener.onEndHide();
                break;
            case JUMP:
                listener.onEndShow();
                break;
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
        int button = buttonAt(x, y);
        if (button < 0) {
            return;
        }
        // The pointer is recorded even while paused, so a later drag knows which button to move.
        heldBy[button] = pointer;
        if (!paused) {
            press(button);
        }
    }

    /**
     * A finger sliding off a button releases it and sliding onto another presses that one; while
     * paused the held button follows the finger.
     */
    @Override
    public void onPointerDrag(int pointer, int x, int y) {
        for (int i = 0; i < heldBy.length; i++) {
            if (heldBy[i] != pointer) {
                continue;
            }
            // Only the first button this pointer holds moves, and the method then ends without
            // pressing anything.
            if (paused) {
                centres[i][0] = x;
                centres[i][1] = y;
                return;
            }
            // Sliding off releases before the press check below, so moving from left straight onto
            // right releases left and presses right in one call.
            if (buttonAt(x, y) != i) {
                heldBy[i] = -1;
                release(i);
            }
        }
        if (!paused) {
            int button = buttonAt(x, y);
            // A button that another pointer holds is not taken over.
            if (button >= 0 && heldBy[button] == -1) {
                heldBy[button] = pointer;
                press(button);
            }
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        for (int i = 0; i < heldBy.length; i++) {
            if (heldBy[i] == pointer) {
                heldBy[i] = -1;
                // A down made while paused never pressed, so no release is sent for it either.
                if (!paused) {
                    release(i);
                }
            }
        }
    }

    @Override
    public void update() {
        frame++;
    }

    @Override
    public void render(PolygonSpriteBatch batch) {
        // Frames 0-14 are lit and 15-29 dark, repeating every 30 frames.
        boolean pulse = (frame / 15) % 2 == 0;
        int size = (int) (2 * half());
        for (int i = 0; i < centres.length; i++) {
            // A held button is always bright; otherwise every button pulses during a tutorial, and
            // only action pulses for a cannon effect.
            boolean lit = heldBy[i] != -1 || (pulse && (tutorialActive || (effectActive && i == ACTION)));
            int x = (int) (centres[i][0] - half());
            int y = (int) (centres[i][1] - half());
            Bitmap.drawRectFilled(batch, x, y, size, size, 255, 255, 255, lit ? 140 : 70);
            Bitmap.drawRectOutline(batch, x, y, size, size, paused ? 255 : 160, 255, 255, 255, 2);
        }
    }

    @Override
    public void show() {
        // Writes x,y pairs joined by ';' in index order, the format load parses back with
        // Float.parseFloat.
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < centres.length; i++) {
            if (i > 0) layout.append(';');
            layout.append(centres[i][0]).append(',').append(centres[i][1]);
        }
        Storage.write(LAYOUT_KEY, layout.toString());
    }

    @Override
    public void hide() {
        // Resets the shared layout and clears the stored one, so the next load also gives the
        // defaults.
        centres = defaults();
        Storage.write(LAYOUT_KEY, "");
    }
}
