/*
 * Shows a timed splash sequence on a white-filled screen: first the publisher page, then after
 * four seconds the centered company logo, and after eight seconds it sets the main menu's
 * firstLaunch flag and asks ThreadUtil to show screen 501. The constructor records the start time
 * and loads the stored sound and music settings. update() turns elapsed time into the showLogo
 * flag or the hand-off, and drawPolygons() reads that flag on every frame.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SelectorCursor;
import com.taltavik.newgameproject.AssetUtil;
import com.taltavik.newgameproject.ThreadUtil;

public class SplashScreen extends BaseRenderer
{

    public static boolean active;

    private boolean showLogo = false;
    private Bitmap companyLogo = new Bitmap("/Images/GUI/company_logo.png");

    private Bitmap loadingPagePublisher = new Bitmap("Images/GUI/loadingpagepublisher.png");

    private long startTime = 0;



    public SplashScreen()
    {
        // Elapsed time counts from construction, not from the first draw or update call.
        startTime = PlatformUtils.currentTimeMillis();


        // With "true" passed as the default, sound and music start enabled unless a stored value
        // other than "true" is found; the music line below follows the same rule.
        ThreadUtil.soundEnabled = Storage.read("isSoundEnabled", "true").equals("true");
        ThreadUtil.musicEnabled = Storage.read("isMusicEnabled", "true").equals("true");
        SelectorCursor.init();




    }

    @Override
    public void onSwipe(int w, int h) {

    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void drawPolygons(PolygonSpriteBatch spriteBatch) {

        // Opaque white over 0,0 to GameManager.screenWidth by GameManager.screenHeight, drawn first so both
        // images sit on a cleared background.
        Bitmap.drawRectFilled(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 255, 255, 255, 255);

        // The publisher page is shown for the first seconds, then the company logo
        if(showLogo || ThreadUtil.isOfflineMode)
            Bitmap.drawBitmap(spriteBatch,companyLogo,GameManager.screenWidth/2 - companyLogo.width()/2,GameManager.screenHeight/2 - companyLogo.height()/2);
        else
        {
            // Reached only while showLogo is false and offline mode is off, so in offline mode the
            // logo shows from the first frame.
            Bitmap.drawBitmapTransformed(spriteBatch,loadingPagePublisher,0,-40,0,0,0,0.65f,0.65f);
        }



    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch spriteBatch, float a) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void onUserInput(String label) {

    }

    @Override
    public void onKeyPressed(int phase) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onUserSelection(int dialogId, int button) {

    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void deallocate() {
        // Only the logo goes through AssetUtil.release. Both references are then cleared, so
        // drawPolygons must not run after this.
        AssetUtil.release(companyLogo);
        companyLogo = null;
        loadingPagePublisher = null;
    }

    @Override
    public void update() {

        long currentTime = PlatformUtils.currentTimeMillis();

        // Worked example: at 3000 ms showLogo stays false, and at 5000 ms it is true. Past 8000 ms
        // the hand-off branch runs on every update call that still reaches this screen.
        if(currentTime - startTime > 8000)
        {
            MainMenuView.firstLaunch = true;
            ThreadUtil.showScreen(501);
        }
        else if (currentTime - startTime > 4000) {
            showLogo = true;
        }
        else {
            showLogo = false;
        }

    }

    @Override
    public void resume() {

    }

    @Override
    public void onKeyReleased(int index) {

    }



}
