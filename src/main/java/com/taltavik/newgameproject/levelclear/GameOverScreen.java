/*
 * Shows the end-of-run summary over the menu background: a title, the bosses defeated
 * (LevelManager.progress) and the candies earned, with restart, exit and ad widgets and a Spine ad
 * animation. reset is called from the constructor and builds the widget list, the animation and
 * the font, so drawContent and onPointerUp depend on it having run. onPointerUp handles taps by
 * widget id, and a restart tap only sets a flag that the next update turns into
 * GamePlayView.restartLevel. onAdStarted and onAdClosed switch the animation loop for video ads in
 * offline mode. onShow pauses the current music and plays the game-over sound.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AdRewardEgg;
import com.taltavik.newgameproject.CandyTreasure;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.EventParams;

public class GameOverScreen extends ScreenBase {
    /**
     * Widgets are hit-tested in insertion order, and the first one under the pointer decides the
     * action.
     */
    ItemList<Widget> buttons;
    float scrollOffset;
    /**
     * Set by the restart widget and consumed by the next update, which clears it after restarting.
     */
    private boolean returnRequested;
    float elapsed = 0;
    private SoundEffect audio;
    private Widget adButton;

    private BitmapFontRenderer font;

    /**
     * Recomputed on every update, so drawContent shows the total from the most recent update.
     */
    private int candiesEarned;

    public GameOverScreen(int id, BaseRenderer listener) {
        super(id, listener);
        reset();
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

        Widget touchedWidget;
        // Every id in this list has a case that returns, so only the first widget under the point
        // is acted on. Id 21 is consumed with no action, which also keeps a later overlapping
        // widget from firing.
        for (int i = 0; i < buttons.size(); i++) {
            touchedWidget = buttons.get(i);
            if (touchedWidget.hitTest(x, y)) {
                switch (touchedWidget.getId()) {
                    case 21:
                        return;
                    case 0:
                        ThreadUtil.playClickSound();
                        returnRequested = true;
                        return;
                    case 65:
                        // The ad tap is ignored only when the game is both ad-free and online.
                        if (ThreadUtil.isAdFree && !ThreadUtil.isOfflineMode)
                            return;
                        ThreadUtil.playClickSound();
                        // Analytics errors are logged and swallowed, so a failed event never
                        // blocks the ad call below.
                        try {
                            EventParams eventParams = new EventParams();
                            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                            eventParams.put("Current Candies", FruitManager.getFruitCount() + "");
                            Analytics.logEvent("watch Ad Boss Rush Over", eventParams, false);
                        } catch (Exception e) {
                            DebugManager.logDevice("Error While Creating Analytics watch ad gameObject Event");
                        }
                        ThreadUtil.showAdWithoutCallback();
                        return;
                    case 2:
                        ThreadUtil.playClickSound();
                        // Clears LevelManager.isBonusMode before switching to screen 501.
                        stopMusic(0);
                        ThreadUtil.showScreen(501);
                        return;
                }
            }
        }
    }

    /**
     * Leaves bonus mode by clearing LevelManager.isBonusMode.
     */
    public static void stopMusic(int aLevel) {
        LevelManager.isBonusMode = false;
    }


    @Override
    protected void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onAdReady(String adName) {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {


    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawBitmap(polygonSpriteBatch, menuBackgroundImage, 0, 0);
        // Centring uses the width scaled by the same 1.5 factor as the draw, so a measured width
        // of 200 gives an x of screenWidth/2 - 150. font is hudFont, so the cap height comes from
        // the font being drawn.
        font.drawScaled("Boss Rush Over" , polygonSpriteBatch, (GameManager.screenWidth /2)  - (font.measureWidth("Boss Rush Over")*1.5f/2) , (GameManager.screenHeight *0.2f) - (ThreadUtil.hudFont.getCapHeight()*1.5f/2), 255, 255, 255, 255, 1.5f);
        // The measured string leaves out the tab, so centring is based on the label, colon and
        // number only. The parts array gives drawParts its three pieces.
        ThreadUtil.hudFont.drawParts("TOTAL BOSSES DEFEATED" + '\t' + ":" + LevelManager.progress, polygonSpriteBatch,
        (GameManager.screenWidth / 2) - (ThreadUtil.hudFont.measureWidth("TOTAL BOSSES DEFEATED" + ":" + LevelManager.progress)/2), 
        (GameManager.screenHeight *0.4f) - (ThreadUtil.hudFont.getCapHeight()/2),
         255, 255, 255,255 ,1f, new String[]{"TOTAL BOSSES DEFEATED", ":", " " +LevelManager.progress});
        ThreadUtil.hudFont.drawParts("TOTAL CANDIES EARNED" + '\t' + ":" + candiesEarned, polygonSpriteBatch,
         (GameManager.screenWidth / 2) - (ThreadUtil.hudFont.measureWidth("TOTAL CANDIES EARNED" + ":" + candiesEarned)/2),
          (GameManager.screenHeight *0.5f) - (ThreadUtil.hudFont.getCapHeight()/2),
           255, 255, 255,255 ,1f, new String[]{"TOTAL CANDIES EARNED", ":", " "+candiesEarned});
           
        CandyShop.drawCandiesScaled(polygonSpriteBatch, ThreadUtil.hudFont, Constants.candyIcon, 1.1f);

        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).draw(polygonSpriteBatch);
        }
     

        // The ad animation is drawn only when ads are on and the game is offline.
        if (!ThreadUtil.isAdFree && ThreadUtil.isOfflineMode)
            SpineActor.draw(polygonSpriteBatch, animation.skeleton);


    }
    /**
     * In offline mode, any ad whose name contains "video" switches the animation to the looping TV
     * fruit clip. onAdClosed switches it back to the loading loop.
     */
    @Override
    public void onAdStarted(String adName){
        if(ThreadUtil.isOfflineMode && adName.contains("video")) {
            animation.playAnimation(AdRewardEgg.tvFruitAnim, true);
        }
    }

    @Override
    public void reset() {
        scrollOffset = 0;
        buttons = new ItemList<Widget>();

        // Positions are fractions of the screen size, so the layout follows the resolution. Ids 0
        // and 2 use the shared static images from ScreenBase.loadImages, which must have run
        // first.
        buttons.add(Widget.createWithTexture(0, (int) (GameManager.screenWidth * 0.375f), (int) (GameManager.screenHeight * 0.633f), restartImage));
        buttons.add(Widget.createWithTexture(2, (int) (GameManager.screenWidth * 0.625f), (int) (GameManager.screenHeight * 0.633f), exitImage));
        // Two widgets carry id 65, and the earlier one in the list wins when both are hit.
        buttons.add(Widget.create(65, (int) (GameManager.screenWidth * 0.88f), (int) (GameManager.screenHeight * 0.835f), 100, 100));
        adButton = Widget.create(21, (int) (GameManager.screenWidth * 0.68f), (int) (GameManager.screenHeight * 0.835f), 100, 100);
        buttons.add(adButton);
        // button is the ScreenBase field; the Spine skeleton below is anchored to it, 45 units
        // above its y.
        button = Widget.create(65, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.8f), 100, 100);



        buttons.add(button);
        // Created only once, so repeated reset calls reuse the same sound.
        if (audio == null)
            audio = new SoundEffect(100, "audio/gameOver.ogg", 1);
     

        animation = new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData);

        // The starting loop depends on whether either video ad is ready when reset runs.
        if(AdManager.isReady("video1")|| AdManager.isReady("video2")){
            animation.playAnimation(AdRewardEgg.tvFruitAnim,true);
        }
        else
            animation.playAnimation(AdRewardEgg.loadingAnim,true);

        animation.update();
        animation.skeleton.setX(button.getX());
        animation.skeleton.setY(button.getY() + 45);



        font = ThreadUtil.hudFont;

    }
    @Override
    public void onAdClosed(String adName){
        if(ThreadUtil.isOfflineMode && adName.contains("video")) {
            animation.playAnimation(AdRewardEgg.loadingAnim,true);
        }
    }

    @Override
    protected void update() {

        // The flag is cleared after restartLevel so each tap restarts once. The early return skips
        // the candy and animation updates for that frame.
        if (returnRequested) {
            GamePlayView.restartLevel();
            returnRequested = false;
            return;
        }

        scrollOffset = GeometryUtils.interpolate(scrollOffset, 150, 0.05f);
        // For example, 12 collected candies plus a treasure score of 30 shows 42.
        candiesEarned = CandyShop.candiesCollected + CandyTreasure.candyScore;
        animation.update();
    }

    @Override
    public void onShow() {
        returnRequested = false;
        // Reports LevelManager.progress through ThreadUtil.onEvent under this key each time the
        // screen is shown.
        ThreadUtil.onEvent("LEADERBOARD_ID_PLACEHOLDER", LevelManager.progress);
        MusicManager.pauseCurrent();
        audio.play();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void unloadResources() {

    }
}
