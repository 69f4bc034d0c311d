/*
 * A fish that jumps again and again from its spawn column. canChasePlayer puts x back at the spawn
 * x and starts the jump-start animation, with a splash sound unless silent was set. updateBehavior
 * applies gravity until the fish reaches jumpPoint, which is fixed once from the camera top. It
 * then relaunches with the speed needed to cover the distance to the player's height. Animation
 * end signals move from land to die, and a finished hurt or attack restarts the jump silently.
 * Damage plays the requested animation until health drops below zero; death then raises gravity
 * and loops idleAnim.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.camera.CameraManager;

public class FishEnemy extends Enemy {
    private final float initialSpeed = 1;

    public float gravity = 0.2f;

    boolean started;
    Vector3 jumpPoint;
    Vector3 endPoint;
    private boolean silent;

    private boolean landed;
    private FrameTimer waitTimer;

    final int jumpLimit = 15;
    int range = 450;

    public FishEnemy(float x, float y, int fishType) {
        super(255, 3, 1, AnimationIds.FISH_IDLE, AnimationIds.FISH_HURT, AnimationIds.FISH_ATTACK, AnimationIds.FISH_DEATH);
        this.auxCounter = fishType;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.FISH_SKELETON, Constants.FISH_ATLAS));
        playIntroAnimation(fishType);

        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        // The spawn y is shifted by half the animation height.
        initFromSpawn(animator.currentAnimation, x, animator.getHeight()/2+y);
        DebugManager.logLevel("Enemy fish", (short) 1);

        // started makes the first on-screen update compute jumpPoint once.
        started = true;
        jumpPoint = new Vector3();
        endPoint = new Vector3();
        silent = false;
        waitTimer = new FrameTimer(1f);
    }

    public FishEnemy(float x, float y, int fishType, MapWrapper<String, String> props) {
        this(x, y, fishType);
        applyProperties(props);
        resetState();
        // Starts the first jump, with the splash sound.
        canChasePlayer();
        behaviour.setLayer("enemyLayer");
    }

    private void playIntroAnimation(int fishType) {
        animator.configure(AnimationIds.FISH_INTRO, true, -1);
    }


    @Override
    public void updateBehavior() {

        if (isOnScreen) {
            if (started) {
                started = false;
                jumpPoint.y = CameraManager.getTop() + animator.getHeight() *2;
                jumpPoint.x = spawnPosition.x;
                DebugManager.logDevice(" endPoint   "+ "..........");
            }
            // Gravity is suspended while the wait timer runs.
            if(!waitTimer.isRunning()) {
                applyGravity();
            }
            // The wait starts when the fish's lower edge reaches jumpPoint.y, unless it is idle or
            // already waiting.
            if (position.y+animator.getHeight()/2 >= jumpPoint.y && animator.currentAnimation != AnimationIds.FISH_IDLE && !waitTimer.isRunning()) {
                waitTimer.start();
            }
            // After the wait, the launch speed is −sqrt(2·gravity·d), where d is the gap between
            // the player's y and jumpPoint.y. Example: d = 400 and gravity 0.2 give about −12.65.
            if(waitTimer.isActive()) {
                canChasePlayer();

                float targetY = Math.abs(GamePlayView.player.position.y - jumpPoint.y);
                float velocityY = (float) -Math.sqrt(targetY * 2 * gravity);
                velocity.y = velocityY;
                waitTimer.stop();
            }

            // Fires once per jump, the first time velocity.y is above −3. After the example launch
            // of −12.65, that takes 49 updates at 0.2 each (−2.85).
            if (velocity.y > - 3 * 1 && !landed) {
                landed = true;
                playLandingAnimation();
            }
        } else {
            applyGravity();
            applyHurtRecoil();
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState() {
        // Gravity goes back to 0.2 before the base reset, because death raises it to 0.5.
        gravity = 0.2f;
        super.resetState();
    }
    @Override
    public void applyGravity(){
        velocity.y += gravity;

        // velocity.y is capped at 8 only while off screen.
        if (velocity.y > 8  && !isOnScreen) {
            // limit Y velocity
            velocity.y = 8;
        }
        position.y += velocity.y * timeScale;

    }

    void canChasePlayer(){
        position.x = spawnPosition.x;
        landed = false;
        PlatformUtils.randomInt(50);
        animator.configure(AnimationIds.FISH_JUMP_START,true, -1);

        // silent suppresses one splash and is then cleared.
        if (silent) {
            silent = false;
        } else {
            SoundManager.playSound(AnimationIds.FISH_SPLASH_SOUND);
        }
    }

    void playLandingAnimation() {
        PlatformUtils.randomInt(50);
        animator.configure(AnimationIds.FISH_LAND,true, 1);
    }


        @Override
    public void onSignal(int signalId) {
        // The end of a hurt or attack animation restarts the jump without the splash sound.
        if (signalId != hurtAnim && signalId != attackAnim) {
            if(signalId == AnimationIds.FISH_IDLE){
                playIdleAnim();
            }
            else if(signalId == AnimationIds.FISH_LAND) {
                PlatformUtils.randomInt(50);
                animator.configure(AnimationIds.FISH_DIE, true, -1);
            } else if (signalId == AnimationIds.FISH_INTRO) {
                animator.configure(AnimationIds.FISH_JUMP_START, true, -1);
            }
        } else {
            // restart the jump without the splash sound
            silent = true;
            canChasePlayer();
        }
    }

    @Override
    public void onSignalValue(int data, float value, String message) {
        if(data == 3){
            SoundManager.playSound(AnimationIds.FISH_SOUND_FLAP);
        }
    }


    @Override
    public void takeDamage(GameObject attacker, int damage, int requiredAnim, int hitType) {
        DebugManager.logDevice("HP "+health);
       // requiredAnim is used as the hurt animation id. STATE_IDLE never deals damage, and a hit is
       // ignored while that animation already plays, unless it is STATE_DEAD.
       if(hitType != STATE_IDLE && ((animator.currentAnimation != requiredAnim && hitType == STATE_HIT) || hitType == STATE_DEAD)){
        health-=damage;
        // The fish survives at exactly 0 health. Example: health 1 and damage 1 give 0 and play
        // the hurt animation; the next hit gives −1 and kills it.
        if(health>=0) {
            animator.configure(requiredAnim, false, 1);
        }
        else{
            // On death the fish falls with heavier gravity from rest and becomes vulnerable.
            gravity = 0.5f;
            isInvulnerable = false;
            velocity.y  = 0;
            onDeath();
        }
    }
    }
    @Override
    public void onDeath() {
        super.onDeath();
        // Once the base death handling is done, idleAnim loops.
        animator.configure(idleAnim, true, -1);
    }

    @Override
    public boolean canHit(Actor actor) {
        return false;
    }


    @Override
    public void deallocate() {
    }
    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {
        SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, cameraPos);
        if (tint!=null)  animator.spineActor.skeleton.setColor(tint);
        behaviour.draw(polygonSpriteBatch, cameraPos);
        renderDebugEdges(polygonSpriteBatch, cameraPos);
    }
}
