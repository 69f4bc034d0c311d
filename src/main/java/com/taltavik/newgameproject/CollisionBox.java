/*
 * Defines an invisible rectangular actor that counts the entries in its children list on each
 * update and reacts once that list is empty. With no targetPosition set, it sends message 605 to
 * eventSink and plays the cleared sound. With a target set, it first starts a SpineEffect there.
 * The rectangle is the position plus four offsets from boxDimensions, stored as left, top, right
 * and bottom bounds. Those bounds are computed in the constructor and again in onPause, and the
 * placeholder SceneLayer reports its size from them. When debug drawing is on, render outlines the
 * rectangle and prints the child count at its centre.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SceneLayer;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class CollisionBox extends Actor {
    /**
     * When set, an emptied box starts a reveal effect here instead of messaging eventSink;
     * ensureTarget creates it as a default Vector3 if it is absent.
     */
    public Vector3 targetPosition;
    public SpineEffect activeTween;
    /**
     * Holds the children count from the last update; the clear logic runs only while it is 0 or
     * less.
     */
    public int remainingSeconds;
    public InteractableSwitch eventSink;
    /**
     * Makes update play the cleared sound only once; nothing in this class sets it back to true,
     * so later empty updates still send message 605 but stay silent.
     */
    boolean alertPending = true;
    /**
     * Offsets from position read by updateBounds as 0 left, 1 top, 2 right, 3 bottom; the
     * constructor stores the caller's array reference rather than a copy.
     */
    private float[] boundsOffsets;

    public CollisionBox(float x, float y, float[] anchorTransform, float[] boxDimensions, MapWrapper<String, String> mapWrapper) {
        this.typeId = 493;
        this.boundsOffsets = boxDimensions;
        this.position = new Vector3(x, y);
        // Bounds are filled in before the hit tracker and collider exist, so the box already has a
        // size when anything queries it.
        updateBounds();
        createHitTracker();
        this.behaviour = new BoxCollider(this, this.rowIndex, this.colIndex);
        SoundManager.loadAwardSound();
    }

    private void updateBounds() {
        // Example: position x 100 with offsets[0] -20 and offsets[2] 30 gives a left bound of 80
        // and a right bound of 130.
        this.rightBound = this.position.x + this.boundsOffsets[2];
        this.leftBound = this.position.x + this.boundsOffsets[0];
        this.bottomBound = this.position.y + this.boundsOffsets[3];
        this.topBound = this.position.y + this.boundsOffsets[1];
    }

    /**
     * Installs a SceneLayer that animates and frees nothing and only reports the box's current
     * width and height, truncated to int.
     */
    private void createHitTracker() {
        this.animator = new SceneLayer() {
            @Override
            public void update() {
            }

            @Override
            public void configure(int index, boolean loop, int count) {
            }

            @Override
            public int getWidth() {
                return (int) CollisionBox.this.boxWidth();
            }

            @Override
            public int getHeight() {
                return (int) CollisionBox.this.boxHeight();
            }

            @Override
            public void deallocate() {
            }
        };
    }

    private float boxWidth() {
        // abs keeps the size positive whichever bound is larger; left 80 and right 130 give 50.
        return Math.abs(this.leftBound - this.rightBound);
    }

    private float boxHeight() {
        return Math.abs(this.topBound - this.bottomBound);
    }

    /**
     * Creates a target only if none exists, so the next time the box empties, update starts the
     * reveal effect instead of sending message 605.
     */
    public void ensureTarget() {
        if (this.targetPosition == null) {
            this.targetPosition = new Vector3();
        }
    }

    @Override
    public void update() {
        // Nothing happens until a children list is attached; a null list is not treated as empty.
        if (this.children != null) {
            this.remainingSeconds = this.children.size();
            if (this.remainingSeconds <= 0) {
                if (this.eventSink != null) {
                    // The effect is created only once, because activeTween stays non-null
                    // afterwards; later empty updates with a target then do nothing here.
                    if (this.targetPosition != null && this.activeTween == null) {
                        this.activeTween = SpineEffect.create(SpineEffect.awardRevealId, this.targetPosition, 1, this, false, 0.0f, 3.0f);
                    } else if (this.targetPosition == null) {
                        // Without a target, this message goes out on every update while the box
                        // stays empty.
                        this.eventSink.onMessage(605, this);
                        if (this.alertPending) {
                            SoundManager.playSound(AnimationIds.boxClearedSound);
                            this.alertPending = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSignal(int activatorId) {
    }

    @Override
    public void onSignalValue(int activatorId, float signalValue, String activatorName) {
    }

    @Override
    public void onMessage(int messageType, GameObject sender) {
    }

    @Override
    public void onStateChangeCount(int eventId, SpineEffect effect, int total) {
        // The base handling runs first; a reported total of 22 then sends message 605 and plays
        // the cleared sound, with no once-only guard.
        super.onStateChangeCount(eventId, effect, total);
        if (total == 22) {
            eventSink.onMessage(605, this);
            SoundManager.playSound(AnimationIds.boxClearedSound);
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraOffset) {
        // Draws the outline as four white lines of width 3 through the bounds, converted to screen
        // space by subtracting cameraOffset.
        if (DebugManager.enabled) {
            Bitmap.drawLine(batch, this.leftBound - cameraOffset.x, this.topBound - cameraOffset.y, this.leftBound - cameraOffset.x, this.bottomBound - cameraOffset.y, 3, 255, 255, 255, 255);
            Bitmap.drawLine(batch, this.rightBound - cameraOffset.x, this.topBound - cameraOffset.y, this.rightBound - cameraOffset.x, this.bottomBound - cameraOffset.y, 3, 255, 255, 255, 255);
            Bitmap.drawLine(batch, this.rightBound - cameraOffset.x, this.topBound - cameraOffset.y, this.leftBound - cameraOffset.x, this.topBound - cameraOffset.y, 3, 255, 255, 255, 255);
            Bitmap.drawLine(batch, this.rightBound - cameraOffset.x, this.bottomBound - cameraOffset.y, this.leftBound - cameraOffset.x, this.bottomBound - cameraOffset.y, 3, 255, 255, 255, 255);
            if (this.children != null) {
                // Centres the count on position by subtracting half the measured text width, and
                // raises it by the font cap height.
                Bitmap.drawStringColored(batch, "" + this.children.size(), this.position.x - cameraOffset.x - (float) (Bitmap.measureText("" + this.children.size()) / 2), this.position.y - cameraOffset.y - (float) Bitmap.getFontCapHeight(), 255, 255, 255, 255);
            }
        }
        if (DebugManager.enabled) {
        }
        // The path is drawn whether or not debug drawing is on.
        if (this.path != null) {
            this.path.draw(batch, cameraOffset);
        }
        this.renderDebugEdges(batch, cameraOffset);
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPause() {
        // Bounds follow position only when this runs or at construction, so moving position alone
        // leaves the rectangle where it was.
        this.updateBounds();
    }
}
