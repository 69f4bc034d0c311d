/*
 * A lobbed bomb whose launch velocity is solved so that its arc passes through a target point
 * under its own per-frame gravity. The constructor picks the fuse animation for the level theme
 * and computes the launch. Each frame then moves the bomb, lands it and bounces it once. It
 * explodes when the fuse animation's signal arrives, or when a hidden actor touches it after it is
 * allowed to damage. The first explosion spawns a blast effect, plays a sound and arms a single
 * hit on the player. The bomb ignores damage and is removed rather than reset.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;

public class ThrowableBomb extends Enemy {
    boolean armed;
    private boolean exploded;
    boolean canDamage;
    float startVelocityY;
    boolean hasBounced;

    /**
     * direction becomes facing, which sets the horizontal sign of travel, because the launch solve
     * uses only the absolute distance.
     */
    public ThrowableBomb(float pivotX, float pivotY, float endX, float endY, int direction, float velocityScale) {
        super(235, 999, 3, -1, -1, -1, -1);
        Constants.loadBombAssets();
        position = new Vector3(pivotX, pivotY);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.bombSpineAtlas,Constants.bombSpineData));
        facing = direction;
        hidden = true;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.setLayer("throwableObject");
        colIndex = 30;
        rowIndex = -40;
        startVelocityY = velocity.y;

        layer = this;
        // The skeleton is drawn at 80% of the caller's scale; a velocityScale of 1.0 gives 0.8.
        speedScale = velocityScale * 0.8F;
        repositionPlayer(endX, endY);
    }

    private void canChasePlayer() {
        switch (LevelManager.getCurrentLevel().getTheme()) {
            case EGG:
                animator.configure(AnimationIds.BOMB_FUSE_EGG, true, 1);
                break;
            default:
                animator.configure(AnimationIds.BOMB_FUSE, true, 1);
                break;
        }
    }

    /**
     * Repeat calls change only the two index fields; the effect, the sound and the arming happen
     * once, because exploded latches.
     */
    private void explode() {
        rowIndex = -500;
        colIndex = -100;

        if (!exploded) {
            // armed lets updateBehavior send message 603 to the player on the next frame the
            // colliders overlap.
            armed = true;
            SpineEffect.create(SpineEffect.blastId, position, 1,  this, false, 0.0F, 2.6F);
            SoundManager.playSound(AnimationIds.SOUND_BOMB_BLAST.intValue());
        }

        exploded = true;
    }

    private void repositionPlayer(float newX, float newY) {
        canChasePlayer();
        animator.update();
        animator.update();
        zIndex = 1;

        // launch angle and speed for an arc that lands on the target point
        float distanceX = Math.abs(newX - position.x);
        // With the angle set to atan(800 / dx), dx * tan(angle) equals 800. For example, dx = 400
        // gives about 63.4 degrees.
        targetAngle = (float) Math.toDegrees(Math.atan(800.0F / distanceX));

        float distanceY = newY - position.y;
        // This is the squared horizontal speed from the projectile equation, where 0.25 is half
        // the 0.5 that applyGravity adds per frame. With dx = 400 and dy = 0 it gives 0.25 *
        // 160000 / 800 = 50.
        float speed = (float) ((0.25 * distanceX * distanceX) / (distanceX * GeometryUtils.tanDegrees(targetAngle) + distanceY));
        try {
            // Dividing the horizontal speed sqrt(50) ≈ 7.07 by cos(63.4°) ≈ 0.447 gives a launch
            // speed of about 15.8.
            speed = (float) (1.0F / GeometryUtils.cosDegrees(targetAngle) * Math.sqrt(speed));
        } catch (Exception exception) {
            exception.printStackTrace();
            speed = 9.0F;
        }
        // A target more than 800 units above the bomb, such as dy = -900, makes the denominator
        // negative and the square root NaN, so the speed falls back to 9.
        if (Float.isNaN(speed)) {
            speed = 9.0F;
        }

        // In the example this gives about (7.07, -14.1); negative y opposes the positive pull that
        // applyGravity adds.
        velocity = new Vector3(GeometryUtils.cosDegrees(targetAngle) * speed, -speed * GeometryUtils.sinDegrees(targetAngle));
        animator.spineActor.setTimeScale(0.5F);
        animator.spineActor.skeleton.getRootBone().setScale(speedScale);
        isFacingLeft = true;
    }

    @Override
    public void updateBehavior() {
        // Each arming delivers exactly one hit, because armed is cleared as soon as message 603 is
        // sent.
        if (armed && behaviour.collidesWith(GamePlayView.player.behaviour)) {
            GamePlayView.player.onMessage(603, this);
            armed = false;
        }

        // Horizontal motion uses facing but not timeScale, while applyGravity scales vertical
        // motion by timeScale.
        position.x += velocity.x * facing;
        applyGravity();
        snapToGround();
        bounceOffCeiling();

        // The first solid frame gives one upward push of -3; after that, solid frames zero the
        // horizontal speed.
        if (isSolid) {
            if (hasBounced) {
                velocity.x = 0;
            } else {
                velocity.y = -3;
                hasBounced = true;
            }
        }

        animator.update();
        if (behaviour != null) {
            behaviour.update();
        }
    }

    @Override
    public void applyGravity() {
        // No gravity is applied while the bomb is solid, so vertical motion stops on the ground.
        if (!isSolid) {
            velocity.y += 0.5F;
            position.y += velocity.y * timeScale;
        }
    }

    @Override
    public void onSignal(int triggerId) {
        if (triggerId == AnimationIds.BOMB_FUSE || triggerId == AnimationIds.BOMB_FUSE_EGG) {
            explode();
        }
    }

    @Override
    public void onSignalValue(int signalId, float delta, String data) {

    }

    @Override
    public void onStateChangeCount(int stateId, SpineEffect interactionDelta, int signalId) {
        super.onStateChangeCount(stateId, interactionDelta, signalId);
        // Any state change count removes the bomb once the base handling has run.
        markedForRemoval = true;
    }

    @Override
    public void takeDamage(GameObject actor, int damage, int requiredAnim, int state) {
        DebugManager.logLevel("in bombs take damage method call",(short) 1);

    }

    @Override
    public boolean canInteract(Actor other) {
        // canDamage becomes true only through setVelocity. A hidden actor touching an unexploded
        // bomb detonates it, and one touching an exploded bomb receives message 602. The method
        // always returns false.
        if (other.hidden && canDamage) {
            if (exploded) {
                other.onMessage(602, other);
            } else {
                explode();
            }
        }
        return false;
    }

    @Override
    public void showStunEffect() {
    }

    @Override
    public void onDeath() {
    }

    @Override
    public void setVelocity(float velocityX, float velocityY, float velocityZ) {
        super.setVelocity(velocityX, velocityY, velocityZ);
        canDamage = true;
    }

    @Override
    public boolean canHit(Actor obj) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        behaviour.draw(batch, offset);
    }

    @Override
    public void resetObject() {
        // Reset removes the bomb instead of restoring it.
        markedForRemoval = true;
    }
}
