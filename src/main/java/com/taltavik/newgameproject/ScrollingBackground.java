/*
 * Draws a horizontally repeating background or decoration strip as a ring of segments. The
 * segments slide by a constant drift minus the camera's horizontal movement, and each wraps to the
 * far end of the ring once it leaves the view. Update and render both do nothing while position.y
 * minus half the collider height lies beyond the camera's bottom edge. While active, it spawns
 * spark effects on a timer, and it turns certain touching actors into a splash and marks them for
 * removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.JumpingEnemy;

public class ScrollingBackground extends Actor {
    /**
     * One horizontal span of the strip in view coordinates; render draws the skeleton centered on
     * each span.
     */
    class Segment {
        float start, end;

        public String toString() {
            return "left: " + start + ", right: " + end;
        }
    }

    public boolean visible;
    float scrollOffset;
    private boolean initialized;
    /**
     * Camera left edge from the previous active update, used to measure how far the camera moved.
     */
    private float lastTime;
    /**
     * Drift added to every segment per update, before the camera movement is subtracted.
     */
    private float scrollSpeed = 0.2f;
    private Bounds cameraPosition = new Bounds();
    private Bounds viewBounds = new Bounds();
    private SkeletonEntity bgRig;

    /**
     * Segments are spaced 2 units less than the rig's width, so neighbouring copies overlap by 2.
     */
    private float segmentWidth;
    private Segment[] segments;

    private FrameTimer spawnTimer;

    public ScrollingBackground(float[] position, float[] scale, MapWrapper<String, String> extras) {
        this.typeId = 328;
        this.position = new Vector3(position[0], position[1]);

        SpineActor skeleton;
        // The "isDecoration" extra chooses the decoration skeleton instead of the background one.
        if (!extras.containsKey("isDecoration")) {
            skeleton = new SpineActor(null, Constants.bgAtlas, Constants.bgSkeletonData);
        } else {
            skeleton = new SpineActor(null, Constants.decorAtlas, Constants.decorSkeletonData);
        }
        bgRig = new SkeletonEntity(this, skeleton);

        // bgRig and animator wrap the same SpineActor, so the root scale set through animator also
        // applies to bgRig; its listener is null, so it sends no signals.
        animator = new SkeletonEntity(this, skeleton);

        DebugManager.logDevice("scale[1]  " + scale[1]);
        animator.spineActor.skeleton.getRootBone().setScaleY ( scale[1]);

        // For example, a y scale of 0.8 gives a colIndex of 20.
        colIndex = (int) (100 - scale[1] * 100);

        behaviour = new SkeletonCollider(bgRig.spineActor.skeleton);

        behaviour.update();
        skeleton.update();

        segmentWidth = bgRig.getWidth() - 2;

        // The idle animation loops forever (-1), so it never signals an end.
        bgRig.configure(AnimationIds.backgroundIdle, false, -1);

        // Covers the frame width plus spare segments. For example, a screen width of 800 and width 198 give 4
        // + 3 = 7, and the nonzero remainder makes it 8.
        int segmentCount = (int) (GameManager.screenWidth / segmentWidth) + 3;
        if (GameManager.screenWidth % segmentWidth != 0) {
            segmentCount++;
        }

        segments = new Segment[segmentCount];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new Segment();
            // Segments are first laid end to end from x 0.
            segments[i].start = i * segmentWidth;
            segments[i].end = segments[i].start + segmentWidth;
        }

        spawnTimer = new FrameTimer(1);
        spawnTimer.start();

        // Only y is kept from the given position; update sets x every frame.
        this.position = new Vector3(0, position[1]);
        SoundManager.loadSplashSound();

    }

    private boolean isOffscreen(Segment segment) {
        // A segment counts as offscreen only when it lies wholly past a view edge; one touching an
        // edge is still drawn.
        if (segment.end < viewBounds.getLeft() || segment.start > viewBounds.getRight()) {
            return true;
        }

        return false;
    }

    /**
     * Places a splash at the source's center, half its height along y, and marks the source for
     * removal.
     */
    private void spawnEffect(Actor other) {
        AnimatedEffect bigSplash = new AnimatedEffect(other.position.x, other.position.y + other.animator.getHeight() / 2);
        GamePlayView.world.objects.add(bigSplash);
        DrawOrderManager.queueDrawOrderChange(bigSplash, this, 1);
        other.markedForRemoval = true;
    }

    @Override
    public void update() {
        CameraManager.alignTo(cameraPosition);

        // Same visibility test as render: while it holds, nothing scrolls or spawns.
        if ((position.y - behaviour.getHeight() / 2) > cameraPosition.getBottom()) {
        } else {

            // On the first active update, the camera's left edge is recorded, so the first
            // measured movement is 0.
            if (!initialized) {
                lastTime = cameraPosition.getLeft();
                initialized = true;
            }

            float cameraXDiff = (cameraPosition.getLeft() - lastTime);
            lastTime = cameraPosition.getLeft();

            // For example, a camera that moved 5 to the right gives 0.2 - 5 = -4.8, so the
            // segments shift left.
            float currentSpeed = scrollSpeed - cameraXDiff;

            viewBounds.reset();
            viewBounds.setBaseWidth(GameManager.screenWidth);
            viewBounds.setBaseHeight(GameManager.screenHeight);

            float invScale = 1.0f / GameManager.stateMachine.zoom;
            // The view size is divided by the zoom; a zoom of 2 gives a scale of 0.5.
            viewBounds.setScale(invScale, invScale);

            float leftBound = viewBounds.getLeft();
            float rightBound = viewBounds.getRight();

            // segments leaving the view are moved to the other end of the row
            for (int i = 0; i < segments.length; i++) {
                segments[i].start += currentSpeed;
                segments[i].end = segments[i].start + segmentWidth;

                if (currentSpeed < 0 && segments[i].end < leftBound) {
                    // With 8 segments of width 198, a segment leaving past the left edge jumps
                    // 1584 to the right end of the ring, keeping the ring unbroken.
                    segments[i].start += segmentWidth * segments.length;
                    segments[i].end = segments[i].start + segmentWidth;
                } else if (currentSpeed > 0 && segments[i].start > rightBound) {
                    segments[i].start -= segmentWidth * segments.length;
                    segments[i].end = segments[i].start + segmentWidth;
                }
            }

            // Centers the actor on the camera horizontally.
            position.x = GameManager.screenWidth / 2 + cameraPosition.getLeft();
            this.rowIndex = -120;
            bgRig.update();
            behaviour.update();

            if (spawnTimer.tick() && !this.visible) {
                // The spark x is random across the camera's width.
                float randX = PlatformUtils.randomFloatRange(cameraPosition.getLeft(), cameraPosition.getRight());
                if (this.visible) {
                    this.scrollOffset = (this.position.y - (this.bgRig.getHeight() * 0.06f));
                } else {
                    this.scrollOffset = (this.position.y + (this.bgRig.getHeight() * 0.5f));
                }

                float randY = PlatformUtils.randomFloatRange(this.scrollOffset, this.position.y + this.bgRig.getHeight() / 2);
                AnimatedEffect spark = new AnimatedEffect(randX, randY);
                GamePlayView.world.objects.add(spark);
                DrawOrderManager.queueDrawOrderChange(spark, this, -1);
                // The spark is queued one step behind this actor and given a draw priority one
                // lower.
                spark.drawPriority = this.drawPriority - 1;
            }
        }
    }

    @Override
    public void onSignal(int signalType) {

    }

    @Override
    public void onSignalValue(int type, float value, String extra) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPositionOffset) {
        if ((position.y - behaviour.getHeight() / 2) > cameraPosition.getBottom()) {
        } else {

            for (int i = 0; i < segments.length; i++) {
                // The shared skeleton is moved to each segment in turn. Segments already move with
                // the camera, so only y takes the camera offset, and SpineActor.draw applies none.
                bgRig.spineActor.skeleton.setX(segments[i].start + bgRig.getWidth() / 2);
                bgRig.spineActor.skeleton.setY(position.y - cameraPositionOffset.y);

                if (!isOffscreen(segments[i])) {
                    SpineActor.draw(spriteBatch, bgRig.spineActor.skeleton);
                    if (tint != null) {
                        animator.spineActor.skeleton.setColor(tint);
                    }
                }
            }

            behaviour.draw(spriteBatch, cameraPositionOffset);
        }
    }

    @Override
    public boolean containsPoint(Bounds actorBounds) {
        // Reports every bounds as contained.
        return true;
    }

    @Override
    public boolean canInteract(Actor source) {
        // Type ids 100 and 307 are ignored. Types 324, 308, 327, 234 and 495, and hidden actors
        // other than 235, 231, 232 and 332, are splashed and removed. Type 235 is splashed only
        // while not dying. The method always returns false.
        if (!(source.typeId == 100 || source.typeId == 307)) {
            if (source.typeId == 324 ||
                    (source.hidden && source.typeId != 235 && source.typeId != 231 && source.typeId != 232 && source.typeId != 332) ||
                    source.typeId == 308 || source.typeId == 327 || source.typeId == 234 || source.typeId == 324 ||
                    source.typeId == 495) {
                spawnEffect(source);
            }

            if (source.typeId == 235 && !((JumpingEnemy) source).dying) {
                spawnEffect(source);
            }
        }

        return false;
    }

    @Override
    public void deallocate() {

    }


}
