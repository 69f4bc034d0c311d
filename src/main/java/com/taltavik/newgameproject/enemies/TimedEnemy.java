/*
 * While on screen, updateBehavior holds the enemy at the camera top plus its own height until
 * waitTimer fires. It then launches it with velocity.y set to minus fallSpeed, a speed derived
 * from its vertical distance to the player. applyGravity adds 0.1 per frame, capped at 8, to bring
 * it back. The animation follows the motion: FLY at speed, BRAKE once velocity.y rises above -1.5,
 * then HOVER, and DIVE when signal 3 arrives while falling. Health is drawn as text.
 * Invulnerability holds until onDeath, which signal 5 triggers when health is zero or below.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.camera.CameraManager;

/**
 * Starts at the camera top and waits there on waitTimer. It is then launched upward and falls back
 * under gravity, and the cycle repeats. velocity is its velocity, and positive y is downward.
 */
public class TimedEnemy extends Enemy {

    float fallSpeed;
    FrameTimer waitTimer;
    Vector3 groundPosition;
    boolean initialized;

    public TimedEnemy(float x, float y, MapWrapper<String, String> dictionary) {
        super(264, 3, 1, AnimationIds.COPTER_IDLE, AnimationIds.COPTER_ATTACK, AnimationIds.COPTER_HURT, AnimationIds.COPTER_DIE);
        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.copterAtlas, Constants.copterSkeletonData));
        animator.configure(AnimationIds.COPTER_FLY, true, -1);
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        this.properties = dictionary;
        isInvulnerable = true;
        // The initial velocity of -10 in y is against gravity, so the first frames move it away
        // from the fall direction.
        velocity=new Vector3(0,-10);
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        initFromSpawn(animator.currentAnimation, x, y);
        waitTimer = new FrameTimer(2.0f);
        waitTimer.start();
        // A "waitingTime" property replaces the default 2.0 timer with one of the given length. A
        // non-numeric value throws from Float.parseFloat.
        if (dictionary != null && dictionary.containsKey("waitingTime")) {
            waitTimer = new FrameTimer(Float.parseFloat(dictionary.get("waitingTime")));
        }
        applyProperties(dictionary);
        groundPosition = new Vector3();
        isOnScreen=true;
        resetState();
        animator.update();
    }


    private void canChasePlayer() {
        if (animator.currentAnimation == AnimationIds.COPTER_FLY) {
            if (velocity.y > 1) {
                if (animator.currentAnimation != AnimationIds.COPTER_DIVE) {
                    animator.configure(AnimationIds.COPTER_DIVE, false, 1);
                }
            }
        }

    }


    @Override
    public void updateBehavior() {
        if (isOnScreen) {
            if (!initialized) {
                initialized = true;
                // On the first on-screen frame only, the enemy moves to the camera top offset by
                // its height, keeping spawnPosition.x in groundPosition.
                groundPosition.y = CameraManager.getTop() + animator.getHeight();
                groundPosition.x = spawnPosition.x;
                position.y = groundPosition.y;
                // fallSpeed = √((|player.y − y| + 50) · 0.2). A 450-unit gap gives √100 = 10.
                // Slowed by 0.1 per frame at timeScale 1, that launch stops after 100 frames,
                // having travelled about 10²/0.2 = 500 units, which is the gap plus 50.
                fallSpeed = (float) Math.sqrt((Math.abs(GamePlayView.player.position.y - position.y) + 50) * 0.2f);
            }

            // While moving back past the top line, the enemy is held there every frame until
            // waitTimer fires and relaunches it.
            if (position.y > CameraManager.getTop() + animator.getHeight()) {
                if (velocity.y > 0) {
                    if (waitTimer.tick()) {
                        animator.configure(AnimationIds.COPTER_FLY, true, -1);
                        fallSpeed = (float) Math.sqrt((Math.abs(GamePlayView.player.position.y - position.y) + 50) * 0.2f);
                        velocity.y = -fallSpeed;
                    } else {
                        position.y = CameraManager.getTop() + animator.getHeight();
                    }
                }
            }


            if (animator.currentAnimation == AnimationIds.COPTER_FLY) {
                // velocity.y above -1.5 means the launch has nearly spent its speed, so the brake
                // animation plays once and its signal switches to hover.
                if (velocity.y > -1.5f) {
                    animator.configure(AnimationIds.COPTER_BRAKE, false, 1);
                }
            }
        } else {
            applyHurtRecoil();
        }
        // Gravity runs on every frame, on or off screen. The hold above resets position on the
        // next frame while waiting.
        applyGravity();
        animator.update();
        behaviour.update();

    }

    @Override
    public void resetState() {
        isInvulnerable = true;
        super.resetState();
    }

    @Override
    public void applyGravity() {
        velocity.y += 0.1f;
        if (velocity.y > 8) {
            velocity.y = 8;
        }
        position.y += velocity.y * timeScale;
    }

    @Override
    public void onSignal(int signal) {
        if (signal == hurtAnim || signal == attackAnim) {
            // After hurt or attack, falling faster than 2 plays DIVE once. Otherwise FLY resumes.
            if (velocity.y > 2) {
                if (animator.currentAnimation != AnimationIds.COPTER_DIVE) {
                    animator.configure(AnimationIds.COPTER_DIVE, false, 1);
                }
            } else {
                animator.configure(AnimationIds.COPTER_FLY, false, -1);
            }
        }
        if (signal == AnimationIds.COPTER_BRAKE) {
            animator.configure(AnimationIds.COPTER_HOVER, false, -1);
        }
    }

    @Override
    public void onSignalValue(int signal, float value, String name) {
        if (signal == 5) {
            // Signal 5 only ends the enemy once health has dropped to zero or below. Otherwise it
            // is ignored.
            if (health <= 0) {
                onDeath();
            }
        }
        if (signal == 3) {
            canChasePlayer();
        }
        if (signal == 1) {
            SoundManager.playSound(AnimationIds.ARMAGEDDON_COPTER_FLY.intValue());

        }
    }

    @Override
    public void onDeath() {
        isInvulnerable = false;
        super.onDeath();
    }


    @Override
    public boolean canHit(Actor entity) {
        return false;
    }


    @Override
    protected void renderSelf(PolygonSpriteBatch sb, Vector3 cameraPos) {
        // Draws the current health as "HP " followed by the number at the enemy's position.
        Bitmap.drawStringAtOffset(sb, "HP " + health, position, cameraPos);
    }

    @Override
    public void deallocate() {

    }


    @Override
    public void drawSprite(PolygonSpriteBatch sb, Vector3 cameraPos) {
        SpineActor.drawWithOffset(sb, animator.spineActor.skeleton, cameraPos);
        // The tint is set after drawing, so it shows from the next drawn frame.
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(sb, cameraPos);
        renderDebugEdges(sb,cameraPos);
    }
}
