/*
 * Shows the pause menu over the game world. A Spine skeleton carries the resume, restart and quit
 * buttons; Widget buttons toggle music, sound and vibration or open the controller, store and ad
 * paths; a second Spine actor animates the ad button. onShow plays pauseIn, whose signal starts
 * the pause loop. A tap on a skeleton button records one pending action and plays that button's
 * animation. That animation's signal either plays pauseOut (resume) or opens a confirmation dialog
 * (restart, quit); in the dialog, Yes plays pauseOut and anything else returns to the pause loop.
 * The pauseOut signal runs applyPendingAction, and update eases scrollOffset, the dimming
 * overlay's value, toward 150 while paused and toward 0 during resume.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AdRewardEgg;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyTreasure;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

import java.util.Locale;

public class PauseScreen2 extends ScreenBase {

    /**
     * Static assets shared by all instances; the constructor loads them again, and
     * releaseStaticAssets drops the references.
     */
    public static TextureAtlas pauseAtlas;
    public static SkeletonData pauseSkeleton;
    public static Bitmap bananaTexture;
    public static Bitmap treasureTexture;

    /**
     * Animation IDs hashed from their names; onSignal compares incoming signal IDs with them, and
     * onPointerUp compares pauseAnimation.animationId with them.
     */
    public static final int PAUSE_IN_ANIM = PlatformUtils.hashAndStore("pauseIn");
    public static final int PAUSE_OUT_ANIM = PlatformUtils.hashAndStore("pauseOut");
    public static final int PAUSE_ANIM = PlatformUtils.hashAndStore("pause");
    public static final int RESUME_ANIM = PlatformUtils.hashAndStore("resume");
    public static final int RESTART_ANIM = PlatformUtils.hashAndStore("restart");
    public static final int QUIT_ANIM = PlatformUtils.hashAndStore("quit");

    /**
     * A tap in onPointerUp sets at most one of these. applyPendingAction reads them in resume,
     * restart, quit order and then clears all three.
     */
    private boolean pendingResume;
    private boolean pendingRestart;
    private boolean pendingQuit;

    public Bitmap backdrop;
    private SpineActor pauseAnimation;
    SkeletonCollider buttonController;
    private Widget controlButton;
    private Widget musicButton;
    private Widget soundButton;
    private Widget vibrateButton;
    private Widget storeButton;
    private Widget achievementButton;
    private Widget leaderboardButton;
    private Widget adButton;
    /**
     * Last argument of the full-screen overlay drawn in drawContent; onShow sets it to 0 and
     * update eases it.
     */
    float scrollOffset;
    Vector3 progressBar;

    public PauseScreen2(int id, BaseRenderer renderer) {
        super(id, renderer);

        pauseAtlas = Bitmap.loadAtlas("Images/GUI/pause/skeleton" + ".atlas");

        SkeletonBinary binary = new SkeletonBinary(pauseAtlas);
        // The skeleton data is read at half scale, so its attachment positions and sizes are
        // halved as well.
        binary.setScale(0.5f);
        pauseSkeleton = binary.readSkeletonData(Gdx.files.internal("Images/GUI/pause/skeleton" + ".skel"));
        pauseAnimation = new SpineActor(this, pauseAtlas, pauseSkeleton);
        buttonController = new SkeletonCollider(pauseAnimation.skeleton);

        pauseAnimation.setTimeScale(0.9f);
        // Very short mixes (0.005) from the pause loop into each button animation, so a tap
        // switches animations almost at once.
        pauseAnimation.setMix(PAUSE_ANIM, RESUME_ANIM, 0.005f);
        pauseAnimation.setMix(PAUSE_ANIM, RESTART_ANIM, 0.005f);
        pauseAnimation.setMix(PAUSE_ANIM, QUIT_ANIM, 0.005f);
        // The actor is advanced twice and then the collider once, all before any widget is built
        // or any tap is tested.
        pauseAnimation.update();
        pauseAnimation.update();
        buttonController.update();

        controlButton = createControlButton();

        musicButton = createMusicButton();

        soundButton = createSoundButton();

        vibrateButton = createVibrateButton();
        // frame 0 shows vibration on, frame 1 shows it off
        vibrateButton.frame = ThreadUtil.vibrationEnabled ? 0 : 1;

        storeButton = createStoreButton();

        achievementButton = createAchievementButton();

        leaderboardButton = createLeaderboardButton();

        // The ad button and its Spine actor are built only without ad-free status; reset places
        // that actor at button, so button has to be created first.
        if (!ThreadUtil.isAdFree) {
            // Ad button at 12% of the width and 80% of the height, 100 by 100; on 1280×720 that is
            // (153, 576).
            button = Widget.create(65, (int) (GameManager.screenWidth * 0.12f), (int) (GameManager.screenHeight * 0.8f), 100, 100);
            loadSpine();
            reset();
        }
        adButton = Widget.create(66, (int) (GameManager.screenWidth * 0.32f), (int) (GameManager.screenHeight * 0.8f), 100, 100);

        scrollOffset = 0.0f;

        treasureTexture = new Bitmap("Images/GUI/pause/treasure");
        bananaTexture = new Bitmap("Images/GUI/HUD/banana");

        progressBar = new Vector3(458, 40);
        SoundManager.loadPaperSound();

    }

    public static void releaseStaticAssets() {
        pauseAtlas = null;
        pauseSkeleton = null;
        treasureTexture = null;
        bananaTexture = null;
    }

    /**
     * Resets the current music and then clears the current screen, the same step a resume takes.
     */
    public static void exitPause() {
        MusicManager.resetCurrent();
        GamePlayView.setCurrentScreen(null);
    }

    private Widget createStoreButton() {
        // The right-hand column sits at 90% of the width; on 1280×720 the store button is at
        // (1152, 180).
        return Widget.createWithTexture(4, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.25f), new Bitmap("Images/GUI/pause/store.png"));
    }

    private Widget createAchievementButton() {
        return Widget.createWithTexture(5, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.1f), new Bitmap("Images/GUI/pause/achievement.png"));
    }

    private Widget createLeaderboardButton() {
        // The leaderboard sits left of the achievement button, at 80% of the width on the same 10%
        // row.
        return Widget.createWithTexture(6, (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.1f), new Bitmap("Images/GUI/pause/leaderboard.png"));
    }

    private Widget createControlButton() {
        return Widget.createWithTexture(1, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.4f), new Bitmap("Images/GUI/pause/control_button.png"));
    }

    private Widget createMusicButton() {
        // Index 1 holds the on image and index 0 the off image, which matches syncToggleStates
        // setting frame 1 while music is enabled.
        Bitmap[] textures = new Bitmap[2];
        textures[1] = new Bitmap("Images/GUI/pause/musicOn.png");
        textures[0] = new Bitmap("Images/GUI/pause/musicOff.png");
        return Widget.createWithFrames(2, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.55f),
                textures);
    }

    private Widget createSoundButton() {
        Bitmap[] textures = new Bitmap[2];
        textures[1] = new Bitmap("Images/GUI/pause/soundOn.png");
        textures[0] = new Bitmap("Images/GUI/pause/soundOff.png");
        return Widget.createWithFrames(3, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.7f),
                textures);
    }

    private Widget createVibrateButton() {
        Bitmap[] textures = new Bitmap[2];
        // Unlike music and sound, index 0 holds the enabled image here. syncToggleStates does not
        // touch this widget, so only the constructor and taps set its frame.
        textures[1] = new Bitmap("Images/GUI/pause/VibrateOff.png");
        textures[0] = new Bitmap("Images/GUI/pause/Vibrate.png");
        return Widget.createWithFrames(3, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.85f),
                textures);
    }

    /**
     * Runs on the pauseOut signal. Resume clears the current screen, and restart calls restoreGame
     * on the listener, which must therefore be a GamePlayView. Quit shows screen 505 or 501
     * depending on ThreadUtil.useAltScreen. All flags are cleared afterwards, so a later pauseOut
     * does nothing.
     */
    private void applyPendingAction() {
        if (pendingResume) {
            GamePlayView.setCurrentScreen(null);
        } else if (pendingRestart) {
            ((GamePlayView) listener).restoreGame();
        } else if (pendingQuit) {
            if (ThreadUtil.useAltScreen) {
                ThreadUtil.showScreen(505);
            } else {
                ThreadUtil.showScreen(501);
            }
        }
        pendingResume = false;
        pendingRestart = false;
        pendingQuit = false;
    }

    private void syncToggleStates() {
        // Only the music and sound frames are brought back in line with their flags each time the
        // menu opens.
        musicButton.frame = ThreadUtil.musicEnabled ? 1 : 0;
        soundButton.frame = ThreadUtil.soundEnabled ? 1 : 0;
    }

    @Override
    public void onSignal(int eventID) {
        if (eventID == PAUSE_IN_ANIM) {
            // The signal from pauseIn starts the looping pause animation, which is one of the two
            // animations during which taps are accepted.
            pauseAnimation.playAnimation(PAUSE_ANIM, true);
        } else if (eventID == RESUME_ANIM) {
            // Resume needs no confirmation and goes straight to a single pauseOut, whose signal
            // applies it.
            pauseAnimation.playAnimationLoops(PAUSE_OUT_ANIM, 1);
        } else if (eventID == RESTART_ANIM) {
            // Restart and quit ask first; onTap answers dialog 4 for restart and dialog 3 for
            // quit.
            PlatformUtils.showDialog(4, "Adventure Story 2", "All your unsaved progress will be lost, are you sure?", new String[]{"Yes", "No"});
        } else if (eventID == QUIT_ANIM) {
            PlatformUtils.showDialog(3, "Adventure Story 2", "All your unsaved progress will be lost, are you sure?", new String[]{"Yes", "No"});
        } else if (eventID == PAUSE_OUT_ANIM) {
            applyPendingAction();
        }
    }

    @Override
    public void onSignalValue(int code, float value, String name) {
        // Code 7 plays the select sound; every other code is ignored.
        if (code == 7) {
            SoundManager.playSound(AnimationIds.soundIdSelect.intValue());
        }
    }


    @Override
    public void onTap(int dialogBoxID, int userSelectedChoice) {
        DebugManager.logDevice("<<ScreenPause userSelectionReceived dialogBoxID = " + dialogBoxID);

        // Choice 0 is the first option, Yes. Dialog 1 comes from the store button and sets
        // GamePlayView.menuRequested without changing the pause animation.
        if (dialogBoxID == 1 && userSelectedChoice == 0) {
            GamePlayView.menuRequested = true;
        } else if (dialogBoxID == 4 && userSelectedChoice == 0) {
            pauseAnimation.playAnimationLoops(PAUSE_OUT_ANIM, 1);
        } else if (dialogBoxID == 3 && userSelectedChoice == 0) {
            // Quitting saves the fruit count before pauseOut carries out the quit.
            FruitManager.saveFruitCount();
            pauseAnimation.playAnimationLoops(PAUSE_OUT_ANIM, 1);
        } else {
            // A No, or any other dialog and choice pair, returns to the pause loop with -1 loops,
            // so taps are accepted again.
            pauseAnimation.playAnimationLoops(PAUSE_ANIM, -1);
        }
    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // Taps count only during pauseIn or pause, so once a button animation starts, further taps
        // cannot queue a second action.
        if (pauseAnimation.animationId != PAUSE_ANIM && pauseAnimation.animationId != PAUSE_IN_ANIM) {
            return;
        }
        // Skeleton attachments are tested before any widget, so they take priority wherever the
        // two overlap.
        String buttonName = buttonController.attachmentNameAt(x, y);
        if (buttonName.equals("resume")) {
            ThreadUtil.playClickSound();
            pendingResume = true;
            pendingRestart = false;
            pendingQuit = false;
            pauseAnimation.playAnimation(RESUME_ANIM, false);
        } else if (buttonName.equals("restart")) {
            ThreadUtil.playClickSound();
            pendingResume = false;
            pendingRestart = true;
            pendingQuit = false;
            pauseAnimation.playAnimation(RESTART_ANIM, false);
        } else if (buttonName.equals("quit")) {
            pendingResume = false;
            pendingRestart = false;
            pendingQuit = true;
            ThreadUtil.playClickSound();
            pauseAnimation.playAnimation(QUIT_ANIM, false);
            // Analytics errors are caught and logged; the quit animation has already started and
            // goes ahead either way.
            try {
                EventParams eventParams = new EventParams();
                eventParams.put("Current Level ", LevelManager.getCurrentLevel().getName());
                eventParams.put("Lives ", PlayerController.hitStreak + "");
                eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                eventParams.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
                eventParams.put("Current Candies", FruitManager.getFruitCount() + "");
                // The position is snapped down to whole screens: x 3000 on a 1280-wide screen
                // gives (int) 2.34 = 2, logged as 2560.0.
                eventParams.put("screenPosition", "(" + (float) ((int) (GamePlayView.player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (GamePlayView.player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
                // Here x snaps down to 100 and y to 50, so (3075, 130) is logged as (3000.0,
                // 100.0).
                eventParams.put("PlayerPosition", "(" + (float) ((int) (GamePlayView.player.position.x / 100.0f) * 100) + " , " + (float) ((int) (GamePlayView.player.position.y / 50.0f) * 50) + ")");
                Analytics.logEvent("PauseScreenQuitEvent", eventParams, false);
            } catch (Exception e) {
                DebugManager.logDevice("Error While Creating Analytics pause Event");
            }

        } else if (controlButton.hitTest(x, y)) {
            GamePlayView.setCurrentScreen(GamePlayView.adjustControllerScreen);
            PauseScreen.setPaused(true);
            ThreadUtil.playClickSound();
        } else if (musicButton.hitTest(x, y)) {
            musicButton.advanceFrame();
            // The flag flips right after the frame advances, so the widget and the setting change
            // together; the new value is stored as the string true or false.
            ThreadUtil.musicEnabled = !ThreadUtil.musicEnabled;
            if (ThreadUtil.musicEnabled) {
                MusicManager.playCurrent();
            } else {
                MusicManager.pauseCurrent();
            }
            ThreadUtil.playClickSound();
            Storage.write("isMusicEnabled", ThreadUtil.musicEnabled + "");
        } else if (soundButton.hitTest(x, y)) {
            soundButton.advanceFrame();
            ThreadUtil.soundEnabled = !ThreadUtil.soundEnabled;
            // Disabling sound also stops whatever is playing, while enabling it starts nothing.
            if (!ThreadUtil.soundEnabled) {
                SoundManager.stopAllSounds();
            }
            ThreadUtil.playClickSound();
            Storage.write("isSoundEnabled", ThreadUtil.soundEnabled + "");
        } else if (vibrateButton.hitTest(x, y)) {
            vibrateButton.advanceFrame();
            ThreadUtil.vibrationEnabled = !ThreadUtil.vibrationEnabled;

            ThreadUtil.playClickSound();
            Storage.write("isVibrateEnabled", ThreadUtil.vibrationEnabled + "");
        } else if (storeButton.hitTest(x, y)) {
            ThreadUtil.playClickSound();
            PlatformUtils.showDialog(1, "Adventure Story 2", "All your unsaved progress will be lost, are you sure?", new String[]{"Yes", "No"});

        } else if (achievementButton.hitTest(x, y) || leaderboardButton.hitTest(x, y)) {
        } else if (button.hitTest(x, y)) {
            // The ad is offered only without ad-free status, and while restarting only in offline
            // mode.
            if ((!ThreadUtil.isRestarting || ThreadUtil.isOfflineMode) && !ThreadUtil.isAdFree) {
                try {
                    EventParams eventParams = new EventParams();
                    eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                    eventParams.put("Current Candies", FruitManager.getFruitCount() + "");
                    Analytics.logEvent("watch Ad Pause", eventParams, false);
                } catch (Exception e) {
                    DebugManager.logDevice("Error While Creating Analytics watch ad pause");
                }
                ThreadUtil.playClickSound();
                ThreadUtil.showAdWithoutCallback();
            }
        } else if (adButton.hitTest(x, y)) {

        }
    }


    @Override
    protected void drawBackground(PolygonSpriteBatch spriteBatch) {
        Bitmap.clearScreen();
        // Every world object is marked for painting before drawWorld draws the world behind the
        // menu.
        GamePlayView.world.markAllForPaint();
        GamePlayView.drawWorld(spriteBatch);

    }

    @Override
    public void onAdReady(String placementID) {

    }

    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        // Full-screen black rectangle whose last value is scrollOffset, so the dimming follows the
        // easing done in update.
        Bitmap.drawRect(spriteBatch, 0, 0,
                GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, (int) scrollOffset);

        String levelName = LevelManager.getCurrentLevel().getTitle();
        float levelNameSize = ThreadUtil.hudFont.measureWidth(levelName);
        // Centred title: on a 1280-wide screen, a 200-wide name starts at 640 - 100 = 540.
        ThreadUtil.hudFont.drawScaled(levelName, spriteBatch, GameManager.screenWidth / 2 - levelNameSize / 2, 0.05f * GameManager.screenHeight, 253, 232, 61, 255, 1);

        HudManager.draw(spriteBatch);
        int commonFruitCount = FruitManager.getFruitCount();
        String commonFruitCountString = GamePlayView.intToString(commonFruitCount);

        Bitmap.drawBitmap(spriteBatch, Constants.coinIcon, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.35f);
        Bitmap.drawBitmap(spriteBatch, bananaTexture, GameManager.screenWidth * 0.06f, GameManager.screenHeight * 0.36f);

        ThreadUtil.hudFont.drawScaled("" + commonFruitCountString, spriteBatch, 0.1f * GameManager.screenWidth, 0.364f * GameManager.screenHeight, 253, 232, 61, 255, 1);

        String lifeCount = Integer.toString(FruitManager.getFruitCapacity());

        Bitmap.drawBitmap(spriteBatch, Constants.coinIcon, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.45f);
        Bitmap.drawBitmapTransformed(spriteBatch, Constants.iconFrame, GameManager.screenWidth * 0.06f, GameManager.screenHeight * 0.455f, 0, 0, 0, 1, 1);

        // When lives are unlimited, the lives row shows the ` glyph from hudFont instead of
        // FruitManager.getFruitCapacity().
        if (AnimationIds.unlimitedLives) {
            ThreadUtil.hudFont.drawScaled("`", spriteBatch, 0.1f * GameManager.screenWidth, 0.464f * GameManager.screenHeight, 253, 232, 61, 255, 1);
        } else {
            ThreadUtil.hudFont.drawScaled("" + lifeCount, spriteBatch, 0.1f * GameManager.screenWidth, 0.464f * GameManager.screenHeight, 253, 232, 61, 255, 1);
        }

        String totalCandyCount = Integer.toString(CandyTreasure.candyCount);
        Bitmap.drawBitmap(spriteBatch, Constants.coinIcon, GameManager.screenWidth * 0.05f, GameManager.screenHeight * 0.55f);
        Bitmap.drawBitmap(spriteBatch, treasureTexture, GameManager.screenWidth * 0.06f, GameManager.screenHeight * 0.562f);
        // Third row: FruitManager.fruitCounter over CandyTreasure.candyCount, shown for example as
        // 12/40.
        ThreadUtil.hudFont.drawScaled(FruitManager.fruitCounter + "/" + totalCandyCount, spriteBatch, 0.1f * GameManager.screenWidth, 0.564f * GameManager.screenHeight, 253, 232, 61, 255, 1);

        // The skeleton is drawn after the stats and before the widgets, so the widgets appear on
        // top of it.
        SpineActor.drawWithOffset(spriteBatch, pauseAnimation.skeleton, Vector3.ZERO);

        musicButton.draw(spriteBatch);
        soundButton.draw(spriteBatch);
        controlButton.draw(spriteBatch);
        vibrateButton.draw(spriteBatch);
        storeButton.draw(spriteBatch);
        // The achievement button is drawn only without premium status and while not restarting.
        if (!ThreadUtil.isPremium && !ThreadUtil.isRestarting) {
            achievementButton.draw(spriteBatch);
        }

        // The ad actor is drawn only in offline mode without ad-free status; onAdStarted and
        // onAdClosed also require offline mode.
        if (!ThreadUtil.isAdFree && ThreadUtil.isOfflineMode) {
            SpineActor.draw(spriteBatch, animation.skeleton);
        }
    }


    @Override
    public void onAdStarted(String placementID) {
        // Outside offline mode, ad events change nothing here, not even the base class handling.
        if (!ThreadUtil.isOfflineMode) {
            return;
        }
        super.onAdStarted(placementID);
        // Lower-casing with Locale.ENGLISH makes the match ignore case whatever the device locale,
        // so VIDEO1 also matches.
        if (placementID.toLowerCase(Locale.ENGLISH).contains("video")) {
            animation.playAnimation(AdRewardEgg.tvFruitAnim, true);
        }
    }

    /**
     * Rebuilds the ad actor with the tv animation when either video placement is ready, otherwise
     * the loading animation, placed 45 units above button. It needs button, so it runs only where
     * button was created.
     */
    @Override
    public void reset() {
        super.loadSpine();

        animation = new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData);
        if (AdManager.isReady("video1") || AdManager.isReady("video2")) {
            animation.playAnimation(AdRewardEgg.tvFruitAnim, true);
        } else {
            animation.playAnimation(AdRewardEgg.loadingAnim, true);
        }

        animation.update();
        animation.skeleton.setX(button.getX());
        animation.skeleton.setY(button.getY() + 45);
    }

    @Override
    public void onAdClosed(String placementID) {
        if (!ThreadUtil.isOfflineMode) {
            return;
        }
        super.onAdClosed(placementID);
        // Only the tv animation is replaced, so a loading animation that is already playing keeps
        // running.
        if (placementID.toLowerCase(Locale.ENGLISH).contains("video") && animation.animationId == AdRewardEgg.tvFruitAnim) {
            animation.playAnimation(AdRewardEgg.loadingAnim, true);
        }
    }

    @Override
    protected void update() {
        // The skeleton is centred every frame, at (640, 360) on a 1280×720 screen.
        pauseAnimation.skeleton.setX(GameManager.screenWidth / 2);
        pauseAnimation.skeleton.setY(GameManager.screenHeight / 2);
        buttonController.update();
        pauseAnimation.update();
        // During resume the dimming eases out toward 0; during every other animation it eases in
        // toward 150.
        if (pauseAnimation.animationId == RESUME_ANIM) {

            scrollOffset = GeometryUtils.interpolate(scrollOffset, 0.0f, 0.05f);

        } else {
            scrollOffset = GeometryUtils.interpolate(scrollOffset, 150.0f, 0.05f);
        }
        if (!ThreadUtil.isAdFree) {
            animation.update();
        }

    }

    @Override
    public void onShow() {
        // Control-lock values 1 to 3 switch to track 6 unless a restart was requested; dispose
        // restores a track for the same values.
        switch (PlayerController.controlLock) {
            case 1:
            case 2:
            case 3:
                if (!GamePlayView.restartRequested) {
                    MusicManager.playIfChanged(6);
                }
                break;
        }
        pauseAnimation.playAnimation(PAUSE_IN_ANIM, false);
        // One update applies pauseIn before the first frame is drawn.
        pauseAnimation.update();
        scrollOffset = 0;
        backdrop = null;
        SoundManager.stopAllSounds();
        syncToggleStates();
    }

    @Override
    public void dispose() {
        if (GamePlayView.currentScreen == null) {
            backdrop.dispose();
        }

        backdrop = null;
        // Lock 1 goes back to track 1 and locks 2 and 3 to track 2; any other value keeps the
        // current music.
        switch (PlayerController.controlLock) {
            case 1:
                MusicManager.playIfChanged(1);
                break;

            case 2:
            case 3:
                MusicManager.playIfChanged(2);
                break;
        }
    }

    @Override
    public void unloadResources() {
        // The pause actor is dropped before ResourceDisposer runs.
        pauseAnimation = null;
        ResourceDisposer.dispose(this, null, false);
    }
}
