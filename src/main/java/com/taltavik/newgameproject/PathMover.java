/*
 * Moves an invisible marker that the camera follows. A switch's activate event starts the mover at
 * the player's position and points the camera at it; when lockedToTarget is set, it also
 * suppresses the scene and freezes enemies. The mover then eases back home, rejoins its path and
 * follows it. In mode 1 it heads for the player after the first path end and then removes itself.
 * Other modes pause at the first end, run the path again, then ease to the player and go inactive.
 * Finishing that final move returns the camera to the player and releases the suppression and the
 * enemy freeze.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;

public class PathMover extends Actor {
    public int mode;
    public float startX;
    public float startY;
    public boolean returning;
    int cycleCount;
    private boolean reachedEnd;
    boolean hasBeenAtEnd;
    private boolean pausing;
    private int pauseTimer;
    /**
     * The pause at the path end lasts until pauseTimer exceeds holdFrames / 16 in integer
     * division; holdFrames 320 ends it on the 21st frame.
     */
    private int holdFrames;
    private Vector3 homePosition = new Vector3();
    public boolean active;
    private boolean finishedLoops;
    /**
     * When set, attachToPlayer suppresses the scene and freezes enemies until lerpTowards finishes
     * a non-return leg or deallocate runs.
     */
    private boolean lockedToTarget;
    FrameTimer pathController;
    float progress;
    /**
     * The vertical distance from home to the parent, subtracted from the lerp destination's y; it
     * is cleared before the final move to the player.
     */
    private float yOffset;

    /**
     * resetChildren and resetObject write its y, so it must be assigned before either runs;
     * resetSharedOrigin clears it.
     */
    public static Vector3 sharedOrigin;

    public static void resetSharedOrigin(){
        PathMover.sharedOrigin = null;
    }

    private void resetState() {
        this.active = false;
        this.reachedEnd = false;
        this.hasBeenAtEnd = false;
        this.returning = false;
        this.pausing = false;
        this.finishedLoops = false;
    }

    private void lerpTowards(Vector3 target, Vector3 velocity, float speed) {

        // Callers usually pass the mover's own position first, so each frame blends from wherever
        // it already is toward the destination by progress.
        this.position.x = GeometryUtils.interpolate(target.x, velocity.x, this.progress);
        this.position.y = GeometryUtils.interpolate(target.y, velocity.y - this.yOffset, this.progress);
        float distSqr = GeometryUtils.squaredDistance(target.x, target.y, velocity.x, velocity.y - this.yOffset);

        // Within 1 unit of the destination, progress grows ten times faster. Otherwise, at speed
        // 0.03 it reaches the clamp of 1 after 34 frames, and at 0.002 after 500.
        if (distSqr < 1.0f) {
            this.progress += 10.0f * speed;
        } else {
            this.progress += speed;
        }
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        if (this.progress >= 1.0f) {
            // Finishing a non-return leg ends the sequence: mode 1 removes the mover, and other
            // modes only deactivate it.
            if (!this.returning) {
                CameraManager.setTarget(GamePlayView.player);
                SceneController.unsuppress();
                Enemy.frozen = false;
                CameraManager.resetCurrent();
                if (this.mode == 1) {
                    this.markedForRemoval = true;
                } else {
                    this.active = false;
                }
            } else {
                // A finished return leg hands the mover to its path and restarts progress for the
                // next lerp.
                this.path.attach(this);
                this.returning = false;
                this.progress = 0.0f;
            }
        }
    }

    public void moveAlongPath(){
        // The path returns the new velocity, and both axes are scaled by depth before being added.
        this.velocity = this.path.update(this.position, this.velocity, this.depth, 0);
        this.position.x += this.velocity.x * this.depth;
        this.position.y += this.velocity.y * this.depth;
    }

    public void attachToPlayer(){
        this.homePosition.x = this.position.x;
        this.homePosition.y = this.position.y;
        this.position.x = GamePlayView.player.position.x;
        this.position.y = GamePlayView.player.position.y;
        if (this.path != null) {
            this.path.attachWithIndex(this, -1);
        }
        CameraManager.setTarget(this);
        if (this.lockedToTarget) {
            SceneController.suppress();
        } else {
            SceneController.unsuppress();
        }
        Enemy.frozen = this.lockedToTarget;
        if (this.lockedToTarget) {
            SceneController.resetFlags();
        }
        if (this.parent != null) {
            this.yOffset = Math.abs(this.homePosition.y - this.parent.position.y);
        }

    }

    @Override
    public void update() {
        if (this.mode == 1) {
            if (this.pathController.isRunning()) {
                // When tick returns true, the delay ends: the mover activates and the timer stops
                // so it does not fire again.
                if (this.pathController.tick()) {
                    this.active = true;
                    this.pathController.stop();
                }
            }
            if (this.active) {
                if (this.returning) {
                    if(this.parent == null){
                        lerpTowards(this.position, this.homePosition, 0.002f);
                    }else{
                        // With a parent, the mover blends between the player's and the parent's
                        // positions at 0.02 per step instead of going home.
                        lerpTowards(GamePlayView.player.position,this.parent.position,0.02f);
                    }
                } else if (!this.reachedEnd && this.parent == null) {
                    moveAlongPath();
                }
                // resetChildren sets this at the first path end; the mover then heads to the
                // player with no y offset until lerpTowards removes it.
                if (this.reachedEnd) {
                    this.yOffset = 0.0f;
                    lerpTowards(this.position, GamePlayView.player.position, 0.002f);
                    return;
                }
                return;
            }
            return;
        }
        if (this.active) {
            if (this.returning) {
                lerpTowards(this.position, this.homePosition, 0.03f);
            } else if (this.finishedLoops) {
                lerpTowards(this.position, GamePlayView.player.position, 0.002f);
            } else if (this.pausing) {
                this.pauseTimer++;
                if (this.pauseTimer > this.holdFrames / 16) {
                    this.pausing = false;
                    this.reachedEnd = false;
                    this.cycleCount++;
                }
            } else if (!this.reachedEnd) {
                moveAlongPath();
            } else if (!this.hasBeenAtEnd) {
                this.hasBeenAtEnd = true;
                this.pausing = true;
                this.reachedEnd = false;
            }
        }
    }

    @Override
    public void onSignal(int type) {
    }

    @Override
    public void onSignalValue(int id, float extra, String val) {
    }

    @Override
    public void onMessage(int type, GameObject sender) {
    }

    @Override
    public void render(PolygonSpriteBatch graphics, Vector3 cameraOffset) {
        if (DebugManager.enabled) {
            Bitmap.drawRect(graphics, this.position.x - cameraOffset.x, this.position.y - cameraOffset.y, 5.0f, 5.0f, 0, 0, 255, 255);
            Bitmap.drawStringColored(graphics, " " + active, this.position.x - cameraOffset.x, this.position.y - cameraOffset.y, 255, 0, 0, 255);
        }
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch caller, String property, float value) {
        // Activation is ignored while the mover is already active; it starts at the player's
        // position and first runs a return leg home.
        if (property.equalsIgnoreCase("activate") && value != 0.0f && !this.active) {
            resetState();
            this.cycleCount = 0;
            this.pauseTimer = 0;
            this.progress = 0.0f;
            attachToPlayer();
            this.returning = true;
            this.active = true;
        }
        if (property.equalsIgnoreCase("posX")) {
            this.startX = value;
        }
        if (property.equalsIgnoreCase("posY")) {
            // The incoming y value is negated before it is stored.
            this.startY = -value;
        }
    }

    @Override
    public boolean containsPoint(Bounds other) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Bounds box) {
        return true;
    }

    @Override
    public void deallocate() {
        // Releases the suppression and the enemy freeze so that removing the mover mid-sequence
        // does not leave them set.
        SceneController.unsuppress();
        Enemy.frozen = false;
    }

    @Override
    public void resetChildren() {
        DebugManager.logDevice("onPathEndReached   ");
        PathMover.sharedOrigin.y = 0.0f;
        // Runs at each path end. The first end marks reachedEnd; a later one after a completed
        // pause marks finishedLoops. The sequence is: end, pause, cycleCount 1, end, then the move
        // to the player.
        if (!this.hasBeenAtEnd) {
            this.reachedEnd = true;
        } else if (this.cycleCount >= 1) {
            this.finishedLoops = true;
        }
    }

    @Override
    public void resetObject() {
        super.resetObject();
        resetState();
        PathMover.sharedOrigin.y = 0.0f;
        this.position.x = this.startX;
        this.position.y = this.startY;
        this.cycleCount = 0;
        this.pauseTimer = 0;
        if (this.path != null) {
            this.path.attachWithIndex(this, -1);
        }
        // The delay timer starts only when the player has an attached rope whose variant is not 2
        // and the mover has no parent; otherwise the camera goes straight back to the player.
        if (GamePlayView.player.attachedRope == null || GamePlayView.player.attachedRope.variant == 2 || this.parent != null) {
            this.pathController.stop();
            CameraManager.setTarget(GamePlayView.player);
            return;
        }
        this.pathController.start();
    }
}
