/*
 * Variant of the rotating transition that scales a Spine skeleton instead of a bitmap, keeping its
 * own copies of the state fields with a 2 suffix. It overrides every hook of ImageRotateScreen, so
 * the inherited image, bars and lastAngle are left alone. Only the 2 fields, the skeleton,
 * sharedAngle and sharedScale change. Each update shrinks or grows zoom2 by state as the parent
 * does, recomputes the four black bars around the scaled skeleton bounds, centres the skeleton and
 * scales its root bone by zoom2. It is also the skeleton's ActorListener and ignores its signals.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class RotatingAnimScreen extends ImageRotateScreen implements ActorListener {

    /**
     * Computed once when the class loads and passed to configure in onInit.
     */
    private static final int animationId = PlatformUtils.hashAndStore("animation");

    /**
     * Static, so every instance reads and writes the same pair; resetShared sets them to zero.
     */
    public static float sharedAngle;
    public static float sharedScale;

    float contentX2, contentY2, pivotX2, pivotY2, maxScale2;
    int alpha2;
    Bounds topBar2, bottomBar2, leftBar2, rightBar2;
    SkeletonEntity animation;
    float shrinkSpeed2, moveSpeed2;
    float angle2, zoom2;
    boolean started2;

    public RotatingAnimScreen() {
        // The parent constructor already called enter, which dispatches to this class's onInit.
        // This second call builds a fresh SkeletonEntity and enters state 0 again, and the
        // assignments after it set zoom2 back to 0.
        super.enter();
        shrinkSpeed2 = 0.042f;
        moveSpeed2 = 2.8f;
        angle2 = 0;
        zoom2 = 0;
        SoundManager.loadMrHaddiAttackSound();
        state = 0;
        started2 = true;
    }

    public static void resetShared() {
        sharedAngle = 0;
        sharedScale = 0;
    }

    @Override
    public void onSignal(int signal) {

    }

    @Override
    public void onSignalValue(int signal, float value, String text) {

    }

    @Override
    protected void onInit() {
        // The actor gets this screen as its listener, which is why the signal hooks above exist.
        animation = new SkeletonEntity(null, new SpineActor(this, Constants.transitionAtlas, Constants.transitionSkeleton));
        animation.configure(animationId, true, -1);
        started2 = true;
        this.setState(0);
        // contentX2 and contentY2 are still 0 here on a first run; onUpdate's setBase calls give
        // the bars their real size.
        float scaledHeight2 = zoom2 * animation.getHeight();
        float scaledWidth2 = zoom2 * animation.getWidth();
        topBar2 = new Bounds(-10, -10, GameManager.screenWidth + 20, contentY2 + 10);
        bottomBar2 = new Bounds(-10, contentY2 + scaledHeight2 - 20, GameManager.screenWidth + 10, GameManager.screenHeight - scaledHeight2 - contentY2 + 10);
        leftBar2 = new Bounds(-10, contentY2 - 20, contentX2 + 10, scaledHeight2 + 10);
        rightBar2 = new Bounds(contentX2 + scaledWidth2 - 20, contentY2 - 20, GameManager.screenWidth - scaledWidth2 - contentX2 + 10, scaledHeight2 + 10);
        this.disposed = false;

    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {


        Bitmap.drawRect(polygonSpriteBatch, topBar2.getScaledLeft(), topBar2.getScaledTop(), topBar2.getScaledWidth(), topBar2.getScaledHeight(), 0, 0, 0, alpha2);
        Bitmap.drawRect(polygonSpriteBatch, bottomBar2.getScaledLeft(), bottomBar2.getScaledTop(), bottomBar2.getScaledWidth(), bottomBar2.getScaledHeight(), 0, 0, 0, alpha2);
        Bitmap.drawRect(polygonSpriteBatch, leftBar2.getScaledLeft(), leftBar2.getScaledTop(), leftBar2.getScaledWidth(), leftBar2.getScaledHeight(), 0, 0, 0, alpha2);
        Bitmap.drawRect(polygonSpriteBatch, rightBar2.getScaledLeft(), rightBar2.getScaledTop(), rightBar2.getScaledWidth(), rightBar2.getScaledHeight(), 0, 0, 0, alpha2);

        // render in AnimScreenBase skips this after dispose, which matters because onDispose nulls
        // animation.
        SpineActor.drawWithOffset(polygonSpriteBatch, animation.spineActor.skeleton, Vector3.ZERO);
    }

    @Override
    protected  void onStateChanged(int state) {
        if (state == 1) {
            zoom2 = 0.0001f; //note it hasnt disappeared yet
            // sharedAngle was written by the previous update, so the wait keeps the angle reached
            // while shrinking.
            angle2 = sharedAngle;
        }
        if (state == 0) {
            angle2 = 0f;
            zoom2 = 2.0f;
            alpha2 = 255;
            maxScale2 = 2.0f;
            started2 = true;
        }
        if (state == 2) {
            SoundManager.playSound(AnimationIds.rotateAnimSound.intValue());
        }
    }

    @Override
    protected  void onUpdate() {

        final int state = this.getState();
        switch (state) {
            case 0:
                // The sound plays on the first update of state 0 only; onStateChanged(0) rearms
                // started2.
                if (started2) {
                    SoundManager.playSound(AnimationIds.rotateAnimSound.intValue());
                    started2 = false;
                }
                angle2 += moveSpeed2;
                this.zoom2 -= shrinkSpeed2;
                // From zoom 2 at 0.042 per update this is reached on the 48th update, since 47
                // steps leave 0.026.
                if (this.zoom2 < 0.0001f)
                    this.setState(1);
                break;
            case 2:
                angle2 -= moveSpeed2;
                this.zoom2 += shrinkSpeed2;
                // Starting from 0.042, the growing step makes zoom2 reach 6.5 on the 54th update.
                // The step is never reset, so later cycles run faster in both directions.
                shrinkSpeed2 += 0.003f;
                if (this.zoom2 >= 6.5f)
                    this.setState(3);

                break;

        }
        alpha2 = alpha2 > 255 ? 255 : alpha2;


        float scaledHeight2 = zoom2 * animation.getHeight();
        float scaledWidth2 = zoom2 * animation.getWidth();


        contentX2 = (GameManager.screenWidth / 2) - (animation.getWidth() / 2);
        contentY2 = (GameManager.screenHeight / 2) - (animation.getHeight() / 2);

        // Top-left of the scaled rectangle, centred on screen. With a screen width of 800, width 100 and zoom
        // 2, scaledX2 = 400 - 100 = 300.
        float scaledX2 = (GameManager.screenWidth / 2) - (scaledWidth2 / 2);
        float scaledY2 = (GameManager.screenHeight / 2) - (scaledHeight2 / 2);



        // A skeleton width of 100 at zoom 2 gives 50; below zoom 0.8 the minimum of 20 applies.
        float barThickness2 = animation.getWidth() * 0.25f * zoom2; // Scale with zoom
        if (barThickness2 < 20) barThickness2 = 20;

        pivotX2 = animation.getWidth() / 2;
        pivotY2 = animation.getHeight() / 2;

        topBar2.setBase(-10, -10, GameManager.screenWidth + 20, scaledY2 + barThickness2);
        bottomBar2.setBase(-10, scaledY2 + scaledHeight2 - barThickness2, GameManager.screenWidth + 10, GameManager.screenHeight - scaledHeight2 - scaledY2 + barThickness2 + 10);
        leftBar2.setBase(-10, scaledY2 - 20, scaledX2 + barThickness2, scaledHeight2 + 20);
        rightBar2.setBase(scaledX2 + scaledWidth2 - barThickness2, scaledY2 - 20, barThickness2 + (GameManager.screenWidth - scaledWidth2 - scaledX2) + 10, scaledHeight2 + 20);

        // The skeleton is drawn at its own position with a zero offset, so setting its position
        // here is what places it on screen. Scaling the root bone by zoom2 scales the whole
        // skeleton.
        animation.spineActor.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        sharedAngle = angle2;
        sharedScale = zoom2;
        animation.spineActor.skeleton.getRootBone().setScale(zoom2);
        animation.spineActor.update();
    }

    @Override
    protected void onDispose() {
        // Drops the skeleton; AnimScreenBase.dispose then sets disposed, so update and render stop
        // using it.
        animation = null;
        DebugManager.logDevice("DISPOSED ScreenAnimImageRotate");

    }
}
