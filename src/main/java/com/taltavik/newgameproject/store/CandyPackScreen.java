/*
 * Store page that shows eleven candy and combo packs as SkinButtons placed on the bones of a Spine
 * skeleton, and scrolls them sideways by dragging or by holding the arrow buttons. The constructor
 * loads the atlas and skeleton data, then the pack images, then builds the centered skeleton
 * actor. The buttons exist only after loadPopupAssets(), also called by restart(), has found the
 * bones and created the packs, so update, drawing and touch handling need it to have run first.
 * Scroll state is shared through static StoreScreen fields: the scroll flags, scrollOffset and the
 * arrow buttons' frames. activePointer uses -999 to mean no pointer is down.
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
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.shop.ShopManager;

public class CandyPackScreen extends BaseScreen implements InputFilter2
{
    SpineActor skeletonAnimation, slotA, slotB, slotC, slotD, slotE, slotF, slotG, slotH, slotI, slotJ, slotK,slotL;
    /**
     * Filled by createPacks() in the order combo packs 1 to 3, then candy packs 1 to 8;
     * activateItems() reads index 0 as the state of the whole list.
     */
    SkinButton[] packButtons;
    private Bitmap watchAdImage, candyPack1Image, candyPack2Image, candyPack3Image, candyPack4Image, candyPack5Image, candyPack6Image, candyPack7Image, candyPack8Image, comboPack1Image, comboPack2Image, comboPack3Image;
    /**
     * Resolved by name in findBones(). A name missing from the skeleton leaves its field null, and
     * createPacks() dereferences every bone except watchAdBone.
     */
    private Bone watchAdBone, fruitPackBone1, fruitPackBone2, fruitPackBone3, fruitPackBone4, fruitPackBone5, fruitPackBone6, fruitPackBone7, fruitPackBone8, comboBone1, comboBone2, comboBone3;
    private SkeletonData skeletonData;
    private TextureAtlas atlas;


    public CandyPackScreen(int x, BaseRenderer parent)
    {
        super(x, parent);

        // Order matters: the atlas and skeleton data must exist before the SpineActor below is
        // built from them.
        loadSkeleton();
        initTextures();

        skeletonAnimation = new SpineActor(this, atlas, skeletonData);
        // Skeleton origin at screen center; createPacks() adds this origin to each bone's offset.
        skeletonAnimation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    private void initTextures() {
        watchAdImage = new Bitmap("Images/GUI" + "/products/candyPack" + "/watchAd.png");
        candyPack1Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack1.png");
        candyPack2Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack2.png");
        candyPack3Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack3.png");
        candyPack4Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack4.png");
        candyPack5Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack5.png");
        candyPack6Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack6.png");
        candyPack7Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack7.png");
        candyPack8Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/candyPack8.png");
        comboPack1Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/combopack1.png");
        comboPack2Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/combopack2.png");
        comboPack3Image = new Bitmap("Images/GUI" + "/products/candyPack" + "/combopack3.png");
    }

    private void loadSkeleton() {

        // The null check makes repeat calls do nothing while the atlas is held; dispose() clears
        // it, which lets a later call load again.
        if(atlas == null) {
            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/candyPacks/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(atlas);
            // A scale of 1.0 keeps bone positions in the skeleton's own units, and createPacks()
            // uses those units directly as screen offsets.
            json.setScale(1.0f);
            skeletonData = json.readSkeletonData( Gdx.files.internal("Images/GUI/storeScreen/candyPacks/skeleton" + ".json"));
        }
    }

    private void createAnimators()
    {
        // Needs StoreScreen.paletteAtlas and paletteSkeleton to be loaded already; all twelve
        // actors share them.
        slotA = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotB = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotC = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotD = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotE = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotF = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotG = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotH = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotI = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotJ = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotK = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        slotL = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
    }

    private void findBones()
    {
        // Needs the skeleton actor built in the constructor; each lookup is by bone name.
        watchAdBone = skeletonAnimation.skeleton.findBone("watchAd");
        fruitPackBone1 = skeletonAnimation.skeleton.findBone("fruitPack1");
        fruitPackBone2 = skeletonAnimation.skeleton.findBone("fruitPack2");
        fruitPackBone3 = skeletonAnimation.skeleton.findBone("fruitPack3");
        fruitPackBone4 = skeletonAnimation.skeleton.findBone("fruitPack4");
        fruitPackBone5 = skeletonAnimation.skeleton.findBone("fruitPack5");
        fruitPackBone6 = skeletonAnimation.skeleton.findBone("fruitPack6");
        fruitPackBone7 = skeletonAnimation.skeleton.findBone("fruitPack7");
        fruitPackBone8 = skeletonAnimation.skeleton.findBone("fruitPack8");
        comboBone1 = skeletonAnimation.skeleton.findBone("comboPack1");
        comboBone2 = skeletonAnimation.skeleton.findBone("comboPack2");
        comboBone3 = skeletonAnimation.skeleton.findBone("comboPack3");
    }

    private void createPacks()
    {
        DebugManager.logDevice("watchadd Skel" + slotA + " Bone" + watchAdBone);

        // Position is the bone offset plus the skeleton origin, with the bone's Y negated.
        // Example: skeleton at (640, 360) and comboPack1 at (-200, 50) give a button at (440,
        // 310). The first argument is the product id, which is also passed to ShopManager for the
        // description text.
        SkinButton skin = SkinButton.createSkin(207, comboBone1.getX() + skeletonAnimation.skeleton.getX(), - comboBone1.getY() + skeletonAnimation.skeleton.getY(), this, comboPack1Image, new String[]{ShopManager.getProductDescription(207)}, "Novice");
        SkinButton s2 = SkinButton.createSkin(208, comboBone2.getX() + skeletonAnimation.skeleton.getX(), - comboBone2.getY() + skeletonAnimation.skeleton.getY(), this, comboPack2Image, new String[]{ShopManager.getProductDescription(208)}, "Adventurer");
        SkinButton s3 = SkinButton.createSkin(209, comboBone3.getX() + skeletonAnimation.skeleton.getX(), - comboBone3.getY() + skeletonAnimation.skeleton.getY(), this, comboPack3Image, new String[]{ShopManager.getProductDescription(209)}, "Master");
        // Candy packs use product ids 202 to 205 and then 210 to 213; the combo packs above use
        // 207 to 209.
        SkinButton s4 = SkinButton.createSkin(202, fruitPackBone1.getX() + skeletonAnimation.skeleton.getX(),  -fruitPackBone1.getY() + skeletonAnimation.skeleton.getY(), this, candyPack1Image,  new String[]{ShopManager.getProductDescription(202)}, "Handful of Candies");
        SkinButton s5 = SkinButton.createSkin(203, fruitPackBone2.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone2.getY() + skeletonAnimation.skeleton.getY(), this, candyPack2Image,  new String[]{ShopManager.getProductDescription(203)},  "Box of Candies");
        SkinButton s6 = SkinButton.createSkin(204, fruitPackBone3.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone3.getY() + skeletonAnimation.skeleton.getY(), this, candyPack3Image,  new String[]{ShopManager.getProductDescription(204)}, "Heap of Candies");
        SkinButton s7 = SkinButton.createSkin(205, fruitPackBone4.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone4.getY() + skeletonAnimation.skeleton.getY(), this, candyPack4Image,  new String[]{ShopManager.getProductDescription(205)}, "Crate of Candies");
        SkinButton s8 = SkinButton.createSkin(210, fruitPackBone5.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone5.getY() + skeletonAnimation.skeleton.getY(), this, candyPack5Image,  new String[]{ShopManager.getProductDescription(210)}, "Cart of Candies");
        SkinButton s9 = SkinButton.createSkin(211, fruitPackBone6.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone6.getY() + skeletonAnimation.skeleton.getY(), this, candyPack6Image,  new String[]{ShopManager.getProductDescription(211)}, "Truck of Candies");
        SkinButton s10 = SkinButton.createSkin(212, fruitPackBone7.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone7.getY() + skeletonAnimation.skeleton.getY(), this, candyPack7Image,  new String[]{ShopManager.getProductDescription(212)},"Shop of Candies");
        SkinButton s11 = SkinButton.createSkin(213, fruitPackBone8.getX() + skeletonAnimation.skeleton.getX(), -fruitPackBone8.getY() + skeletonAnimation.skeleton.getY(), this, candyPack8Image,  new String[]{ShopManager.getProductDescription(213)},"Mall of Candies");

        // Array order sets the order for drawing, release hit tests and layout; the first entry is
        // the one activateItems() checks.
        packButtons = new SkinButton[]{skin, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11};

        // Only candy packs 1 to 6 get descriptionText.adjust(); packs 7 and 8 and the combo packs
        // keep their text as created.
        s4.descriptionText.adjust();
        s5.descriptionText.adjust();
        s6.descriptionText.adjust();
        s7.descriptionText.adjust();
        s8.descriptionText.adjust();
        s9.descriptionText.adjust();

        // Only candy packs 1 to 4 get a key here; the other buttons are left unset by this method.
        s4.key="fp1";
        s5.key="fp2";
        s6.key="fp3";
        s7.key="fp4";

        // Runs after every button exists, so the whole list is arranged in one pass.
        layoutItems(packButtons);
    }

    public void loadPopupAssets() {

        findBones();
        createAnimators();
        createPacks();

        // Resets touch tracking so that no pointer counts as down after a reload.
        activePointer = -999;
    }

    @Override
    public void onSignal(int x) {

    }

    @Override
    public void onSignalValue(int msg, float x, String y) {

    }



    /**
     * A press on an arrow sets its shared scroll flag and shows frame 1. Separately, the first
     * pointer down becomes the tracked pointer.
     */
    @Override
    public void touchDown(int pointer, int x, int y) {
        // The arrow buttons respond only when platform check i() or j() is true.
        if(StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady() || StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())
        {
            StoreScreen.scrollingLeft =  true;
            StoreScreen.leftButton.frame = 1;
        }

        else if(StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady() || StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())
        {
            StoreScreen.scrollingRight =  true;
            StoreScreen.rightButton.frame = 1;
        }


        // Only the first pointer is tracked; other pointers pressed while one is down are ignored
        // for dragging.
        if (activePointer == -999)
        {
            activePointer = pointer;
            // lastX is recorded only when neither platform check holds. scrollDistance is reset
            // either way, so touchUp can tell a tap from a drag.
            if(!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy())
            {
                lastX = x;
            }
            scrollDistance = 0;
        }


    }

    @Override
    protected void drawContent(PolygonSpriteBatch batch) {
        // Skeleton drawn first, so the pack buttons appear on top of it.
        SpineActor.draw(batch, skeletonAnimation.skeleton);
        for(SkinButton packButton : packButtons)
        {
            packButton.draw(batch);
        }
    }

    @Override
    public boolean accepts(Widget w) {
        return false;
    }

    @Override
    protected void update() {

        skeletonAnimation.update();
        for(SkinButton packButton : packButtons)
        {
            packButton.update();
        }

        // clampScroll is called only while no pointer is down, so a drag can push the list past
        // its range until release; 0.1f is passed as the rate.
        if (activePointer == -999) {
            clampScroll(packButtons, 0.1f);
        }
        // Holding an arrow scrolls on each frame through scrollCoins(), under the same platform
        // checks that gate the arrows.
        if(GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())
        {
            scrollCoins();
        }

    }

    @Override
    public void touchUp(int pointer, int x, int y) {
        // Releasing the tracked pointer ends the drag. If it moved more than 10 units the release
        // counts as a scroll and nothing else is handled. A release from any other pointer goes on
        // to button handling.
        if (activePointer == pointer) {
            activePointer = -999;
            if(scrollDistance > 10){
                return;
            }
        }

        // The back-button check is separate from the chain below, so one release can both reset
        // the packs and reach an arrow or the packs.
        if(StoreScreen.backButton.hitTest(x, y))
        {
            activateItems();
        }

        if(StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady() || StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())
        {
            StoreScreen.scrollingLeft =  false;
            StoreScreen.leftButton.frame = 0;
        }

        else if(StoreScreen.rightButton.hitTest(x, y)&& GameApp.instance.platform.isReady()  || StoreScreen.rightButton.hitTest(x, y)&& GameApp.instance.platform.isBusy())
        {
            StoreScreen.scrollingRight =  false;
            StoreScreen.rightButton.frame = 0;
        }
        else
        {
            // Reached only when neither arrow was hit; each pack hit-tests the release point
            // itself.
            for (SkinButton packButton : packButtons) {
                packButton.hitTest(x, y);
            }
        }
    }

    @Override
    public boolean rejects(Widget w) {
        // Any rejection clears StoreScreen's state and still returns false.
        StoreScreen.setState(null);
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void touchDragged(int pointer, int x, int y) {

        // While an arrow is held, each drag event scrolls no matter which pointer sent it;
        // scrollCoins() relies on this branch.
        if((StoreScreen.scrollingLeft||StoreScreen.scrollingRight) && (GameApp.instance.platform.isReady() ||GameApp.instance.platform.isBusy()))
        {

            scrollItems(x, y, packButtons);
        }

        else if (activePointer == pointer) {
            scrollItems(x, y, packButtons);
        }
    }

    @Override
    public void restart()
    {
        loadPopupAssets();
    }

    @Override
    public void activateItems() {
        ThreadUtil.playClickSound();
        // Only the first button is checked. If it is already in state 3, no button is changed,
        // which assumes all buttons share one state.
        if((packButtons[0].getState() != 3))
        {
            for(SkinButton packButton : packButtons)
            {
                packButton.setState(3);
            }
        }
    }

    @Override
    public void dispose()
    {
        // Only the atlas is disposed here; clearing it lets loadSkeleton() load again, while
        // skeletonData is kept.
        if (atlas != null)
        {
            atlas.dispose();
            atlas = null;
        }
        slotA = null;
        slotB = null;
        slotC = null;
        slotD = null;
        slotE = null;
        skeletonAnimation = null;
        packButtons = null;
        watchAdImage = null;
        candyPack1Image = null;
        candyPack2Image = null;
        candyPack3Image = null;
        candyPack4Image = null;

    }

    @Override
    public void resetItems() {

        // Needs loadPopupAssets() to have run, since packButtons is null until then.
        for(SkinButton packButton : packButtons)
        {
            packButton.refreshLabels();
        }
    }

    // Scrolls the packs while a scroll arrow is held
    public void scrollCoins()
    {
        // Left adds 10 and right subtracts 10 on each update, and the running offset goes to
        // touchDragged() as the x coordinate. Example: at 60 updates per second a held arrow moves
        // the offset 600 units each second. touchDragged() takes its arrow branch, so
        // activePointer may still be -999.
        if(StoreScreen.scrollingLeft)
        {
            StoreScreen.scrollOffset += 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        }

        else if(StoreScreen.scrollingRight)
        {
            StoreScreen.scrollOffset -= 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        }
    }
}
