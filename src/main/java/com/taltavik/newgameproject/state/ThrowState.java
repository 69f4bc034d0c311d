/*
 * Runs the throw state as a lazily created singleton. It plays a ground or air throw animation and
 * spawns a fruit ball at bone5 when the animation sends its message. onEvent marks the throw
 * finished, and next() uses that mark, after MoveState's own transitions, to leave for falling,
 * running or idle. An air throw that lands before finishing switches to ShootState.
 */
package com.taltavik.newgameproject.state;

import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.BouncingBall;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;

public class ThrowState extends MoveState {
    private static ThrowState instance = null;
    private boolean pendingThrow;
    private Bone aimBone;

    private ThrowState() {
        stateId = 906;
        // Looked up once at construction, so the instance keeps the bone of the skeleton present
        // then until resetInstance or clearInstance drops it.
        aimBone = activeState.animator.spineActor.skeleton.findBone("bone5");
    }

    /**
     * Adds the ball to the world's object and animated-object lists. It uses up one fruit unless
     * unlimitedFruits is set, then queues a draw-order change against the player.
     */
    public static void spawnProjectile(float x, float y, float angle) {
        BouncingBall ball;

        // -999 means no explicit angle was given
        if (angle == -999.0F) {
            ball = new BouncingBall(x, y, FruitManager.getFruitType());
        } else {
            ball = new BouncingBall(x, y, FruitManager.getFruitType(), angle);
        }

        GamePlayView.world.objects.add(ball);
        GamePlayView.world.animatedObjects.add(ball);

        if (!AnimationIds.unlimitedFruits) {
            FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() - 1);
        }

        DrawOrderManager.queueDrawOrderChange(ball, GamePlayView.player, 1);
    }


    public static void resetInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null) instance = new ThrowState();
        return instance;
    }

    public static void clearInstance() {

        instance = null;
    }

    @Override
    public void enter(int eventId) {
        if (this.activeState.isSolid) {
            this.activeState.animator.configure(AnimationIds.throwGroundAnim, false, 1);
        } else {
            this.activeState.animator.configure(AnimationIds.throwAirAnim, false, 1);
        }
    }

    @Override
    public void onMessage(int eventId, float timeFromFrame, String msg) {
        // Every message, whatever its id, plays the throw sound and spawns a ball at bone5's world
        // offset from the player position, with no explicit angle.
        SoundManager.playSound(AnimationIds.throwSound.intValue());

        spawnProjectile(
            activeState.position.x + aimBone.getWorldX(),
            activeState.position.y + aimBone.getWorldY(),
            -999.0F
        );
    }

    @Override
    public State next() {
        State nextState = super.next();
        if (nextState == null) {
            nextState = fallbackState();
        }
        return nextState;
    }
    @Override
    public void onEvent(int eventId) {
        // Every event marks the throw finished; exit clears the mark for the next throw.
        pendingThrow = true;
    }

    @Override
    public void exit() {
        PlayerStateManager.jumpTimer.stop();
        pendingThrow = false;
    }

    public State fallbackState() {
        if (pendingThrow) {
            if (!activeState.isSolid) {
                return FallState.getInstance();
            } else {
                // During intro or outro, a grounded player goes back to running with
                // velocity.x zeroed instead of idling.
                if (SceneController.showIntro || SceneController.showOutro) {
                    activeState.velocity.x = 0;
                    return RunState.getInstance();
                } else {
                    return IdleState.getInstance();
                }
            }
        }
        // An unfinished air throw that has become solid hands over to ShootState.
        if (activeState.animator.currentAnimation == AnimationIds.throwAirAnim && activeState.isSolid) {
            return ShootState.getInstance();
        }
        return null;
    }
    @Override
    protected void applyMovement() {
        // Grounded throws stay in place; only airborne throws keep MoveState movement.
        if (!activeState.isSolid) {
            super.applyMovement();
        }
    }
}
