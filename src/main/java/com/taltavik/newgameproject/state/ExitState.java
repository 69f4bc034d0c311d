/*
 * Plays the exit sequence with the player frozen, after releasing any carried actor and
 * subtracting 106 from position.y. When WitchBoss.bombDropped is set on entry a FrameTimer runs,
 * and once it ticks a ZoomEffectScreen overlay is added and the flag cleared. Any animation event
 * finishes the state, and exit unfreezes the player and resumes music.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.ZoomEffectScreen;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.WitchBoss;

public class ExitState extends State {
    /**
     * Started only when WitchBoss.bombDropped is set on entry; next polls it every frame.
     */
    FrameTimer timer = new FrameTimer(1.0f);
    private static ExitState instance;
    private boolean finished;  // Flag indicating completion

    private ExitState() {
        stateId = 928;
    }

    public static ExitState getInstance() {
        if (instance == null) {
            instance = new ExitState();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void enter(int param) {

        if (activePlayer != null) {
            activePlayer.isActive = false;
        }

        exitActive();
        finished = false;
        // EndState adds the same 106 back.
        activeState.position.y -= 106.0f;
        activeState.animator.configure(AnimationIds.exitSequence, true, 1);
        // Three updates advance the new animation three steps right away.
        activeState.animator.update();
        activeState.animator.update();
        activeState.animator.update();
        PlayerController.isFrozen = true;
        SoundManager.playSound(AnimationIds.exitSound.intValue());

        if(WitchBoss.bombDropped) {
            timer.start();
        }
    }

    @Override
    public void onMessage(int param, float dx, String dy) {
    }

    @Override
    public State next() {
        if (timer.tick()) {

            // Stopping the timer and clearing bombDropped keep the overlay from being added again.
            timer.stop();
            WitchBoss.bombDropped = false;
            ZoomEffectScreen effectScreen = new ZoomEffectScreen();
            GamePlayView.world.overlayObjects.add(effectScreen);


        }
        return nextState();
    }

    @Override
    public void onEvent(int event) {
        finished = true;
    }

    @Override
    public void exit() {
        PlayerController.isFrozen = false;
        MusicManager.playCurrent();
    }

    public State nextState() {
        if (finished) {
            // Foot bones are looked up before either return; RunState follows when a direction
            // flag is set, otherwise IdleState.
            RunState.getInstance().findFootBones();
            return (SceneController.showIntro || SceneController.showOutro) ? RunState.getInstance() : IdleState.getInstance();
        }
        return null;
    }
}
