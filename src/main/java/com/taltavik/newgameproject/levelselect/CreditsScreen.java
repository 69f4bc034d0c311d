/*
 * Draws a centred logo and, outside splash mode, a back button, and moves to screen 501 when
 * splash mode times out or a back request is waiting. The pointer and back-key handlers only set
 * returnPending. Most of the other renderer callbacks are empty.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;

/**
 * Shows a centred logo. While SplashScreen.active is set, the back button is hidden and
 * ignored, and the screen advances on its own after 4 seconds.
 */
public class CreditsScreen extends BaseRenderer {
    Widget backButton;
    private long startTime;
    private Bitmap logo;

    private boolean returnPending;


    public CreditsScreen() {
        layer = 511;
        logo = new Bitmap("/Images/GUI/remote4.png");
        // startTime is taken here, so the 4-second timeout counts from when this screen was built.
        startTime = PlatformUtils.currentTimeMillis();
        // Placed at 5% of GameManager.screenWidth and 7% of GameManager.screenHeight.
        backButton = Widget.createWithTexture(101, (int) (GameManager.screenWidth * 0.05f), (int) (GameManager.screenHeight * 0.07f), new Bitmap("Images/GUI/Credits/back"));
    }

    private void openMenu() {
        com.taltavik.newgameproject.ThreadUtil.showScreen(501);
    }

    @Override
    public void pause() {

    }

    @Override
    public void onSwipe(int width, int height) {
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        // A press on the button while splash mode is on is dropped, not kept for later.
        if (backButton.hitTest(x, y)) {
            if(!SplashScreen.active)
                returnPending = true;
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onBackKey() {
        // Requests a return whatever SplashScreen.active holds.
        returnPending = true;

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onUserSelection(int dialogId, int button) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawPolygons(PolygonSpriteBatch inputBatch) {
        Bitmap.drawBitmap(inputBatch, logo, GameManager.screenWidth / 2 - logo.width() / 2, GameManager.screenHeight / 2 - logo.height() / 2);
        if(!SplashScreen.active) {
            backButton.draw(inputBatch);
        }
    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch inputBatch, float alpha) {

    }

    @Override
    public void drawModels(ModelBatch batch) {

    }

    @Override
    public void onUserInput(String s) {

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void update() {
        // Leaving splash mode clears SplashScreen.active and sets MainMenuView.firstLaunch before
        // switching. If a return is also pending in the same update, showScreen(501) is called a
        // second time through openMenu.
        if (PlatformUtils.currentTimeMillis() - startTime > 4000 && SplashScreen.active) {
            SplashScreen.active = false;
            MainMenuView.firstLaunch = true;
            com.taltavik.newgameproject.ThreadUtil.showScreen(501);
        }

        // Returns requested by onPointerPressed or flush are acted on here, not at the moment they are
        // requested.
        if (returnPending) {
            // The flag is cleared before openMenu, so one request causes one switch.
            returnPending = false;
            openMenu();
        }

    }


    @Override
    public void onKeyReleased(int keyCode) {

    }
}
