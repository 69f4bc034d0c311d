/*
 * Keeps a cursor position inside the view, moved at a fixed speed while arrow keys are held.
 * onKeyDown and onKeyUp only set a direction per axis; each update call applies it and clamps the
 * result, and render draws the pointer image there once init has loaded it.
 */
package com.taltavik.collision;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;

/**
 * On-screen pointer for players on a game controller or keyboard: the arrow keys move it, and GameManager turns its select keys into taps at its position.
 */
public class SelectorCursor
{
    public static boolean visible;
    public static Bitmap selectorImage;
    public static Vector3 selectorPosition = new Vector3();

    /**
     * Pixels moved per update while an arrow key is held.
     */
    static final int SPEED = 8;
    /**
     * Direction per axis, -1, 0 or 1; y grows downward, since DPAD_UP sets -1.
     */
    static int moveX;
    static int moveY;

    /**
     * Loads the pointer image and puts the cursor in the middle of the view.
     */
    public static void init()
    {
        selectorImage = new Bitmap("/donotdelete/pointer.png");
        // Integer halves: an 800 by 480 view gives 400, 240.
        selectorPosition.x = GameManager.screenWidth / 2;
        selectorPosition.y = GameManager.screenHeight / 2;
        moveX = 0;
        moveY = 0;
    }

    public static void onKeyDown(int code)
    {
        // The latest key on an axis wins: holding right and then pressing left moves left.
        switch (code)
        {
            case Input.Keys.DPAD_LEFT:
                moveX = -1;
                break;
            case Input.Keys.DPAD_RIGHT:
                moveX = 1;
                break;
            case Input.Keys.DPAD_UP:
                moveY = -1;
                break;
            case Input.Keys.DPAD_DOWN:
                moveY = 1;
                break;
        }
    }

    public static void onKeyUp(int code)
    {
        // Releasing either key of an axis stops that axis, even if its other key is still held.
        if (code == Input.Keys.DPAD_LEFT || code == Input.Keys.DPAD_RIGHT)
            moveX = 0;
        else if (code == Input.Keys.DPAD_UP || code == Input.Keys.DPAD_DOWN)
            moveY = 0;
    }

    /**
     * Moves the cursor by the held keys, keeping it inside the view.
     */
    public static void update()
    {
        // Clamped to 0..screenWidth and 0..screenHeight inclusive: at x 796 moving right, 804
        // becomes 800; at 4 moving left, -4 becomes 0.
        selectorPosition.x = Math.max(0, Math.min(GameManager.screenWidth, selectorPosition.x + moveX * SPEED));
        selectorPosition.y = Math.max(0, Math.min(GameManager.screenHeight, selectorPosition.y + moveY * SPEED));
    }

    public static void render(PolygonSpriteBatch batch)
    {
        if (selectorImage != null)
            Bitmap.drawBitmap(batch, selectorImage, selectorPosition.x, selectorPosition.y);
    }
}
