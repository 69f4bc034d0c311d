/*
 * A Spine-driven enemy that jumps, glides, falls or rolls according to its variant. Each frame,
 * updateBehavior either removes it once stunTimer2 fires, or moves it by its current animation. It
 * then applies gravity, snaps to the ground, updates facing, and steps the animator and collider.
 * Animation end events arrive through onSignal: when an explode animation ends the short removal
 * timer starts, and when a fuse animation ends the death animation starts. isSolid is shared by
 * gravity, snapping and movement, and dying keeps it true. setVelocity launches the enemy into a
 * locked thrown arc.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.actors.PathPlatform;

/**
 * Five variants, picked by the constructor argument. Variant 2 rolls and ignores damage; the
 * others fuse and explode. velocity: x is horizontal
 * speed and y is vertical speed, with positive y pointing down.
 */
public class JumpingEnemy extends Enemy {
    public boolean dying;
    /**
     * Added to velocity.y each airborne frame. velocity.y is capped at 8, or at 1.2 while variants
     * 3 and 4 glide.
     */
    public float gravity4 = 0.5f;
    /**
     * Overwritten in the constructor to 2.5 times the collider height.
     */
    public float detectRange = 175;
    public int maxSpeed = 8;
    public int variant;
    /**
     * Started by canChasePlayer. When it fires, updateBehavior marks the enemy for removal and
     * skips all other work.
     */
    FrameTimer stunTimer2;
    public int walkAnim;
    public int jumpAnim;
    /**
     * Starts at 0, so a locked enemy bounces on its first landing (the count drops to -1) and
     * settles on every later landing. Nothing resets it.
     */
    private int bounceCount;

    public JumpingEnemy(float x, float y, int variant) {
        super(235, 1, 1, AnimationIds.jumperExplode, AnimationIds.jumperExplode, AnimationIds.jumperExplode, -1);

        this.variant = variant;
        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.jumperAtlas, Constants.jumperSkeleton));
        // A near-zero mix lets the explode animation cut in almost at once when it replaces a
        // jump.
        animator.spineActor.setMix(AnimationIds.jumperJump, AnimationIds.jumperExplode, 0.005f);
        animator.spineActor.setMix(AnimationIds.jumperAltJump, AnimationIds.jumperAltExplode, 0.005f);
        stunTimer2 = new FrameTimer(0.01f);

        // Two separate if chains cover variants 1 and 3, then 4, 0 and 2. A value outside 0 to 4
        // leaves walkAnim and jumpAnim at 0 and sets no animation.
        if (variant == 1) {
            walkAnim = AnimationIds.jumperFall;
            jumpAnim = AnimationIds.jumperJump;
            animator.configure(jumpAnim, true, -1);
        } else if (variant == 3) {
            walkAnim = AnimationIds.jumperGlide;
            jumpAnim = AnimationIds.jumperJump;
            animator.configure(jumpAnim, true, -1);
        }

        if (variant == 4) {
            walkAnim = AnimationIds.jumperAltGlide;
            jumpAnim = AnimationIds.jumperAltJump;
            animator.configure(jumpAnim, true, -1);
        } else if (variant == 0) {
            walkAnim = AnimationIds.jumperAltFall;
            jumpAnim = AnimationIds.jumperAltJump;
            animator.configure(jumpAnim, true, -1);
        } else if (variant == 2) {
            walkAnim = AnimationIds.jumperRoll;
            jumpAnim = AnimationIds.jumperRoll;
            isInvulnerable = true;
            animator.configure(AnimationIds.jumperRoll, true, -1);
        }
        animator.update();
        animator.update();
        animator.update();
        rowIndex = -200;
        colIndex = 0;
        // The collider is built after three animator steps. Its height then sets detectRange: a
        // height of 40 gives 40*5/2 = 100.
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.update();
        detectRange = behaviour.getHeight() * 5 / 2;
        switch (variant) {
            case 0:
            case 4:
                // The chained assignment makes hurt and attack the explode animation, and idle is
                // then replaced by the fuse animation. Variant 2 keeps explode for all three.
                idleAnim = hurtAnim = attackAnim = AnimationIds.jumperAltExplode;
                idleAnim = AnimationIds.jumperAltFuse;
                break;
            case 1:
            case 3:
                idleAnim = hurtAnim = attackAnim = AnimationIds.jumperExplode;
                idleAnim = AnimationIds.jumperFuse;
                break;
            case 2:
                idleAnim = hurtAnim = attackAnim = AnimationIds.jumperAltExplode;
                break;
        }
        velocity = new Vector3(1, 0);
        facing = -1;
        initFromSpawn(animator.currentAnimation, x, y);
        // Only variant 2 switches both indices to 50 and refreshes the collider, after
        // initFromSpawn has run.
        if (variant == 2) {
            rowIndex = 50;
            colIndex = 50;
            behaviour.update();
        }
        hidden = true;
        friction = 0.5f;
    }

    /**
     * Starts the removal countdown. Setting dying and isSolid keeps snapToGround and applyGravity
     * from moving the enemy while stunTimer2 runs.
     */
    private void canChasePlayer() {
        stunTimer2.start();
        rowIndex = -500;
        colIndex = -500;
        dying = true;
        isSolid = true;
    }

    private void awardKill() {
        SoundManager.playSound(AnimationIds.jumperExplodeSound.intValue());
        spawnDeathEffect();
    }

    private void spawnDeathEffect() {
        SpineEffect.create(SpineEffect.blastId, position, 1, this, false, 0f, 2.2f);
    }

    /**
     * The fuse plays once. The guard skips the call if a fuse, hurt or idle animation is already
     * running, so repeated hits do not restart it.
     */
    private void resetIdleAnim()
    {
        if (animator.currentAnimation != AnimationIds.jumperAltFuse && animator.currentAnimation != AnimationIds.jumperFuse && animator.currentAnimation != hurtAnim && animator.currentAnimation != idleAnim) {
            if (variant == 0 || variant == 4) {
                animator.configure(AnimationIds.jumperAltFuse, false, 1);
            } else
            {
                animator.configure(AnimationIds.jumperFuse, false, 1);
            }
        }
    }

    /**
     * hurtAnim is an explode animation, whose end signal later starts the removal countdown.
     */
    private void beginDeath() {
        dying = true;
        animator.configure(hurtAnim, false, 1);
        isOnScreen = false;
    }

    @Override
    public void updateBehavior() {
        // Variant 2 is removed as soon as it leaves MapManager.expandedRect. The y tests follow
        // the y-down axis, where bottom is the larger value.
        if (variant == 2 && (position.y > MapManager.expandedRect.getBottom() || position.y < MapManager.expandedRect.getTop() || position.x < MapManager.expandedRect.getLeft() || position.x > MapManager.expandedRect.getRight()))
        {
            markedForRemoval = true;
        }
        if (stunTimer2.tick()) {
            markedForRemoval = true;
        } else {
            // While idleAnim plays (the fuse, or the explosion after onSignal), the enemy does not
            // move horizontally.
            if (animator.currentAnimation != idleAnim)
            {
                if (isSolid)
                {
                    // On the ground, forward speed resets to 0.75 every frame. Variants 3 and 4
                    // start the removal countdown on their first landing instead of jumping.
                    velocity.x = 0.75f;
                    if (variant == 3|| variant == 4) {
                        canChasePlayer();
                    } else {
                        animator.configure(jumpAnim, false, -1);
                    }
                } else {
                    // In the air, the enemy drifts forward and loses 0.09 speed per frame, clamped
                    // at 0. From 0.75 it takes 9 frames to stop.
                    animator.configure(walkAnim, false, -1);
                    position.x += facing * velocity.x;
                    velocity.x = (float)(velocity.x - 0.09);
                    if (velocity.x < 0) {
                        velocity.x = 0;
                    }
                }
                if (animator.currentAnimation == jumpAnim) {
                    checkWallAhead();
                    // Variant 2 rolls by moving directly; the other variants go through
                    // applyVelocity.
                    if (variant == 2) {
                        position.x += facing * velocity.x;
                    } else {
                        applyVelocity();
                    }
                }
            }
            // isLocked is set by setVelocity, so a launched enemy also takes updateMovement's
            // thrown motion.
            if (isLocked) {
                updateMovement();
            }
            applyGravity();
            snapToGround();
            if (variant == 2) {
                animator.spineActor.skeleton.setFlipX(facing == -1);
            } else {
                updateSpriteFacing();
            }
            animator.update();
            behaviour.update();
        }
    }

    @Override
    public void resetState() {
    }

    @Override
    public void applyGravity() {
        if (!isSolid) {
            // variants 3 and 4 fall slowly while playing their falling animation
            if ((variant == 4 || variant == 3) && animator.currentAnimation == walkAnim) {
                // Variants 3 and 4 gain 0.5*0.02 = 0.01 per frame while gliding. Other falls gain
                // 0.5 per frame and reach the cap of 8 after 16 frames from rest.
                velocity.y += gravity4 * 0.02f;
                if (velocity.y > 1.2f) {
                    velocity.y = 1.2f;
                }
            } else {
                velocity.y += gravity4;
            }
            if (velocity.y > 8) {
                velocity.y = 8;
            }
            position.y += velocity.y;
        }
    }

    @Override
    public void snapToGround() {
        float bestDistance;
        int bestIndex;

        // The ground probe sits below position at 0.6 of the collider height, using mask 128.
        Collider ground = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() * 0.6f, 128);
        // A dying enemy is held as solid, so applyGravity stops moving it.
        if (dying) {
            isSolid = true;
        } else {
            if (ground == null) {
                isSolid = false;
            } else if (ground.isDeath) {
                beginDeath();
                markedForRemoval = true;
            } else {
                // The array holds pairs of surface y and slope angle, and the pair with y closest
                // to the enemy wins. For [100, 0, 140, 30] with y = 135, index 2 is picked, giving
                // slope 30.
                float[] slopeAnglesAtX = ground.slopeAnglesAtX(position.x);
                bestDistance = Math.abs(position.y - slopeAnglesAtX[0]);
                bestIndex = 0;
                for (int index = 2; index < slopeAnglesAtX.length; index += 2) {
                    float distance = Math.abs(position.y - slopeAnglesAtX[index]);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestIndex = index;
                    }
                }
                float slope = slopeAnglesAtX[bestIndex + 1];
                // An angle of 90 is treated as flat. Rotation eases 40% of the way toward the
                // target each frame.
                float targetAngle = slope == 90.0f ? 0.0f : adjustAngle(slope);
                rotation = GeometryUtils.interpolate(rotation, targetAngle, 0.4f);
                // The enemy is placed 0.6 collider heights above the surface, rounded up plus 1. A
                // surface at 200 with height 50 gives ceil(170)+1 = 171.
                position.y = (float) Math.ceil(slopeAnglesAtX[bestIndex] - behaviour.getHeight() * 0.6f) + 1;
                // Facing the player happens only on the frame of landing (the enemy was airborne),
                // and never for variant 2.
                if (!isSolid && variant != 2) {
                    faceTowardsPlayer();
                }
                if (bounceCount >= 0 && isLocked) {
                    bounceCount--;
                    // The bounce reverses and halves vertical speed, so falling at 8 leaves at -4,
                    // and it stops horizontal motion.
                    velocity.y /= -2.0f;
                    velocity.x = 0;
                } else {
                    velocity.y = 0;
                    isSolid = true;
                    attachToSurface(ground);
                }
            }
        }
    }

    @Override
    public void faceTowardsPlayer() {
        if (GamePlayView.player.position.x > position.x) {
            facing = 1;
        } else {
            facing = -1;
        }
    }

    @Override
    public void updateMovement() {
        // Thrown motion zeroes the collider indices. Horizontal speed is kept only while airborne.
        // When bounceTimer fires, it is stopped and isActive is cleared.
        rowIndex = 0;
        colIndex = 0;
        position.x += facing * velocity.x;
        if (isSolid) {
            velocity.x = 0;
        }
        if (bounceTimer.tick()) {
            bounceTimer.stop();
            isActive = false;
        }
    }

    @Override
    public void onSignal(int signal) {
        // Signals are compared with animation ids. The end of an explosion starts removal, and the
        // end of a fuse starts the explosion.
        if (signal == AnimationIds.jumperExplode || signal == AnimationIds.jumperAltExplode) {
            canChasePlayer();
        }
        if (signal == AnimationIds.jumperAltFuse || signal == AnimationIds.jumperFuse) {
            beginDeath();
            // Making the explosion the idle animation also stops horizontal movement while it
            // plays.
            idleAnim = hurtAnim;
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String string) {
        // Event 1 moves the collider indices, marks the enemy dying, plays the blast effects, and
        // grabs the player if the refreshed collider overlaps the player's collider.
        if (signal == 1) {
            rowIndex = -500;
            colIndex = -500;
            dying = true;
            behaviour.update();
            awardKill();
            if (behaviour.collidesWith(GamePlayView.player.behaviour)) {
                grabPlayer();
            }
        }
    }

    @Override
    public void attachToSurface(Collider surface) {
        // Attaching happens only when the enemy has no parent and the surface is a polygon whose
        // belongsTo property names an object with typeId 3326.
        if (parent == null && surface.isPoly) {
            String ownerName = surface.properties.get("belongsTo");
            PathPlatform linked = (PathPlatform) MapManager.objectsByName.get(ownerName);
            if ((linked != null) && (linked.typeId == 3326)) {
                linked.addChild(this);
            }
        }
    }

    @Override
    public void takeDamage(GameObject attacker, int damage, int animId, int state) {
        // Damage starts the fuse for every variant but 2. The damage amount is not used.
        if (variant == 0 || variant == 1 || variant == 4 || variant == 3) {
            rowIndex = -500;
            colIndex = 0;
            resetIdleAnim();
        }
    }

    @Override
    public void setVelocity(float x, float y, float dir) {
        // Launch speed is scaled: x = 8 gives 6. The vertical kick is always -9, which is upward
        // on the y-down axis. dir is truncated to an int facing.
        velocity.x = x * 0.75f;
        velocity.y = -9;
        isLocked = true;
        hidden = false;
        facing = (int) dir;
        bounceTimer.start();
        gravity4 = 0.5f;
        onLaunched();
        animator.spineActor.setTimeScale(1);
    }

    @Override
    public boolean canHit(Actor attacker) {
        if (attacker.typeId == 100 && !dying && typeId <= 1) {
            resetIdleAnim();
        }
        // typeId 235 matches this class's own constructor argument, so contact with a dying
        // JumpingEnemy sets this one off too.
        if (attacker.typeId == 235) {
            if (((JumpingEnemy) attacker).dying) {
                beginDeath();
                spawnDeathEffect();
            }
        } else if (attacker.hidden && isLocked) {
            if (!dying) {
                beginDeath();
                awardKill();
            }
            ((Enemy) attacker).onMessage(600, this);
        }
        // The method always reports false; all its effects are side effects.
        return false;
    }

    @Override
    public void deallocate() {

    }
    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 moveCamTo) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, moveCamTo);
        // The tint is applied after drawing, so it shows from the next frame.
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, moveCamTo);
    }

    @Override
    public void deactivate() {
        animator.spineActor.setTimeScale(1);
    }

    @Override
    public void activate() {
        super.activate();
        // The animation runs at half speed while active. deactivate and setVelocity restore it to
        // 1.
        animator.spineActor.setTimeScale(0.5f);
    }
}
