/*
 * Plays a cut-scene built from Spine animation parts for level 1 and, when isEndStory is set, for
 * level 14; every other case goes straight to gameplay. createScreen picks the data folder, and
 * the constructor loads it into the static atlas and skeletonData. Each part plays once, and
 * onSignal moves to the next part until the last one calls finishStory. An event with id 11
 * freezes the animation and shows the next button until a tap, and events carrying a string play
 * the matching sound cached from the skeleton's events.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.levelselect.CreditsScreen2;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

public class StoryScreen extends BaseRenderer implements ActorListener {

    public static TextureAtlas atlas;
    public static SkeletonData skeletonData;
    public static boolean isEndStory = false;
    Vector3 origin = new Vector3(0, 0);
    SpineActor animation;
    int[] partIds;
    Bitmap skipImage, nextImage;
    Widget skipButton, nextButton;
    int partIndex = 0;
    private boolean showingButtons;
    MapWrapper<String, SoundEffect> soundCache;
    private boolean introShown;
    private Bitmap tapEffectImage;
    /**
     * Scale of the tap effect in the end story. It starts at 25 and is eased toward 0 on each
     * update call.
     */
    private float buttonScale = 25 + 00;

    private StoryScreen(int level, String folder) {
        layer = 506;
        soundCache = new MapWrapper<String, SoundEffect>();
        // Must come before the SpineActor is built, since it sets the static atlas and
        // skeletonData and fills partIds.
        loadAssets(folder);
        animation = new SpineActor(this, atlas, skeletonData);
        // Starts the first part; later parts are chained from onSignal.
        animation.playAnimationLoops(partIds[0], 1);
        showingButtons = false;
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        skipImage = new Bitmap("Images/GUI/story/skip.png");
        nextImage = new Bitmap("Images/GUI/story/next.png");
        // Buttons sit at fractions of GameManager.screenWidth and GameManager.screenHeight. For example,
        // a width of 800 and a height of 480 put the skip button at 80, 408.
        skipButton = Widget.createWithTexture(0, (int) (0.1f * GameManager.screenWidth), (int) (0.85f * GameManager.screenHeight), skipImage);
        nextButton = Widget.createWithTexture(1, (int) (0.8f * GameManager.screenWidth), (int) (0.85f * GameManager.screenHeight), nextImage);
        introShown = false;

        tapEffectImage = new Bitmap("Images/GameObjects/effects4.png");
    }

    /**
     * Drops the static references to the last loaded atlas and skeleton data.
     */
    public static void unload() {
        atlas = null;
        skeletonData = null;
    }

    private void loadSounds(SkeletonData skeletonData) {
        Array<EventData> events = skeletonData.getEvents();
        if (events.size != 0) {

            for (EventData event : events) {

                // Only events whose getName() contains "sound" are cached, keyed by getString() with backslashes
                // turned into forward slashes. onSignalValue applies the same replacement, so the
                // keys match.
                if (event.getName().contains("sound")) {
                    String soundPath = event.getString().replace('\\', '/');
                    DebugManager.logDevice(soundPath);
                    soundCache.put(soundPath, new SoundEffect(100, soundPath, 1));
                }
            }
        }
    }

    /**
     * Logs the view event whether or not a story is shown, and a failure in analytics only logs a
     * message.
     */
    public static BaseRenderer createScreen() {
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("Lives ", PlayerController.hitStreak + "");
            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            eventParams.put("Current Candies", FruitManager.getFruitCount() + "");
            Analytics.logEvent("ViewStory", eventParams, false);
        } catch (Exception e) {
            DebugManager.logDevice("Error While Creating Analytics View Story Event");
        }
        BaseRenderer screen = null;
        if (LevelManager.isBonusMode) {
            return new GamePlayView();
        } else {
            int level = LevelManager.getCurrentLevel().getId();
            String dataFolder = null;
            switch (level) {
                case 1:
                    dataFolder = "Images/GUI/story/startStory/skeleton";
                    break;
                case 14:
                    // Level 14 shows the end story only when isEndStory was set beforehand;
                    // otherwise gameplay starts directly.
                    if (isEndStory) {
                        dataFolder = "Images/GUI/story/endStory/skeleton";
                    } else {
                        return new GamePlayView();
                    }
                    break;
                default:
                    return new GamePlayView();
            }

            screen = new StoryScreen(level, dataFolder);
        }

        return screen;
    }

    private void finishStory() {
        // The end story clears its flag before moving on, so a later call for level 14 goes to
        // gameplay, and it sets CreditsScreen2.screenId to 506, the same value as this screen's
        // layer.
        if (isEndStory) {
            isEndStory = false;
            CreditsScreen2.screenId = 506;
            ThreadUtil.showScreen(505);
        } else {
            ThreadUtil.showScreen(500);
        }
    }

    /**
     * Despite the name, this only picks the music: track 9 on level 14 and 8 elsewhere.
     */
    private void showGuideHint() {
        int level = LevelManager.getCurrentLevel().getId();

        switch (level) {
            case 14:
                MusicManager.playIfChanged(9);
                break;
            default:
                MusicManager.playIfChanged(8);
                break;
        }
    }

    @Override
    public void onSignal(int id) {
        // Advances through partIds on each signal; with the three start parts the index goes 0, 1,
        // 2, and the signal at index 2 finishes the story.
        if (partIndex >= partIds.length - 1) {
            finishStory();
        } else {
            animation.playAnimationLoops(partIds[++partIndex], 1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringValue) {
        // Event 11 pauses the story: update stops updating the animation and the next button
        // shows until a tap in onPointerPressed clears showingButtons.
        if (id == 11) {
            showingButtons = true;
        } else if (LevelManager.getCurrentLevel().getId() == 14 && id == 2) {
            MusicManager.playIfChanged(9);
            introShown = true;
        }
        // Any event with a string is looked up as a sound path after the same slash replacement
        // used in loadSounds; unknown paths play nothing.
        if (stringValue != null && ThreadUtil.soundEnabled) {
            DebugManager.logDevice(stringValue);
            stringValue = stringValue.replace('\\', '/');
            DebugManager.logDevice(soundCache.get(stringValue) + "" + soundCache);
            if (soundCache.get(stringValue) != null) {
                soundCache.get(stringValue).play();
            }
        }
    }

    @Override
    public void onSwipe(int width, int height) {

    }

    @Override
    public void onPointerPressed(int id, int x, int y) {
        // A tap only matters while paused on event 11: it clears showingButtons so update resumes
        // the animation.
        if (showingButtons) {
            ThreadUtil.playClickSound();
            showingButtons = false;
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void onUserInput(String text) {

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onUserSelection(int buttonID, int response) {

    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerReleased(int id, int x, int y) {
        // Skipping stops every cached sound and pauses the music before leaving, so no story audio
        // carries over.
        if (skipButton.hitTest(x, y)) {
            Object[] sounds = soundCache.values();
            for (int o = 0; o < sounds.length; o++) {
                ((SoundEffect) sounds[o]).stop();
            }

            MusicManager.pauseCurrent();
            ThreadUtil.playClickSound();
            finishStory();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void update() {
        // Runs once, on the first update, unless event 2 on level 14 already set introShown.
        if (!introShown) {
            showGuideHint();
            introShown = true;
        }
        if (isEndStory) {
            buttonScale = GeometryUtils.interpolate(buttonScale, 0, 0.10f);
        }
        // The animation does not advance while the next button is showing.
        if (!showingButtons) {
            animation.update();
        }
    }

    @Override
    public void drawModels(ModelBatch gl) {

    }

    @Override
    public void drawPolygons(PolygonSpriteBatch gl) {
        Bitmap.clearScreen();
        SpineActor.draw(gl, animation.skeleton);
        skipButton.draw(gl);
        if (showingButtons) {
            nextButton.draw(gl);
        }
        if (isEndStory) {
            // Centres the tap image scaled by buttonScale; with a width of 800, a 64-wide image
            // and a scale of 25, x is 400 - 32 * 25 = -400, and as the scale eases toward 0 the
            // image shrinks to the centre.
            Bitmap.drawBitmapTransformed(gl, tapEffectImage,
                    GameManager.screenWidth / 2 - tapEffectImage.width() / 2 * buttonScale,
                    GameManager.screenHeight / 2 - tapEffectImage.height() / 2 * buttonScale, 0, 0, 0, buttonScale, buttonScale);
        }
    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch gl, float alpha) {
        Bitmap.clearScreen();
    }

    public void loadAssets(String filename) {
        atlas = Bitmap.loadAtlas(filename + ".atlas");
        SkeletonJson skjson = new SkeletonJson(atlas);
        // Skeleton data is read at half scale.
        skjson.setScale(0.5f);
        skeletonData = skjson.readSkeletonData(Gdx.files.internal(filename + ".json"));
        loadSounds(skeletonData);
        // partIds is chosen by whether the folder path contains "start" or "end", giving three or
        // two parts.
        if (filename.contains("start")) {
            partIds = new int[]{PlatformUtils.hashAndStore("startStorypart_1"), PlatformUtils.hashAndStore("startStorypart_2"), PlatformUtils.hashAndStore("startStorypart_3")};
        }
        if (filename.contains("end")) {
            partIds = new int[]{PlatformUtils.hashAndStore("end_story_part1"), PlatformUtils.hashAndStore("end_story_part2")};
        }
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {
        tapEffectImage.dispose();
    }

}
