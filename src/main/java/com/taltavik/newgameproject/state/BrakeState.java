/*
 * Runs the braking phase of ground movement as a singleton state. Each frame MoveState.next calls
 * the overridden resetSpeed, handleInput and applyMovement; next then eases currentSpeed toward
 * inputSpeed, syncs the slide sound with the slide animation, adjusts PlayerController.moveScaleX,
 * picks an animation in handleStop and updates stopped in checkSlow before nextState chooses a
 * transition. Because checkSlow runs after handleStop, handleStop and the next frame's input and
 * speed steps see the stopped value from the previous frame. The methods share state through
 * static PlayerController and SceneController fields, which they both read and write.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;

public class BrakeState extends MoveState {
    private static BrakeState instance = null; // Singleton instance

    /**
     * Eased toward inputSpeed by approach each frame; resetSpeed copies it into targetSpeed while
     * not stopped, and handleInput may replace it with PlayerController.slipY.
     */
    private float currentSpeed;
    /**
     * Frames during which the slide animation was current, counted from enter and handed to
     * WaitState when braking ends during a slide.
     */
    private int frames;
    /**
     * Set when nextState hands over to WaitState mid-slide, so that exit leaves the slide sound
     * playing once and then clears the flag.
     */
    private boolean resumed;
    /**
     * Becomes true when the absolute slipX is below 8 and false at 8 or more.
     */
    private boolean stopped; // Flag to indicate if stopped
    private float inputSpeed;
    /**
     * Set by handleInput when the player, already stopped and carrying nothing, faces against the
     * direction flag; checkSlow clears it once the absolute slipX reaches 8, so nextState only
     * sees it while speed stays low.
     */
    private boolean locked;

    private BrakeState() {
        stateId = 924;
    }

    /**
     * Helper method to smoothly move current speed towards a target speed.
     */
    private void approach(float targetSpeed) {

        float easingFactor = 0.05f;
        currentSpeed = GeometryUtils.interpolate(currentSpeed, targetSpeed, easingFactor);
    }

    public static void clearInstance() {
        instance = null;
    }

    public static BrakeState getInstance() {
        if (instance == null) {
            instance = new BrakeState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private void handleOpposeInput() {

        // showOutro while facing right, or showIntro while facing left, plays a skid;
        // MoveState.handleInput turns showOutro into facing left and showIntro into facing right,
        // so this is a flag set against the current facing.
        if ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) {
            playSkid();
        } else if ((SceneController.showOutro && PlayerController.slipX > 0.0f) || (SceneController.showIntro && PlayerController.slipX < 0.0f)) {
            playSkid();
        } else {
            this.activeState.animator.configure(AnimationIds.slide, false, -1);
        }
    }

    private void updateFacing() {
        // Face direction based on travel
        if (!SceneController.showOutro && !SceneController.showIntro && !stopped) {
            if (PlayerController.slipX > 0.0f) {
                PlayerController.facingRight = true;
                PlayerController.facingDirection = 1;
            } else {
                PlayerController.facingRight = false;
                PlayerController.facingDirection = -1;
            }
        }
    }

    private void playSkid() {
        if (activePlayer == null) {
            this.activeState.animator.configure(AnimationIds.skid(), false, -1);
        } else {
            this.activeState.animator.configure(AnimationIds.skidCarrying, false, -1);

        }
    }

    private void adjustSpeedCap() {
        // Below a currentSpeed of 5 the scale snaps to 1.8; otherwise it is pulled toward 3.0 when
        // the absolute slipX exceeds 10, toward 2.4 when it exceeds 8, and left unchanged at 8 or
        // less. For example currentSpeed 6 and slipX -9 pick the 2.4 target with factor 0.2.
        if (currentSpeed < 5.0f) {
            PlayerController.moveScaleX = 1.8f;
        } else if (Math.abs(PlayerController.slipX) > 10.0f) {
            PlayerController.moveScaleX = GeometryUtils.interpolate(PlayerController.moveScaleX, 3.0f, 0.5f);
        } else if (Math.abs(PlayerController.slipX) > 8.0f) {
            PlayerController.moveScaleX = GeometryUtils.interpolate(PlayerController.moveScaleX, 2.4f, 0.2f);
        }
    }

    private void checkSlow() {

        // The threshold of 8 matches enter; going back above it also releases locked.
        if (Math.abs(PlayerController.slipX) < 8.0f) {
            stopped = true;
        } else {
            stopped = false;
            locked = false;
        }
    }

    private boolean isOpposing() {
        // True for positive slipX with showIntro or negative slipX with showOutro; a slipX of zero
        // never matches.
        return (PlayerController.slipX > 0.0f && SceneController.showIntro) || (PlayerController.slipX < 0.0f && SceneController.showOutro);
    }

    private boolean noInput() {
        return !SceneController.showIntro && !SceneController.showOutro;
    }

    private void handleStop() {

        // Nothing changes while locked, so the current animation stays until nextState moves to
        // WalkState.
        if (!locked) {
            // Taken when stopped, or when a flag is set that isOpposing rejects; in that second
            // case, with speed still at 8 or more, no animation is changed here.
            if (stopped || (!noInput() && !isOpposing())) {
                // A stopped player with zero velocity and no flag gets the idle animation, using
                // the carrying variant when an activePlayer is attached.
                if (stopped && this.activeState.velocity.x == 0.0f && !SceneController.showOutro && !SceneController.showIntro) {
                    if (activePlayer == null) {
                        this.activeState.playIdleAnim();
                    } else {
                        this.activeState.animator.configure(AnimationIds.idleCarrying, false, -1);
                    }
                } else if (stopped && (SceneController.showOutro || SceneController.showIntro)) {
                    playSkid();
                }
            } else {
                // Reached while moving with no flag or with isOpposing true: the slide plays and
                // facing follows the sign of slipX.
                this.activeState.animator.configure(AnimationIds.slide, false, -1);
                if (PlayerController.slipX > 0.0f) {
                    PlayerController.facingRight = true;
                    PlayerController.facingDirection = 1;
                } else {
                    PlayerController.facingRight = false;
                    PlayerController.facingDirection = -1;
                }
            }
        }
    }

    /**
     * Overrides the base class method to ease more slowly once stopped.
     */
    @Override
    public float easeSpeed(float newSpeed) {
        float easingFactor = 0.4f;
        if (stopped) easingFactor = 0.05f;
        // A zero target goes through zeroIfSmall instead of interpolate, which is the path taken
        // once resetSpeed sets targetSpeed to 0.
        if (newSpeed == 0.0f) return GeometryUtils.zeroIfSmall(this.activeState.velocity.x, easingFactor);
        return GeometryUtils.interpolate(this.activeState.velocity.x, newSpeed, easingFactor);
    }

    @Override
    public void enter(int param) {

        // Only frames and locked are reset here; stopped, currentSpeed and inputSpeed rely on exit
        // having reset them.
        frames = 0;
        locked = false;
        // Determine if braking immediately means stopping fully
        if (Math.abs(PlayerController.slipX) < 8.0f) {
            stopped = true; // Treat as stopped immediately
            // Skids only if still moving horizontally; otherwise the previous animation stays.
            if (this.activeState.velocity.x != 0.0f) {
                playSkid();
            }
        } else {
            // Normal brake initiation
            inputSpeed = PlayerController.slipX; // Store initial speed
            updateFacing();
            handleOpposeInput(); // Play appropriate animation initially
            this.activeState.animator.spineActor.skeleton.setAttachment("shadow", "shadow");
        }
    }

    @Override
    public State next() {

        // MoveState.next always returns null, so the rest of this block runs every frame.
        State result = super.next();

        if (result == null) {
            approach(inputSpeed);
            if (this.activeState.animator.currentAnimation == AnimationIds.slide) {
                frames++;
            }
            // The slide sound starts whenever the slide animation is current and the sound is not
            // already playing, and stops when any other animation is current.
            if (this.activeState.animator.currentAnimation == AnimationIds.slide && !SoundManager.isSoundPlaying(AnimationIds.slideSound.intValue())) {
                SoundManager.playSound(AnimationIds.slideSound.intValue());
            } else if (SoundManager.isSoundPlaying(AnimationIds.slideSound.intValue()) && this.activeState.animator.currentAnimation != AnimationIds.slide) {
                SoundManager.stopSound(AnimationIds.slideSound.intValue());
            }
            onInit();
            adjustSpeedCap();
            handleStop(); // Handles visual updates for stopping/stopped state
            checkSlow(); // Checks if speed is below threshold
            result = nextState();
        }

        return result;
    }

    @Override
    public void exit() {
        // resumed was set by nextState when handing over to WaitState; that single exit keeps the
        // slide sound running.
        if (resumed) {
            resumed = false;
        } else {
            SoundManager.stopSound(AnimationIds.slideSound.intValue());
        }

        stopped = false; // Reset stopped flag
        PlayerController.moveScaleX = 1.0f; // Reset speed cap
        currentSpeed = 0.0f; // Reset current speed
        inputSpeed = 0.0f; // Reset target input speed
        PlayerStateManager.jumpTimer.stop();
    }

    public State nextState() {
        // Checked in priority order: leaving solid ground goes to FallState, then locked goes to
        // WalkState, then once isSlipping is false the state goes to WaitState if the slide
        // animation is current or RunState otherwise; null keeps braking.
        State result = null;

        // --- Transition Logic ---
        if (!activeState.isSolid) {
            // Falling off edge overrides stopping
            SoundManager.stopSound(AnimationIds.slideSound.intValue());
            return FallState.getInstance();
        }


        if (locked) {
            // Reversing input while stopped starts walking
            SoundManager.stopSound(AnimationIds.slideSound.intValue());
            return WalkState.getInstance();
        }

        if (!PlayerController.isSlipping) {
            if (this.activeState.animator.currentAnimation == AnimationIds.slide) {
                // WaitState receives the slide frame count, and resumed stops exit from cutting
                // the slide sound.
                WaitState.setHoldFrames(frames);
                resumed = true;
                return WaitState.getInstance();
            } else {
                SoundManager.stopSound(AnimationIds.slideSound.intValue());
                return RunState.getInstance();
            }

        }

        // Otherwise, deceleration continues

        return result;
    }

    @Override
    public void resetSpeed() {

        // While moving, the target is currentSpeed and inputSpeed is refreshed from the absolute
        // slipX; once stopped the target is 0, which easeSpeed handles through zeroIfSmall at
        // factor 0.05.
        if (!stopped) {
            inputSpeed = Math.abs(PlayerController.slipX);
            targetSpeed = currentSpeed;
        }
        else {
            targetSpeed = 0.0f;
        }
    }

    @Override
    protected void applyMovement() {

        this.activeState.velocity.x = easeSpeed(targetSpeed);
        // Same formula as MoveState.applyMovement: velocity is eased first, then position moves by
        // velocity times moveScaleY times facingDirection.
        this.activeState.position.x = this.activeState.position.x + (this.activeState.velocity.x * PlayerController.moveScaleY * PlayerController.facingDirection);

    }

    @Override
    protected void handleInput() {

        // Pressing against the current facing while stopped and empty-handed locks the state
        // instead of steering, and nextState then moves to WalkState unless checkSlow releases it
        // first.
        if (stopped && ((SceneController.showOutro && PlayerController.facingRight) || (SceneController.showIntro && !PlayerController.facingRight)) && activePlayer == null) {
            locked = true;
        } else {
            // showOutro turns the player left; if travel is still rightward the player skids and
            // currentSpeed takes slipY, otherwise inputSpeed is refreshed from the absolute slipX.
            if (SceneController.showOutro) {
                PlayerController.facingRight = false;
                PlayerController.facingDirection = -1;
                if (PlayerController.slipX > 0.0f) {
                    playSkid();
                    currentSpeed = PlayerController.slipY;

                } else {
                    inputSpeed = Math.abs(PlayerController.slipX);
                }

                targetSpeed = currentSpeed;
            }
            // Checked after showOutro, so with both flags set the player ends facing right and
            // targetSpeed is taken again from currentSpeed.
            if (SceneController.showIntro) {
                PlayerController.facingRight = true;
                PlayerController.facingDirection = 1;
                if (PlayerController.slipX < 0.0f) {
                    playSkid();
                    currentSpeed = PlayerController.slipY;
                } else {
                    inputSpeed = Math.abs(PlayerController.slipX);
                }
                targetSpeed = currentSpeed;
            }

        }
    }
}
