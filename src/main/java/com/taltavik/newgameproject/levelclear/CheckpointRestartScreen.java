/*
 * Plays a restart transition over the live game world and, partway through it, puts the player
 * back at the last checkpoint. reset builds the transition, choosing the rotating variant when
 * GamePlayView.restartRequested is set, and starts it in state 1. Each frame, update advances the
 * transition, runs restartFromCheckpoint while it reports state 1, and clears the current screen
 * once it reaches state 3. The game keeps updating under the transition, and drawBackground paints
 * the world before drawContent renders the transition on top.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FlowerCheckpoint;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.WeaponsHudContainer;
import com.taltavik.newgameproject.sound.SoundNode;
import com.taltavik.newgameproject.transition.AnimScreenBase;
import com.taltavik.newgameproject.transition.ImageRotateScreen;
import com.taltavik.newgameproject.transition.RotatingAnimScreen;

public class CheckpointRestartScreen extends ScreenBase {
    /**
     * Transition whose state drives this screen: state 1 triggers the checkpoint restart, 2 is set
     * once that restart has run, and 3 ends the screen. Every reset replaces it.
     */
    AnimScreenBase restartState;

    public CheckpointRestartScreen(int id, BaseRenderer renderer) {
        super(id, renderer);
        reset();
    }

    @Override
    public void onSignal(int eventID) {

    }

    @Override
    public void onSignalValue(int code, float value, String name) {

    }

    @Override
    public void onTap(int dialogBoxID, int userSelectedChoice) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {
    }

    @Override
    protected void drawBackground(PolygonSpriteBatch spriteBatch) {
        Bitmap.clearScreen();
        GamePlayView.drawWorld(spriteBatch);
    }

    @Override
    public void onAdReady(String placementID) {
    }

    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        restartState.render(spriteBatch);
    }

    @Override
    public void reset() {

        // The flag is read only when the transition is built, so a later change takes effect at
        // the next reset or onShow.
        if (GamePlayView.restartRequested) {
            restartState = new RotatingAnimScreen();
        } else {
            restartState = new ImageRotateScreen();
        }

        // Starting in state 1 makes the first update call restartFromCheckpoint, unless the
        // transition's own update moves it off that state first.
        restartState.setState(1);
        restartState.update();
    }


    @Override
    protected void update() {
        // The transition advances before its state is read, so a state change made this frame is
        // acted on in the same frame.
        restartState.update();
        switch (restartState.getState()) {
            case 1:
                restartFromCheckpoint();
                break;

            case 3:
                GamePlayView.setCurrentScreen(null);
                break;
        }

        // This runs after the switch, so on the restart frame the game updates with the player
        // already at the checkpoint.
        GamePlayView.updateGame();
    }

    @Override
    public void onShow() {
        reset();
        // Bonus mode asks for track 11 and normal play for track 0.
        if (!LevelManager.isBonusMode) {
            MusicManager.playIfChanged(0);
        } else {
            MusicManager.playIfChanged(11);
        }
        SoundNode.stopAllMusic();
        SoundNode.musicActive = false;
    }

    @Override
    public void dispose() {
        SceneController.unsuppress();
    }

    @Override
    public void unloadResources() {
        ResourceDisposer.dispose(this, null, false);
    }


    /**
     * Called from update while the transition is in state 1. It resets the player, moves it to the
     * coordinates stored in FlowerCheckpoint, re-registers it in the world's spatial grid, and
     * resets the world's persistent and animated objects. It then updates the camera nodes and
     * sets the transition to state 2, so later frames stop calling it.
     */
    public void restartFromCheckpoint() {
        instance = null;
        DebugManager.logDevice("RESTART FROM CHECKPOINT");
        GamePlayView.player.resetObject();
        GamePlayView.player.initState();
        if (!AnimationIds.unlimitedLives) {
            FruitManager.getFruitCapacity();
        }
        WeaponsHudContainer.getInstance().onTimeout();

        GamePlayView.player.setDirection(FlowerCheckpoint.unlockIndex);

        GamePlayView.player.position.x = FlowerCheckpoint.cameraX;
        GamePlayView.player.position.y = FlowerCheckpoint.cameraY;
        GamePlayView.player.onPause();


        // The player is indexed again after its position changes, so the grid holds it at the
        // checkpoint.
        GamePlayView.world.spatialGrid.indexItem(GamePlayView.player);
        if (GamePlayView.player.attachedRope != null) {
            GamePlayView.player.attachedRope.notifyListener();
        }
        GamePlayView.world.resetPersistentObjects();
        GamePlayView.world.resetAnimatedObjects();
        CameraManager.updateNodes();
        if (!GamePlayView.restartRequested) {
            MusicManager.playIfChanged(6);
        }
        restartState.setState(2);
        // The restart sound plays only when the player has a rope whose variant is not 2.
        if (GamePlayView.player.attachedRope != null && GamePlayView.player.attachedRope.variant != 2) {
            SoundManager.playSound(AnimationIds.soundIdRestart.intValue());
        }
        Enemy.frozen = false;
        // The camera refresh comes last, after the player and the world are in their restart
        // state.
        CameraManager.refresh(CameraManager.getCurrentNode());
    }
}
