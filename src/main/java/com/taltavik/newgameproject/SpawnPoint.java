/*
 * Places, moves and draws one lower lava piece. The constructor ignores the given x and lays each
 * new piece just right of the previous one through lastX, so resetLastX must run before a map's
 * row is built. The given y is kept only as an offset from startY, so startY must already hold the
 * row's rest height when pieces are made. Each update lifts the piece by PathMover.sharedOrigin.y,
 * and resetObject puts it back at startY plus that offset.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.camera.CameraManager;

/**
 * A piece of the lower lava row (LavaRisingLower): laid left to right through the static lastX
 * like FloatingPlatform's row, drawn with the shared hudBottom skeleton, and rising with the lava.
 */
public class SpawnPoint extends Actor {
    /**
     * Rest height of the lava row, set by the resting FloatingPlatform; a lower piece rests this
     * far below it as it was placed.
     */
    public static float startY;
    /**
     * Right edge of the last placed piece; 0 means no piece yet, so the next piece starts at the
     * paint rect's left edge.
     */
    private static float lastX = 0;

    private final float restOffset;

    public static void resetLastX() {
        lastX = 0;
    }

    public SpawnPoint(float x, float y, MapWrapper<String, String> extras) {
        this.typeId = 307;
        this.position = new Vector3(x, y);
        this.properties = extras;
        // Every piece shares hudBottom, so render repositions that skeleton before each draw.
        animator = GamePlayView.hudBottom;
        behaviour = new BoxCollider(this);
        if (lastX != 0) {
            // Pieces abut: with a width of 64 and the first piece at left edge L, lastX becomes L
            // + 32 and the second piece is centred at L + 64.
            position.x = lastX + animator.getWidth() / 2;
        } else {
            position.x = GamePlayView.world.paintRect.getLeft();
        }
        lastX = position.x + animator.getWidth() / 2;
        restOffset = y - startY;
    }

    @Override
    public void update() {
        saveLastPosition();
        // Rises by the same step as the upper lava row.
        if (CameraManager.getTarget() != null && PathMover.sharedOrigin != null) {
            // sharedOrigin.y is added every frame, so it acts as a per-frame step, not a target
            // height.
            position.y += PathMover.sharedOrigin.y;
        }
        animator.update();
        behaviour.update();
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
        GamePlayView.hudBottom.spineActor.skeleton.setX(position.x);
        GamePlayView.hudBottom.spineActor.skeleton.setY(position.y);
        GamePlayView.hudBottom.spineActor.skeleton.updateWorldTransform();
        if (tint != null) {
            GamePlayView.hudBottom.spineActor.skeleton.setColor(tint);
        }
        SpineActor.drawWithOffset(spriteBatch, GamePlayView.hudBottom.spineActor.skeleton, cameraPositionOffset);
        renderDebugEdges(spriteBatch, cameraPositionOffset);
    }

    @Override
    public boolean collidesWith(Bounds actorBounds) {
        return true;
    }

    /**
     * Like the upper row, an on-screen player touching the lava dies and is flagged for reset.
     */
    @Override
    public boolean canInteract(Actor source) {
        if (source.typeId == 100 && source.isOnScreen) {
            GamePlayView.player.triggerDeath();
            GamePlayView.player.notifyAndHide();
            GamePlayView.player.isReset = true;
        }
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetObject() {
        saveLastPosition();
        super.resetObject();
        // Uses the current startY, so the piece returns to its placed offset from wherever the row
        // now rests, not to its old absolute y.
        position.y = startY + restOffset;
        moveChildren();
    }
}
