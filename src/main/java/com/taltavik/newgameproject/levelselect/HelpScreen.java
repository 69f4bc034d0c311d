/*
 * Shows a paged tutorial with eight looped Spine animations laid out one screen width apart on a
 * horizontal strip. A swipe or a tap changes pageIndex and resets slideProgress. On each frame
 * update then advances only the current page and its neighbours, rebuilds their labels from the
 * animation names, and eases the strip toward the selected page through updateSlide and
 * layoutPages. drawPolygons draws three planks, three skeletons and three labels around the
 * current page, relative to that page's skeleton. The back button and back key only set
 * exitRequested, and the next update opens screen 501. Opening the screen also logs a ViewHelp
 * analytics event; any exception there is only logged.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

import java.io.IOException;

public class HelpScreen extends BaseRenderer implements ActorListener {

    private Bitmap background;
    private Bitmap plankImage;

    private SpineActor[] pages;

    private final float pageSpacing = 0.01f;

    /**
     * Current horizontal offset of the page strip, eased toward -pageIndex * screenWidth.
     */
    private float slideX;
    /**
     * Interpolation weight for the slide. It goes back to 0 on each page change and rises 0.01 per
     * frame up to 1.
     */
    private float slideProgress;

    private float textScale;

    private Widget backButton;

    /**
     * Offset of the label from a plank's left and top edge: half the plank width, then 0.2 of its
     * height.
     */
    private Vector3 labelOffset;
    private Bitmap backImage;
    /**
     * Pointer that last went down, or -999 after a swipe so the following release doesn't also
     * turn the page.
     */
    int pressedId;
    /**
     * Scale applied to each plank when drawn, 1.5 wide and 1 high.
     */
    float imageScaleX=1.5f,imageScaleY=1f;

    public HelpScreen() {

        //Load Up UI
        layer = 504;

        try {
            EventParams eventParams = new EventParams();
            eventParams.put("Lives ", PlayerController.hitStreak + "");
            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            eventParams.put("Current Candies", FruitManager.getFruitCount() + "");
            Analytics.logEvent("ViewHelp", eventParams, false);
        } catch (Exception e) {
            DebugManager.logDevice("Error While Creating Analytics ViewHelp");
        }

        buildLayout();

        PlatformUtils.createSwipeDetector();
        exitRequested = false;

        // Labels start empty because their fields have no initializer and drawPolygons measures
        // them. update sets them every frame.
        rightLabel = "";
        centerLabel = "";
        leftLabel = "";
    }

    private void buildLayout() {
        //Background image

        background = new Bitmap("Images/GUI/Menu/menubg.png");
        //Back Image
        backImage = new Bitmap("Images/GUI/Credits/back");
        plankImage = new Bitmap("Images/GUI/Help/plank");

        //Load Images
        pages = new SpineActor[]{
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this),
                new SpineActor("Images/GameObjects/Tutorial/Scene/", "skeleton", 0.25f, this)
        };

        // Each page's animation name matches a case in controlLabel, which turns it into the
        // page's caption.
        pages[0].playAnimationByNameLooped("doubleJump", true);
        pages[1].playAnimationByNameLooped("pickUp", true);
        pages[2].playAnimationByNameLooped("jumpOver", true);
        pages[3].playAnimationByNameLooped("switch", true);
        pages[4].playAnimationByNameLooped("glide", true);
        pages[5].playAnimationByNameLooped("cannon", true);
        pages[6].playAnimationByNameLooped("attack", true);
        pages[7].playAnimationByNameLooped("customControl", true);

        // Lays the strip out with page 0 centred before the first update.
        layoutPages(0);

        //Back Button
        backButton = Widget.createWithTexture(0, (int)(GameManager.screenWidth*0.1f), (int)(GameManager.screenHeight*0.83333f), backImage);

        // Replaces the shared ThreadUtil.hudFont. On IOException it keeps whatever it held before.
        try {
            ThreadUtil.hudFont = new BitmapFontRenderer("/Images/GUI/HUD/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Needs plankImage, which is loaded earlier in this method.
        labelOffset = new Vector3(plankImage.width() / 2, plankImage.height() * 0.2f);
    }

    /**
     * Does nothing on the first page, so no click is played there.
     */
    private void showPrevPage() {
        if (pageIndex > 0) {
            pageIndex--;
            slideProgress = 0;

            com.taltavik.newgameproject.ThreadUtil.playClickSound();
        }
    }

    /**
     * Stops at the last page, so taps there no longer turn the page.
     */
    private void showNextPage() {
        if (pageIndex < pages.length - 1) {
            pageIndex++;
            slideProgress = 0;

            com.taltavik.newgameproject.ThreadUtil.playClickSound();
        }
    }

    /**
     * Maps an animation name to its caption. An unknown name gives an empty string, and
     * "customControl" depends on ThreadUtil.isRestarting.
     */
    public static String controlLabel(String animName) {
        String s = "";
        if (animName.equals("doubleJump")) {
            s = "Double Jump";
        } else if (animName.equals("pickUp")) {
            s = "Pick Up";
        } else if (animName.equals("jumpOver")) {
            s = "Jump Over";
        } else if (animName.equals("switch")) {
            s = "Switch";
        } else if (animName.equals("glide")) {
            s = "Glide";
        } else if (animName.equals("cannon")) {
            s = "Cannon";
        } else if (animName.equals("attack")) {
            s = "Attack";
        } else if (animName.equals("customControl")) {
            s =  com.taltavik.newgameproject.ThreadUtil.isRestarting ? "instructions" : "Controls";
        }

        return s;
    }

    /**
     * slideProgress caps at 1, so after about 100 frames interpolate gets a weight of 1 for the
     * rest of the slide.
     */
    public void updateSlide() {
        slideProgress += 0.01f;
        if (slideProgress > 1) slideProgress = 1;
        slideX = GeometryUtils.interpolate(slideX, -pageIndex * GameManager.screenWidth, slideProgress);
        layoutPages(slideX);
    }

    /**
     * Places page i one screen width to the right of page i-1, starting at mid. Example:
     * screenWidth 800 and xOffset -1600 put page 2 at 800*2 - 1600 + 400 = 400, the screen centre.
     * The 45-pixel lift is taken back when drawPolygons places the planks.
     */
    public void layoutPages(float xOffset) {
        float mid = GameManager.screenWidth / 2;
        float y = 45 + GameManager.screenHeight * 0.5f;
        for (int i = 0; i < pages.length; i++) {
            pages[i].skeleton.setPosition(GameManager.screenWidth * i + xOffset + mid, y);
        }
    }

    @Override
    public void onSignal(int i) {

    }

    @Override
    public void onSignalValue(int i, float v, String s) {

    }

    @Override
    public void onSwipe(int direction, int pointer) {
        pressedId = -999;
        // One swipe code turns to the next page and the other to the previous; any other code only
        // cancels the pending tap.
        if (direction == 118) {
            showNextPage();
        } else if (direction == 119) {
            showPrevPage();
        }
    }

    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        // The back button only raises exitRequested; the screen changes in update.
        if (backButton.hitTest(x, y)) {
            com.taltavik.newgameproject.ThreadUtil.playClickSound();
            exitRequested = true;
        }

        // Recorded for every press, including one on the back button, so the matching release also
        // turns the page.
        pressedId = pointer;
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawBitmap(polygonSpriteBatch, background, 0, 0);
        // The plank's top-left corner is taken from the current page's skeleton, so planks and
        // labels follow the slide.
        int x = (int) (pages[pageIndex].skeleton.getX() - plankImage.width() / 2);
        int y = (int) (pages[pageIndex].skeleton.getY() - plankImage.height() / 2 - 45);

        // One plank per visible page: the previous one screen width to the left, the current one,
        // and the next to the right.
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, plankImage, x-GameManager.screenWidth, y, plankImage.width() / 2, plankImage.height() / 2, 0.0f, imageScaleX, imageScaleY);
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, plankImage, x, y, plankImage.width() / 2, plankImage.height() / 2, 0.0f, imageScaleX, imageScaleY);
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, plankImage, x+GameManager.screenWidth,   y, plankImage.width() / 2, plankImage.height() / 2, 0.0f, imageScaleX, imageScaleY);

        // Only the current page and its existing neighbours are drawn.
        if (pageIndex > 0) {
            SpineActor.draw(polygonSpriteBatch, pages[pageIndex - 1].skeleton);
        }
        SpineActor.draw(polygonSpriteBatch, pages[pageIndex].skeleton);
        if (pageIndex < pages.length - 1) {
            SpineActor.draw(polygonSpriteBatch, pages[pageIndex + 1].skeleton);
        }
        // Each label is centred on its plank by subtracting half its measured width. leftLabel and
        // rightLabel are empty at the ends of the strip.
        ThreadUtil.hudFont.drawScaled(leftLabel, polygonSpriteBatch, x - GameManager.screenWidth + labelOffset.x - ThreadUtil.hudFont.measureWidth(leftLabel) / 2, labelOffset.y + y, 253, 232, 61, 255, textScale);
        ThreadUtil.hudFont.drawScaled(centerLabel, polygonSpriteBatch, x + labelOffset.x - ThreadUtil.hudFont.measureWidth(centerLabel) / 2, labelOffset.y + y, 253, 232, 61, 255, textScale);
        ThreadUtil.hudFont.drawScaled(rightLabel, polygonSpriteBatch, x + GameManager.screenWidth + labelOffset.x - ThreadUtil.hudFont.measureWidth(rightLabel) / 2, labelOffset.y + y, 253, 232, 61, 255, textScale);

        backButton.draw(polygonSpriteBatch);


    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {
    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void onUserInput(String s) {

    }

    @Override
    public void onKeyPressed(int i) {

    }

    @Override
    public void update() {
        // Once exit is requested, the pages stop updating and sliding.
        if (exitRequested) {
            com.taltavik.newgameproject.ThreadUtil.showScreen(501);

        } else {

            frameCount++;
            // Only the visible pages are advanced, so off-screen pages keep their animation state
            // until they come into range.
            if (pageIndex > 0) {
                pages[pageIndex - 1].update();
            }
            pages[pageIndex].update();
            if (pageIndex < pages.length - 1) {
                pages[pageIndex + 1].update();
            }

            // Cleared first, so the first page shows no left label.
            leftLabel="";
            if (pageIndex > 0) {
                leftLabel =controlLabel(pages[pageIndex - 1].getAnimationName());
            }
            centerLabel = controlLabel(pages[pageIndex].getAnimationName());
            rightLabel="";
            if (pageIndex < pages.length - 1) {
                rightLabel = controlLabel(pages[pageIndex + 1].getAnimationName());
            }

            // Reset to 1 every frame; drawPolygons uses it for all three labels.
            textScale = 1f;

            updateSlide();

        }

    }

    @Override
    public void onKeyReleased(int i) {

    }

    @Override
    public void onUserSelection(int i, int i1) {

    }

    /**
     * Any release of the pointer recorded in onPointerPressed advances one page.
     */
    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // A press followed by a release of the same pointer with no swipe between counts as a tap.
        if (pressedId == pointer) {
            showNextPage();
        }
    }

    @Override
    public void onBackKey() {
        exitRequested = true;
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {
        // No extra resource list is passed, unlike EpisodeSelect.
        ResourceDisposer.dispose(this, null, false);
    }

    @Override
    public void resume() {

    }

    private String leftLabel;
    private String centerLabel;
    private String rightLabel;
    /**
     * Index of the current page, from 0 to pages.length - 1; the page-turn methods keep it in that
     * range.
     */
    int pageIndex=0;
    int frameCount;
    private boolean exitRequested;
}
