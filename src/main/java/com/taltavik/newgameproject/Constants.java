/*
 * Loads and caches the game's artwork in public static fields: each loader fills its fields only
 * while they are null, so calling it again costs nothing until deallocate clears them. Spine
 * assets go through loadSpine, which reads an atlas and a skeleton through MapManager.readSpine
 * and decides who disposes the atlas: regular loads join loadedAtlases, while bonus loads become
 * bonusAssets and bonusData. Plain images are Bitmaps built from a path, and frame lists come from
 * SpriteSheetParser. deallocate disposes the registered atlases, releases the images and then
 * nulls every public static field except the bonus pair, so the next level's loaders load again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpriteSheetParser;
import com.taltavik.collision.MapManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The game's shared assets: Spine atlases and skeleton data, images and frame lists, each loaded
 * once by its load method and released together by deallocate.
 */
public class Constants {
    /**
     * Folder prefixes for asset paths; ENEMIES becomes Images/GameObjects/Enemies/, so loadCactus
     * reads Images/GameObjects/Enemies/Cactus/skeleton.atlas.
     */
    private static final String OBJECTS = "Images/GameObjects/";
    private static final String ENEMIES = OBJECTS + "Enemies/";
    private static final String PLATFORMS = OBJECTS + "Platforms/";
    private static final String DECORATIONS = OBJECTS + "Decorations/";
    private static final String HUD = "Images/GUI/HUD/";

    /**
     * Atlases loaded here for the regular levels; deallocate disposes them.
     */
    private static final Array<TextureAtlas> loadedAtlases = new Array<TextureAtlas>();

    /**
     * The atlas and skeleton of the last asset loaded for a bonus level. GamePlayView disposes
     * them when that level ends, so deallocate leaves them alone; an earlier bonus atlas is
     * handed to deallocate instead.
     */
    public static TextureAtlas bonusAssets;
    public static SkeletonData bonusData;

    /**
     * Cleared by the store when it releases its previews.
     */
    public static TextureAtlas cachedAtlas;
    /**
     * Not set in this class; deallocate nulls it together with every other public field.
     */
    public static SkeletonData cachedSkeleton;

    /**
     * Reads folder/skeleton.atlas and folder/skeleton.json, or folder/skeleton.skel when the JSON
     * cannot be read, both at scale 1. A bonus load is recorded in bonusAssets and bonusData.
     */
    private static SpineResource loadSpine(String folder, boolean bonus) {
        return loadSpine(folder + "/skeleton.atlas", folder + "/skeleton", bonus);
    }

    private static SpineResource loadSpine(String atlasPath, String skeletonRoot, boolean bonus) {
        SpineResource resource = new SpineResource();
        // The name is the skeleton root without an extension, e.g.
        // Images/GameObjects/Player/Arrow/skeleton.
        resource.setName(skeletonRoot);
        // readSpine fills resource.atlas and resource.skeletonData, which are read right after it.
        MapManager.readSpine(resource, atlasPath, skeletonRoot);
        if (bonus) {
            // A second bonus load hands the previous bonus atlas to loadedAtlases, so only the
            // last one waits for GamePlayView. E.g. a bonus level loading Cactus and then Bee:
            // after Bee, the Cactus atlas will be disposed by deallocate and bonusAssets is the
            // Bee atlas.
            if (bonusAssets != null)
                loadedAtlases.add(bonusAssets);
            bonusAssets = resource.atlas;
            // bonusData follows the same last-load rule; the earlier skeleton data is replaced,
            // not disposed.
            bonusData = resource.skeletonData;
        } else {
            loadedAtlases.add(resource.atlas);
        }
        return resource;
    }

    public static Bitmap hudContainerBitmap, hudBackgroundBitmap, hudForegroundBitmap, healthRingBitmap, glideRingBitmap;
    public static Bitmap fruitIconBitmap, weaponIconBitmap, pauseButtonBitmap;
    public static Bitmap classicPlayerIcon, alienMalePlayerIcon, bunnyPlayerIcon, alienFemalePlayerIcon, colourPlayerIcon, hipPlayerIcon, defaultPlayerIcon;

    /**
     * The HUD frame, rings, item icons, pause button and one portrait per player skin.
     */
    public static void loadHudImages() {
        // One field stands for the whole set, since all fifteen images are assigned together; once
        // deallocate has nulled them, the next call loads all fifteen again.
        if (hudBackgroundBitmap != null)
            return;
        hudContainerBitmap = new Bitmap(HUD + "container.png");
        hudBackgroundBitmap = new Bitmap(HUD + "background.png");
        hudForegroundBitmap = new Bitmap(HUD + "foreground.png");
        healthRingBitmap = new Bitmap(HUD + "healthRing.png");
        glideRingBitmap = new Bitmap(HUD + "glideRing.png");
        fruitIconBitmap = new Bitmap(HUD + "fruitIcon.png");
        weaponIconBitmap = new Bitmap(HUD + "weaponIcon.png");
        pauseButtonBitmap = new Bitmap(HUD + "pause.png");
        // Portraits live under Images/GUI/HUD/icons/, e.g. Images/GUI/HUD/icons/Bunny.png.
        classicPlayerIcon = new Bitmap(HUD + "icons/Classic.png");
        alienMalePlayerIcon = new Bitmap(HUD + "icons/AlienMale.png");
        bunnyPlayerIcon = new Bitmap(HUD + "icons/Bunny.png");
        alienFemalePlayerIcon = new Bitmap(HUD + "icons/AlienFemale.png");
        colourPlayerIcon = new Bitmap(HUD + "icons/Colour.png");
        hipPlayerIcon = new Bitmap(HUD + "icons/Hip.png");
        defaultPlayerIcon = new Bitmap(HUD + "icons/Default.png");
    }

    public static TextureAtlas ATLAS_PATH, CANDY_ATLAS, companionAtlas, followerAtlas, effectAtlas, spineAtlas;
    public static TextureAtlas transitionAtlas, dieAtlas, flowerTurretSpineAtlas;
    public static SkeletonData SKELETON_PATH, CANDY_SKELETON, companionSkeleton, followerSkeletonData, effectSkeletonData, spineData;
    public static SkeletonData transitionSkeleton, dieData, flowerTurretSpineData;
    public static Bitmap hintIcon, rainDropBitmap, frameBitmap, coinIcon, iconFrame, candyIcon, transitionImage, BOUNCE_FRAME_B;
    /**
     * Arrays of frames; deallocate releases each element and then nulls the array itself.
     */
    public static Bitmap[] BOUNCE_FRAMES_A, BOUNCE_FRAMES_DEFAULT, effectFrameId;

    /**
     * What every level may show: pickups, the player's helpers and thrown fruit, effects, the
     * flower turret, the screens' transition, game over and ad animations, and their images.
     */
    public static void loadGameImages() {
        // The Spine assets are guarded one by one, so assets already loaded by another route, e.g.
        // spineAtlas by init, are kept and only the missing ones are read.
        SpineResource r;
        // Reads Images/GameObjects/PickUps/skeleton.atlas; CandyTreasure on the next line is a
        // separate atlas in a folder inside it.
        if (ATLAS_PATH == null) { r = loadSpine(OBJECTS + "PickUps", false); ATLAS_PATH = r.atlas; SKELETON_PATH = r.skeletonData; }
        if (CANDY_ATLAS == null) { r = loadSpine(OBJECTS + "PickUps/CandyTreasure", false); CANDY_ATLAS = r.atlas; CANDY_SKELETON = r.skeletonData; }
        if (companionAtlas == null) { r = loadSpine(OBJECTS + "Player/Companion", false); companionAtlas = r.atlas; companionSkeleton = r.skeletonData; }
        if (followerAtlas == null) { r = loadSpine(OBJECTS + "Player/Follower", false); followerAtlas = r.atlas; followerSkeletonData = r.skeletonData; }
        if (effectAtlas == null) { r = loadSpine(OBJECTS + "Effects/Spark", false); effectAtlas = r.atlas; effectSkeletonData = r.skeletonData; }
        // Shared with init: whichever runs first loads spineAtlas and spineData, and the other
        // finds them set.
        loadSpineEffect();
        if (flowerTurretSpineAtlas == null) { r = loadSpine(ENEMIES + "FlowerTurret", false); flowerTurretSpineAtlas = r.atlas; flowerTurretSpineData = r.skeletonData; }
        if (transitionAtlas == null) { r = loadSpine("Images/GUI/transition", false); transitionAtlas = r.atlas; transitionSkeleton = r.skeletonData; }
        if (dieAtlas == null) { r = loadSpine("Images/GUI/gameOverScreen/die", false); dieAtlas = r.atlas; dieData = r.skeletonData; }
        // The same guarded loader that can also be called on its own, so this adds nothing if the
        // ad animation is already loaded.
        loadWatchAd();
        // Loaded as regular here, so the wing atlas joins loadedAtlases; if a bonus level loaded
        // it first, the field is set, this call changes nothing and the atlas keeps the owner it
        // got at that first load.
        loadPickupSprites(false);
        // The images below are guarded by hintIcon alone, since all of them are assigned together
        // after it.
        if (hintIcon != null)
            return;
        hintIcon = new Bitmap(OBJECTS + "Player/hint.png");
        rainDropBitmap = new Bitmap(OBJECTS + "Effects/rainDrop.png");
        frameBitmap = new Bitmap("Images/GUI/pause/frame.png");
        coinIcon = new Bitmap("Images/GUI/pause/coin.png");
        iconFrame = new Bitmap("Images/GUI/pause/iconFrame.png");
        candyIcon = new Bitmap(HUD + "banana");
        transitionImage = new Bitmap("Images/GUI/transition/rotate.png");
        // loadRegions yields an array of frames; deallocate releases each one that is not cut from
        // a region.
        BOUNCE_FRAMES_A = SpriteSheetParser.loadRegions(OBJECTS + "Player/Fruits/ballA");
        BOUNCE_FRAME_B = new Bitmap(OBJECTS + "Player/Fruits/ballB.png");
        BOUNCE_FRAMES_DEFAULT = SpriteSheetParser.loadRegions(OBJECTS + "Player/Fruits/ball");
        effectFrameId = SpriteSheetParser.loadRegions(OBJECTS + "Effects/effect");
    }

    private static void loadSpineEffect() {
        if (spineAtlas == null) {
            SpineResource r = loadSpine(OBJECTS + "Effects/SpineEffect", false);
            spineAtlas = r.atlas;
            spineData = r.skeletonData;
        }
    }

    public static TextureAtlas PLAYER_ATLAS, ARROW_ATLAS, CHINGZILLA_ATLAS;
    public static SkeletonData PLAYER_SKELETON, ARROW_SKELETON, CHINGZILLA_SKELETON;

    /**
     * The player takes the atlas of the current skin and the skeleton shared by all skins, as the
     * store's previews do.
     */
    public static void loadPlayerAssets() {
        SpineResource r;
        // The skin is read only at load time, so a skin chosen later shows only after deallocate
        // nulls PLAYER_ATLAS and this runs again. If getCurrentSkin returned Bunny, the atlas
        // would be Images/GameObjects/Player/Chingu/Bunny/skeleton.atlas with the root
        // Images/GameObjects/Player/Chingu/skeleton.
        if (PLAYER_ATLAS == null) {
            r = loadSpine(OBJECTS + "Player/Chingu/" + ThreadUtil.getCurrentSkin() + "/skeleton.atlas", OBJECTS + "Player/Chingu/skeleton", false);
            PLAYER_ATLAS = r.atlas;
            PLAYER_SKELETON = r.skeletonData;
        }
        // No bonus flag here, so these atlases are always registered in loadedAtlases and disposed
        // by deallocate.
        if (ARROW_ATLAS == null) { r = loadSpine(OBJECTS + "Player/Arrow", false); ARROW_ATLAS = r.atlas; ARROW_SKELETON = r.skeletonData; }
        if (CHINGZILLA_ATLAS == null) { r = loadSpine(OBJECTS + "Player/Chingzilla", false); CHINGZILLA_ATLAS = r.atlas; CHINGZILLA_SKELETON = r.skeletonData; }
    }

    public static Bitmap petBitmap;
    public static void loadPetBitmap() {
        if (petBitmap == null) petBitmap = new Bitmap(OBJECTS + "Player/pet.png");
    }

    public static TextureAtlas candyWingSpineAtlas;
    public static SkeletonData candyWingSpine;
    public static Bitmap candyBitmap0, candyBitmap1, candyBitmap2, candyBitmap3, candyBitmap4;

    /**
     * The candies that pickups release: one image per candy type and the winged candy.
     */
    public static void loadPickupSprites(boolean bonus) {
        // Only the wing atlas follows the bonus flag; the five candy images are plain Bitmaps that
        // deallocate releases either way.
        if (candyWingSpineAtlas == null) { SpineResource r = loadSpine(OBJECTS + "PickUps/CandyWings", bonus); candyWingSpineAtlas = r.atlas; candyWingSpine = r.skeletonData; }
        // candyBitmap0 guards all five images, as they are assigned together.
        if (candyBitmap0 != null)
            return;
        candyBitmap0 = new Bitmap(OBJECTS + "PickUps/candy0.png");
        candyBitmap1 = new Bitmap(OBJECTS + "PickUps/candy1.png");
        candyBitmap2 = new Bitmap(OBJECTS + "PickUps/candy2.png");
        candyBitmap3 = new Bitmap(OBJECTS + "PickUps/candy3.png");
        candyBitmap4 = new Bitmap(OBJECTS + "PickUps/candy4.png");
    }

    public static Bitmap turretShotBitmap, turretShotAltBitmap;
    public static SpriteSheetParser[] turretShotImpactFrames;
    public static void loadTurretShotBitmaps() {
        // turretShotBitmap guards all three fields, since they are assigned together.
        if (turretShotBitmap != null)
            return;
        turretShotBitmap = new Bitmap(ENEMIES + "TurretShot/shot.png");
        turretShotAltBitmap = new Bitmap(ENEMIES + "TurretShot/shotAlt.png");
        // parseSprites yields SpriteSheetParser objects, and deallocate releases the region of
        // each one.
        turretShotImpactFrames = SpriteSheetParser.parseSprites(ENEMIES + "TurretShot/impact");
    }

    public static Bitmap enemySpawnerBitmap;
    public static void loadBrick() {
        if (enemySpawnerBitmap == null) enemySpawnerBitmap = new Bitmap(ENEMIES + "brick.png");
    }

    public static Bitmap SPIKE_IMAGE_PATH;
    public static void loadStaticSpike() {
        if (SPIKE_IMAGE_PATH == null) SPIKE_IMAGE_PATH = new Bitmap(ENEMIES + "Spike/spike.png");
    }

    public static TextureAtlas CACTUS_ATLAS;
    public static SkeletonData CACTUS_SKELETON;
    public static Bitmap PROJECTILE_TEXTURE;

    /**
     * The cactus and the projectile it shoots.
     */
    public static void loadCactus(boolean bonus) {
        // The atlas and the projectile have separate guards, so a bonus level may load the cactus
        // atlas as bonus while the projectile stays a regular Bitmap read from
        // Images/GameObjects/Enemies/Cactus/projectile.png.
        if (CACTUS_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Cactus", bonus); CACTUS_ATLAS = r.atlas; CACTUS_SKELETON = r.skeletonData; }
        if (PROJECTILE_TEXTURE == null) PROJECTILE_TEXTURE = new Bitmap(ENEMIES + "Cactus/projectile.png");
    }

    public static TextureAtlas BEE_ATLAS;
    public static SkeletonData BEE_SKELETON;
    public static void loadPufferAndBee(boolean bonus) {
        // The puffer fish gets the same bonus flag but its own guard, so it may already be loaded
        // when the bee is not.
        loadPufferFish(bonus);
        if (BEE_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Bee", bonus); BEE_ATLAS = r.atlas; BEE_SKELETON = r.skeletonData; }
    }

    public static SkeletonData plant14SkeletonData;
    public static void loadWaterPlant14() {
        // Only the skeleton data is kept; the atlas is still registered in loadedAtlases, so
        // deallocate disposes it although no field holds it.
        if (plant14SkeletonData == null) plant14SkeletonData = loadSpine(DECORATIONS + "WaterPlant14", false).skeletonData;
    }

    public static TextureAtlas watchAtlas, watchDanceAtlas;
    public static SkeletonData watchSkeletonData, watchDanceSkeletonData;
    public static void loadWatchAssets(boolean bonus) {
        SpineResource r;
        // Watch/Dance is a folder inside Watch with its own atlas and guard, so either part can be
        // loaded without the other.
        if (watchAtlas == null) { r = loadSpine(OBJECTS + "Watch", bonus); watchAtlas = r.atlas; watchSkeletonData = r.skeletonData; }
        if (watchDanceAtlas == null) { r = loadSpine(OBJECTS + "Watch/Dance", bonus); watchDanceAtlas = r.atlas; watchDanceSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas AIMING_TURRET_ATLAS;
    public static SkeletonData AIMING_TURRET_SKELETON, spineSkeletonData;

    /**
     * The cloud's drops, the witch's homing missile and the counter, which shares spineAtlas with
     * the spine effects.
     */
    public static void init() {
        // Loads the cloud's drops as regular, so a later loadCloudFx(true) finds DROP_ATLAS set
        // and does not reload it as bonus.
        loadCloudFx(false);
        SpineResource r;
        if (AIMING_TURRET_ATLAS == null) { r = loadSpine(ENEMIES + "WitchBoss/HomingMissile", false); AIMING_TURRET_ATLAS = r.atlas; AIMING_TURRET_SKELETON = r.skeletonData; }
        loadSpineEffect();
        // Only Counter's skeleton data is kept; its own atlas goes to loadedAtlases with no field
        // pointing at it, so deallocate still disposes it.
        if (spineSkeletonData == null) spineSkeletonData = loadSpine(OBJECTS + "Effects/Counter", false).skeletonData;
    }

    public static TextureAtlas windAtlasFile;
    public static SkeletonData windSkeletonFile;
    public static Bitmap lockFrame, clearedFrame, badgeFrame;

    /**
     * The wind hazard and the level badges.
     */
    public static void ensureLoaded() {
        // The wind guard is separate from the badge images, so each part loads once however often
        // this is called.
        if (windAtlasFile == null) { SpineResource r = loadSpine(ENEMIES + "Wind", false); windAtlasFile = r.atlas; windSkeletonFile = r.skeletonData; }
        if (lockFrame != null)
            return;
        // lockFrame guards the three badge images, read from Images/GUI/levelSelect/.
        lockFrame = new Bitmap("Images/GUI/levelSelect/lock.png");
        clearedFrame = new Bitmap("Images/GUI/levelSelect/cleared.png");
        badgeFrame = new Bitmap("Images/GUI/levelSelect/badge.png");
    }

    public static Bitmap healthButtonImage, weaponsButtonImage, oneUpButtonImage;

    /**
     * The in-game shop buttons.
     */
    public static void load() {
        // healthButtonImage guards all three shop buttons, which are assigned together.
        if (healthButtonImage != null)
            return;
        healthButtonImage = new Bitmap(HUD + "healthButton.png");
        weaponsButtonImage = new Bitmap(HUD + "weaponsButton.png");
        oneUpButtonImage = new Bitmap(HUD + "oneUpButton.png");
    }

    /**
     * With preloaded set, the candies that the treasure chest releases are loaded at once.
     */
    public static void setPreloaded(boolean preloaded) {
        // Passing false does nothing; this never unloads the candies.
        if (preloaded)
            loadPickupSprites(false);
    }

    public static TextureAtlas timerAtlas;
    public static SkeletonData timerSkeleton;

    /**
     * The chest's timer can only show once its animation is loaded, so showing it loads it.
     */
    public static void setTimerVisible(boolean visible) {
        // Hiding does not unload: the timer stays loaded until deallocate nulls its fields.
        if (visible && timerAtlas == null) { SpineResource r = loadSpine("Images/GUI/treasureBox/timer", false); timerAtlas = r.atlas; timerSkeleton = r.skeletonData; }
    }

    public static TextureAtlas copterAtlas;
    public static SkeletonData copterSkeletonData;
    public static void loadSideFish(boolean bonus) {
        // Like every loader with a bonus flag, a call with true hands the atlas to bonusAssets;
        // once the field is set, the flag of any later call has no effect.
        if (copterAtlas == null) { SpineResource r = loadSpine(ENEMIES + "SideFish", bonus); copterAtlas = r.atlas; copterSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas BAT_ATLAS;
    public static SkeletonData BAT_SKELETON;
    public static void loadGrassMonster(boolean bonus) {
        if (BAT_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "GrassMonster", bonus); BAT_ATLAS = r.atlas; BAT_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas CLOUD_ATLAS;
    public static SkeletonData CLOUD_SKELETON;
    public static void loadCloud(boolean bonus) {
        // loadCloud reads Enemies/Cloud and loadCloudFx reads Enemies/Cloud/Drop: two atlases with
        // separate guards, so the cloud and its drops may have different owners.
        if (CLOUD_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Cloud", bonus); CLOUD_ATLAS = r.atlas; CLOUD_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas DROP_ATLAS;
    public static SkeletonData DROP_SKELETON;
    public static void loadCloudFx(boolean bonus) {
        if (DROP_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Cloud/Drop", bonus); DROP_ATLAS = r.atlas; DROP_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas alienAtlas;
    public static SkeletonData alienSkeletonData;
    public static void loadPufferFish(boolean bonus) {
        // Also reached through loadPufferAndBee, which passes its own flag on unchanged.
        if (alienAtlas == null) { SpineResource r = loadSpine(ENEMIES + "PufferFish", bonus); alienAtlas = r.atlas; alienSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas MONKEY_ATLAS;
    public static SkeletonData MONKEY_SKELETON;
    public static void loadMonkey(boolean bonus) {
        // Reads Images/GameObjects/Enemies/Monkey/skeleton.atlas and the skeleton from the same
        // folder.
        if (MONKEY_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Monkey", bonus); MONKEY_ATLAS = r.atlas; MONKEY_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas FISH_ATLAS;
    public static SkeletonData FISH_SKELETON;
    public static void loadFish(boolean bonus) {
        if (FISH_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Fish", bonus); FISH_ATLAS = r.atlas; FISH_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas OLDMONK_ATLAS_PATH;
    public static SkeletonData OLDMONK_SKELETON_PATH;
    public static void loadOldMonk(boolean bonus) {
        if (OLDMONK_ATLAS_PATH == null) { SpineResource r = loadSpine(ENEMIES + "OldMonk", bonus); OLDMONK_ATLAS_PATH = r.atlas; OLDMONK_SKELETON_PATH = r.skeletonData; }
    }

    public static TextureAtlas pigAtlas;
    public static SkeletonData pigSkeleton;
    public static void loadPig(boolean bonus) {
        if (pigAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Pig", bonus); pigAtlas = r.atlas; pigSkeleton = r.skeletonData; }
    }

    public static TextureAtlas CREET_ATLAS;
    public static SkeletonData CREET_SKELETON;
    public static void loadCreet(boolean bonus) {
        if (CREET_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Creet", bonus); CREET_ATLAS = r.atlas; CREET_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas WALKER_ATLAS;
    public static SkeletonData WALKER_SKELETON;
    public static void loadBouncy(boolean bonus) {
        if (WALKER_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Bouncy", bonus); WALKER_ATLAS = r.atlas; WALKER_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas FROG_ATLAS;
    public static SkeletonData FROG_SKELETON;
    public static void loadBigFrog(boolean bonus) {
        if (FROG_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "BigFrog", bonus); FROG_ATLAS = r.atlas; FROG_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas redIndianAtlas;
    public static SkeletonData redIndianSkeletonData;
    public static void loadRedIndian(boolean bonus) {
        // Only the red indian takes the bonus flag; its dynamite, in the RedIndian/Dynamite
        // folder, is loaded separately below.
        if (redIndianAtlas == null) { SpineResource r = loadSpine(ENEMIES + "RedIndian", bonus); redIndianAtlas = r.atlas; redIndianSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas dynamiteAtlas;
    public static SkeletonData dynamiteSkeletonData;
    public static void loadDynamiteAssets() {
        // Always loaded as regular, even when the red indian was loaded for a bonus level, so
        // deallocate always disposes the dynamite atlas.
        if (dynamiteAtlas == null) { SpineResource r = loadSpine(ENEMIES + "RedIndian/Dynamite", false); dynamiteAtlas = r.atlas; dynamiteSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas HEN_ATLAS;
    public static SkeletonData HEN_SKELETON;
    public static void loadHen(boolean bonus) {
        if (HEN_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Hen", bonus); HEN_ATLAS = r.atlas; HEN_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas witchSpineAtlas;
    public static SkeletonData witchSpineData;
    public static void loadWitch(boolean bonus) {
        if (witchSpineAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Witch", bonus); witchSpineAtlas = r.atlas; witchSpineData = r.skeletonData; }
    }

    public static TextureAtlas trunkSpineAtlas;
    public static SkeletonData trunkSpineData;
    public static void loadTrunk(boolean bonus) {
        if (trunkSpineAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Trunk", bonus); trunkSpineAtlas = r.atlas; trunkSpineData = r.skeletonData; }
    }

    public static TextureAtlas MUMMY_ATLAS_PATH;
    public static SkeletonData MUMMY_SKELETON_PATH;
    public static void loadMummy(boolean bonus) {
        // Only the mummy itself takes the bonus flag; its arc is loaded by initialize.
        if (MUMMY_ATLAS_PATH == null) { SpineResource r = loadSpine(ENEMIES + "Mummy", bonus); MUMMY_ATLAS_PATH = r.atlas; MUMMY_SKELETON_PATH = r.skeletonData; }
    }

    public static TextureAtlas ARC_ATLAS_PATH;
    public static SkeletonData ARC_SKELETON_PATH;
    public static void initialize() {
        // Loads Mummy/Arc as regular, whatever bonus choice loadMummy made for the mummy.
        if (ARC_ATLAS_PATH == null) { SpineResource r = loadSpine(ENEMIES + "Mummy/Arc", false); ARC_ATLAS_PATH = r.atlas; ARC_SKELETON_PATH = r.skeletonData; }
    }

    public static TextureAtlas FLYING_ATTACKER_ATLAS;
    public static SkeletonData FLYING_ATTACKER_SKELETON;
    public static void loadFlyingAttacker(boolean bonus) {
        if (FLYING_ATTACKER_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "FlyingAttacker", bonus); FLYING_ATTACKER_ATLAS = r.atlas; FLYING_ATTACKER_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas shooterAtlas;
    public static SkeletonData shooterSkeleton;
    public static void loadPorcupine() {
        // No bonus flag: the porcupine atlas is always registered for deallocate.
        if (shooterAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Porcupine", false); shooterAtlas = r.atlas; shooterSkeleton = r.skeletonData; }
    }

    public static TextureAtlas GHOST_ATLAS;
    public static SkeletonData GHOST_SKELETON;
    public static void loadGhost(boolean bonus) {
        if (GHOST_ATLAS == null) { SpineResource r = loadSpine(ENEMIES + "Ghost", bonus); GHOST_ATLAS = r.atlas; GHOST_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas wolfAtlasFile;
    public static SkeletonData wolfSkeletonFile;
    public static void loadWolf(boolean bonus) {
        if (wolfAtlasFile == null) { SpineResource r = loadSpine(ENEMIES + "Wolf", bonus); wolfAtlasFile = r.atlas; wolfSkeletonFile = r.skeletonData; }
    }

    public static TextureAtlas romiAtlas;
    public static SkeletonData romiSkeletonData;
    public static void loadRomi(boolean bonus) {
        if (romiAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Romi", bonus); romiAtlas = r.atlas; romiSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas SPIKE_ATLAS_PATH;
    public static SkeletonData SPIKE_SKELETON_PATH;
    public static void loadSpike(boolean bonus) {
        if (SPIKE_ATLAS_PATH == null) { SpineResource r = loadSpine(ENEMIES + "Spike", bonus); SPIKE_ATLAS_PATH = r.atlas; SPIKE_SKELETON_PATH = r.skeletonData; }
    }

    public static TextureAtlas witchAtlas;
    public static SkeletonData witchSkeleton;
    public static void loadBossWitch(boolean bonus) {
        // Reads Images/GameObjects/Enemies/WitchBoss/; its homing missile, in
        // WitchBoss/HomingMissile, is loaded by init as regular.
        if (witchAtlas == null) { SpineResource r = loadSpine(ENEMIES + "WitchBoss", bonus); witchAtlas = r.atlas; witchSkeleton = r.skeletonData; }
    }

    public static TextureAtlas boneBombAtlas;
    public static SkeletonData boneBombSkeleton;
    public static void loadMrHaddi(boolean bonus) {
        // Reads Images/GameObjects/Enemies/BoneBombBoss/skeleton.atlas.
        if (boneBombAtlas == null) { SpineResource r = loadSpine(ENEMIES + "BoneBombBoss", bonus); boneBombAtlas = r.atlas; boneBombSkeleton = r.skeletonData; }
    }

    public static TextureAtlas smudgeAtlas;
    public static SkeletonData smudgeSkeleton;
    public static void loadSmudge(boolean bonus) {
        if (smudgeAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Smudge", bonus); smudgeAtlas = r.atlas; smudgeSkeleton = r.skeletonData; }
    }

    public static TextureAtlas jumperAtlas;
    public static SkeletonData jumperSkeleton;
    public static void loadJumpingEnemyAssets() {
        // No bonus flag: always registered in loadedAtlases.
        if (jumperAtlas == null) { SpineResource r = loadSpine(ENEMIES + "JumpingEnemy", false); jumperAtlas = r.atlas; jumperSkeleton = r.skeletonData; }
    }

    public static TextureAtlas wallCrawlerAtlas;
    public static SkeletonData wallCrawlerSkeletonData;
    public static void enableBoulder() {
        // Reads Images/GameObjects/Enemies/Boulder/ and is always registered for deallocate.
        if (wallCrawlerAtlas == null) { SpineResource r = loadSpine(ENEMIES + "Boulder", false); wallCrawlerAtlas = r.atlas; wallCrawlerSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas bombSpineAtlas;
    public static SkeletonData bombSpineData;
    public static void loadBombAssets() {
        if (bombSpineAtlas == null) { SpineResource r = loadSpine(ENEMIES + "ChocoBomb", false); bombSpineAtlas = r.atlas; bombSpineData = r.skeletonData; }
    }

    public static TextureAtlas candyPlatformAtlas;
    public static SkeletonData candyPlatformSkeleton;
    public static void loadCandyPlatform() {
        // The platform loaders read from Images/GameObjects/Platforms/, and those without a flag
        // are always regular, e.g. Images/GameObjects/Platforms/Candy/skeleton.atlas.
        if (candyPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Candy", false); candyPlatformAtlas = r.atlas; candyPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas eggPlatformAtlas;
    public static SkeletonData eggPlatformSkeleton;
    public static void loadEggPlatform() {
        if (eggPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Egg", false); eggPlatformAtlas = r.atlas; eggPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas forestPlatformAtlas;
    public static SkeletonData forestPlatformSkeleton;
    public static void loadForestPlatform() {
        if (forestPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Forest", false); forestPlatformAtlas = r.atlas; forestPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas piratePlatformAtlas;
    public static SkeletonData piratePlatformSkeleton;
    public static void loadPiratePlatform() {
        if (piratePlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Pirate", false); piratePlatformAtlas = r.atlas; piratePlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas islandPlatformAtlas;
    public static SkeletonData islandPlatformSkeleton;
    public static void loadIslandPlatform() {
        if (islandPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Island", false); islandPlatformAtlas = r.atlas; islandPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas witchPlatformAtlas;
    public static SkeletonData witchPlatformSkeleton;
    public static void loadWitchPlatform() {
        if (witchPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Witch", false); witchPlatformAtlas = r.atlas; witchPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas speechPlatformAtlas;
    public static SkeletonData speechPlatformSkeleton;
    public static void loadSpeechPlatform() {
        if (speechPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Speech", false); speechPlatformAtlas = r.atlas; speechPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas wildWestPlatformAtlas;
    public static SkeletonData wildWestPlatformSkeleton;
    public static void loadWildWestPlatform() {
        if (wildWestPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "WildWest", false); wildWestPlatformAtlas = r.atlas; wildWestPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas raftAtlas;
    public static SkeletonData raftJson;
    public static void loadRaftPlatform() {
        if (raftAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Raft", false); raftAtlas = r.atlas; raftJson = r.skeletonData; }
    }

    public static TextureAtlas collapsingPlatformAtlas;
    public static SkeletonData collapsingPlatformSkeleton;
    public static void loadCollapsingPlatformAssets() {
        if (collapsingPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Collapsing", false); collapsingPlatformAtlas = r.atlas; collapsingPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas timedPlatformAtlas;
    public static SkeletonData timedPlatformSkeleton;
    public static void loadInOutPlatform() {
        if (timedPlatformAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "InOut", false); timedPlatformAtlas = r.atlas; timedPlatformSkeleton = r.skeletonData; }
    }

    public static TextureAtlas vineAtlas;
    public static SkeletonData vineSkeleton;
    public static void loadVineAssets() {
        if (vineAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Vine", false); vineAtlas = r.atlas; vineSkeleton = r.skeletonData; }
    }

    public static TextureAtlas springAtlas0;
    public static SkeletonData springSkeleton0;
    public static void loadMushroom(boolean bonus) {
        // Mushroom takes the bonus flag, and so does Jumper, while Tyre does not.
        if (springAtlas0 == null) { SpineResource r = loadSpine(PLATFORMS + "Mushroom", bonus); springAtlas0 = r.atlas; springSkeleton0 = r.skeletonData; }
    }

    public static TextureAtlas springAtlas1;
    public static SkeletonData springSkeleton1;
    public static void loadTyre() {
        // Always regular, so deallocate always disposes the Tyre atlas.
        if (springAtlas1 == null) { SpineResource r = loadSpine(PLATFORMS + "Tyre", false); springAtlas1 = r.atlas; springSkeleton1 = r.skeletonData; }
    }

    public static TextureAtlas springAtlas2;
    public static SkeletonData springSkeleton2;
    public static void loadJumper(boolean bonus) {
        if (springAtlas2 == null) { SpineResource r = loadSpine(PLATFORMS + "Jumper", bonus); springAtlas2 = r.atlas; springSkeleton2 = r.skeletonData; }
    }

    public static TextureAtlas swingAtlas;
    public static SkeletonData swingSkeleton;
    public static void loadSwing() {
        if (swingAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Swing", false); swingAtlas = r.atlas; swingSkeleton = r.skeletonData; }
    }

    public static TextureAtlas ROPE_ATLAS;
    public static SkeletonData ROPE_SKELETON;
    public static void loadTreadmill() {
        // Reads Images/GameObjects/Platforms/Treadmill/skeleton.atlas.
        if (ROPE_ATLAS == null) { SpineResource r = loadSpine(PLATFORMS + "Treadmill", false); ROPE_ATLAS = r.atlas; ROPE_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas cannonAtlas;
    public static SkeletonData cannonSkeleton;
    public static void loadCannon() {
        if (cannonAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Cannon", false); cannonAtlas = r.atlas; cannonSkeleton = r.skeletonData; }
    }

    public static TextureAtlas offsetAnimationAtlas;
    public static SkeletonData offsetAnimationSkeletonData;
    public static void loadCannonArrow() {
        // CannonArrow is its own folder with its own atlas, independent of loadCannon's guard.
        if (offsetAnimationAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "CannonArrow", false); offsetAnimationAtlas = r.atlas; offsetAnimationSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas leverAtlas;
    public static SkeletonData leverSkeleton;
    public static void loadSwitch() {
        if (leverAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Switch", false); leverAtlas = r.atlas; leverSkeleton = r.skeletonData; }
    }

    public static TextureAtlas proximityTriggerSpineAtlas;
    public static SkeletonData proximityTriggerSpine;
    public static void loadDirection() {
        if (proximityTriggerSpineAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Direction", false); proximityTriggerSpineAtlas = r.atlas; proximityTriggerSpine = r.skeletonData; }
    }

    public static TextureAtlas flowerSpineAtlas;
    public static SkeletonData flowerSpine;
    public static void loadCheckpoint() {
        if (flowerSpineAtlas == null) { SpineResource r = loadSpine(PLATFORMS + "Checkpoint", false); flowerSpineAtlas = r.atlas; flowerSpine = r.skeletonData; }
    }

    public static TextureAtlas bgAtlas;
    public static SkeletonData bgSkeletonData;
    public static void loadLavaFloatingSprites() {
        // The decoration loaders read from Images/GameObjects/Decorations/ and are never bonus,
        // e.g. Images/GameObjects/Decorations/LavaFloating/skeleton.atlas.
        if (bgAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "LavaFloating", false); bgAtlas = r.atlas; bgSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas decorAtlas;
    public static SkeletonData decorSkeletonData;
    public static void loadLavaCommon() {
        if (decorAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Lava", false); decorAtlas = r.atlas; decorSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas lavaRisingAtlas;
    public static SkeletonData lavaRisingJson;
    public static void loadLavaRisingSprites() {
        // LavaRising and LavaRisingLower are separate folders and atlases, each with its own
        // guard.
        if (lavaRisingAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "LavaRising", false); lavaRisingAtlas = r.atlas; lavaRisingJson = r.skeletonData; }
    }

    public static TextureAtlas lavaLowerAtlas;
    public static SkeletonData lavaLowerJson;
    public static void loadLavaRisingLowerSprites() {
        if (lavaLowerAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "LavaRisingLower", false); lavaLowerAtlas = r.atlas; lavaLowerJson = r.skeletonData; }
    }

    public static TextureAtlas toggleDecorationAtlas;
    public static SkeletonData toggleDecorationSkeleton;
    public static void loadLavaMountain() {
        if (toggleDecorationAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "LavaMountain", false); toggleDecorationAtlas = r.atlas; toggleDecorationSkeleton = r.skeletonData; }
    }

    public static TextureAtlas overlayAtlas;
    public static SkeletonData overlaySkeleton;
    public static void loadSunSet() {
        if (overlayAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "SunSet", false); overlayAtlas = r.atlas; overlaySkeleton = r.skeletonData; }
    }

    public static TextureAtlas staticAnimationAtlas;
    public static SkeletonData staticAnimationSkeletonData;
    public static void loadBush() {
        if (staticAnimationAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Bush", false); staticAnimationAtlas = r.atlas; staticAnimationSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant1Atlas;
    public static SkeletonData plant1SkeletonData;
    public static void loadWaterPlant1() {
        // WaterPlant1 through WaterPlant13 each keep both atlas and data, unlike WaterPlant14,
        // whose loader keeps only the data.
        if (plant1Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant1", false); plant1Atlas = r.atlas; plant1SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant2Atlas;
    public static SkeletonData plant2SkeletonData;
    public static void loadWaterPlant2() {
        if (plant2Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant2", false); plant2Atlas = r.atlas; plant2SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant3Atlas;
    public static SkeletonData plant3SkeletonData;
    public static void loadWaterPlant3() {
        if (plant3Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant3", false); plant3Atlas = r.atlas; plant3SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant4Atlas;
    public static SkeletonData plant4SkeletonData;
    public static void loadWaterPlant4() {
        if (plant4Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant4", false); plant4Atlas = r.atlas; plant4SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant5Atlas;
    public static SkeletonData plant5SkeletonData;
    public static void loadWaterPlant5() {
        if (plant5Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant5", false); plant5Atlas = r.atlas; plant5SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant6Atlas;
    public static SkeletonData plant6SkeletonData;
    public static void loadWaterPlant6() {
        if (plant6Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant6", false); plant6Atlas = r.atlas; plant6SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant7Atlas;
    public static SkeletonData plant7SkeletonData;
    public static void loadWaterPlant7() {
        if (plant7Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant7", false); plant7Atlas = r.atlas; plant7SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant8Atlas;
    public static SkeletonData plant8SkeletonData;
    public static void loadWaterPlant8() {
        if (plant8Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant8", false); plant8Atlas = r.atlas; plant8SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant9Atlas;
    public static SkeletonData plant9SkeletonData;
    public static void loadWaterPlant9() {
        if (plant9Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant9", false); plant9Atlas = r.atlas; plant9SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant10Atlas;
    public static SkeletonData plant10SkeletonData;
    public static void loadWaterPlant10() {
        // The number is joined as it is, giving
        // Images/GameObjects/Decorations/WaterPlant10/skeleton.atlas.
        if (plant10Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant10", false); plant10Atlas = r.atlas; plant10SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant11Atlas;
    public static SkeletonData plant11SkeletonData;
    public static void loadWaterPlant11() {
        if (plant11Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant11", false); plant11Atlas = r.atlas; plant11SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant12Atlas;
    public static SkeletonData plant12SkeletonData;
    public static void loadWaterPlant12() {
        if (plant12Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant12", false); plant12Atlas = r.atlas; plant12SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas plant13Atlas;
    public static SkeletonData plant13SkeletonData;
    public static void loadWaterPlant13() {
        if (plant13Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "WaterPlant13", false); plant13Atlas = r.atlas; plant13SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas treeAtlas;
    public static SkeletonData treeSkeletonData;
    public static void loadJunglePlant() {
        if (treeAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "JunglePlant", false); treeAtlas = r.atlas; treeSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas grassAtlas;
    public static SkeletonData grassSkeletonData;
    public static void loadDesertGrass() {
        if (grassAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "DesertGrass", false); grassAtlas = r.atlas; grassSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas monsterFaceAtlas;
    public static SkeletonData monsterFaceSkeletonData;
    public static void loadMonsterFace() {
        if (monsterFaceAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "MonsterFace", false); monsterFaceAtlas = r.atlas; monsterFaceSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas floatingTempleAtlas;
    public static SkeletonData floatingTempleSkeleton;
    public static void loadFloatingTemple() {
        if (floatingTempleAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "FloatingTemple", false); floatingTempleAtlas = r.atlas; floatingTempleSkeleton = r.skeletonData; }
    }

    public static TextureAtlas coconutTreeAtlas;
    public static SkeletonData coconutTreeSkeletonData;
    public static void loadCoconutTree() {
        if (coconutTreeAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "CoconutTree", false); coconutTreeAtlas = r.atlas; coconutTreeSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas fishSchoolAtlas;
    public static SkeletonData fishSchoolSkeleton;
    public static void loadDecorationFish() {
        if (fishSchoolAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "FishSchool", false); fishSchoolAtlas = r.atlas; fishSchoolSkeleton = r.skeletonData; }
    }

    public static TextureAtlas leaf1Atlas;
    public static SkeletonData leaf1Skeleton;
    public static void loadLeaf01() {
        if (leaf1Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "Leaf01", false); leaf1Atlas = r.atlas; leaf1Skeleton = r.skeletonData; }
    }

    public static TextureAtlas leaf2Atlas;
    public static SkeletonData leaf2Skeleton;
    public static void loadLeaf02() {
        if (leaf2Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "Leaf02", false); leaf2Atlas = r.atlas; leaf2Skeleton = r.skeletonData; }
    }

    public static TextureAtlas leafPinkAtlas;
    public static SkeletonData leafPinkSkeleton;
    public static void loadLeaf03() {
        if (leafPinkAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Leaf03", false); leafPinkAtlas = r.atlas; leafPinkSkeleton = r.skeletonData; }
    }

    public static TextureAtlas leaf4Atlas;
    public static SkeletonData leaf4Skeleton;
    public static void loadLeaf04() {
        if (leaf4Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "Leaf04", false); leaf4Atlas = r.atlas; leaf4Skeleton = r.skeletonData; }
    }

    public static TextureAtlas cloudSet1Atlas;
    public static SkeletonData cloudSet1SkeletonData;
    public static void loadBlueCloud() {
        // Reads Images/GameObjects/Decorations/BlueCloud/; GoldCloud below is a separate atlas.
        if (cloudSet1Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "BlueCloud", false); cloudSet1Atlas = r.atlas; cloudSet1SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas cloudSet2Atlas;
    public static SkeletonData cloudSet2SkeletonData;
    public static void loadGoldCloud() {
        if (cloudSet2Atlas == null) { SpineResource r = loadSpine(DECORATIONS + "GoldCloud", false); cloudSet2Atlas = r.atlas; cloudSet2SkeletonData = r.skeletonData; }
    }

    public static TextureAtlas parallaxIdleAtlas;
    public static SkeletonData parallaxIdleSkeleton;
    public static void loadMushroomDeco() {
        if (parallaxIdleAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "MushroomDeco", false); parallaxIdleAtlas = r.atlas; parallaxIdleSkeleton = r.skeletonData; }
    }

    public static TextureAtlas parallaxStaticAtlas;
    public static SkeletonData parallaxStaticSkeleton;
    public static void loadRabbit() {
        if (parallaxStaticAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Rabbit", false); parallaxStaticAtlas = r.atlas; parallaxStaticSkeleton = r.skeletonData; }
    }

    public static TextureAtlas parallaxDefaultAtlas;
    public static SkeletonData parallaxDefaultSkeleton;
    public static void loadBunny() {
        if (parallaxDefaultAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Bunny", false); parallaxDefaultAtlas = r.atlas; parallaxDefaultSkeleton = r.skeletonData; }
    }

    public static TextureAtlas MOVING_OBJECT_ATLAS;
    public static SkeletonData MOVING_OBJECT_SKELETON;
    public static void loadParrot() {
        if (MOVING_OBJECT_ATLAS == null) { SpineResource r = loadSpine(DECORATIONS + "Parrot", false); MOVING_OBJECT_ATLAS = r.atlas; MOVING_OBJECT_SKELETON = r.skeletonData; }
    }

    public static TextureAtlas butterflySpineAtlas;
    public static SkeletonData butterflySpine;
    public static void loadBat() {
        if (butterflySpineAtlas == null) { SpineResource r = loadSpine(DECORATIONS + "Bat", false); butterflySpineAtlas = r.atlas; butterflySpine = r.skeletonData; }
    }

    public static TextureAtlas jackpotAtlas;
    public static SkeletonData jackpotSkeletonData;
    public static void loadJackpot() {
        // Jackpot is a folder inside PickUps, loaded as an atlas separate from the one
        // loadGameImages reads from PickUps.
        if (jackpotAtlas == null) { SpineResource r = loadSpine(OBJECTS + "PickUps/Jackpot", false); jackpotAtlas = r.atlas; jackpotSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas starsAtlas;
    public static SkeletonData starsSkeleton;
    public static void loadStarAssets() {
        // Reads Images/GameObjects/Effects/Stars/skeleton.atlas, always as regular.
        if (starsAtlas == null) { SpineResource r = loadSpine(OBJECTS + "Effects/Stars", false); starsAtlas = r.atlas; starsSkeleton = r.skeletonData; }
    }

    public static TextureAtlas adAtlas;
    public static SkeletonData adSkeletonData;
    public static void loadWatchAd() {
        // Reads Images/GUI/gameOverScreen/watchAd; loadGameImages calls this too, so the second
        // caller finds it loaded.
        if (adAtlas == null) { SpineResource r = loadSpine("Images/GUI/gameOverScreen/watchAd", false); adAtlas = r.atlas; adSkeletonData = r.skeletonData; }
    }

    public static TextureAtlas chestAtlas;
    public static SkeletonData chestSkeleton;
    public static void loadAssets() {
        // Reads Images/GUI/treasureBox/chest; the chest's timer, in treasureBox/timer, is loaded
        // by setTimerVisible.
        if (chestAtlas == null) { SpineResource r = loadSpine("Images/GUI/treasureBox/chest", false); chestAtlas = r.atlas; chestSkeleton = r.skeletonData; }
    }
    /**
     * Disposes the atlases loaded for the regular levels and the images held here, and clears
     * every asset field so the next level loads afresh. The bonus assets are left to GamePlayView.
     */
    public static void deallocate() {
        // Atlases first: every regular atlas, and any earlier bonus atlas that loadSpine passed
        // on, is disposed, and the list is emptied so a second deallocate disposes nothing.
        for (int i = 0; i < loadedAtlases.size; i++)
            loadedAtlases.get(i).dispose();
        loadedAtlases.clear();
        try {
            // Walks this class's own fields by reflection; private ones, such as the path prefixes
            // and loadedAtlases, are skipped, as are the two whose names start with bonus.
            for (Field field : Constants.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || field.getName().startsWith("bonus"))
                    continue;
                // A static field is read with a null target.
                Object value = field.get(null);
                // Only images are released here; atlas and skeleton fields are just nulled, their
                // atlases having been disposed above or being left to GamePlayView as bonusAssets.
                if (value instanceof Bitmap)
                    release((Bitmap) value);
                else if (value instanceof Bitmap[])
                    for (Bitmap bitmap : (Bitmap[]) value)
                        release(bitmap);
                else if (value instanceof SpriteSheetParser[])
                    for (SpriteSheetParser sprite : (SpriteSheetParser[]) value)
                        release(sprite.region);
                // Every public static field is nulled, including cachedAtlas, cachedSkeleton and
                // fields that were never loaded, so every loader's null guard lets it load again.
                field.set(null, null);
            }
        } catch (IllegalAccessException ex) {
            // A public static final field would make set throw here, so asset fields must stay
            // non-final.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Images cut from a loaded package share its texture, which the package owns.
     */
    private static void release(Bitmap bitmap) {
        // A null bitmap is accepted, so unset fields and gaps in arrays need no check by the
        // caller.
        if (bitmap != null && !bitmap.fromRegion)
            AssetUtil.release(bitmap);
    }
}
