/*
 * Shows a store page of six skin tiles placed on a character skeleton, each tile positioned at one
 * named bone and mapped by widget id to its own StorePopUp in accepts. rebuildSkins, which restart
 * calls, creates the palette actors, finds the bones, builds the tiles, marks the one matching the
 * current skin and lays them out. The touch handlers share StoreScreen's static scroll flags,
 * scroll offset and left, right, back and info buttons. update moves the tiles while an arrow is
 * held and the platform reports ready or busy. On the IAP screen the badge equip indices take a
 * level from a RandomPool, and the back button defers a switch to screen 501 until the next
 * update.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.RandomPool;
import com.taltavik.newgameproject.state.PlayerController.CharacterSkin;
import com.taltavik.newgameproject.store.popup.AbstractStateController;
import com.taltavik.newgameproject.store.popup.StorePopUp;

/**
 * Store page that lists the character skins and opens a pop-up for the one that is tapped.
 */
public class SkinSelectScreen extends BaseScreen implements InputFilter2 {
    public static boolean selectHeld = false;
    public static boolean swipeRightHeld = false;
    public static boolean swipeLeftHeld = false;
    public static boolean purchaseHeld = false;
    public static boolean equipHeld = false;
    public static boolean backHeld = false;
    public static int lastSkinIndex = 0;

    /**
     * Set by touchUp for the IAP back button and cleared in update after the screen switch, so the
     * switch happens in the frame loop and not inside the touch handler.
     */
    private boolean pendingConfirm = false;
    Vector3 drawOffset = new Vector3();
    SpineActor spineLeft;
    SpineActor spineRight;
    SpineActor spineTop;
    SpineActor spineBottom;
    SpineActor spineCenter;
    SpineActor spineOverlay;
    /**
     * Six tiles in slot order; updateSkinStates, the labels in rebuildSkins and activateItems all
     * index into it and assume six entries.
     */
    SkinButton[] skinButtons;

    /**
     * Character skeleton assets owned by this screen; the atlas is disposed in dispose, unlike
     * SkinButton's shared static assets.
     */
    private TextureAtlas skinAtlas;
    private SkeletonData skinData;
    private Bone chinguBone;
    private Bone alienBone;
    private Bone alienFemaleBone;
    private Bone bunnyBone;
    private Bone colourBone;
    private Bone hipBone;
    private AbstractStateController focusedSkin;
    SpineActor skinRenderer;
    /**
     * Holds the values 0 to 5; on the IAP screen takeRandom is called once per tile to pick the
     * level passed to AnimationIds.getEquipIndex.
     */
    public RandomPool<Integer> skinLevels;

    /**
     * Restores all the static input flags and lastSkinIndex to their initial values.
     */
    public static void resetStatics(){
        selectHeld = false;
        swipeRightHeld = false;
        swipeLeftHeld = false;
        purchaseHeld = false;
        equipHeld = false;
        backHeld = false;
        lastSkinIndex = 0;
    }

    /**
     * Assets are loaded before skinRenderer uses them. No tiles are built here, so rebuildSkins
     * (through restart) must run before update, drawContent, resetItems or the touch handlers,
     * because they iterate over skinButtons.
     */
    public SkinSelectScreen(int id, BaseRenderer renderer) {
        super(id, renderer);
        loadPopupAssets();
        skinRenderer = new SpineActor(this, skinAtlas, skinData);
        // The character skeleton is centred on the screen, and every tile position is derived from
        // its bones.
        skinRenderer.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        skinLevels = new RandomPool<>(
                new Integer[]{0, 1, 2, 3, 4, 5});
    }

    /**
     * Spine's findBone returns null for a name that is not in the skeleton, and rebuildSkins would
     * then throw on getX.
     */
    private void loadBones() {
        chinguBone = skinRenderer.skeleton.findBone("chingu");
        alienBone = skinRenderer.skeleton.findBone("chinguAlien");
        alienFemaleBone = skinRenderer.skeleton.findBone("chinguAlienfemale");
        bunnyBone = skinRenderer.skeleton.findBone("chinguBunny");
        colourBone = skinRenderer.skeleton.findBone("chinguColour");
        hipBone = skinRenderer.skeleton.findBone("chinguHip");
    }

    /**
     * All six actors share StoreScreen's palette atlas and skeleton, which must already be loaded.
     */
    private void createSpines() {
        spineLeft = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        spineRight = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        spineTop = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        spineBottom = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        spineCenter = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        spineOverlay = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
    }

    /**
     * Sets owned to true only for the index paired with the current skin; the six enum constants
     * are distinct, so at most one tile is marked.
     */
    private void updateSkinStates() {
        CharacterSkin currentSkin = ThreadUtil.getCurrentSkin();
        skinButtons[0].owned = currentSkin == CharacterSkin.Classic;
        skinButtons[1].owned = currentSkin == CharacterSkin.Hip;
        skinButtons[2].owned = currentSkin == CharacterSkin.AlienMale;
        skinButtons[3].owned = currentSkin == CharacterSkin.AlienFemale;
        skinButtons[4].owned = currentSkin == CharacterSkin.Bunny;
        skinButtons[5].owned = currentSkin == CharacterSkin.Colour;
    }

    /**
     * Loads the atlas and parses the JSON on every call, with no null check, and replaces any
     * atlas held before.
     */
    public void loadPopupAssets() {
        skinAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/characters/skeleton" + ".atlas");
        SkeletonJson json = new SkeletonJson(skinAtlas);
        json.setScale(1);
        skinData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/characters/skeleton" + ".json"));
    }

    @Override
    public void onSignal(int sender) {
    }

    @Override
    public void onSignalValue(int sender, float id, String msg) {
    }

    /**
     * An arrow press starts continuous scrolling only while the platform is ready or busy. The
     * focused pop-up, if any, still receives the touch, and the first pointer down becomes the
     * tracked scroll pointer with scrollDistance reset.
     */
    @Override
    public void touchDown(int pointer, int x, int y) {
        if ((StoreScreen.leftButton.hitTest(x, y) && (GameApp.instance.platform.isReady()))
                || (StoreScreen.leftButton.hitTest(x, y)) && ((GameApp.instance.platform.isBusy()))) {
            StoreScreen.scrollingLeft = true;
            StoreScreen.leftButton.frame = 1;
        } else if ((StoreScreen.rightButton.hitTest(x, y)) && ((GameApp.instance.platform.isReady()))
                || (StoreScreen.rightButton.hitTest(x, y)) && (GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = true;
            StoreScreen.rightButton.frame = 1;
        }
        if (focusedSkin != null)
            focusedSkin.dispatchTouchDown(pointer, x, y);
        // -999 marks that no pointer is tracked; lastX is recorded only when arrow scrolling is
        // unavailable.
        if (activePointer == -999) {
            activePointer = pointer;
            if (!(GameApp.instance.platform.isReady() || (GameApp.instance.platform.isBusy())))
                lastX = x;
            scrollDistance = 0;
        }
    }

    @Override
    protected void drawContent(PolygonSpriteBatch batch) {
        SpineActor.drawWithOffset(batch, skinRenderer.skeleton, drawOffset);
        for (SkinButton skinButton : skinButtons)
            skinButton.draw(batch);
    }

    /**
     * Widget ids for four of the tiles; ids 4 and 5 are matched by number below.
     */
    private static final int BUTTON_ADDU = 0;
    private static final int BUTTON_PADDU = 1;
    private static final int BUTTON_WARRIOR = 2;
    private static final int BUTTON_MUMMY = 3;
    @Override
    public boolean accepts(Widget sender) {
        switch (sender.getId()) {
            case BUTTON_ADDU:
                DebugManager.logDevice("BUTTON_ADDU");
                StoreScreen.setOverlay(StorePopUp.create(BUTTON_ADDU, this));
                break;
            case BUTTON_PADDU:
                DebugManager.logDevice("BUTTON_PADDU");
                StoreScreen.setOverlay(StorePopUp.create(BUTTON_PADDU, this));
                break;

            case BUTTON_WARRIOR:
                DebugManager.logDevice("BUTTON_WARRIOR");
                StoreScreen.setOverlay(StorePopUp.create(BUTTON_WARRIOR, this));
                break;

            case BUTTON_MUMMY:
                DebugManager.logDevice("BUTTON_MUMMY");
                StoreScreen.setOverlay(StorePopUp.create(BUTTON_MUMMY, this));
                break;

            case 4:
                StoreScreen.setOverlay(StorePopUp.create(4, this));
                break;

            case 5:
                StoreScreen.setOverlay(StorePopUp.create(5, this));
                break;
        }
        return false;
    }

    @Override
    protected void update() {
        skinRenderer.update();
        for (SkinButton button : skinButtons)
            button.update();
        // Tiles ease back with clampScroll at a factor of 0.1 only while no pointer is held.
        if (activePointer == -999)
            clampScroll(skinButtons, 0.1f);
        // Performs the back action deferred by touchUp on the IAP screen.
        if (pendingConfirm) {
            ThreadUtil.showScreen(501);
            pendingConfirm = false;
        }
        // Held arrows scroll every frame through applySwipe, but only while the platform reports
        // ready or busy.
        if (GameApp.instance.platform.isBusy() || (GameApp.instance.platform.isReady())) {
            applySwipe();
        }
    }

    @Override
    public void touchUp(int pointer, int x, int y) {
        // A release by the tracked pointer after a drag of more than 10 ends here, so a scroll
        // never counts as a tap on back, info, arrows or tiles.
        if (activePointer == pointer) {
            activePointer = -999;
            //When pointer is same and scroll distance is > 10
            if (scrollDistance > 10) {
                return;
            }
        }
        // On the IAP screen back sets pendingConfirm; elsewhere it calls activateItems. The info
        // button is checked separately and only off the IAP screen.
        if (StoreScreen.backButton.hitTest(x, y) && ThreadUtil.isIapScreen) {
            pendingConfirm = true;
        } else if (StoreScreen.backButton.hitTest(x, y))
            activateItems();
        if (!ThreadUtil.isIapScreen) {
            if (StoreScreen.fruitPlusInfoButton.hitTest(x, y)) {
                ThreadUtil.playClickSound();
                StoreScreen.setState(StoreScreen.fruitPacksState);
            }
        }
        if ((StoreScreen.leftButton.hitTest(x, y) && ((GameApp.instance.platform.isReady())))
                || (StoreScreen.leftButton.hitTest(x, y)) && ((GameApp.instance.platform.isBusy()))) {
            StoreScreen.scrollingLeft = false;
            StoreScreen.leftButton.frame = 0;
        } else if ((StoreScreen.rightButton.hitTest(x, y)) && ((GameApp.instance.platform.isReady()))
                || (StoreScreen.rightButton.hitTest(x, y)) && ((GameApp.instance.platform.isBusy()))) {
            StoreScreen.scrollingRight = false;
            StoreScreen.rightButton.frame = 0;
        } else {
            // Reached only when the touch was not released on an arrow; each tile tests itself,
            // and only a tile whose bounding box is under the touch reacts.
            for (SkinButton skinButton : skinButtons) {
                skinButton.hitTest(x, y);
            }
        }
    }

    @Override
    public boolean rejects(Widget sender) {
        // Any rejection clears StoreScreen's state by passing a null screen.
        StoreScreen.setState((BaseScreen) null);
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void touchDragged(int pointer, int x, int y) {
        // While an arrow is held, drags from any pointer scroll, including the synthetic drags
        // from applySwipe; otherwise only the tracked pointer scrolls.
        if (((StoreScreen.scrollingLeft) || StoreScreen.scrollingRight) && (((GameApp.instance.platform.isReady())
                || (GameApp.instance.platform.isBusy())))) {
            scrollItems(x, y, skinButtons);
        } else if (activePointer == pointer) {
            scrollItems(x, y, skinButtons);
        }
    }

    @Override
    public void restart() {
        rebuildSkins();
    }

    @Override
    public void activateItems() {
        // Off the IAP screen, plays the click and sets state 3 on every tile, but only when the
        // first tile is not already in state 3; on the IAP screen it does nothing.
        if (!ThreadUtil.isIapScreen)
            ThreadUtil.playClickSound();
        if (!ThreadUtil.isIapScreen) {
            if (skinButtons[0].getState() != 3) {
                for (SkinButton button : skinButtons) {
                    button.setState(3);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Only the atlas is released. After this skinButtons is null, so rebuildSkins must run
        // again before update, drawContent or the touch handlers use the screen.
        if (skinAtlas != null) {
            skinAtlas.dispose();
            skinAtlas = null;
        }
        spineLeft = null;
        spineRight = null;
        spineBottom = null;
        spineTop = null;
        skinRenderer = null;
        skinButtons = null;
    }

    @Override
    public void resetItems() {
        // Re-reads each tile's ShopManager state into its texts and slot attachments.
        for (SkinButton skinButton : skinButtons)
            skinButton.refreshLabels();
    }

    /**
     * Both branches build the same six tiles at the same bones with the same ids, texts and
     * previews, and differ only in how the equip index is chosen. Each position is the bone's x
     * plus the skeleton's x, and the bone's negated y plus the skeleton's y, the same convention
     * SkinButton uses. createSpines and loadBones must run first.
     */
    public void rebuildSkins() {
        createSpines();
        loadBones();

        SkinButton[] sBtns;
        if (ThreadUtil.isIapScreen) {
            sBtns = new SkinButton[6];
            // The ids do not follow slot order: slot 1 uses id 4, slot 4 uses id 5 and slot 5 uses
            // BUTTON_PADDU, so accepts maps each slot's tile to its own pop-up by id.
            sBtns[0] = SkinButton.createEquippedSkin(BUTTON_ADDU, chinguBone.getX() + skinRenderer.skeleton.getX(), -chinguBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.classicPreview, AnimationIds.getEquipIndex(CharacterSkin.Classic, skinLevels.takeRandom()), new String[]{"Chingu"}, "Chingu");
            sBtns[1] = SkinButton.createEquippedSkin(4, colourBone.getX() + skinRenderer.skeleton.getX(), -colourBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.colourPreview, AnimationIds.getEquipIndex(CharacterSkin.Colour, skinLevels.takeRandom()), new String[]{"Play as Rainboo"}, "Rainboo");
            sBtns[2] = SkinButton.createEquippedSkin(BUTTON_WARRIOR, alienFemaleBone.getX() + skinRenderer.skeleton.getX(), -alienFemaleBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.alienFemalePreview, AnimationIds.getEquipIndex(CharacterSkin.AlienFemale, skinLevels.takeRandom()), new String[]{"Play as Angela."}, "Angela");
            sBtns[3] = SkinButton.createEquippedSkin(BUTTON_MUMMY, bunnyBone.getX() + skinRenderer.skeleton.getX(), -bunnyBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.bunnyPreview, AnimationIds.getEquipIndex(CharacterSkin.Bunny, skinLevels.takeRandom()), new String[]{"Play as Bunny."}, "Bunny");
            sBtns[4] = SkinButton.createEquippedSkin(5, hipBone.getX() + skinRenderer.skeleton.getX(), -hipBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.hipPreview, AnimationIds.getEquipIndex(CharacterSkin.Hip, skinLevels.takeRandom()), new String[]{"Play as Bubblu"}, "Bubblu");
            sBtns[5] = SkinButton.createEquippedSkin(BUTTON_PADDU, alienBone.getX() + skinRenderer.skeleton.getX(), -alienBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.alienMalePreview, AnimationIds.getEquipIndex(CharacterSkin.AlienMale, skinLevels.takeRandom()), new String[]{"Play as Candous"}, "Candous");
            skinButtons = sBtns;
        } else {
            sBtns = new SkinButton[6];
            sBtns[0] = SkinButton.createEquippedSkin(BUTTON_ADDU, chinguBone.getX() + skinRenderer.skeleton.getX(), -chinguBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.classicPreview, AnimationIds.getEquipIndex(CharacterSkin.Classic), new String[]{"Chingu"}, "Chingu");
            sBtns[1] = SkinButton.createEquippedSkin(4, colourBone.getX() + skinRenderer.skeleton.getX(), -colourBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.colourPreview, AnimationIds.getEquipIndex(CharacterSkin.Colour), new String[]{"Play as Rainboo"}, "Rainboo");
            sBtns[2] = SkinButton.createEquippedSkin(BUTTON_WARRIOR, alienFemaleBone.getX() + skinRenderer.skeleton.getX(), -alienFemaleBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.alienFemalePreview, AnimationIds.getEquipIndex(CharacterSkin.AlienFemale), new String[]{"Play as Angela."}, "Angela");
            sBtns[3] = SkinButton.createEquippedSkin(BUTTON_MUMMY, bunnyBone.getX() + skinRenderer.skeleton.getX(), -bunnyBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.bunnyPreview, AnimationIds.getEquipIndex(CharacterSkin.Bunny), new String[]{"Play as Bunny."}, "Bunny");
            sBtns[4] = SkinButton.createEquippedSkin(5, hipBone.getX() + skinRenderer.skeleton.getX(), -hipBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.hipPreview, AnimationIds.getEquipIndex(CharacterSkin.Hip), new String[]{"Play as Bubblu"}, "Bubblu");
            sBtns[5] = SkinButton.createEquippedSkin(BUTTON_PADDU, alienBone.getX() + skinRenderer.skeleton.getX(), -alienBone.getY() + skinRenderer.skeleton.getY(), this, StoreScreen.alienMalePreview, AnimationIds.getEquipIndex(CharacterSkin.AlienMale), new String[]{"Play as Candous"}, "Candous");
            skinButtons = sBtns;
        }
        // Labels are assigned by slot after construction, matching the skin built into that slot.
        skinButtons[0].label = "Chingu SKIN";
        skinButtons[1].label = "Color SKIN";
        skinButtons[2].label = "ALIEN FEMALE SKIN";
        skinButtons[3].label = "Bunny SKIN";
        skinButtons[4].label = "HIP SKIN";
        skinButtons[5].label = "ALIEN MALE SKIN";

        updateSkinStates();
        layoutItems(skinButtons);
        // After a rebuild no pointer is tracked, so the next touchDown becomes the scroll pointer
        // and update may clamp the scroll right away.
        activePointer = -999;
    }

    /**
     * Each frame an arrow is held, StoreScreen.scrollOffset moves by 10 (added for left,
     * subtracted for right) and is fed to touchDragged as the x of the tracked pointer, with y 0.
     */
    public void applySwipe() {
        if (StoreScreen.scrollingLeft) {
            StoreScreen.scrollOffset = StoreScreen.scrollOffset + 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        } else if (StoreScreen.scrollingRight) {
            StoreScreen.scrollOffset = StoreScreen.scrollOffset - 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        }
    }
}
