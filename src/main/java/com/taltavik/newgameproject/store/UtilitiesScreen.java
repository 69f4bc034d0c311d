/*
 * Store page offering seven utility products as SkinButtons, positioned from the bones of a Spine
 * skeleton and drag-scrolled with the BaseScreen helpers. The constructor loads the atlas,
 * skeleton data and icons and centers the skeleton. initButtons, also run by restart, reads the
 * bones and builds the buttons, and must come before drawing, update or touch release. The
 * skeleton is neither updated nor drawn here; it serves only as the source of slot positions.
 * Arrow flags and the auto-scroll offset are static fields of StoreScreen, shared with the other
 * store pages.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;

public class UtilitiesScreen extends BaseScreen implements InputFilter2 {
    TextureAtlas atlas;
    SkeletonData skeletonData;
    SpineActor skeleton;
    SkinButton[] buttons;
    Bitmap oneUpIcon, twoUpIcon, fiveUpIcon, bubbleIcon, spareIcon, halfPriceIcon, bonusLevelIcon, bossRushIcon;
    Bone bonusTimerBone, oneUpBone, twoUpBone, fiveUpBone, stoneBone, reduceCostBone, bossRushBone;

    /**
     * Only assets and the skeleton are set up here; initButtons must follow before the screen is
     * used.
     */
    public UtilitiesScreen(int screenId, BaseRenderer owner) {
        super(screenId, owner);
        loadSkeleton();
        loadIcons();
        skeleton = new SpineActor(this, atlas, skeletonData);
        // Bone offsets in createButtons are added to this centered position.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }


    private void loadIcons() {
        oneUpIcon = new Bitmap("Images/GUI/products/Utilities/OneUp.png");
        twoUpIcon = new Bitmap("Images/GUI/products/Utilities/TwoUp.png");
        fiveUpIcon = new Bitmap("Images/GUI/products/Utilities/FiveUp.png");
        bubbleIcon = new Bitmap("Images/GUI/products/Utilities/Bubble.png");
        halfPriceIcon = new Bitmap("Images/GUI/products/Utilities/HalfPriceOff.png");
        bonusLevelIcon = new Bitmap("Images/GUI/products/Utilities/TenSecBonusLevel.png");
        bossRushIcon = new Bitmap("Images/GUI/products/Utilities/bossRush.png");
    }

    private void loadSkeleton() {
        // Called only from the constructor while atlas is still null, so it loads every time. The
        // atlas must exist before SkeletonJson reads the JSON.
        if (atlas == null) {
            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/utilities/skeleton" + ".atlas");
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(1);
            skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/utilities/" + "skeleton" + ".json"));
        }
    }


    private void lookupBones() {
        // Names must match bones in the utilities skeleton JSON, since createButtons reads all
        // seven fields.
        oneUpBone = skeleton.skeleton.findBone("1Up");
        twoUpBone = skeleton.skeleton.findBone("2Up");
        fiveUpBone = skeleton.skeleton.findBone("5Up");
        stoneBone = skeleton.skeleton.findBone("stone");
        reduceCostBone = skeleton.skeleton.findBone("reduceCostofProducts");
        bonusTimerBone = skeleton.skeleton.findBone("10secForbonusLevels");
        bossRushBone = skeleton.skeleton.findBone("bossRushmode");
    }

    private void createButtons() {
        String[] oneUpText = {"Gives you 1 additional Life, for next play."};
        String[] twoUpText = {"Gives you 2 additional Lives, for next play."};
        String[] fiveUpText = {"Gives you 5 additional Lives, for next play."};
        String[] waterText = {"Gives you 10 additional water."};
        String[] iceBallText = {"Gives you 10 additional iceballs."};
        String[] boomerangText = {"Gives you 10 additional boomerangs."};
        String[] halfPriceText = {"Reduces cost of all store products by half."};
        String[] bonusTimerText = {"Gives you additional 10 seconds for all bonus levels."};
        String[] bossRushText = {"Unlock Boss Rush mini game."};
        String[] silverText = {"Unlock Next Level."};

        // Each button sits at the bone's x plus the skeleton's x, and at the skeleton's y minus
        // the bone's y. With the skeleton at (400, 240), a bone at (120, -60) places the button at
        // (520, 300).
        SkinButton oneUpButton = SkinButton.createSkin(19, oneUpBone.getX() + skeleton.skeleton.getX(),
                -oneUpBone.getY() + skeleton.skeleton.getY(), this, oneUpIcon, oneUpText, "1up");

        SkinButton twoUpButton = SkinButton.createSkin(20, twoUpBone.getX() + skeleton.skeleton.getX(),
                -twoUpBone.getY() + skeleton.skeleton.getY(), this, twoUpIcon, twoUpText, "2up");

        SkinButton fiveUpButton = SkinButton.createSkin(21, fiveUpBone.getX() + skeleton.skeleton.getX(),
                -fiveUpBone.getY() + skeleton.skeleton.getY(), this, fiveUpIcon, fiveUpText, "5Up");

        SkinButton waterButton = SkinButton.createSkin(22, stoneBone.getX() + skeleton.skeleton.getX(),
                -stoneBone.getY() + skeleton.skeleton.getY(), this, bubbleIcon, waterText, "Water");

        SkinButton halfPriceButton = SkinButton.createSkin(27, reduceCostBone.getX() + skeleton.skeleton.getX(),
                -reduceCostBone.getY() + skeleton.skeleton.getY(), this, halfPriceIcon, halfPriceText, "50% off");

        SkinButton bonusTimerButton = SkinButton.createSkin(25, bonusTimerBone.getX() + skeleton.skeleton.getX(),
                -bonusTimerBone.getY() + skeleton.skeleton.getY(), this, bonusLevelIcon, bonusTimerText, "Bonus Timer");

        SkinButton bossRushButton = SkinButton.createSkin(26, bossRushBone.getX() + skeleton.skeleton.getX(),
                -bossRushBone.getY() + skeleton.skeleton.getY(), this, bossRushIcon, bossRushText, "Boss Rush");

        // Array order, not the id passed to createSkin, sets the cooldown stagger.
        // halfPriceButton, with id 27, comes fifth and gets 250.
        buttons = new SkinButton[]{oneUpButton, twoUpButton, fiveUpButton, waterButton, halfPriceButton, bonusTimerButton, bossRushButton};

        oneUpButton.key = "oneUp";
        twoUpButton.key = "twoUp";
        fiveUpButton.key = "fiveUp";
        waterButton.key = "stone";
        halfPriceButton.key = "halfcostStoreitem";
        bonusTimerButton.key = "tensecBonusLevel";
        bossRushButton.key = "bossRush";

        // Seven buttons receive cooldowns of 50, 100 and so on up to 350.
        layoutItems(buttons);
    }

    public void initButtons() {
        // Bones first, then buttons. Resetting the pointer lets the next touchDown start a new
        // drag.
        lookupBones();
        createButtons();
        activePointer = -999;
    }

    @Override
    public void onSignal(int what) {

    }

    @Override
    public void onSignalValue(int what, float x, String name) {

    }

    @Override
    public void touchDown(final int pointer, int x, int y) {
        // Arrow checks precede the pointer guard, so arrows work during a held drag, and only
        // while the platform is ready or busy.
        if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingLeft = true;
            StoreScreen.leftButton.frame = 1;
        } else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = true;
            StoreScreen.rightButton.frame = 1;
        }
        // The first finger down becomes the drag pointer; others are ignored until it is released.
        if (activePointer != -999) return;
        activePointer = pointer;
        // With the platform ready or busy, lastX is left as autoScroll last set it. Otherwise it
        // is set here, so the first drag delta is measured from this touch.
        if (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {
        } else lastX = x;
        // touchUp compares this total with 10 to decide whether the release was a tap.
        scrollDistance = 0;
    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        // Only the buttons are drawn; the skeleton supplies positions but is not rendered by this
        // class.
        for (SkinButton skinButton : buttons) skinButton.draw(polygonSpriteBatch);
    }

    @Override
    public boolean accepts(Widget currentWidget) {
        return false;
    }


    @Override
    protected void update() {
        for (SkinButton skinButton : buttons) {
            skinButton.update();
        }
        // Springs the row back at gain 0.1 only when no finger is down.
        if (activePointer == -999) {
            clampScroll(buttons, 0.1f);
        }
        // Arrow auto-scroll advances each frame only while the platform is busy or ready.
        if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
            autoScroll();
        }
    }

    @Override
    public void touchUp(int pointer, int x, int y) {
        // A release of the drag pointer after more than 10 of accumulated scroll ends here.
        // Releases from other pointers still reach the hit tests.
        if (activePointer == pointer) {
            activePointer = -999;
            if (scrollDistance > 10) return;
        }

        // The back and info checks run independently, so both can act on one release.
        if (StoreScreen.backButton.hitTest(x, y)) {
            activateItems();
        }
        if (StoreScreen.fruitPlusInfoButton.hitTest(x, y)) {
            ThreadUtil.playClickSound();
            StoreScreen.setState(StoreScreen.fruitPacksState);
        }
        // An arrow release clears its flag and frame. Product buttons are hit-tested only when
        // neither arrow is hit.
        if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingLeft = false;
            StoreScreen.leftButton.frame = 0;
        } else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = false;
            StoreScreen.rightButton.frame = 0;
        } else {
            for (SkinButton skinButton : buttons) {
                skinButton.hitTest(x, y);
            }
        }
    }


    @Override
    public boolean rejects(Widget currentWidget) {
        // Declines the widget and clears StoreScreen's state as a side effect.
        StoreScreen.setState(null);
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void touchDragged(int pointer, int x, int y) {

        // Drags scroll with an arrow flag set only while the platform is ready or busy. Otherwise
        // only moves from the pointer recorded in touchDown scroll the row.
        if ((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
            scrollItems(x, y, buttons);
        } else {
            if (activePointer == pointer) {
                scrollItems(x, y, buttons);
            }
        }
    }

    @Override
    public void restart() {
        // Rebuilds the buttons, replacing the previous array and its states.
        initButtons();
    }

    @Override
    public void activateItems() {
        ThreadUtil.playClickSound();
        // Button 0 stands for the row: if it is already in state 3, no button changes, though the
        // click sound has already played.
        if (buttons[0].getState() != 3)
            for (SkinButton skinButton : buttons) skinButton.setState(3);
    }

    @Override
    public void dispose() {
        // Only the atlas is disposed; the rest is just cleared. restart cannot follow, because
        // lookupBones reads skeleton.
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        skeleton = null;
        buttons = null;
        oneUpIcon = null;
        twoUpIcon = null;
        fiveUpIcon = null;
        bubbleIcon = null;
        spareIcon = null;
        halfPriceIcon = null;
        bonusLevelIcon = null;
        bossRushIcon = null;
    }

    @Override
    public void resetItems() {
        // Needs the buttons built by initButtons.
        for (SkinButton skinButton : buttons)
            skinButton.refreshLabels();
    }

    // Keeps scrolling while an arrow button is held down
    public void autoScroll() {
        // Moves StoreScreen.scrollOffset 10 per frame and replays it as a drag x. Because
        // scrollItems sets lastX to each replayed x, consecutive calls give a delta of +10 for
        // left or -10 for right.
        if (StoreScreen.scrollingLeft) {
            StoreScreen.scrollOffset += 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        } else if (StoreScreen.scrollingRight) {
            StoreScreen.scrollOffset -= 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        }
    }
}
