/*
 * Shows a backdrop transition over the live world drawn by GamePlayView, then hands control to the
 * next gameplay screen. update advances the transition in states 0 and 2. In state 1 it calls
 * updateGameplay instead, which shows the boss-rush screen in bonus mode, game over when
 * PlayerController.hitStreak is zero or less, and otherwise the reset screen. onShow rebuilds
 * everything through reset, and unloadResources drops the transition; both update and drawContent
 * skip their work while it is null.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.transition.AnimScreenBase;
import com.taltavik.newgameproject.transition.ImageRotateScreen;
import com.taltavik.newgameproject.transition.RotatingAnimScreen;

public class PauseBackdropScreen extends ScreenBase {

    /**
     * These are static, so every instance shares them; resetStatics puts them back to 100 and 0.
     */
    static float baseScale = 100, baseAngle = 0;
    /**
     * Cleared in onShow, then raised by 16 on each update spent in state 1 outside bonus mode
     * while hitStreak is above zero.
     */
    int frameTimer;
    float slideOffset;
    Bitmap backdropSprite;
    Vector3 origin;
    private AnimScreenBase backdropState;

    public PauseBackdropScreen(int id, BaseRenderer renderer) {
        super(id, renderer);
        reset();
    }

    public static void resetStatics() {
        baseScale = 100;
        baseAngle = 0;
    }

    /**
     * Called on every frame the transition holds state 1, so the chosen show call repeats until
     * the state or the current screen changes.
     */
    private void updateGameplay() {
        if(LevelManager.isBonusMode){
            GamePlayView.getInstance().showBossRushScreen();
        }else {
            if (PlayerController.hitStreak <= 0) {
                GamePlayView.getInstance().onGameOver();
            } else {
                frameTimer += 16;
                GamePlayView.getInstance().showResetScreen();
                // slideOffset starts at 0 in reset and is moved toward 150 by the 0.05 factor on
                // each call.
                slideOffset = GeometryUtils.interpolate(slideOffset, 150.0f, 0.05f);
            }
        }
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
        GamePlayView.drawWorld(spriteBatch);
    }

    @Override
    public void onAdReady(String placementID) {
    }

    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        if (backdropState != null) {
            switch (backdropState.getState()) {
                case 0:
                case 2:
                case 3:
                    backdropState.render(spriteBatch);
                    break;
                case 1:
                    backdropState.render(spriteBatch);
                    break;
            }
        }
    }

    @Override
    public void reset() {
        slideOffset = 0.0f;
        // Anchor at 37.5% of the width and half the height; on a 1280×720 screen that is (480,
        // 360).
        origin = new Vector3(GameManager.screenWidth * 0.375f, GameManager.screenHeight * 0.5f);

        if (GamePlayView.restartRequested) {
            backdropState = new RotatingAnimScreen();
        }else{
            backdropState = new ImageRotateScreen();
        }
        // backdropSprite is taken from Constants.frameBitmap on every reset.
        backdropSprite = Constants.frameBitmap;
    }


    @Override
    protected void update() {
        if (backdropState != null) {
            // States 0 and 2 let the transition animate itself; state 1 leaves it untouched while
            // updateGameplay picks the next screen.
            switch (backdropState.getState()) {
                case 0:
                    backdropState.update();
                    break;
                case 1:
                    updateGameplay();
                    break;
                case 2:
                    backdropState.update();
                    break;
            }
        }
    }

    @Override
    public void onShow() {

        reset();
        frameTimer = 0;
        // reset has just built a fresh transition, and state 0 makes update advance it before any
        // gameplay routing.
        backdropState.setState(0);
        SoundManager.stopAllSounds();
    }

    @Override
    public void dispose() {
        // Disposing goes through unloadResources, which releases the transition and leaves the
        // field null.
        unloadResources();
    }

    @Override
    public void unloadResources() {
        if (backdropState != null)
            backdropState.dispose();
        backdropState = null;
    }
}
