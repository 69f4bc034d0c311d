/*
 * Loading screen that builds a level while drawing a progress bar and the chapter and level
 * titles. onShow calls reset, which loads the bar images, sets the bar positions and zeroes the
 * progress, flags and step. On the first update only PlatformUtils.startGame runs; on the next,
 * startGame loads the HUD, player, world, sub-screens and sounds and sets levelReady. Each later
 * update grows the step, drawBackground adds it to progress, and once progress reaches maxProgress
 * update hides the screen through GamePlayView.setCurrentScreen(null).
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.CandyTreasure;
import com.taltavik.newgameproject.FlowerCheckpoint;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GameState;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TipDisplay;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;

import java.io.IOException;
import java.util.Locale;

public class LoadingScreen extends ScreenBase {
    /**
     * Any entry here halts update at its first line, so loading never proceeds while messages are
     * shown.
     */
    String[] messages = new String[0];
    Vector3 startPos;
    Vector3 barPos;
    Vector3 endPos;
    private boolean finished;
    private TipDisplay overlay;
    private BitmapFontRenderer font;
    private boolean initialized;
    private Bitmap background, bar1, bar2, bar3;
    private float progress, progressStep, barScale;
    private boolean levelReady;
    /**
     * Full bar width in pixels; progress is clamped to it and the screen closes once progress
     * reaches it.
     */
    private int maxProgress = 580;
    /**
     * Static, so a failure set by one instance is visible to all until reset or resetFailure
     * clears it.
     */
    private static boolean failed;

    public LoadingScreen(int id, BaseRenderer parent) {
        super(id, parent);
    }

    @Override
    public void onSignal(int id) {

    }

    @Override
    public void onSignalValue(int id, float value, String msg) {

    }

    @Override
    public void onTap(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    protected void drawContent(PolygonSpriteBatch g) {
        try {

            // The middle bar piece is stretched so its drawn width equals progress; e.g. progress
            // 290 and a 10-pixel bar2 give scale 29, so 290 pixels.
            barScale = progress / bar2.width();
            endPos.x = barPos.x + bar2.width() * barScale;

            Bitmap.drawBitmap(g, background, 0, 0);
            Bitmap.drawBitmap(g, bar1, startPos.x, startPos.y);
            Bitmap.drawBitmapTransformed(g, bar2, barPos.x, barPos.y, 0, 0, 0, barScale, 1);
            // The end cap sits right after the stretched middle, at barPos.x plus the progress
            // width truncated to an int.
            Bitmap.drawBitmap(g, bar3, barPos.x + (int) (bar2.width() * barScale), endPos.y);


            if (!ThreadUtil.isRestarting && overlay != null) {
                overlay.render(g);
            }


            int yy = 0;
            for (String s : messages) {
                // Lines stack 15 pixels apart from y = 10 at half scale.
                Bitmap.drawStringScaledColored(g, s, 20, 10 + (yy++ * 15), 255, 255, 255, 255, 0.5f);
            }

            if (LevelManager.isBonusMode) {
                String chapterName = LevelManager.getCurrentLevel().getChapterName();

                if (chapterName != null) {
                    drawChapterLoading(g, chapterName);
                }
            } else if (!LevelManager.isBonusMode) {
                String chapterName = LevelManager.getCurrentLevel().getChapterName();
                float capWidth = font.measureWidth(chapterName);
                // Both titles are centred on half of GameManager.screenWidth, using the width measured
                // just before.
                font.drawScaled(chapterName, g, GameManager.screenWidth * 0.5f - capWidth / 2, (int) (GameManager.screenHeight * 0.05f), 255, 255, 255, 255, 1);

                String levelName = LevelManager.getCurrentLevel().getTitle();
                // The measured width is multiplied by the 0.9 draw scale and a further factor of
                // 1.4 before centring.
                capWidth = font.measureWidth(levelName) * 0.9f * 1.4f;
                // Placed at 7% of screen height plus the cap height, so it sits below the chapter
                // title drawn at 5%.
                font.drawScaled(levelName, g, GameManager.screenWidth * 0.5f - capWidth / 2, (int) (GameManager.screenHeight * 0.07f + font.getCapHeight()), 255, 255, 255, 255, 0.9f);


            }


        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable t) {
            // Only non-Exception throwables reach here; they also set the static failed flag,
            // whereas ordinary exceptions are just printed.
            DebugManager.logLevel("Caught Throwable - loadlevel paint()", (short) 1);
            t.printStackTrace();
            failed = true;
        }
    }

    private void drawChapterLoading(PolygonSpriteBatch g, String chapterName) {
        // the measured width is not drawn with
        float width = 0;
        if (chapterName.toUpperCase(Locale.ENGLISH).equals("CHAPTER - 5")) {
            width = font.measureWidth("Loading : Candy Man");
        } else if (chapterName.toUpperCase(Locale.ENGLISH).equals("CHAPTER - 9")) {
            width = font.measureWidth("Loading : Dead Bones");
        } else if (chapterName.toUpperCase(Locale.ENGLISH).equals("CHAPTER - 14")) {
            width = font.measureWidth("Loading : Mr. Conjuro");
        }
    }

    @Override
    public void reset() {
        try {
            font = new BitmapFontRenderer("Images/GUI/storeScreen/font/storeFont1");
            background = new Bitmap("Images/GUI/LoadingScreen/background.png");
            bar1 = new Bitmap("Images/GUI/LoadingScreen/loadingBar1.png");
            bar2 = new Bitmap("Images/GUI/LoadingScreen/loadingBar2.png");
            bar3 = new Bitmap("Images/GUI/LoadingScreen/loadingBar3.png");


            startPos = new Vector3(98, 379);
            barPos = new Vector3(117, 379);
            endPos = new Vector3(706, 379);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // These resets run even when an image failed to load, because the IOException is caught
        // above.
        initialized = false;
        levelReady = false;
        finished = false;
        progress = 0;
        // Initial step of 0.58; update multiplies it by 1.1 per call, so the bar speeds up
        // geometrically.
        progressStep = maxProgress * 0.001f;
        failed = false;
        Bitmap.initPackers();
    }


    @Override
    public void update() {
        // While messages are shown, neither initialization nor progress growth happens.
        if (messages != null && messages.length > 0) return;

        // Defers level loading by one update, so PlatformUtils.startGame runs on its own call
        // before any loading work.
        if (!initialized) {
            initialized = true;
            PlatformUtils.startGame();
            return;
        }

        if (!levelReady) {
            GamePlayView.restartRequested = false;
            // Audio and camera state are cleared before startGame, which loads the game sounds and
            // starts music again.
            MusicManager.stopTrack();
            SoundManager.stopAllSounds();
            SoundManager.unloadSounds();
            CameraManager.clearAll();

            startGame();

            // Runs again after startGame, which already called it once.
            HudManager.init();
            CameraManager.release();
            ((GamePlayView) listener).pauseButton = Widget.createWithTexture(122, GameManager.screenWidth - (Constants.pauseButtonBitmap.width() / 2), Constants.pauseButtonBitmap.height() / 2, Constants.pauseButtonBitmap);

            PlatformUtils.clearPendingState();

            //start the camera at the player's position
            FlowerCheckpoint.cameraX = GamePlayView.player.position.x;
            // Depends on startGame having assigned GamePlayView.player.
            FlowerCheckpoint.cameraY = GamePlayView.player.position.y;
        }

        // Grows on every update after initialization, including the one that loaded the level.
        progressStep *= 1.1f;
        if (progress >= maxProgress) {
            finished = true;
            // Hiding the screen here depends on drawBackground having advanced progress to
            // maxProgress.
            GamePlayView.setCurrentScreen(null);
            SceneController.resetFlags();
        }
    }

    @Override
    public void onShow() {
        reset();
    }

    @Override
    public void dispose() {
        // Unloading comes first; the shared package map is cleared afterwards.
        unloadResources();

        if (Bitmap.packages != null)
            Bitmap.packages.clear();

        if (Bitmap.packages != null)
            Bitmap.packages.clear();
    }

    @Override
    public void unloadResources() {
        if (background != null) background.dispose();
        background = null;
        Bitmap.unloadPackage("Images/GUI/LoadingScreen/package");
        // Only the background bitmap is disposed directly here; the bar images and font are not.
        ResourceDisposer.dispose(this, null, false);
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
        // Progress advances once per call to this method, while the step itself grows in update.
        progress += progressStep;

        // E.g. progress 575 plus a step of 8 gives 583, clamped to 580.
        progress = progress > maxProgress ? maxProgress : progress; //clamp the progress to maxProgress
    }

    @Override
    public void onAdReady(String ad) {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {
    }

    /**
     * Resets the failure flag.
     */
    public static void resetFailure() {
        failed = false;
    }

    /**
     * Zeroes the per-level pickup counters; startGame calls it after the player is recreated.
     */
    private void resetCounters() {
        CandyPickup2.candiesInLevel = 0;
        CandyTreasure.candyCount = 0;
        FruitManager.fruitCounter = 0;
    }

    public void startGame() {
        //load images required for hud
        Bitmap.loadPackage("Images/GUI/HUD/package");

        Constants.loadHudImages();
        Constants.loadGameImages();


        GamePlayView.getInstance().createButtons();




        //init / reset the hud
        HudManager.init();

        //create player
        PlayerController.resetLevelState();
        PlayerController.clearInstance();
        GamePlayView.player = PlayerController.getInstance();

        // reset the pickup counters
        resetCounters();

        if (!LevelManager.isBonusMode) {
            // In bonus mode these totals are left as they are.
            CandyShop.candiesCollected = 0;
            CandyTreasure.candyScore = 0;
        }

        // isMounted is checked first, so command 1 wins when both flags are set.
        if (PlayerController.isMounted) {
            GamePlayView.scheduleCommand(1);
        } else if (PlayerController.isMountedAlt) {
            GamePlayView.scheduleCommand(2);
        }

        //load the world
        GamePlayView.loadWorld();
        // The world must be loaded before the touch bounds, aux layer and images below are set up.
        SceneController.showDefaultOverlay();

        ((GamePlayView) listener).touchHandler = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        ((GamePlayView) listener).auxLayer = new GameState();
        loadImages();

        //load all the different screens
        GamePlayView.pauseScreen = new PauseScreen2(401, listener);
        GamePlayView.debugScreen = new DebugMenu(408, listener);
        GamePlayView.adjustControllerScreen = new PauseScreen(403, listener);
        GamePlayView.resetScreen = new CheckpointRestartScreen(406, listener);
        GamePlayView.gameOverScreen = new GameOverScreen2(405, listener);
        GamePlayView.levelClearScreen = new LevelClearScreen(404, listener);
        GamePlayView.playerDieScreen = new PauseBackdropScreen(402, listener);
        GamePlayView.bossRushScreen = new GameOverScreen(409, listener);

        // Set before sounds and music load, so the next update skips loading even if a later step
        // fails.
        levelReady = true;

        SoundManager.loadGameSounds();

        MusicManager.playTrack(0);

        if (LevelManager.isBonusMode) {
            // Only bonus mode starts the game from here; normal levels rely on other code.
            GamePlayView.startNewGame();
        }

        MusicManager.playCurrent();
    }
}
