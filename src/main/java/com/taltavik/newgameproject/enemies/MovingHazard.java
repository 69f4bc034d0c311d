/*
 * Drives a spinning wind skeleton that a BoneBombBoss parent sends out horizontally and then pulls
 * back. The constructor picks an outbound stop point near the player. updateMovement eases toward
 * that point, then accelerates back the other way. checkArrival removes the hazard and sets the
 * owner's request flags once it passes targetPosition on the return. A first contact with a
 * type-100 actor in canInteract makes the return slower and harmful, which adds a bomb request.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;

public class MovingHazard extends Enemy {
    Vector3 targetPosition;
    private float targetX, accel;
    private boolean isArrived, isHarmful;

    public MovingHazard(float x, float y, Vector3 target, int type, int adj) {
        super(281, 1000, 1, -1, -1, -1, -1);
        Constants.ensureLoaded();
        activate4();
        zIndex = 1;
        isInvulnerable = true;
        position = new Vector3(x, y);
        velocity = new Vector3();
        facing = type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.windSkeletonFile, Constants.windAtlasFile));
        if (adj == 280)
            animator.configure(AnimationIds.spinLeftAnim, true, -1);
        else
            animator.configure(AnimationIds.spinRightAnim, true, -1);
        animator.spineActor.skeleton.getRootBone().setScale(3);
        animator.spineActor.skeleton.getRootBone().setScaleY(3.5f);
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        targetPosition = new Vector3(target.x, target.y);
        velocity.x = type * 20;
        accel = -type * 0.4f;
        // The stop point lies 100 past the player but at least 200 from the spawn x. With type 1,
        // x 500 and the player at 550, 650 is only 150 away, so targetX becomes 700.
        targetX = GamePlayView.player.position.x + type * 100;
        if (Math.abs(targetX - x) < 200) targetX = x + type * 200;
    }

    public void updateMovement() {
        if (isArrived) {
            // Return phase: velocity grows by accel each tick, so with facing 1 it reads -0.4,
            // -0.8, and so on, and after ten ticks the hazard moves 4 units left per tick.
            velocity.x += accel;
            position.x += velocity.x;
        } else {
            // The outbound phase moves position toward targetX through GeometryUtils.interpolate
            // with factor 0.05 and ignores velocity. Within 10 units it counts as arrived and
            // starts the return from rest.
            position.x = GeometryUtils.interpolate(position.x, targetX, 0.05f);
            if (Math.abs(position.x - targetX) < 10) {
                isArrived = true;
                velocity.x = 0;
            }
        }
        if (facing == 1 && velocity.x < 0)
            isArrived = true;
        else if (facing == -1 && velocity.x > 0)
            isArrived = true;
    }

    private void checkArrival() {
        // Requires the parent to be a BoneBombBoss; the cast runs every tick, before isArrived is
        // checked.
        BoneBombBoss owner = (BoneBombBoss) parent;
        if (isArrived) {
            if (facing == 1 && position.x <= targetPosition.x) {
                owner.boneThrowRequested = true;
                markedForRemoval = true;
                SoundManager.stopSound(AnimationIds.bossHitSoundId);
                if (isHarmful)
                    owner.bombRequested = true;
            } else if (facing == -1 && position.x >= targetPosition.x) {
                owner.boneThrowRequested = true;
                markedForRemoval = true;
                SoundManager.stopSound(AnimationIds.bossHitSoundId);
                if (isHarmful)
                    owner.bombRequested = true;
            }
            // The owner's facing2 is set opposite to this hazard on every tick of the return, not
            // only on removal.
            owner.facing2 = -facing;
        }
    }


    @Override
    public void updateBehavior() {
    }

    @Override
    public void update() {
        saveLastPosition();
        updateMovement();
        checkArrival();
        rotation -= 13;
        animator.update();
        behaviour.update();
    }

    @Override
    public void onSignal(int signal) {
    }

    @Override
    public void onSignalValue(int signal, float value, String type) {
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, cameraPosition);
    }

    @Override
    public boolean collidesWith(Bounds otherBounds) {
        return true;
    }

    @Override
    public boolean canInteract(Actor object) {
        // Only the first contact with a type-100 actor counts: the hazard turns harmful and
        // restarts the return from rest at half the usual acceleration, yet it still reports no
        // interaction.
        if (object.typeId == 100 && !isHarmful) {
            isHarmful = true;
            velocity.x = 0;
            accel = -facing * 0.2f;
            isArrived = true;
        }
        return false;
    }

    @Override
    public boolean containsPoint(Bounds otherBounds) {
        return true;
    }

    @Override
    public boolean canHit(Actor object) {
        return false;
    }


    @Override
    public void deallocate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 cameraPosition) {

    }

    @Override
    public boolean isVisibleIn(Bounds camBounds) {
        return true;
    }
}
