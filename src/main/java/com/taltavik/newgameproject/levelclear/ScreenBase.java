/*
 * Abstract base for full-screen states. render draws the background through drawBackground, draw
 * draws the foreground through drawContent, and tick advances the screen through update, while
 * input and ad events go to subclass hooks. The static images shared by all screens come from
 * loadImages, which must run before any subclass constructor that uses them, such as
 * GameOverScreen through its reset. screenId identifies the screen and appears in toString.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.Widget;
import com.taltavik.newgameproject.Constants;

public abstract class ScreenBase implements ActorListener {

    public static ScreenBase instance;

    /**
     * Created and driven by subclasses; ScreenBase itself never builds it.
     */
    SpineActor animation;
    private SkeletonData skeletonData;
    BaseRenderer listener;
    /**
     * Shared by every screen and null until loadImages runs.
     */
    static Bitmap restartImage;
    static Bitmap nextLevelImage;
    static Bitmap exitImage;
    static Bitmap menuBackgroundImage;
    static Bitmap reviewImage;



    /**
     * Set by subclasses; GameOverScreen anchors its ad animation to it.
     */
    protected Widget button;
    private TextureAtlas atlas;
    public int screenId;

    public ScreenBase(int screenId, BaseRenderer listener) {
        this.screenId = screenId;
        this.listener = listener;
    }

    public static void loadImages() {

        restartImage = new Bitmap("Images/GUI/gameOverScreen/restart.png");
        nextLevelImage = new Bitmap("Images/GUI/gameOverScreen/next_level.png");
        exitImage = new Bitmap("Images/GUI/gameOverScreen/exit.png");
        menuBackgroundImage = new Bitmap("Images/GUI/Menu/menubg.png");
        reviewImage = new Bitmap("Images/GUI/levelClearedScreen/review.png");
    }

    /**
     * Acts only when atlas is already non-null. It then loads the atlas again from the watchAd
     * path and reads the skeleton JSON at a quarter scale into skeletonData.
     */
    protected void loadSpine() {
        if (atlas != null) {
            atlas = Bitmap.loadAtlas(constructAtlasWatchSpinePath());
            SkeletonJson json = new SkeletonJson(atlas);
            json.setScale(0.25f);
            skeletonData = json.readSkeletonData(Gdx.files.internal(constructJSONWatchSpinePath()));
        }
    }

    private String constructAtlasWatchSpinePath() {
        return "Images/GUI/gameOverScreen/watchAd/skeleton" + ".atlas";
    }

    private String constructJSONWatchSpinePath() {
        return "Images/GUI/gameOverScreen/watchAd/skeleton" + ".json";
    }

    public abstract void onTap(int x, int y);

    protected abstract void drawBackground(PolygonSpriteBatch polygonSpriteBatch);

    /**
     * Only the background is drawn here; callers draw the foreground separately through draw.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch, float v) {
        drawBackground(polygonSpriteBatch);
    }

    public abstract void onPointerUp(int pointer, int x, int y);

    public abstract void onAdReady(String adName);

    public abstract void onPointerDown(int pointer, int x, int y);

    protected abstract void drawContent(PolygonSpriteBatch polygonSpriteBatch);

    /**
     * The ad start and close hooks default to doing nothing, unlike the abstract hooks, so
     * subclasses override them only when needed.
     */
    public void onAdStarted(String adName){}

    public abstract void reset();

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        drawContent(polygonSpriteBatch);
    }

    public void onAdClosed(String adName){}

    protected abstract void update();

    /**
     * Public step for one frame; subclasses put their logic in update.
     */
    public void tick() {
        update();
    }

    public abstract void onShow();

    public abstract void dispose();

    public abstract void unloadResources();

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }


}
