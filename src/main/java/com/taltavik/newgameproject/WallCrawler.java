/*
 * A rolling actor that either travels along a wall (onWall) or rolls on the ground. Each frame,
 * update moves it sideways, applies gravity and then resolves ground contact. Gravity is zero
 * after a reset and is turned on by a "gravity" switch event. The first non-zero value also calls
 * MusicManager.playIfChanged(5), sets the shared isRunning flag and marks the crawler to respawn
 * at the checkpoint on its next reset. Wall crawlers wait for the player to move, bounce up off
 * their first three hits and report a collision with any bounds. Ground crawlers bounce with
 * shrinking speed and ease toward the target speed that setVelocity sets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.newgameproject.enemies.Enemy;

import java.util.Locale;

public class WallCrawler extends Actor {
   private boolean awaitingStart;
    public boolean onWall;
    /**
     * Gravity per frame; it is 0.5 until the first reset, which sets it to 0, so the crawler hangs
     * until a gravity switch event supplies a value.
     */
    float gravity9 =  0.5f;
    private float targetSpeed;
    int halfHeight;
    public boolean gravityTriggered;
    private SpriteLayer effect;
    public boolean needsRespawn;
    /**
     * Upward bounces left for a wall crawler; each hit sets velocity.y to wallBumps * -10, giving
     * -30, -20 and -10, then none.
     */
    int wallBumps = 3;
    /**
     * Shared by every instance; reset() clears it and restores runSpeed.
     */
    public static boolean isRunning;
    private boolean grounded;
    private static float runSpeed = 7.5f;

    public WallCrawler(float x, float y, boolean on) {
        this.typeId = 327;
        this.isFacingLeft = on;
        this.position = new Vector3(x, y);
        this.velocity = new Vector3(0.0f, 0.0f);
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.wallCrawlerAtlas, Constants.wallCrawlerSkeletonData));
        this.rowIndex = 40;
        this.colIndex = 40;
        this.behaviour = new BoxCollider(this, this.colIndex, this.rowIndex);
        this.animator.update();
        this.behaviour.update();
        // The cast binds to getHeight() before the division, so this is integer division: 41.8
        // becomes 41, then 20.
        this.halfHeight = (int) this.behaviour.box.getHeight()/ 2;
        targetSpeed = 0.0f;
        zIndex = 1;
        this.effect = new SpriteLayer(this);
    }

    public static void reset() {
        runSpeed = 7.5f;
        isRunning = false;
    }

    private boolean canMoveSideways() {
        // A zero velocity.x counts as moving left. With width 40, both probes sit 20 units ahead
        // of centre: one at y minus a full height against any collider, one at centre height
        // against mask 128.
        int dir = velocity.x > 0.0f ? 1 : -1;
        if (GamePlayView.world.findColliderAt(this.position.x + (dir * this.behaviour.getWidth() * 0.5f), this.position.y - this.behaviour.getHeight()) != null) {
            return false;
        }
        return GamePlayView.world.findColliderAtMasked(this.position.x + ((dir * this.behaviour.getWidth()) * 0.5f), this.position.y, 128) == null;
    }

    private void updateGroundContact() {
        float collisionY;
        float floorRayX = this.position.x;
        Collider floor = null;
        float rayStartY2 = 0.0f;
        float leftX = 0.0f;
        if (!this.onWall) {
            // Ground mode probes at the foot position one velocity step ahead, against mask 128
            // only; wall mode probes every collider.
            floor = GamePlayView.world.findColliderAtMasked(this.position.x, this.position.y + this.halfHeight + this.velocity.y, 128);
        } else {
            floor = GamePlayView.world.findColliderAt(floorRayX, this.position.y + this.halfHeight + this.velocity.y);
        }
        if (floor == null && this.onWall) {
            // If the centre probe misses, wall mode tries the box's right corner and then its
            // left. A non-zero leftX or rayStartY2 later tells which corner found the surface, and
            // leftX is checked first.
            rayStartY2 = this.behaviour.box.right;
            floor = GamePlayView.world.findColliderAt(rayStartY2, this.behaviour.box.top + this.velocity.y);
        }
        if (floor == null && this.onWall) {
            leftX = this.behaviour.box.left;
            floor = GamePlayView.world.findColliderAt(leftX, this.behaviour.box.top + this.velocity.y);
        }
        // While bumps remain, a wall hit bounces the crawler instead of landing it; the early
        // return skips the death check and the snapping.
        if ((floor != null && this.onWall) && this.wallBumps > 0) {
            this.velocity.y = this.wallBumps * -10;
            wallBumps--;
            return;
        }
        // Afterwards isSolid is true only if the crawler landed in this frame.
        this.isSolid = false;
        // Only downward motion lands, so a crawler that is rising passes through the collider.
        if (floor != null && this.velocity.y > 0.0f) {
            floor.name.toUpperCase(Locale.ENGLISH);
            // A death collider removes the crawler and clears the shared running flag.
            if (floor.isDeath) {
                this.markedForRemoval = true;
                clearRunning();
                return;
            }
            if (!this.onWall) {
                float[] fArr = floor.intersectionPoints(this.position.x, this.position.y + this.halfHeight + this.velocity.y);
                // Snaps the feet onto the intersection nearest the predicted foot position; the
                // ground uses halfHeight, and the corner hits use the collider's half height.
                this.position.y = ((GeometryUtils.nearestValue(fArr, this.position.y + this.halfHeight + this.velocity.y)) - this.halfHeight);
            } else if (leftX != 0.0f) {
                float[] fArr2 = floor.intersectionPoints(leftX, this.behaviour.box.top);
                collisionY = GeometryUtils.nearestValue(fArr2, this.behaviour.box.top + this.velocity.y) - (this.behaviour.getHeight() / 2.0f);
                this.position.y = collisionY;
            } else if (rayStartY2 != 0.0f) {
                float[] collisionPoints = floor.intersectionPoints(rayStartY2, this.behaviour.box.top);
                collisionY = (GeometryUtils.nearestValue(collisionPoints, this.behaviour.box.top + this.velocity.y)) - (this.behaviour.getHeight() / 2.0f);
                this.position.y = collisionY;
            } else {
                float[] collisionPoints = floor.intersectionPoints(this.position.x, this.position.y + this.halfHeight + this.velocity.y);
                collisionY = (GeometryUtils.nearestValue(collisionPoints, this.position.y + this.halfHeight + this.velocity.y)) - this.halfHeight;
                this.position.y = collisionY;
            }
            if (!this.onWall) {
                if (floor.isBoulder) {
                    this.targetSpeed = 0.0f;
                    // A boulder collider sets velocity.x from its "speed" property (2 if the
                    // property is absent) and zeroes targetSpeed, which update eases velocity.x
                    // toward.
                    this.velocity.x = Float.parseFloat(floor.properties.getOrDefault("speed", "2"));
                }
            } else if (this.gravity9 != 0.0f) {
                this.velocity.x = runSpeed;
            }
            this.isSolid = true;
            this.grounded = true;
        }
        if (this.isSolid && !this.onWall) {
            Vector3 vector3 = this.velocity;
            // Reverses and damps the fall: landing at 9 sends the crawler back up at 6, so each
            // bounce is a third weaker.
            vector3.y = (float) (vector3.y / -1.5d);
        }
    }

    private void clearRunning() {
        isRunning = false;
    }

    private void applyGravity() {
        this.velocity.y += this.gravity9;
        if (this.velocity.y > 10.0f) {
            this.velocity.y = 10.0f;
        }
        this.position.y += this.velocity.y;
    }

    public void startRunning() {
        isRunning = true;
    }

    @Override
    public void update() {
        float xPosBefore = this.position.x;
        if (this.onWall) {
            if (this.awaitingStart) {
                // The frame that sees the player moving horizontally clears the wait and returns
                // before gravity, contact or animation run.
                if (GamePlayView.player.velocity.x != 0.0f) {
                    this.awaitingStart = false;
                    return;
                }
            } else if (canMoveSideways()) {
                this.position.x += this.velocity.x;
                // Stops the crawler from going further left than half its width past the camera's
                // x offset.
                if (this.position.x < GamePlayView.world.cameraOffset.x - (this.behaviour.getWidth() * 0.5f)) {
                    this.position.x = GamePlayView.world.cameraOffset.x - (this.behaviour.getWidth() * 0.5f);
                }
            }
        } else if (grounded) {
            // Grounded speed eases toward targetSpeed with factor 0.03 each frame.
            this.velocity.x = GeometryUtils.interpolate(this.velocity.x, this.targetSpeed, 0.03f);
            this.position.x += this.velocity.x;
        }
        // setVelocity clears isActive, so rolling starts once the crawler is pushed; with
        // halfHeight 20, moving 10 units right turns it by about -28.7.
        if (!this.isActive && !this.awaitingStart) {
            // Roll in proportion to the horizontal distance travelled
            this.rotation += (57.32f / this.halfHeight) * (xPosBefore - this.position.x);
        }
        // Gravity moves the crawler first; contact then probes one more velocity step ahead and
        // snaps position onto any surface found.
        applyGravity();
        updateGroundContact();
        if (this.onWall) {
            this.zIndex = AnimationIds.frontLayerZ;
        }
        // Bone scale and effect offset are set before animator.update so the skeleton uses this
        // frame's values.
        this.animator.spineActor.skeleton.getRootBone().setScaleX(this.scaleX);
        this.animator.spineActor.skeleton.getRootBone().setScaleY(this.scaleY);
        this.effect.setOffset(this.position.x, this.position.y);
        this.animator.update();
        this.behaviour.update();
    }

    @Override
    public void onSignal(int i1) {
    }

    @Override
    public void onSignalValue(int i1, float f17, String s1) {
    }

    @Override
    public void onMessage(int type, GameObject sender) {
    }

    @Override
    public void render(PolygonSpriteBatch graphics, Vector3 cameraOffset) {
        this.effect.draw(graphics, cameraOffset);
        SpineActor.drawWithOffset(graphics, this.animator.spineActor.skeleton, cameraOffset);
        if (this.tint != null) {
            this.animator.spineActor.skeleton.setColor(this.tint);
        }
        if (this.behaviour != null) {
            this.behaviour.draw(graphics, cameraOffset);
        }
    }

    @Override
    public boolean collidesWith(Bounds other) {
        if (this.onWall) {
            return true;
        }
        return super.collidesWith(other);
    }

    @Override
    public boolean canInteract(Actor other) {
        if (other instanceof Enemy) {
            // Any Enemy touched receives message 600 from this crawler, and the crawler itself
            // never reports an interaction.
            other.onMessage(600, this);
            return false;
        }
        return false;
    }

    @Override
    public void setVelocity(float x, float y, float speed) {
        super.setVelocity(x, y, speed);
        // Clearing isActive enables the rolling rotation in update; targetSpeed is four times
        // speed, so speed 2 eases ground velocity toward 8.
        isActive = false;
        this.targetSpeed = speed * 4.0f;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch caller, String property, float value) {
        if (property.equalsIgnoreCase("gravity")) {
            this.gravity9 = value;
            // Only the first non-zero value starts the run; later values only change gravity9
            // until resetObject clears gravityTriggered.
            if (!this.gravityTriggered && value != 0.0f) {
                MusicManager.playIfChanged(5);
                this.gravityTriggered = true;
                startRunning();
                this.needsRespawn = true;
            }
        }
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetObject() {
        super.resetObject();
        if (this.needsRespawn) {
            this.position.x = FlowerCheckpoint.cameraX;
            // Respawns at the checkpoint camera point, offset by four collider heights in negative
            // y, which is 160 units for a height of 40.
            this.position.y = FlowerCheckpoint.cameraY - (this.behaviour.getHeight() * 4.0f);
            this.needsRespawn = false;
        }
        this.awaitingStart = true;
        this.gravity9 = 0.0f;
        this.velocity.x = 0.0f;
        this.velocity.y = 0.0f;
        this.grounded = false;
        this.gravityTriggered = false;
        clearRunning();
        // Only wall crawlers survive a reset; ground crawlers are removed.
        if (!this.onWall) {
            this.markedForRemoval = true;
        }
    }
}
