/*
 * Plays the looping exit animation on a five-unit timer, facing the player toward a target set
 * beforehand, then tells the game view the level is cleared. Entry resets and suppresses the scene
 * flags and keeps isHurt set for the whole exit; exit clears isHurt, unsuppresses and stops the
 * timer. next() always returns null, and checkTimeout calls exit() itself once the timer runs out.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;

public class ExitState2 extends State {
    /**
     * This is static, so setTarget can run before any instance exists; resetStatic clears it
     * together with the instance.
     */
    private static com.taltavik.collision.Actor pendingTarget;
    private FrameTimer timer;

    private static ExitState2 instance = null;

    private ExitState2() {
        // Constructor side effects run only on the first getInstance call: isHurt is set, and
        // isFrozen too if the player is stunned at that moment.
        stateId = 927;
        timer = new FrameTimer(5.0f);
        if (PlayerController.isStunned) {
            PlayerController.isFrozen = true;
        }
        PlayerController.isHurt = true;
    }

    public static void setTarget(com.taltavik.collision.Actor actor) {
        pendingTarget = actor;
    }

    public static void resetStatic() {
        pendingTarget = null;
        instance = null;
    }

    public static ExitState2 getInstance() {
        if (instance == null)
            instance = new ExitState2();
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    @Override
    public void enter(int prevState) {
        SceneController.resetFlags();
        SceneController.suppress();

        activeState.animator.configure(AnimationIds.exitAnim, true, -1);
        timer.start();
        // A hurt's cooldown still running would clear isHurt as it ends, and a hurt after that
        // would cancel the exit; the cooldown ends here and the player stays unhurt to the end.
        activeState.resetActionTimers();
        PlayerController.isHurt = true;
        PlayerController.facingRight = false;
        // Faces right only when the target lies strictly to the right. With no target, or a target
        // at the same x or further left, the player faces left.
        if (pendingTarget != null) if (pendingTarget.position.x > activeState.position.x) PlayerController.facingRight = true;
    }

    @Override
    public State next() {
        State next = checkTimeout();
        return next;
    }

    @Override
    public void exit() {
        PlayerController.isHurt = false;
        SceneController.unsuppress();
        timer.stop();
    }

    public State checkTimeout() {
        if (timer.tick()) {
            PlayerController.isFrozen = false;
            com.taltavik.newgameproject.GamePlayView.getInstance().onLevelClear();
            // In bonus mode the player's current health is copied to savedHealth before the
            // state's own exit runs.
            if (com.taltavik.newgameproject.LevelManager.isBonusMode) PlayerController.savedHealth = com.taltavik.newgameproject.GamePlayView.player.health;
            exit();
        }
        return null;
    }
}
