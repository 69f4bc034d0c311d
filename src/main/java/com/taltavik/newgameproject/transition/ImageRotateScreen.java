/*
 * Screen transition that spins a transition image while shrinking it to almost nothing, waits,
 * then spins it back out while growing, with four black bars that track the scaled rectangle.
 * State 0 shrinks and rotates until zoom drops below 0.000001, then moves to state 1. State 1
 * holds until setState(2) is called. State 2 rotates back and grows with steps that speed up,
 * until zoom reaches 6.5 and moves to state 3. Each update publishes the angle and zoom in
 * lastAngle and lastScale.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;

public class ImageRotateScreen extends AnimScreenBase {

    /**
     * Written on every update; onStateChanged(1) reads lastAngle back, so the wait keeps the last
     * angle.
     */
    public static float lastAngle;
    public static float lastScale;


    float contentX, contentY, pivotX, pivotY, maxScale;
    int alpha;
    Bounds topBar, bottomBar, leftBar, rightBar;
    /**
     * Set when a restart was requested at init, and no later onInit clears it.
     */
    boolean flipped;

    private Bitmap image;
    float shrinkSpeed, moveSpeed;
    float angle, zoom;
    boolean started;

    public ImageRotateScreen() {
        // enter runs onInit, which calls setState(0). The assignments below run afterwards and
        // override the zoom of 2 set by onStateChanged(0), so the instance starts at zoom 0 in
        // state 0.
        super.enter();
        shrinkSpeed = 0.032f;
        moveSpeed = 2.8f;
        angle = 0;
        zoom = 0;
        state = 0;
        started = true;
    }

    @Override
    protected void onInit() {
        if (GamePlayView.restartRequested) {
            image = Constants.transitionImage;
            flipped = true;
        }
        else {
            image = Constants.transitionImage;
        }
        started = true;
        this.setState(0);
        // The bars built here use contentX and contentY as they are at this point, which are 0 on
        // the first call. onUpdate resets the bars from the scaled rectangle every frame.
        float scaledHeight = zoom * image.height();
        float scaledWidth = zoom * image.width();
        topBar = new Bounds(-10, -10, GameManager.screenWidth + 20, contentY + 10);
        bottomBar = new Bounds(-10, contentY + scaledHeight - 20, GameManager.screenWidth + 10, GameManager.screenHeight - scaledHeight - contentY + 10);
        leftBar = new Bounds(-10, contentY - 20, contentX + 10, scaledHeight + 10);
        rightBar = new Bounds(contentX + scaledWidth - 20, contentY - 20, GameManager.screenWidth - scaledWidth - contentX + 10, scaledHeight + 10);
        this.disposed = false;

    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        if(!disposed) {
            Bitmap.drawRect(polygonSpriteBatch, topBar.getScaledLeft(), topBar.getScaledTop(), topBar.getScaledWidth(), topBar.getScaledHeight(), 0, 0, 0, alpha);
            Bitmap.drawRect(polygonSpriteBatch, bottomBar.getScaledLeft(), bottomBar.getScaledTop(), bottomBar.getScaledWidth(), bottomBar.getScaledHeight(), 0, 0, 0, alpha);
            Bitmap.drawRect(polygonSpriteBatch, leftBar.getScaledLeft(), leftBar.getScaledTop(), leftBar.getScaledWidth(), leftBar.getScaledHeight(), 0, 0, 0, alpha);
            Bitmap.drawRect(polygonSpriteBatch, rightBar.getScaledLeft(), rightBar.getScaledTop(), rightBar.getScaledWidth(), rightBar.getScaledHeight(), 0, 0, 0, alpha);

            // During a restart the image is drawn without rotation.
            if(GamePlayView.restartRequested)
                Bitmap.drawBitmapTransformed(polygonSpriteBatch, image, contentX, contentY, pivotX, pivotY, 0f, zoom, zoom);
            else
                Bitmap.drawBitmapTransformed(polygonSpriteBatch, image, contentX, contentY, pivotX, pivotY, angle, zoom, zoom);
        }
    }

    @Override
    protected  void onStateChanged(int state) {
        if (state == 1) {
            zoom = 0.000001f; //note it hasnt disappeared yet
            angle = lastAngle;
        }
        if (state == 0) {
            angle = 0f;
            zoom = 2.0f;
            alpha = 255;
            maxScale = 2.0f;
            started = true;
        }
        if (state == 2) {
            SoundManager.playSound(AnimationIds.rotateImageSound.intValue());
        }
    }

    @Override
    protected  void onUpdate() {
        if(!disposed) {
            final int state = this.getState();
            switch (state) {
                case 0:
                    // started makes the sound play on the first update of state 0 only;
                    // onStateChanged(0) rearms it.
                    if (started) {
                        SoundManager.playSound(AnimationIds.rotateImageSound.intValue());
                        started = false;
                    }
                    angle += moveSpeed;
                    this.zoom -= shrinkSpeed;
                    // From zoom 2 at 0.032 per update this happens on the 63rd update, since 62
                    // steps leave 0.016.
                    if (this.zoom < 0.000001f)
                        this.setState(1);
                    break;
                // Case 1 has no branch, so the image stays tiny until setState(2) is called from
                // outside.
                case 2:
                    angle -= moveSpeed;
                    this.zoom += shrinkSpeed;
                    // The step grows by 0.003 each update and no state change resets it. Starting
                    // from 0.032, zoom passes 6.5 on the 57th update, and any later cycle starts
                    // with the faster step.
                    shrinkSpeed += 0.003f;
                    if (this.zoom >= 6.5f)
                        this.setState(3);

                    break;

            }
            alpha = alpha > 255 ? 255 : alpha;


            float scaledHeight = zoom * image.height();
            float scaledWidth = zoom * image.width();


            // The unscaled top-left and the centre pivot go to drawTransformed, while the bars use
            // the scaled rectangle computed below. With a screen width of 800 and an image width of 200, contentX = 300.
            contentX = (GameManager.screenWidth / 2) - (image.width() / 2);
            contentY = (GameManager.screenHeight / 2) - (image.height() / 2);

            float scaledX = (GameManager.screenWidth / 2) - (scaledWidth / 2);
            float scaledY = (GameManager.screenHeight / 2) - (scaledHeight / 2);



            // With an image width of 200 and zoom 2 the bars are 100 thick; below zoom 0.4 the
            // minimum of 20 applies.
            float barThickness = image.width() * 0.25f * zoom; // Scale with zoom
            if (barThickness < 20) barThickness = 20;

            pivotX = image.width() / 2;
            pivotY = image.height() / 2;

            // Each bar reaches barThickness into the image rectangle. With a screen height of 480,
            // an image height of 200 and zoom 2, scaledY is 40 and the top bar ends at -10 + 140 =
            // 130.
            topBar.setBase(-10, -10, GameManager.screenWidth + 20, scaledY + barThickness);
            bottomBar.setBase(-10, scaledY + scaledHeight - barThickness, GameManager.screenWidth + 10, GameManager.screenHeight - scaledHeight - scaledY + barThickness + 10);
            leftBar.setBase(-10, scaledY - 20, scaledX + barThickness, scaledHeight + 20);
            rightBar.setBase(scaledX + scaledWidth - barThickness, scaledY - 20, barThickness + (GameManager.screenWidth - scaledWidth - scaledX) + 10, scaledHeight + 20);

            // Static, so every instance shares the latest values.
            lastAngle = angle;
            lastScale = zoom;
        }
    }


    @Override
    protected void onDispose() {
        image = null;
        DebugManager.logDevice("DISPOSED ScreenAnimImageRotate");
        disposed = true;
    }

}
