/*
 * Handles the player's death. Entry zeroes health and decides whether a continue applies, through
 * a ceiling trap or spring hit, or a one-time bonus-area continue. With no continue, or while
 * stunned, the die sound and animation play. Otherwise the player is followed up past the camera
 * top before the timer starts. When the one-unit timer fires, finishRetry either spends the bonus
 * continue and returns Idle, or lowers and stores the streak and shows the die screen. exit clears
 * the trap and freeze flags and resets the scene flags.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.bitmap.Storage;

public class GameOverState extends State {
    private FrameTimer timer;
    /**
     * When set before entry, the timer starts immediately, so the retry follows one timer length
     * later with no animation needed.
     */
    public static boolean pendingRestart;

    private static GameOverState instance = null;
    private boolean retryRequested;
    private boolean canContinue;
    private boolean hasContinue;

    public GameOverState() {
        stateId = 916;
        timer = new FrameTimer(1f);
    }

    public static void resetStatic() {
        pendingRestart = false;
        instance = null;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new GameOverState();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private void stopSound() {
        // Plays dieSound; it is called on entry in the fail path and again when the continue path
        // starts its timer.
        SoundManager.playSound(AnimationIds.dieSound.intValue());
    }

    private void playFailAnim() {
        if (!PlayerController.isStunned) activeState.animator.configure(AnimationIds.dieAnim, false, 1);
        else activeState.animator.configure(AnimationIds.dieStunnedAnim, false, 1);
    }

    @Override
    public void enter(int prevState) {
        activeState.health = 0;
        com.taltavik.newgameproject.hud.GlideHudContainer.resetGlide();
        // A continue applies only after a ceiling trap or a spring trigger; hasContinue separately
        // marks the single bonus-area continue.
        canContinue = PlayerController.hitCeilingTrap || PlayerController.hitSpringTrigger;
        hasContinue = com.taltavik.newgameproject.camera.CameraManager.isBonusArea();
        PlayerController.resetCombo();
        if (!hasContinue) activeState.isOnScreen = false;
        if (!canContinue || PlayerController.isStunned) {
            stopSound();
            playFailAnim();
        } else {
            // Pausing the camera happens only for a trap or spring continue outside the bonus
            // area.
            if (!hasContinue) com.taltavik.newgameproject.camera.CameraManager.pause();
        }
        if (pendingRestart)
            timer.start();
    }

    @Override
    public State next() {
        // The !timer.isRunning() guard lets this branch run once. After that, later frames fall to
        // timer.tick(), which sets retryRequested when the timer fires.
        if (canContinue && !PlayerController.isStunned && activeState.position.y - activeState.animator.getHeight() >
                com.taltavik.newgameproject.camera.CameraManager.getTop() && !timer.isRunning()) {
            stopSound();
            timer.start();
            PlayerController.isFrozen = true;
        } else if (timer.tick()) {
            retryRequested = true;
            timer.stop();
        }

        return finishRetry();
    }

    @Override
    public void onEvent(int event) {
        // Any animation event, such as the die animation ending, starts the retry timer.
        timer.start();
    }

    @Override
    public void exit() {
        canContinue = false;
        PlayerController.hitCeilingTrap = false;
        PlayerController.isFrozen = false;
        SceneController.resetFlags();
        SceneController.suppress();
    }

    /**
     * In the bonus area the continue is used once: it shows the message, pauses the player and
     * returns Idle. Otherwise the hit streak drops by one unless unlimited lives are bought. The
     * streak is stored as a decimal string, the die screen is shown, and the method returns null.
     */
    public State finishRetry() {
        if (retryRequested) {
            retryRequested = false;
            if (hasContinue) {
                hasContinue = false;
                com.taltavik.newgameproject.GamePlayView.setCurrentScreen(new com.taltavik.newgameproject.levelclear.MessageScreen(407, com.taltavik.newgameproject.GamePlayView.getInstance(), "Better Luck Next Time!", 2000));
                exit();
                PlayerController.isPaused = true;
                return IdleState.getInstance();
            } else {
                // With a streak of 3, the streak becomes 2 and "2" is stored; with unlimitedLives
                // it stays 3 and "3" is stored.
                if (!AnimationIds.unlimitedLives) PlayerController.hitStreak--;
                Storage.write(AnimationIds.streakKey, "" + PlayerController.hitStreak);
                if (canContinue && !PlayerController.isStunned)
                    com.taltavik.newgameproject.camera.CameraManager.resume();
                com.taltavik.newgameproject.GamePlayView.getInstance().showDieScreenWithAd();
                exit();
            }
        }
        return null;
    }
}
