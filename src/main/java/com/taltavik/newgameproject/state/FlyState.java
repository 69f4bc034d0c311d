/*
 * Moves the player along a cannon shot's arc, one step per next() call. enter reads angle, power,
 * barrel position, scale and gravity delay from the static target cannon, so setTarget must run
 * before the state is entered, as LaunchState.chooseNextState does. Each step adds velocity times
 * speedScale to the position, then applies gravity of 0.5 × speedScale capped at
 * PlayerController.maxFallSpeed3 once the optional delay timer has run out. onHit pauses movement
 * until onEvent sees flyHitAnim, and chooseNext leaves for GameOverState at zero health or
 * ShootState once the player is solid.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;

/**
 * Ballistic flight after a cannon shot, id 923. velocity.y is the vertical velocity and
 * velocityX the horizontal one. Positive y points down, since gravity adds to it.
 */
public class FlyState extends State {
    /**
     * Cannon the flight starts from; enter dereferences it, so it must be set, and resetState
     * clears it.
     */
    protected static RotatingCannon target;
    private static float glideFactor = 0.2f;

    private float velocityX;
    /**
     * Multiplier on movement, steering and gravity, taken from the cannon on enter and put back to
     * 1.0 once the player starts falling.
     */
    private float speedScale = 1.0f;
    /**
     * Gravity-delay timer; null whenever gravity is being applied.
     */
    private FrameTimer arc;
    /**
     * True from onHit until the flyHitAnim event; while set, next neither moves nor steers the
     * player.
     */
    private boolean landed;
    private static FlyState instance = null;

    public FlyState() {
        stateId = 923;
    }

    public static void setTarget(RotatingCannon player) {
        target = player;
    }

    public static void resetState() {
        glideFactor = 0.2f;
        target = null;
        instance = null;
    }

    public static FlyState getInstance() {
        if (instance == null) {
            instance = new FlyState();
        }
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * While SceneController.showIntro is set, horizontal speed grows by 0.5 × speedScale per step
     * up to PlayerController.startLives; showOutro pushes it the other way down to -startLives.
     * Example: speedScale 1 and velocityX 2 become 2.5 under showIntro.
     */
    private void steer() {
        if (SceneController.showIntro) {
            velocityX += speedScale * 0.5f;
            if (velocityX > PlayerController.startLives) {
                velocityX = PlayerController.startLives;
            }
        }
        if (SceneController.showOutro) {
            velocityX -= speedScale * 0.5f;
            if (velocityX < -PlayerController.startLives) {
                velocityX = -PlayerController.startLives;
            }
        }
    }

    @Override
    public void enter(int previousStateId) {
        activeState.isHidden = false;
        activeState.isSolid = false;

        // Java's % keeps the sign, so -30 stays -30 and 390 becomes 30.
        float ang = target.getCurrentAngle() % 360.0f;
        float power = target.getFireVelocity();
        Vector3 muzzle = target.getBarrelPosition();
        speedScale = target.getScaleFactor();

        arc = null;
        float gravDelay = target.getGravityOffTime();
        // A delay of 0 means no timer, so gravity acts from the first step.
        if (gravDelay != 0.0f) {
            arc = new FrameTimer(gravDelay);
            arc.start();
        }

        float dx = GeometryUtils.cosDegrees(ang);
        // The sine is negated because positive y points down, so an angle with positive sine
        // starts the player moving up.
        float dy = -GeometryUtils.sinDegrees(ang);

        velocityX = dx * power;
        activeState.velocity.y = dy * power;

        activeState.animator.spineActor.setTimeScale(1.3f);
        activeState.animator.configure(AnimationIds.flyAnim, true, -1);
        SoundManager.playSound(AnimationIds.flySound.intValue());

        // isFrozen stays true for the whole flight and is cleared in exit.
        PlayerController.isFrozen = true;
        activeState.position.x = muzzle.x;
        activeState.position.y = muzzle.y;
    }

    /**
     * Damage equals the other actor's zIndex: health 100 hit by zIndex 30 drops to 70 and plays
     * the hurt sound; at 0 or below no sound plays and chooseNext picks GameOverState.
     */
    public void onHit(Actor other) {
        landed = true;
        activeState.animator.configure(AnimationIds.flyHitAnim, false, 1);
        activeState.health -= other.zIndex;
        if (activeState.health > 0) {
            SoundManager.playSound(AnimationIds.hurtSound.intValue());
        }
    }

    @Override
    public void onTransitionFrom(State fromState) {
        // When fromState is not LaunchState (id 922) while LaunchState.launched is set, the saved
        // tilt and boost are scheduled again and the flag is cleared, so this happens once per
        // launch.
        if (LaunchState.launched && fromState.stateId != 922) {
            GamePlayView.scheduleCommandWithState(LaunchState.savedTilt, LaunchState.savedBoost);
            LaunchState.launched = false;
        }
    }

    @Override
    public State next() {
        if (!landed) {
            steer();

            PlayerController.facingRight = velocityX > 0.0f;
            // Position moves with this step's velocity before gravity is added, so a launch with
            // velocity.y -10 and speedScale 1 rises a full 10 on the first step.
            activeState.position.x += velocityX * speedScale;
            activeState.position.y += activeState.velocity.y * speedScale;

            // gravity stays off until the timer runs out
            if (arc != null) {
                // Dropping the timer sends every later step into the gravity branch.
                if (arc.tick()) {
                    arc = null;
                }
            } else {
                activeState.velocity.y += 0.5f * speedScale;
                // The factor (1.0f * 1.0f) is 1, so the cap is maxFallSpeed3; e.g. 9.8 + 0.5 with
                // a cap of 10 becomes 10.
                if (activeState.velocity.y > PlayerController.maxFallSpeed3 * (1.0f * 1.0f)) {
                    activeState.velocity.y = PlayerController.maxFallSpeed3 * (1.0f * 1.0f);
                }
            }

            // From the first downward step on, speedScale stays 1, so the cannon's scale only
            // stretches the rising part of the arc.
            if (activeState.velocity.y > 0.0f) {
                speedScale = 1.0f;
            }

            PlayerController.facingDirection = GeometryUtils.signOf(velocityX);
        }

        // Runs even while landed, so the fly sound stops as soon as another animation such as
        // flyHitAnim is current.
        if (activeState.animator.currentAnimation != AnimationIds.flyAnim && SoundManager.isSoundPlaying(AnimationIds.flySound.intValue())) {
            SoundManager.stopSound(AnimationIds.flySound.intValue());
        }

        return chooseNext();
    }

    @Override
    public void onEvent(int eventType) {
        // Only the flyHitAnim event resumes flight; other events are ignored.
        if (eventType == AnimationIds.flyHitAnim) {
            landed = false;
            activeState.animator.configure(AnimationIds.flyAnim, false, -1);
        }
    }

    @Override
    public void exit() {
        SoundManager.stopSound(AnimationIds.flySound.intValue());
        landed = false;
        PlayerController.isFrozen = false;
        glideFactor = 0.2f;
        activeState.animator.spineActor.setTimeScale(1.0f);
    }

    public State chooseNext() {
        // Health is checked first, so a fatal hit ends in GameOverState even if the player is also
        // solid; null keeps the flight going.
        if (activeState.health <= 0) {
            return GameOverState.getInstance();
        }
        if (activeState.isSolid) {
            return ShootState.getInstance();
        }
        return null;
    }
}
