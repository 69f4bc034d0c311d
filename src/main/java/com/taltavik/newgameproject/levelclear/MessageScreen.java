/*
 * Shows a centred text message over the game world for a fixed time and then leaves. On each
 * update it keeps the player paused, stops the current camera node's timer, advances the game and
 * counts timer down. When timer reaches zero it clears the current screen and calls
 * CameraManager.triggerExit.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.WatchAnimator;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.state.PlayerController;

public class MessageScreen extends ScreenBase {

    private String message, subtitle, footer;
    /**
     * Starts at tickCount and loses 16.666 per update. A tickCount of 1000 ends on the 61st
     * update, because 60 steps remove only 999.96.
     */
    private float timer;

    public MessageScreen(int id, BaseRenderer listener, String aMessage, int tickCount) {
        super(id, listener);
        this.message = aMessage;
        this.timer = tickCount;
    }
    /**
     * Subtitle and footer are optional, and drawContent skips them while they are null.
     */
    public MessageScreen(int id, BaseRenderer listener, String aSubTitle, String aMessage,String aFooter, int tickCount) {
        this(id, listener, aMessage, tickCount );
        this.subtitle = aSubTitle;
        this.footer = aFooter;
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

    }

    @Override
    protected void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // Marks the whole world for painting so drawWorld redraws all of it behind the message.
        GamePlayView.world.markAllForPaint();
        GamePlayView.drawWorld(polygonSpriteBatch);
    }

    @Override
    public void onAdReady(String adName) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

    }

    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        final float messageLength = ThreadUtil.hudFont.measureWidth(message);
        // x centres only the main message. The subtitle and footer reuse it, shifted 100 and 200
        // to the right, on the same y.
        float x = (GameManager.screenWidth - messageLength)*0.5f;
        float y = GameManager.screenHeight*0.5f;
        if(subtitle!=null) ThreadUtil.hudFont.drawColored(subtitle, spriteBatch, (int)x+100, (int)y, 255, 255, 255, 255);
        ThreadUtil.hudFont.drawColored(message, spriteBatch, (int)x, (int)y, 255, 255, 255, 255);
        if(footer!=null) ThreadUtil.hudFont.drawColored(footer, spriteBatch, (int)x+200, (int)y, 255, 255, 255, 255);
    }

    @Override
    public void reset() {
    }

    @Override
    protected void update() {
        // Set on every update, so the game stays paused even if something else clears the flag
        // while the message is up.
        PlayerController.isPaused = true;
        // getCurrentNode() must be non-null; its timer may be null.
        WatchAnimator watchAnimator = CameraManager.getCurrentNode().config.timer;
        if(watchAnimator != null) {
            watchAnimator.stop();
        }
        GamePlayView.updateGame();
        timer -= 16.666f;
        // Uses <= so a timer that lands exactly on zero also ends the message.
        if(timer <= 0) {
            GamePlayView.setCurrentScreen((ScreenBase) null);
            PlayerController.isPaused = true;
            CameraManager.triggerExit();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void unloadResources() {
        ResourceDisposer.dispose(this, null, false);
    }
}
