/*
 * A deadly platform that either joins a left-to-right row, tracked by the static
 * lastPlatformRight, or stands alone at its given spot when its extras contain "isFloating". Every
 * instance draws the one shared GamePlayView.hudTop skeleton, moving it to its own position before
 * each draw. An on-screen actor of typeId 100 that touches the platform triggers death on
 * GamePlayView.player and spawns a splash. A row platform, after resetObject, goes back to restY,
 * drops its collider, and on its next update is placed from the camera's bottom edge.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;

public class FloatingPlatform extends Actor {
    /**
     * Resting places a platform in the row and sets the spawn start y; a mode of floating does
     * not, and "isFloating" forces floating whatever mode is given.
     */
    private static final int MODE_RESTING = 0;
    private static final int MODE_FLOATING = 2;

    /**
     * Right edge of the last platform placed in the row. A value of 0 means none yet, so the next
     * one starts at the paint rect's left; resetLastRight and resetAll clear it.
     */
    public static float lastPlatformRight = 0;
    private boolean inPlace = true;

    public static void resetLastRight() {
        lastPlatformRight = 0;
    }

    int mode;
    Vector3 floatingPosition;
    float restY;

    public FloatingPlatform(float x, float y, int mode, MapWrapper<String, String> extras) {
        this.typeId = 307;

        this.position = new Vector3(x, y);
        this.mode = mode;

        bindSkeleton();

        // The collider is created before placeOnRow, which reads its width.
        behaviour = new BoxCollider(this);

        SoundManager.loadSplashSound();

        if (!extras.containsKey("isFloating")) {

            if (mode == MODE_RESTING) {
                SpawnPoint.startY = y;
                // This moves lastPlatformRight, and the row placement just below reads the value
                // it leaves.
                placeOnRow();
            }

            if (lastPlatformRight != 0) {
                // For example, with lastPlatformRight at 100 and a width of 60, x becomes 130 and
                // the new right edge is 160.
                position.x = lastPlatformRight + animator.getWidth() / 2;
            } else {
                position.x = GamePlayView.world.paintRect.getLeft();
            }
            lastPlatformRight = position.x + animator.getWidth() / 2;

            // resetObject returns a row platform to this y.
            restY = position.y;
        } else {
            this.mode = MODE_FLOATING;
            this.position.x = x;
            this.position.y = y;
            // Kept so resetObject can put a floating platform back here.
            floatingPosition = new Vector3(position.x, position.y);
        }
    }

    public static void resetAll() {
        FloatingPlatform.lastPlatformRight = 0;
        SpawnPoint.resetLastX();
    }

    private void placeOnRow() {
        if (lastPlatformRight != 0) {
            position.x = lastPlatformRight + behaviour.getWidth() / 2 - 2;
        } else {
            position.x = GamePlayView.world.paintRect.getLeft();
        }
        lastPlatformRight = position.x + behaviour.getWidth() / 2;
    }

    private void bindSkeleton() {
        // Every platform uses the same hudTop entity, so render has to set that skeleton's
        // position each time it draws.
        animator = GamePlayView.hudTop;
    }

    private void spawnDust(Actor other) {
        // The splash appears at the source's x, half its height plus 25 along y.
        AnimatedEffect bigSplash = new AnimatedEffect(other.position.x, other.position.y + other.animator.getHeight() / 2 + 25);
        GamePlayView.world.objects.add(bigSplash);
        DrawOrderManager.queueDrawOrderChange(bigSplash, this, 1);
    }

    @Override
    public void update() {
        saveLastPosition();

        if (mode == MODE_FLOATING) {
            if (behaviour != null) {
                behaviour.update();
            }
        } else {
            if (inPlace) {
                if (CameraManager.getTarget() != null && PathMover.sharedOrigin != null) {
                    // Adds the shared origin's y on every update, so the platform moves by that
                    // amount each frame.
                    position.y += PathMover.sharedOrigin.y;
                }

                animator.update();
                if (behaviour != null) {
                    behaviour.update();
                }
            } else {
                Bounds cameraPosition = new Bounds();
                CameraManager.alignTo(cameraPosition);
                // After a reset, the platform is placed half its height from the camera's bottom
                // edge, or at restY when the player's rope variant is 2.
                position.y = cameraPosition.getBottom() - animator.getHeight() * 0.5f;

                if (GamePlayView.player.attachedRope.variant == 2) {
                    position.y = restY;
                }
                inPlace = true;
            }
        }

        // Children are moved after the position changes, so they follow in the same frame.
        moveChildren();
    }

    @Override
    public void onSignal(int signalType) {

    }

    @Override
    public void onSignalValue(int type, float value, String extra) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPositionOffset) {
        // The shared skeleton is moved to this platform and its world transform recomputed before
        // drawing, since other platforms move it too.
        GamePlayView.hudTop.spineActor.skeleton.setX(position.x);
        GamePlayView.hudTop.spineActor.skeleton.setY(position.y);
        GamePlayView.hudTop.spineActor.skeleton.updateWorldTransform ( );
        SpineActor.drawWithOffset(spriteBatch, GamePlayView.hudTop.spineActor.skeleton, cameraPositionOffset);
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }

        if (behaviour != null) {
            behaviour.draw(spriteBatch, cameraPositionOffset);
        }

        renderDebugEdges(spriteBatch, cameraPositionOffset);
    }


    @Override
    public boolean collidesWith(Bounds actorBounds) {
        // A row platform reports a collision for any bounds; only floating ones run the real test.
        if (mode == MODE_FLOATING) {
            return super.collidesWith(actorBounds);
        }
        return true;
    }

    @Override
    public boolean canInteract(Actor source) {
        // Returns false in every case, so the caller never treats the contact as handled.
        if (source.typeId == 100 && source.isOnScreen) {
            GamePlayView.player.triggerDeath();
            GamePlayView.player.notifyAndHide();

            GamePlayView.player.isReset = true;
            spawnDust(source);
        }

        return false;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch caller, String signal, float value) {
        // Matched case-insensitively: "raise" with a non-zero value pauses GameState and with 0
        // unpauses it; other signals are ignored.
        if (signal.equalsIgnoreCase("raise")) {
            if (value != 0)
                GameState.isPaused = true;
            else GameState.isPaused = false;
        }
    }
    @Override
    public void deallocate() {

    }

    @Override
    public void resetObject() {
        // A row platform returns to restY and its collider is set to null, so update and render
        // skip collider work from then on; a floating one returns to its saved position.
        if (mode != MODE_FLOATING) {
            saveLastPosition();
            super.resetObject();

            position.y = restY;
            moveChildren();

            inPlace = false;
            behaviour = null;
        } else {
            position.x = floatingPosition.x;
            position.y = floatingPosition.y;
        }
    }

}
