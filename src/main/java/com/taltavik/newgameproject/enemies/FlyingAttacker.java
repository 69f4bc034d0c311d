/*
 * Drives an enemy that shoots at the player on a timer. Each on-screen frame it either follows its
 * path or turns to the player, and when attackTimer fires it plays the shoot clip once. A value
 * signal with id 10 then builds a TurretShot at the root bone, aims it at the player at
 * bulletSpeed and adds it to the world. Completion signals send the animator back to idle after
 * shooting, hurting or attacking. attackTimer and bulletSpeed are set only by the four-argument
 * constructor, and updateBehavior ticks the timer, so that constructor is needed before updates
 * begin.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector2D;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;

public class FlyingAttacker extends Enemy {

    private int variant;
    /**
     * Root bone found by name once in the constructor; its world position offsets each bullet's
     * spawn point.
     */
    private final Bone rootBone;
    private FrameTimer attackTimer; // Timer for managing bullet spawn interval
    /**
     * Length of each bullet's per-step velocity, read from the bulletSpeed property with a default
     * of 5.
     */
    private float bulletSpeed;
    /**
     * When set, shots play no sound.
     */
    boolean stopSound ;

    public FlyingAttacker(float x, float y, int variant) {
        super(270, 2, 1, AnimationIds.FLY_ATTACKER_DIE, AnimationIds.FLY_ATTACKER_HURT, AnimationIds.FLY_ATTACKER_ATTACK, AnimationIds.FLY_ATTACKER_DEAD);
        this.position = new Vector3(x, y);
        this.velocity = new Vector3();
        this.variant = variant;
        this.depth = 1;
        this.facing = 1;

        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.FLYING_ATTACKER_SKELETON, Constants.FLYING_ATTACKER_ATLAS));
        // The idle clip is configured before the animator is updated and before initFromSpawn
        // reads currentAnimation.
        playIdle(variant);

        if (variant == 0) {
            this.hitCount = 1;
        }

        // The animator is advanced twice before the root bone and the collider are taken from the
        // skeleton.
        animator.update();
        animator.update();

        this.bone = animator.spineActor.skeleton.getRootBone();
        this.rowIndex = 0;
        this.colIndex = 0;
        this.behaviour = new BoxCollider(this, rowIndex, colIndex);
        DebugManager.logLevel("Enemy Flying Attacker Created", (short) 1);

        initFromSpawn(animator.currentAnimation, x, y);
        rootBone = animator.spineActor.skeleton.findBone("root");
    }

    public FlyingAttacker(float x, float y, int variant, MapWrapper<String, String> properties) {
        this(x, y, variant);
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");

        // attackInterval defaults to 1 and bulletSpeed to 5. Float.parseFloat throws
        // NumberFormatException if either property is not a number.
        attackTimer = new FrameTimer(Float.parseFloat(properties.getOrDefault("attackInterval", "1")));
        attackTimer.start();

        bulletSpeed = Float.parseFloat(properties.getOrDefault("bulletSpeed", "5"));

        // Only the presence of the key matters; its value is never read.
        if(properties.containsKey("stopSound"))
            stopSound = true;
    }

    /**
     * The variant argument is not read, so every variant idles on the same clip.
     */
    private void playIdle(int variant) {
        animator.configure(AnimationIds.FLY_ATTACKER_IDLE, false, -1);
    }

    @Override
    public void updateBehavior() {
        if(isOnScreen && !isBlocked) {
            // With a path the enemy moves through applyPhysics and does not turn; without one it
            // only faces the player.
            if(path!=null)
                applyPhysics();
            else
                faceTowardsPlayer();
            // The timer is not ticked while the shoot clip plays, so no second shot can be queued
            // during a shot.
            if(animator.currentAnimation != AnimationIds.FLY_ATTACKER_SHOOT) {
                if (attackTimer.tick()) {
                    animator.configure(AnimationIds.FLY_ATTACKER_SHOOT, false, 1);
                }
            }
        }
        else if(isBlocked) {
            updateWhileThrown();
        }
        else {
            applyGravity();
            applyHurtRecoil();
        }

        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void onSignal(int id) {
        // Hurt and attack clips end in idle, and so does the shoot clip, which lets the timer tick
        // again.
        if(id == AnimationIds.FLY_ATTACKER_HURT || id == AnimationIds.FLY_ATTACKER_ATTACK) {
            playIdle(variant);
        } else if(id == AnimationIds.FLY_ATTACKER_DIE) { // Death
                playIdleAnim();
        } else if (id == AnimationIds.FLY_ATTACKER_SHOOT) {
            animator.configure(AnimationIds.FLY_ATTACKER_IDLE, false, -1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String valueType) {
        // Only id 10 spawns a bullet; value and valueType are not read.
        if(id == 10) {
            // Player position
            float playerX = GamePlayView.player.position.x;
            float playerY = GamePlayView.player.position.y;

            // Fire from the root bone position
            float boneX = this.rootBone.getWorldX();
            // The spawn point is the enemy position plus the root bone's world coordinates.
            float BulletX = this.position.x + boneX;
            float boneY = this.rootBone.getWorldY();
            float BulletY = this.position.y + boneY;


            // The velocity this constructor sets up is replaced below by the aimed one.
            TurretShot b = new TurretShot(BulletX, BulletY, this.facing, false, 5f, 0);

            if(!stopSound) {
                SoundManager.playSound(AnimationIds.SHOOT_SOUND);
            }

            // The aim runs from the enemy's position to the player's, not from the spawn point.
            // Normalizing and scaling give the velocity length bulletSpeed; a unit direction of
            // (0.6, 0.8) at bulletSpeed 5 gives (3, 4).
            Vector2D firePosition = Vector2D.fromPoints(this.position.x, this.position.y, playerX, playerY);
            firePosition.normalize();
            Vector2D speedScaled = Vector2D.scaleBy(firePosition, bulletSpeed);

            // The bullet's velocity is its per-step velocity.
            b.velocity.x = speedScaled.dx;
            b.velocity.y = speedScaled.dy;

            // Rotation based on direction to the player
            b.rotation = GeometryUtils.normalizeAngle(GeometryUtils.atanDegrees(-b.velocity.y / b.velocity.x));
            if (this.position.x > GamePlayView.player.position.x) {
                b.rotation = 360f - b.rotation;
            } else {
                b.rotation = 180f - b.rotation;
            }

            // The bullet joins both world lists and is queued for a draw-order change against this
            // enemy with -1.
            GamePlayView.world.objects.add(b); // Add to world
            GamePlayView.world.animatedObjects.add(b);
            DrawOrderManager.queueDrawOrderChange(b, this, -1);
        }
    }

    @Override
    public boolean canHit(Actor other){
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, cameraPosition);
    }
}
