/*
 * Pause overlay that captures the game world into a blurred texture on the first draw and keeps it
 * in watchAdButton. It draws that texture full-screen, with the SceneController overlay and two
 * corner widgets on top, and update forwards to SceneController.update. A tap on the right widget
 * shows the overlay and switches GamePlayView to its pause screen; a tap on the left widget hides
 * the overlay. dispose clears CannonEffects.paused and frees the backdrop, and reset (also run by
 * onShow) must then recreate the widgets before any drawing or input.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.ScreenUtils;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PixmapUtils;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.overlay.CannonEffects;

public class PauseScreen extends ScreenBase {

    /**
     * Holds the blurred backdrop. Null means it has not been captured yet or has been freed.
     */
    public Bitmap watchAdButton;
    private Widget backButton, resetButton;


    public PauseScreen(int id, BaseRenderer listener) {
        super(id, listener);
        reset();
    }

    /**
     * Only sets CannonEffects.paused; dispose calls it with false.
     */
    public static void setPaused(boolean aGame) {

        CannonEffects.paused = aGame;

    }

    // Snapshot of the game world, blurred, used as the pause backdrop
    private void captureBackdrop(PolygonSpriteBatch polygonSpriteBatch) {
        // The world is cleared and redrawn first so the snapshot shows the current frame. A fixed
        // 800 by 480 region is read whatever GameManager.screenWidth and ticks are.
        GamePlayView.world.markAllForPaint();
        GamePlayView.drawWorld(polygonSpriteBatch);

        Pixmap image = ScreenUtils.getFrameBufferPixmap(0, 0, 800, 480);
        image = PixmapUtils.blur(image, 4, 2, true);

        // If the texture cannot be made, the error is printed and watchAdButton stays null, so the
        // next drawBackground tries the capture again.
        try {
            this.watchAdButton = new Bitmap(new Texture(image));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Texture(Pixmap) uploads the pixels, so the pixmap can be freed here in either case.
        image.dispose();
    }

    private Widget createBackButton() {
        // Left widget with the reset image. It shares id 1 with the other widget, so onPointerUp
        // tells them apart by reference.
        Widget w = Widget.createWithTexture(1, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), new Bitmap("Images/GUI/pause/reset.png"));
        return w;
    }

    private Widget createResetButton() {
        Widget w = Widget.createWithTexture(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), new Bitmap("Images/GUI/Credits/back.png"));
        return w;
    }

    @Override
    public void onSignal(int signal) {

    }

    @Override
    public void onSignalValue(int signal, float value, String text) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {

        // The right widget is tested first, so it wins where the two overlap.
        if (resetButton.hitTest(x, y)){
                SceneController.currentOverlay.show();
                GamePlayView.setCurrentScreen(GamePlayView.pauseScreen);
        }else if(backButton.hitTest(x, y)){
            SceneController.currentOverlay.hide();
        }

    }

    @Override
    protected void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The capture runs once, and later frames reuse the stored texture until dispose or
        // unloadResources clears it.
        if (watchAdButton == null)
            captureBackdrop(polygonSpriteBatch);
    }

    @Override
    public void onAdReady(String adName) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn about the screen centre with a y scale of -1, flipping the framebuffer image
        // vertically, since pixels read back from OpenGL come bottom row first.
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, watchAdButton, 0, 0, GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0, 1, -1);

        SceneController.render(polygonSpriteBatch);
        backButton.draw(polygonSpriteBatch);
        resetButton.draw(polygonSpriteBatch);
    }

    @Override
    public void reset() {

        // Each call loads fresh button images, and onShow calls this every time the screen is
        // shown.
        backButton = createBackButton();
        resetButton = createResetButton();

    }

    @Override
    protected void update() {
        SceneController.update();
    }

    @Override
    public void onShow() {

        reset();

    }

    @Override
    public void dispose() {
        // Clears the cannon pause flag and frees the backdrop before unloadResources drops the
        // widgets. Nulling it first means unloadResources finds nothing left to dispose.
        setPaused(false);
        if (watchAdButton != null)
            watchAdButton.dispose();
        watchAdButton = null;
        unloadResources();

    }

    @Override
    public void unloadResources() {
        backButton = null;
        resetButton = null;
        if(watchAdButton != null){
            watchAdButton.dispose();
        }
        watchAdButton = null;
    }
}
