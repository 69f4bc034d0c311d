/*
 * Runs the in-game store screen: it loads Spine shop and palette skeletons, six character previews
 * and the category images, then builds the category buttons at bones of the shop skeleton. There
 * are six buttons, or five for premium players. Input goes first to an overlay controller set
 * through setOverlay, then to the category screen chosen by setState, and otherwise to the
 * category list, which a finger drag or a held arrow button scrolls. Much of the state is static
 * and shared with other store classes: the category screens, the previews, the cached atlases and
 * the SkinSelectScreen flags that drive the character slide-out when ThreadUtil.isIapScreen is
 * set. The constructor must run before the static setters can reach instance, and deallocate
 * clears the shared caches and flags so the next construction reloads them.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.PurchaseManager;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SpineWidget;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.store.popup.AbstractStateController;
import com.taltavik.newgameproject.store.popup.SkeletonStateController;
import com.taltavik.newgameproject.store.popup.StorePopUp;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.EventParams;

import java.io.IOException;

/**
 * Serves both as the screen renderer and as the listener handed to the category buttons, whose
 * clicks are handled in accepts.
 */
public class StoreScreen extends BaseRenderer implements ActorListener, InputFilter2
{
    /**
     * Arrow widgets built from two bitmaps. Frame 0 shows the normal bitmap and frame 1 the
     * pressed one; onPointerPressed and onPointerReleased switch between them.
     */
    public static Widget leftButton;
    public static Widget rightButton;
    /**
     * Set while an arrow is held. Each frame, update then moves the list 10 units in that arrow's
     * direction.
     */
    public static boolean scrollingLeft;
    public static boolean scrollingRight;
    /**
     * Running x value that the arrows feed to onPointerDragged. The left arrow adds 10 per frame
     * and the right arrow subtracts 10, so three frames of the left arrow from 0 give 30. Neither
     * unloadStatics nor deallocate touches it, so it keeps its value across store instances.
     */
    public static int scrollOffset;
    public static Widget backButton;
    public static Widget fruitPlusInfoButton;
    public static Widget fruitInfoButton;
    /**
     * Set at the end of the constructor and cleared by deallocate and unloadStatics. While it is
     * null, setOverlay does nothing and setState(null) cannot reset the tabs.
     */
    public static StoreScreen instance;
    /**
     * Character previews cached across store instances. loadPreviews builds only the ones that are
     * missing; the IAP screen draws all six and slides one of them out.
     */
    public static SpineActor classicPreview;
    public static SpineActor alienMalePreview;
    public static SpineActor alienFemalePreview;
    public static SpineActor bunnyPreview;
    public static SpineActor colourPreview;
    public static SpineActor hipPreview;
    public static BitmapFontRenderer storeFont;
    Bitmap bananaIcon;
    public static final int comingId = PlatformUtils.hashAndStore("coming");
    public static final int defaultId = PlatformUtils.hashAndStore("default");
    public static final int default2Id = PlatformUtils.hashAndStore("default2");
    public static final int goingId = PlatformUtils.hashAndStore("going");
    public static final String[] tabKeys = { "coming", "default", "going", null };
    public static Bitmap backgroundImage;
    public static TextureAtlas shopAtlas;
    public static SkeletonData shopSkeleton;
    public static TextureAtlas paletteAtlas;
    public static SkeletonData paletteSkeleton;
    /**
     * The category screen that currently receives input, updates and drawing. Null means the
     * category list with its tabs is shown instead.
     */
    public static BaseScreen activeState;
    /**
     * gridState and scrollState are always created. The other five stay null in the IAP screen,
     * and fruitPacksState also stays null for premium players, so switching to one of them shows
     * the list.
     */
    public static BaseScreen gridState;
    public static BaseScreen charactersState;
    public static BaseScreen powerUpsState;
    public static BaseScreen petsState;
    public static BaseScreen utilitiesState;
    public static BaseScreen fruitPacksState;
    /**
     * In this class it is used only for the category list's drag state (activePointer, lastX,
     * scrollDistance) and for scrolling and clamping the tabs.
     */
    public static BaseScreen scrollState;
    /**
     * Bones of the shop skeleton whose positions place the six category buttons.
     */
    Bone characterBone;
    Bone powerUpBone;
    Bone petsBone;
    Bone parachutesBone;
    Bone utilitiesBone;
    Bone fruitPacksBone;
    /**
     * Shop skeleton, centred on screen, that is drawn and updated behind the tabs only while no
     * category screen is active.
     */
    SpineActor mainPreview;
    SpineActor idlePreview;
    SpineActor goingPreview;
    SpineActor comingPreview;
    SpineActor defaultPreview;
    SpineActor secondaryPreview;
    SpineActor tertiaryPreview;
    SpineWidget[] tabs;
    /**
     * When set, the overlay takes touches before the active state. It is updated every frame and
     * drawn above everything except the fruit info button, the candy count and the arrows.
     */
    AbstractStateController overlay;
    /**
     * Set by onUserSelection and consumed once by the next update.
     */
    public boolean pendingReturn;
    
    int dragOffset = 0;
    
    Bitmap fruitPlusImage;  
    Bitmap fruitInfoPlusImage;  
    Bitmap fruitInfoImage;
    private Bitmap backImage;
    private Bitmap charactersCategoryImage;
    private Bitmap powerUpsCategoryImage;
    private Bitmap utilitiesCategoryImage;
    private Bitmap petsCategoryImage;
    private Bitmap hatsCategoryImage;
    private Bitmap candyPacksCategoryImage;
    
    Widget restoreButton;
    
    /**
     * Builds the screen in a fixed order. Assets, previews and states come first, then the shop
     * skeleton and its bones, and the category buttons last, because they are placed from those
     * bones.
     */
    public StoreScreen() {
        // This is the same value that returnToMenu passes to ThreadUtil.showScreen.
        layer = 507;
        try
        {
            // Any exception while building or sending this analytics event is caught and only
            // logged, so construction continues.
            EventParams eventParams  = new EventParams();
            eventParams.put("Lives ", PlayerController.hitStreak + "");
            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            eventParams.put("Current Fruits", FruitManager.getFruitCount() + "");
            Analytics.logEvent("ViewStore", eventParams, false);
        }
        catch (Exception e2)
        {
            DebugManager.logDevice("Error While Creating Analytics store view Event");
        }
        try {
            if(false)
                throw new IOException();
            // If any of these loads throws an IOException, the rest of this block is skipped,
            // including both arrow buttons, and the exception is only printed.
            storeFont = new BitmapFontRenderer("Images/GUI/storeScreen/font/storeFont1");
            bananaIcon = new Bitmap("Images/GUI/HUD/banana");
            fruitPlusImage = new Bitmap("Images/GUI/products/fruitplus");
            fruitInfoImage = new Bitmap("Images/GUI/products/fruitInfoPane");
            fruitInfoPlusImage = new Bitmap("Images/GUI/products/fruitInfoPanePlus");
            // The left arrow sits at GameManager.screenWidth * 0.12 / 2, which is 6% (48 when screenWidth is
            // 800). The right arrow sits at 93% (744). Both are at half of GameManager.screenHeight.
            StoreScreen.leftButton = Widget.createWithFrames(0, (int)(GameManager.screenWidth * 0.12f / 2.0f), GameManager.screenHeight / 2, new Bitmap[] { new Bitmap("Images/GUI/storeScreen/buttons/left.png"), new Bitmap("Images/GUI/storeScreen/buttons/leftPressed.png") });
            StoreScreen.rightButton = Widget.createWithFrames(0, (int)(GameManager.screenWidth * 0.93f), GameManager.screenHeight / 2, new Bitmap[] { new Bitmap("Images/GUI/storeScreen/buttons/right.png"), new Bitmap("Images/GUI/storeScreen/buttons/rightPressed.png") });  
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Music is started only when nothing is playing, so a track still running from the
        // previous screen carries on.
        if (MusicManager.currentTrack == null) {
            MusicManager.playIfChanged(3);
        }
        StoreScreen.backgroundImage = new Bitmap("Images/GUI/storeScreen/background.png");
        // loadAssets must come before mainPreview and createPreviews, because both read the shop
        // and palette atlases and the skeleton data it fills.
        loadAssets();
        this.loadPreviews();
        this.createStates();
        this.mainPreview = new SpineActor(this, StoreScreen.shopAtlas, StoreScreen.shopSkeleton);
        // On an 800 by 480 screen this places the shop skeleton at (400, 240).
        this.mainPreview.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        
        loadCategoryImages();
        
        // The back button is placed at half the image width and height from the origin, and its
        // last two arguments are twice the image size.
        StoreScreen.backButton = Widget.createAnimated(7, this.backImage.width() / 2, this.backImage.height() / 2, this.backImage, this.backImage.width() * 2, this.backImage.height() * 2);
        // Both fruit info buttons share one spot. The x is screenWidth minus half the info pane
        // width, and the y is 7% of screenHeight, which is 33 on a 480-high screen. drawPolygons
        // draws only one of them per frame.
        StoreScreen.fruitPlusInfoButton = Widget.createWithTexture(8, GameManager.screenWidth - this.fruitInfoImage.width() / 2, (int)(GameManager.screenHeight * 0.07f), this.fruitInfoPlusImage);
        StoreScreen.fruitInfoButton = Widget.createWithTexture(9, GameManager.screenWidth - this.fruitInfoImage.width() / 2, (int)(GameManager.screenHeight * 0.07f), this.fruitInfoImage);
        // findBones must follow the creation of mainPreview above, and createCategoryButtons must
        // follow findBones, because it reads the bones that findBones stores.
        this.createPreviews();
        this.findBones();
        this.createCategoryButtons();
        BaseScreen.loadAssets();
        AdManager.sendEvent("start");
        StoreScreen.instance = this;
        // -999 means no pointer is currently dragging the category list
        StoreScreen.scrollState.activePointer = -999;
        // restoreButton exists only in offline mode. Every use of it checks ThreadUtil.isOfflineMode
        // first.
        if(ThreadUtil.isOfflineMode) {
        	restoreButton = Widget.createWithTexture(0, GameManager.screenWidth / 2 , (int)(GameManager.screenHeight * 0.93f) , new Bitmap("Images/GUI/storeScreen/restore.png"));
        }
    }
    
    /**
     * Drops the static references so the assets can be collected; unlike deallocate, it disposes
     * nothing. The arrow widgets, the scroll flags, scrollOffset and the caches of other classes
     * keep their values.
     */
    public static void unloadStatics() {

        StoreScreen.backgroundImage = null;
        StoreScreen.shopAtlas = null;
        StoreScreen.shopSkeleton = null;
        StoreScreen.paletteAtlas = null;
        StoreScreen.paletteSkeleton = null;
        StoreScreen.activeState = null;
        StoreScreen.gridState = null;
        StoreScreen.charactersState = null;
        StoreScreen.powerUpsState = null;
        StoreScreen.petsState = null;
        StoreScreen.utilitiesState = null;
        StoreScreen.fruitPacksState = null;
        StoreScreen.scrollState = null;
        StoreScreen.backButton = null;
        StoreScreen.fruitPlusInfoButton = null;
        StoreScreen.fruitInfoButton = null;
        StoreScreen.instance = null;
        StoreScreen.classicPreview = null;
        StoreScreen.alienMalePreview = null;
        StoreScreen.alienFemalePreview = null;
        StoreScreen.bunnyPreview = null;
        StoreScreen.colourPreview = null;
        StoreScreen.hipPreview = null;
        StoreScreen.storeFont = null;
    }
    
    /**
     * Replaces the overlay of the live screen. Passing null hands input back to the active state
     * or to the list. The call is ignored while no screen exists.
     */
    public static void setOverlay(final AbstractStateController controller) {
        if (StoreScreen.instance != null) {
            StoreScreen.instance.overlay = controller;
        }
    }
    
    /**
     * The outgoing state is paused before the incoming one restarts. A null state, which any of
     * the category screens left uncreated by createStates produces, returns to the list and resets
     * the tabs through instance.
     */
    public static void setState(final BaseScreen state) {
        if (StoreScreen.activeState != null) {
            StoreScreen.activeState.onPause();
        }
        if (state != null) {
            state.restart();
        }
        else {
            StoreScreen.instance.resetItems();
        }
        StoreScreen.activeState = state;
    }
    
    /**
     * Loads only while the cached atlas is null. The atlas is read first because SkeletonJson
     * resolves attachments from it, and a scale of 1 keeps the exported sizes.
     */
    public static void loadPaletteAssets() {
        if (StoreScreen.paletteAtlas == null) {
            StoreScreen.paletteAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/palette/skeleton" + ".atlas");
            final SkeletonJson json = new SkeletonJson((TextureAtlas)StoreScreen.paletteAtlas);
            json.setScale(1.0f);
            StoreScreen.paletteSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton" + ".json"));
        }
    }
    
    /**
     * Same load-once pattern for the shop skeleton, which mainPreview and the category bones rely
     * on.
     */
    public static void loadShopAssets() {
        if (StoreScreen.shopAtlas == null) {
            StoreScreen.shopAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/shop/skeleton" + ".atlas");
            final SkeletonJson json = new SkeletonJson((TextureAtlas)StoreScreen.shopAtlas);
            json.setScale(1.0f);
            StoreScreen.shopSkeleton = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/shop/skeleton" + ".json"));
        }
    }
    
    /**
     * These are instance fields, so each new store reloads them; they feed the back button and the
     * six category buttons.
     */
    private void loadCategoryImages() {
        this.backImage = new Bitmap("Images/GUI/Credits/back.png");
        this.charactersCategoryImage = new Bitmap("Images/GUI/products/category/Characters.png");
        this.powerUpsCategoryImage = new Bitmap("Images/GUI/products/category/powerUps.png");
        this.utilitiesCategoryImage = new Bitmap("Images/GUI/products/category/Utilities.png");
        this.petsCategoryImage = new Bitmap("Images/GUI/products/category/Pets.png");
        this.candyPacksCategoryImage = new Bitmap("Images/GUI/products/category/CandyPack.png");
        this.hatsCategoryImage = new Bitmap("Images/GUI/products/category/Hats.png");
    }
    
    /**
     * Only previews that are still null are built, so the six character skeletons survive between
     * store visits until deallocate or unloadStatics clears them.
     */
    private void loadPreviews() {
        if (StoreScreen.classicPreview == null) {
            StoreScreen.classicPreview = this.createPreview(PlayerController.CharacterSkin.Classic);
        }
        if (StoreScreen.alienMalePreview == null) {
            StoreScreen.alienMalePreview = this.createPreview(PlayerController.CharacterSkin.AlienMale);
        }
        if (StoreScreen.alienFemalePreview == null) {
            StoreScreen.alienFemalePreview = this.createPreview(PlayerController.CharacterSkin.AlienFemale);
        }
        if (StoreScreen.bunnyPreview == null) {
            StoreScreen.bunnyPreview = this.createPreview(PlayerController.CharacterSkin.Bunny);
        }
        if (StoreScreen.colourPreview == null) {
            StoreScreen.colourPreview = this.createPreview(PlayerController.CharacterSkin.Colour);
        }
        if (StoreScreen.hipPreview == null) {
            StoreScreen.hipPreview = this.createPreview(PlayerController.CharacterSkin.Hip);
        }
    }
    
    /**
     * Which screens exist depends on the mode flags read here. Later code must cope with null
     * category states, which setState turns into a return to the list.
     */
    private void createStates() {
        StoreScreen.gridState = new SkinSelectScreen(1, this);
        StoreScreen.scrollState = new SkinSelectScreen(-1, this);
        if(!ThreadUtil.isIapScreen) {
	        StoreScreen.charactersState = new PowerUpScreen(2, this);
	        StoreScreen.powerUpsState = new PetScreen(3, this);
	        StoreScreen.petsState = new HatScreen(4, this);
	        StoreScreen.utilitiesState = new UtilitiesScreen(5, this);
	        if(!ThreadUtil.isPremium) {
	        	StoreScreen.fruitPacksState = new CandyPackScreen(6, this);
	        }
        }

    }
    
    /**
     * Each button's position is the bone's x plus the skeleton's x, and the skeleton's y minus the
     * bone's y. With the skeleton at (400, 240) and a bone at (-150, 60), the button goes to (250,
     * 180).
     */
    private void createCategoryButtons()
    {
        final SkinButton characters = SkinButton.createSkin(-1, this.characterBone.getX() + this.mainPreview.skeleton.getX(), -this.characterBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.charactersCategoryImage, (String[])null, "Characters");
        final SkinButton powerUps = SkinButton.createSkin(-2, this.powerUpBone.getX() + this.mainPreview.skeleton.getX(), -this.powerUpBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.powerUpsCategoryImage, (String[])null, "Power Ups");
        final SkinButton pets = SkinButton.createSkin(-3, this.petsBone.getX() + this.mainPreview.skeleton.getX(), -this.petsBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.petsCategoryImage, (String[])null, "Pets");
        final SkinButton hats = SkinButton.createSkin(-4, this.parachutesBone.getX() + this.mainPreview.skeleton.getX(), -this.parachutesBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.hatsCategoryImage, (String[])null, "Hats");
        final SkinButton utilities = SkinButton.createSkin(-5, this.utilitiesBone.getX() + this.mainPreview.skeleton.getX(), -this.utilitiesBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.utilitiesCategoryImage, (String[])null, "Utilities");
        final SkinButton candyPacks = SkinButton.createSkin(-6, this.fruitPacksBone.getX() + this.mainPreview.skeleton.getX(), -this.fruitPacksBone.getY() + this.mainPreview.skeleton.getY(), (BaseScreen)null, this.candyPacksCategoryImage, (String[])null, "Candy Packs");
        

        // Clicks on these buttons go to accepts, which switches the state by the negative id
        // passed to createSkin.
        characters.setListener(this);
        powerUps.setListener(this);
        pets.setListener(this);
        hats.setListener(this);
        utilities.setListener(this);
        candyPacks.setListener(this);
        

        characters.iconOffset.y = 50.0f;
        powerUps.iconOffset.y = 40.0f;
        pets.iconOffset.y = 40.0f;
        hats.iconOffset.y = 30.0f;
        utilities.iconOffset.y = 40.0f;
        candyPacks.iconOffset.y = 40.0f;

        characters.cooldown = 10.0f;
        powerUps.cooldown = 100.0f;
        pets.cooldown = 200.0f;
        hats.cooldown = 200.0f;
        utilities.cooldown = 100.0f;
        candyPacks.cooldown = 10.0f;

        // The keys differ from the labels: the Hats button uses "parachutes" and Candy Packs uses
        // "fruitPacks", the same names as the bones looked up in findBones.
        characters.key = "character";
        powerUps.key = "power";
        pets.key = "pets";
        hats.key = "parachutes";
        utilities.key = "utilities";
        candyPacks.key = "fruitPacks";
        
        // Premium players get no Candy Packs tab. The button is still built but is left out of the
        // array, so this class never draws, updates or hit-tests it.
        if(!ThreadUtil.isPremium) {
	        this.tabs = new SpineWidget[] { characters, powerUps, pets, hats, utilities, candyPacks };
        }else {
        	this.tabs = new SpineWidget[] { characters, powerUps, pets, hats, utilities};
        }
        
        BaseScreen.layoutItems(this.tabs);
    }
    
    /**
     * These names must match bones in the shop skeleton. Spine's findBone returns null for a name
     * it does not find, and createCategoryButtons reads every one of these bones.
     */
    private void findBones() {
        this.characterBone = this.mainPreview.skeleton.findBone("characters");
        this.powerUpBone = this.mainPreview.skeleton.findBone("powerUps");
        this.petsBone = this.mainPreview.skeleton.findBone("pets");
        this.parachutesBone = this.mainPreview.skeleton.findBone("parachutes");
        this.utilitiesBone = this.mainPreview.skeleton.findBone("utilities");
        this.fruitPacksBone = this.mainPreview.skeleton.findBone("fruitPacks");
    }
    
    /**
     * Only idlePreview exists in the IAP screen. The other five are built from the same palette
     * data outside it.
     */
    private void createPreviews() {
        this.idlePreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        if(!ThreadUtil.isIapScreen) {
        this.comingPreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        this.goingPreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        this.tertiaryPreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        this.defaultPreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        this.secondaryPreview = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
        }
    }
    
    private static void loadAssets() {
        loadPaletteAssets();
        loadShopAssets();
    }
    
    private void returnToMenu() {
        ThreadUtil.showScreen(507);
    }
    
    /**
     * The atlas comes from a folder named after the skin's string form, while the bones come from
     * one shared binary skeleton file. Each skin therefore reuses one skeleton and differs only in
     * its atlas. A scale of 0.15 shrinks the exported skeleton, and each call loads a fresh atlas.
     */
    public SpineActor createPreview(final PlayerController.CharacterSkin cskin) {
        final String fileBase = "Images/GUI/storeScreen/characters/Chingu/" + cskin;
        final TextureAtlas atlas = Bitmap.loadAtlas(fileBase + "/" + "skeleton" + ".atlas");
        final SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
        skeletonBinary.setScale(0.15f);
        final SkeletonData data = skeletonBinary.readSkeletonData(Gdx.files.internal("Images/GameObjects/Player/Chingu/" + "skeleton" + ".skel"));
        return new SpineActor(this, atlas, data);
    }
    
    @Override
    public void onSignal(final int index) {
    }
    
    @Override
    public void onSignalValue(final int id, final float value, final String message) {
    }
    
    @Override
    public void onSwipe(final int width, final int height) {
    }
    
    @Override
    public void onPointerPressed(final int pointer, final int x, final int y) {
        // An arrow press counts only while the platform is ready or busy. Handling does not stop
        // there: the same press is also routed below.
        if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingLeft = true;
            StoreScreen.leftButton.frame = 1;
        }
        else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = true;
            StoreScreen.rightButton.frame = 1;
        }
        
        // In the IAP screen, touches are ignored while any SkinSelectScreen flag is set, meaning a
        // preview is sliding out in update.
        if(!ThreadUtil.isIapScreen ||(!SkinSelectScreen.backHeld && !SkinSelectScreen.swipeRightHeld && !SkinSelectScreen.equipHeld && !SkinSelectScreen.selectHeld && !SkinSelectScreen.swipeLeftHeld && !SkinSelectScreen.purchaseHeld)) {
	        // Routing order is overlay, then active state, then the category list. The list takes
	        // a pointer only when none is held, so a second finger cannot take over a drag already
	        // in progress.
	        if (this.overlay != null) {
	            this.overlay.dispatchTouchDown(pointer, x, y);
	        }
	        else if (StoreScreen.activeState != null) {
	            StoreScreen.activeState.touchDown(pointer, x, y);
	        }
	        else if (StoreScreen.scrollState.activePointer == -999) {
	            // lastX records where the drag starts, and scrollDistance restarts at 0 so
	            // onPointerReleased can tell a tap from a drag.
	            StoreScreen.scrollState.activePointer = pointer;
	            StoreScreen.scrollState.lastX = x;
	            StoreScreen.scrollState.scrollDistance = 0;
	        }
	        
        }        
        
    }
    
    @Override
    public void drawModels(final ModelBatch batch) {
    }
    
    /**
     * The drawing order sets the layering: background, back and restore buttons, then the active
     * screen or the shop skeleton with its tabs, then the title and overlay, and finally the fruit
     * info button, candy count and arrows on top.
     */
    @Override
    public void drawPolygons(final PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, StoreScreen.backgroundImage, 0.0f, 0.0f);
        this.backButton.draw(batch);
		if (ThreadUtil.isOfflineMode)
			this.restoreButton.draw(batch);
        if (StoreScreen.activeState != null) {
            StoreScreen.activeState.draw((PolygonSpriteBatch)batch);
 
			// In the IAP screen the six character previews are drawn over the active screen, with
			// the classic one drawn last and therefore on top.
			if (ThreadUtil.isIapScreen) {
				SpineActor.draw(batch, alienMalePreview.skeleton);
				SpineActor.draw(batch, hipPreview.skeleton);
				SpineActor.draw(batch, bunnyPreview.skeleton);
				SpineActor.draw(batch, alienFemalePreview.skeleton);
				SpineActor.draw(batch, colourPreview.skeleton);
				SpineActor.draw(batch, classicPreview.skeleton);
			}
        }
        else {
            SpineActor.draw((PolygonSpriteBatch)batch, this.mainPreview.skeleton);
            SpineWidget[] tabs;
            for (int length = (tabs = this.tabs).length, i = 0; i < length; ++i) {
                tabs[i].draw(batch);
            }
        }
        
        if(ThreadUtil.isIapScreen) {
            // The title is centred by subtracting half its measured width: a 300-wide title on an
            // 800-wide screen starts at x = 250, placed 5% of screenHeight down.
            storeFont.drawScaled("CHARACTER SELECTION", batch, GameManager.screenWidth / 2 - storeFont.measureWidth("CHARACTER SELECTION") / 2, (int)(GameManager.screenHeight * 0.05f), 255, 255, 255, 255, 1.0f);

        }
        
        if (this.overlay != null) {
            this.overlay.render((PolygonSpriteBatch)batch);
        }
        if(!ThreadUtil.isIapScreen) {
	        // The plain info pane shows while the candy pack screen is open or for premium
	        // players; otherwise the version with the plus is shown.
	        if (StoreScreen.activeState == StoreScreen.fruitPacksState || ThreadUtil.isPremium) {
	            StoreScreen.fruitInfoButton.draw(batch);
	        }
	        else {
	            StoreScreen.fruitPlusInfoButton.draw(batch);
	        }
	        
	        CandyShop.drawCandiesAt((PolygonSpriteBatch)batch, StoreScreen.storeFont, this.bananaIcon, 0.75f, 1.5f);
        }
        // The arrows are hidden whenever the platform is neither ready nor busy, the same
        // condition that gates their input.
        if (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {
            StoreScreen.leftButton.draw(batch);
            StoreScreen.rightButton.draw(batch);
        }
    }
    
    @Override
    public void drawPolygonsAlpha(final PolygonSpriteBatch batch, final float a) {
    }
    
    @Override
    public void onUserInput(final String word) {
    }
    
    /**
     * Maps the negative ids given in createCategoryButtons to states. The Power Ups button (-2)
     * opens charactersState, which createStates fills with a PowerUpScreen, and Pets (-3) opens
     * powerUpsState, which holds a PetScreen. It returns true for every widget, including ids
     * outside -1 to -6.
     */
    @Override
    public boolean accepts(final Widget widget) {
        DebugManager.logDevice("Clicked " + widget.toString());
        switch (widget.getId()) {
            case -1: {
                this.setState(StoreScreen.gridState);
                break;
            }
            case -2: {
                this.setState(StoreScreen.charactersState);
                break;
            }
            case -3: {
                this.setState(StoreScreen.powerUpsState);
                break;
            }
            case -4: {
                this.setState(StoreScreen.petsState);
                break;
            }
            case -5: {
                this.setState(StoreScreen.utilitiesState);
                break;
            }
            case -6: {
                this.setState(StoreScreen.fruitPacksState);
                break;
            }
        }
        return true;
    }
    
    @Override
    public void onKeyPressed(final int phase) {
    }
    
    @Override
    public void update() {
        // Each frame, the overlay updates first. Then either the active state updates, with the
        // IAP slide-out, or the list, its tabs and the arrow scrolling do. After that the list is
        // clamped while no finger holds it, and a pending return is carried out last.
        if (this.overlay != null) {
            this.overlay.update();
        }
        if (StoreScreen.activeState != null) {
            StoreScreen.activeState.update();
            
            // In the IAP screen only the first set flag, in this order, is handled. Its preview is
            // moved by dragOffset, which grows by 4 each frame (200 after 50 frames). Once the
            // preview passes GameManager.screenWidth, screen 508 is shown. dragOffset is reset only in
            // deallocate.
            if(ThreadUtil.isIapScreen) {
            	
            	// setX takes dragOffset as an absolute position, so the first frame puts the root
            	// bone at x = 4.
            	if(SkinSelectScreen.selectHeld) {
                	dragOffset += 4;
                	classicPreview.skeleton.getRootBone().setX(dragOffset);
                	if(classicPreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
            	
            	else if(SkinSelectScreen.backHeld) {
                	dragOffset += 4;
                	alienMalePreview.skeleton.getRootBone().setX(dragOffset);
                	if(alienMalePreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
            	else if(SkinSelectScreen.swipeLeftHeld) {
                	dragOffset += 4;
                	alienFemalePreview.skeleton.getRootBone().setX(dragOffset);
                	if(alienFemalePreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
            	else if(SkinSelectScreen.purchaseHeld) {
                	dragOffset += 4;
                	bunnyPreview.skeleton.getRootBone().setX(dragOffset);
                	if(bunnyPreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
            	else if(SkinSelectScreen.swipeRightHeld) {
                	dragOffset += 4;
                	colourPreview.skeleton.getRootBone().setX(dragOffset);
                	if(colourPreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
            	else if(SkinSelectScreen.equipHeld) {
                	dragOffset += 4;
                	hipPreview.skeleton.getRootBone().setX(dragOffset);
                	if(hipPreview.skeleton.getRootBone().getX() > GameManager.screenWidth) {
                		ThreadUtil.showScreen(508);
                	}
            	}
                	
            }
            
        }
        else {
            // The shop skeleton and the tabs are updated only on the list view, so their
            // animations stand still while a category screen is open.
            this.mainPreview.update();
            SpineWidget[] tabs;
            for (int length = (tabs = this.tabs).length, i = 0; i < length; ++i) {
                tabs[i].update();
            }
            if (StoreScreen.scrollingLeft && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                final int scrollOffset = StoreScreen.scrollOffset + 10;
                StoreScreen.scrollOffset = scrollOffset;
                // The synthetic drag passes the current scrollState.activePointer, so the pointer
                // test in onPointerDragged matches, and without an overlay the list scrolls with x
                // = scrollOffset.
                this.onPointerDragged(StoreScreen.scrollState.activePointer, scrollOffset, 0);
            }
            else if (StoreScreen.scrollingRight && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                final int scrollOffset2 = StoreScreen.scrollOffset - 10;
                StoreScreen.scrollOffset = scrollOffset2;
                this.onPointerDragged(StoreScreen.scrollState.activePointer, scrollOffset2, 0);
            }
           
        }
        // Clamping runs only while no pointer holds the list, with 0.1 passed as its second
        // argument.
        if (StoreScreen.scrollState != null && StoreScreen.scrollState.activePointer == -999) {
            StoreScreen.scrollState.clampScroll(this.tabs, 0.1f);
        }
        if (this.pendingReturn) {
            // The flag is cleared before returnToMenu so one request causes one return. Afterwards
            // fruitPacksState becomes active, or the list is reset when that state is null.
            this.pendingReturn = false;
            this.returnToMenu();
            this.setState(StoreScreen.fruitPacksState);
        }
    }
    
    @Override
    public void onKeyReleased(final int lastId) {
    }
    
    /**
     * A zero touch count for a non-premium player requests a return. The request is carried out on
     * the next update.
     */
    @Override
    public void onUserSelection(final int phase, final int touchCount) {
        if (touchCount == 0 && !ThreadUtil.isPremium) {
            this.pendingReturn = true;
        }
    }
    
    @Override
    public void onPointerReleased(final int pointer, final int x, final int y) {
        // Both arrow flags and both button frames are cleared together on any release while the
        // platform is ready or busy, whichever finger lifts.
        if ((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
            StoreScreen.scrollingLeft = false;
            StoreScreen.leftButton.frame = 0;
            StoreScreen.scrollingRight = false;
            StoreScreen.rightButton.frame = 0;
        }
        
        if(!ThreadUtil.isIapScreen ||(!SkinSelectScreen.backHeld && !SkinSelectScreen.swipeRightHeld && !SkinSelectScreen.equipHeld && !SkinSelectScreen.selectHeld && !SkinSelectScreen.swipeLeftHeld && !SkinSelectScreen.purchaseHeld))
        {

	        if (StoreScreen.scrollState.activePointer == pointer) {
	            StoreScreen.scrollState.activePointer = -999;
	            // a release after a real drag is not treated as a tap
	            if (StoreScreen.scrollState.scrollDistance > 10) {
	                return;
	            }
	        }
	        
	        if (this.overlay != null) {
	            this.overlay.dispatchTouchUp(pointer, x, y);
	        }
	        else if (ThreadUtil.isOfflineMode && restoreButton.hitTest(x, y)) {
	        	PurchaseManager.initialize();
	        }
	        else if (StoreScreen.activeState != null) {
	            StoreScreen.activeState.touchUp(pointer, x, y);
	        }
	        else if (StoreScreen.backButton.hitTest(x, y)) {
	            ThreadUtil.playClickSound();
	            ThreadUtil.showScreen(501);
	        }
	        else {
	            // A hit on the info button opens the candy pack screen, and the tab loop below
	            // still runs for the same point.
	            if (StoreScreen.fruitPlusInfoButton.hitTest(x, y)) {
	                ThreadUtil.playClickSound();
	                this.setState(StoreScreen.fruitPacksState);
	            }  
		        SpineWidget[] tabs;
		        // Every tab is hit-tested with the release point. In createCategoryButtons, each
		        // tab was given this screen as its listener.
		        for (int length = (tabs = this.tabs).length, i = 0; i < length; ++i) {
		            tabs[i].hitTest(x, y);
		        }

	        }
        }
        
    }
    
    @Override
    public boolean rejects(final Widget widget) {
        return false;
    }
    
    @Override
    public void onBackKey() {
        // The back key acts only while a category screen is open; on the list it does nothing.
        if (StoreScreen.activeState != null) {
            StoreScreen.activeState.activateItems();
        }
    }
    
    @Override
    public void onPointerDragged(final int pointer, final int x, final int y) {
        // Whether or not an arrow is held, drags go to the overlay first, then the active state,
        // then the list, but only for the pointer the list holds. The synthetic drags from update
        // arrive here too.
        if (((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && GameApp.instance.platform.isReady()) || ((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && GameApp.instance.platform.isBusy())) {
            if (this.overlay != null) {
                this.overlay.dispatchTouchDragged(pointer, x, y);
            }
            else if (StoreScreen.activeState != null) {
                StoreScreen.activeState.touchDragged(pointer, x, y);
            }
            else if (StoreScreen.scrollState.activePointer == pointer) {
                StoreScreen.scrollState.scrollItems(x, y, this.tabs);
            }
        }
        else if (this.overlay != null) {
            this.overlay.dispatchTouchDragged(pointer, x, y);
        }
        else if (StoreScreen.activeState != null) {
            StoreScreen.activeState.touchDragged(pointer, x, y);
        }
        else if (StoreScreen.scrollState.activePointer == pointer) {
            StoreScreen.scrollState.scrollItems(x, y, this.tabs);
        }
    }
    
    @Override
    public void pause() {
    }
    
    @Override
    public void deallocate() {
        // Clears the shared Spine caches of this and other store classes, disposes each category
        // screen that exists, then drops the references so the next StoreScreen reloads
        // everything.
        BaseScreen.popupAtlas = null;
        BaseScreen.popupSkeleton = null;
        SkinButton.skinAtlas = null;
        SkinButton.skinData = null;
        Constants.cachedAtlas = null;
        Constants.cachedSkeleton = null;
        StoreScreen.backgroundImage = null;
        StoreScreen.shopAtlas = null;
        StoreScreen.shopSkeleton = null;
        StoreScreen.paletteAtlas = null;
        StoreScreen.paletteSkeleton = null;
        if (StoreScreen.activeState != null) {
            StoreScreen.activeState.dispose();
        }
        if (StoreScreen.gridState != null) {
            StoreScreen.gridState.dispose();
        }
        if (StoreScreen.charactersState != null) {
            StoreScreen.charactersState.dispose();
        }
        if (StoreScreen.powerUpsState != null) {
            StoreScreen.powerUpsState.dispose();
        }
        if (StoreScreen.petsState != null) {
            StoreScreen.petsState.dispose();
        }
        if (StoreScreen.utilitiesState != null) {
            StoreScreen.utilitiesState.dispose();
        }
        if (StoreScreen.fruitPacksState != null) {
            StoreScreen.fruitPacksState.dispose();
        }
        StoreScreen.fruitPacksState = null;
        StoreScreen.utilitiesState = null;
        StoreScreen.petsState = null;
        StoreScreen.powerUpsState = null;
        StoreScreen.charactersState = null;
        StoreScreen.gridState = null;
        StoreScreen.activeState = null;
        StoreScreen.backButton = null;
        this.bananaIcon = null;
        StoreScreen.instance = null;
        StoreScreen.bunnyPreview = null;
        StoreScreen.alienFemalePreview = null;
        StoreScreen.alienMalePreview = null;
        StoreScreen.classicPreview = null;
        StoreScreen.colourPreview = null;
        StoreScreen.hipPreview = null;
        StorePopUp.atlas = null;
        StorePopUp.skeleton = null;
        SkeletonStateController.atlas = null;
        SkeletonStateController.skeletonData = null;
        ResourceDisposer.dispose(this, null, false);
        Bitmap.unloadAll();
        dragOffset = 0;
        // These flags are static, so without this reset the next IAP visit would start sliding a
        // preview at once.
        SkinSelectScreen.backHeld = false;
        SkinSelectScreen.purchaseHeld = false;
        SkinSelectScreen.swipeRightHeld = false;
        SkinSelectScreen.swipeLeftHeld = false;
        SkinSelectScreen.selectHeld = false;
        SkinSelectScreen.equipHeld = false;
    }
    
    @Override
    public void resume() {
    }
    
    /**
     * Returns every tab to state 0 and updates it right away so the reset shows on the next draw.
     * setState(null) relies on this.
     */
    public void resetItems() {
        SpineWidget[] tabs;
        for (int length = (tabs = this.tabs).length, i = 0; i < length; ++i) {
            final SpineWidget item = tabs[i];
            item.setState(0);
            item.update();
        }
    }
}
