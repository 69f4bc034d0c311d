/*
 * Hidden gesture shortcuts: creating the singleton also creates a swipe detector when GameApp has
 * no input handler, and each swipe adds its first value to a running sum. When the sum hits one of
 * four exact totals, the matching debug toggle flips and the sum restarts at 0.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;

public class GesturesPanel extends DebugModule
{
    private static GesturesPanel instance;

    /**
     * Running sum of swipe values; cleared on a match or after a gap longer than resetIntervalMs.
     */
    int keyAccumulator;
    /**
     * Time of the previous swipe, so the one-second window is measured between consecutive swipes,
     * not from the first one.
     */
    long lastKeyTime;
    final int resetIntervalMs = 1000;

    public static GesturesPanel getInstance()
    {
        if (instance == null)
        {
            instance = new GesturesPanel();
            if(GameApp.instance.inputHandler == null) PlatformUtils.createSwipeDetector();
        }
        return instance;
    }

    private GesturesPanel()
    {
    }

    @Override
    public void onPointerDragged(int x, int y, int id)
    {
    }

    @Override
    public void onKeyReleased(int keyCode)
    {

    }

    @Override
    public void onBackKey()
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void onKeyPressed(int keyCode)
    {
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch g)
    {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch g, float alpha)
    {
    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void onUserInput(String text)
    {
    }

    @Override
    public void onPointerPressed(int x, int y, int id)
    {

    }

    @Override
    public void onPointerReleased(int x, int y, int id)
    {
    }

    // touches within one second add up their x values; certain sums toggle debug features
    @Override
    public void onSwipe(int rawX, int rawY)
    {

        long time = PlatformUtils.currentTimeMillis();
        // Example: swipes of 120, 120 and 120, each less than a second after the last, give 360
        // and toggle the log view; a pause of 1.5 seconds before the third resets the sum to 0
        // first, leaving 120.
        if (time - lastKeyTime > resetIntervalMs)
        {
            keyAccumulator = 0;
        }
        lastKeyTime = time;

        keyAccumulator += rawX;
        // Matches are exact: a sum that overshoots a total keeps growing until the next long gap
        // resets it.
        switch (keyAccumulator)
        {
            case 360: // Log
                LoggerPanel.getInstance().logVisible = !LoggerPanel.getInstance().logVisible;
                keyAccumulator = 0;
                break;
            case 357: // Pause
                DebugToggles.getInstance().paused = !DebugToggles.getInstance().paused;
                keyAccumulator = 0;
                break;
            case 354: // Speed
                DebugToggles.getInstance().slowMode = !DebugToggles.getInstance().slowMode;
                keyAccumulator = 0;
                break;
            case 242: // Keyboard
                Gdx.input.setOnscreenKeyboardVisible(true);
                DebugManager.logDevice("showing keyboard");
                keyAccumulator = 0;
                break;
        }

    }

    @Override
    public void onUserSelection(int x, int y)
    {
    }


    @Override
    public void onStart(String str)
    {

    }

    @Override
    public void onStop(String str)
    {

    }
}
