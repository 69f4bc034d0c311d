/*
 * Runs the in-game screen: it holds the loaded map, the current player character and the overlay
 * screens, and advances one frame per update call. While no overlay screen is open, update runs
 * updateGame; otherwise the open screen ticks, draws and receives the input instead. Character
 * swaps are requested with scheduleCommand and carried out by processPendingCommand, which runs
 * right after the world update and again after collision checks, putting the new character in the
 * old one's list slots. Death, game over and level clear may first show an ad, storing in
 * ThreadUtil.screenAfterAd which screen to open when it ends. Most state is static and is reset by
 * clearStatics and deallocate.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.CollisionLayers;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Widget;
import com.taltavik.localization.LocaleListener;
import com.taltavik.localization.LocaleManager.Language;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.debug.FreeScrollerPanel;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.GlideHudContainer;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.levelclear.LoadingScreen;
import com.taltavik.newgameproject.levelclear.ScreenBase;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.sound.SoundNode;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerCharacter;
import com.taltavik.newgameproject.state.PlayerCharacter2;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.state.PlayerStateManager;
import com.taltavik.newgameproject.state.State;
import com.taltavik.newgameproject.store.popup.StorePopUp;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

/**
 * The static updateGame reads the single live view through the instance field, so a view must be
 * constructed before the first game update.
 */
public class GamePlayView extends BaseRenderer implements LocaleListener {
    /**
     * Gates updating and drawing of the rain particle overlay; it is set only when overlayAllowed
     * was true at construction, so debugOverlay is non-null whenever this is true.
     */
    private static boolean overlayEnabled;
    /**
     * A swap request waits here until processPendingCommand consumes it; a second scheduleCommand
     * before then overwrites the first id.
     */
    private static boolean commandPending;
    private static int pendingCommandId;
    /**
     * Which mounted form command 5 left: 1 or 2 for the mount to return to, -1 when none;
     * rescheduleSavedCommand replays it.
     */
    private static int savedCommand;
    private static boolean resetPending;
    public static Widget weaponsButton;
    public Widget oneUpButton;
    /**
     * Each ready flag gates its button in onPointerPressed; it turns true only in update when the
     * matching cooldown expires, and false again on each purchase.
     */
    boolean healthReady;
    boolean weaponsReady;
    boolean oneUpReady;
    FrameTimer healthCooldown;
    FrameTimer weaponsCooldown;
    FrameTimer oneUpCooldown;
    /**
     * Counts calls to update; clearStatics leaves it untouched.
     */
    public static long frameCount = 0;
    public GameState auxLayer;
    public static int startupMode = 1;
    public Bounds touchHandler;
    public static MapManager world;
    public static PlayerController player;
    public static boolean respawnPending;
    public static boolean restartRequested;
    public static boolean candyDialogOpen;
    public Widget pauseButton;
    public Widget healthButton;
    public static SkeletonEntity hudTop;
    public static SkeletonEntity hudBottom;
    public static ScreenBase currentScreen;
    public static ScreenBase pauseScreen;
    public static ScreenBase adjustControllerScreen;
    public static ScreenBase resetScreen;
    public static ScreenBase gameOverScreen;
    public static ScreenBase levelClearScreen;
    public static ScreenBase playerDieScreen;
    public static ScreenBase debugScreen;
    public static ScreenBase bossRushScreen;
    public static boolean overlayAllowed;
    public static int levelIndex = -1;
    /**
     * Health to give the next mounted character, or -1 for none; only swapPlayerB and swapPlayerC
     * consume it.
     */
    private static int pendingHealth = -1;
    public static boolean menuRequested = false;
    /**
     * Set by the constructor and read by the static updateGame, which needs it non-null, so after
     * clearStatics a new view must be built before the game updates.
     */
    private static GamePlayView instance = null;
    /**
     * Builds the view with the loading screen (id 400) as the current screen, so gameplay does not
     * update until that screen is cleared. If no episode is running, episode 1 and level id 9 are
     * selected first.
     */
    public GamePlayView()
    {
        layer = 500;
        // isFirstRun is set to the inverse of isAdFree.
        if(!ThreadUtil.isAdFree) {
            ThreadUtil.isFirstRun = true;
        }else{
            ThreadUtil.isFirstRun = false;
        }

        instance   = this;
        // An exception from building or sending the analytics event is logged and does not stop
        // construction.
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("Lives ", "" + PlayerController.hitStreak);
            eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
            eventParams.put("Current Candies", "" + FruitManager.getFruitCount());
            Analytics.logEvent("ViewGamePlay", eventParams, false);
        }catch(Exception e)
        {
            DebugManager.logDevice("Error While Creating Analytics View gamePlay Event");
        }
        if (!LevelManager.isStarted()) {
            LevelManager.startEpisode(1);
            LevelManager.selectLevelById(9);
        }
        showMainMenu();
        // overlayAllowed must be set before construction; otherwise debugOverlay stays null and
        // overlayEnabled keeps the update and draw paths away from it.
        if(overlayAllowed)
        {
            debugOverlay = new RainParticles();
            overlayEnabled = true;
        }
        else
        {
            overlayEnabled = false;
        }
        PlayerController.autoMoveActive = false;
        initCooldowns();
        if(!LevelManager.isBonusMode){
            FruitManager.loadLevelLimit();
            // Lives come from storage only outside bonus mode.
            PlayerController.hitStreak = AnimationIds.savedHitStreak;
        }
        // Width is measured on the label plus one extra "0" and 10 pixels of padding. x is half of
        // GameManager.screenWidth and y a tenth of GameManager.screenHeight.
        debugButton = Widget.createText(layer, "Debug (9)", (int)(GameManager.screenWidth * 0.5f), (int)(GameManager.screenHeight * 0.1f), Bitmap.fontRenderer.measureWidth("Debug (9)0")+10, Bitmap.fontRenderer.getCapHeight()+10);
    }

    /**
     * Resets the shared static state so a new view starts fresh. frameCount, startupMode,
     * levelIndex, pendingHealth and menuRequested keep their values, and savedCommand becomes 0,
     * not -1.
     */
    public static void clearStatics()
    {
        world = null;
        player = null;
        respawnPending = false;
        restartRequested = false;
        candyDialogOpen = false;
        hudTop = null;
        hudBottom = null;
        currentScreen = null;
        pauseScreen = null;
        adjustControllerScreen = null;
        resetScreen = null;
        gameOverScreen = null;
        levelClearScreen = null;
        playerDieScreen = null;
        debugScreen = null;
        bossRushScreen = null;
        overlayAllowed = false;
        overlayEnabled = false;
        commandPending = false;
        pendingCommandId = 0;
        savedCommand = 0;
        weaponsButton = null;
        instance = null;
        resetPending = false;
    }
    /**
     * All three buttons start unusable. Each becomes ready when its timer first expires in
     * update.
     */
    private void initCooldowns() {
        healthCooldown = new FrameTimer(1.0f);
        oneUpCooldown = new FrameTimer(1.0f);
        weaponsCooldown = new FrameTimer(1.0f);
        healthCooldown.start();
        oneUpCooldown.start();
        weaponsCooldown.start();
    }
    /**
     * Advances the spine animation of each HUD skeleton that exists; called once per game update.
     */
    private void clearHud()
    {
        if(hudTop!=null) hudTop.spineActor.update();
        if(hudBottom!=null) hudBottom.spineActor.update();
    }
    /**
     * Opens the pause screen only over live gameplay; if another screen is showing, the call does
     * nothing.
     */
    private void showPauseScreen()
    {
        if(currentScreen ==null) {
            setCurrentScreen(pauseScreen);
        }
    }
    /**
     * Like showPauseScreen, acts only when no screen is open, and calls reset on the debug screen
     * each time before showing it.
     */
    private void showDebugScreen()
    {
        if(currentScreen ==null) {
            debugScreen.reset();
            setCurrentScreen(debugScreen);
        }
    }
    /**
     * Returns from a mounted form to the default character from PlayerController.getInstance,
     * keeping list position, draw priority, facing and the isReset flag. Does nothing when not on
     * a mount.
     */
    private static void swapPlayerA()
    {
        if(!PlayerController.isOnMount()) return;
        if(PlayerController.isChingzilla)
        {
            player.exitChingzillaMode();
        }
        PlayerController.isChingzilla = false;

        // Holds the old character's position object, since the player field is reassigned below.
        Vector3 posCopy = player.position;
        // yShift must be read before isMounted is cleared below. It undoes the drop applied on the
        // way in: swapPlayerC lowers y by 23.308 and swapPlayerB by 28.308, so a player at y 100
        // who mounted through C sits at 76.692 and comes back at 100. When hasEaten is set, no
        // correction is made.
        float yShift = PlayerController.isMounted ? 23.308f : 28.308f;
        if(player.hasEaten)
        {
            yShift = 0;
        }
        PlayerController.isMountedAlt = false;
        PlayerController.isMounted = false;
        // isReset is carried across the swap: it is cleared on the old character and restored on
        // the new one after activation.
        boolean resetState = player.isReset;
        player.isReset = false;
        player.animator.deallocate();
        // Slot indices are taken before removal so the new character can take the same places in
        // both lists, keeping update and draw order unchanged.
        int listIndex = world.objects.indexOf(player);
        int animIndex = world.animatedObjects.indexOf(player);
        // Takes the old character out of its spatial grid cells so collision checks no longer see
        // it.
        removeFromLayers(player);

        int oldLayer = player.drawPriority;
        player = PlayerController.getInstance();
        player.layer = player;
        
        // The camera moves to the new character only when it was following a player; a camera on
        // another target stays put.
        if (CameraManager.getTarget() instanceof PlayerController) {
            GameState.setCurrentActor(player);
            CameraManager.setTarget(player);
        }
        player.activate();
        player.position.x = posCopy.x;
        player.position.y = posCopy.y + yShift;
        player.position.z = posCopy.z;
        player.drawPriority = oldLayer;
        world.objects.removeAt(listIndex);
        world.objects.insert(listIndex, player);
        world.animatedObjects.removeAt(animIndex);
        world.animatedObjects.insert(animIndex, player);
        player.justSwapped = true;
        PlayerController.moveScaleX = 1f;
        PlayerStateManager.isLocked = false;
        PlayerController.isFrozen = false;
        PlayerController.isHurt = false;
        player.isReset = resetState;
        // facingRight is rebuilt from facingDirection, where any value above 0 counts as facing
        // right.
        if (PlayerController.facingDirection > 0)
            PlayerController.facingRight = true;
        else
            PlayerController.facingRight = false;

        player.initState();
        // Damage queued while in the alt form lands on the default character after initState,
        // then the flag is cleared so it applies once.
        if (PlayerController.hitSpringTrigger)
        {
            player.takeDamage(1);
            PlayerController.hitSpringTrigger = false;
        }
    }
    /**
     * Switches to the alternate mounted character from PlayerCharacter2.getInstance3, used by
     * command 2; returns at once if that form is already active. Tint, draw priority and list
     * slots carry over, and a pending health value from scheduleCommandWithState is applied once.
     */
    private static void swapPlayerB()
    {
        if(PlayerController.isMountedAlt) return;
        {
            if(PlayerController.isChingzilla)
            {
                player.exitChingzillaMode();
            }
            PlayerController.isChingzilla = false;
            int listIndex = world.objects.indexOf(player);
            int animIndex = world.animatedObjects.indexOf(player);
            Vector3 posCopy = player.position;
            PlayerController.isMounted =false;
            PlayerController.isMountedAlt=true;
            PlayerController.moveScaleX = 1;
            PlayerCharacter2.instance3 = null;

            int oldLayer = player.drawPriority;
            Color color = player.tint;

            // The active state is exited before the old character leaves the grid, a step
            // swapPlayerA does not take.
            State.exitActive();
            removeFromLayers(player);
            player = PlayerCharacter2.getInstance3();
            player.layer = player;
            if (CameraManager.getTarget() instanceof PlayerController) {
                GameState.setCurrentActor(player);
                CameraManager.setTarget(player);
            }
            // Consuming pendingHealth resets it to -1, so a later swap without state keeps the new
            // character's own health.
            if(pendingHealth != -1)
            {
                player.health = pendingHealth;
                pendingHealth = -1;
            }
            player.tint = color;
            player.activate();
            player.drawPriority = oldLayer;
            PlayerController.isFrozen = false;
            PlayerController.isHurt = false;
            player.isReset = false;
            player.position.x = posCopy.x;
            player.position.y = posCopy.y - 28.308f;
            player.position.z = posCopy.z;
            world.objects.removeAt(listIndex);
            world.objects.insert(listIndex, player);
            world.animatedObjects.removeAt(animIndex);
            world.animatedObjects.insert(animIndex, player);
        }
    }
    /**
     * The command 1 counterpart of swapPlayerB: it uses PlayerCharacter.getInstance2, sets
     * isMounted instead of isMountedAlt and applies its own y drop; it returns at once if already
     * mounted.
     */
    private static void swapPlayerC()
    {
        if(PlayerController.isMounted) return;
        {
              int listIndex = world.objects.indexOf(player);
              int animIndex = world.animatedObjects.indexOf(player);
              Vector3 posCopy = player.position;
              PlayerController.moveScaleX = 1;
              PlayerController.isMounted =true;
              PlayerController.isMountedAlt =false;
              if(PlayerController.isChingzilla)
              {
                  player.exitChingzillaMode();
              }
              PlayerController.isChingzilla = false;

              PlayerCharacter.instance2 = null;
              int oldLayer = player.drawPriority;
              Color color = player.tint;

              State.exitActive();
              removeFromLayers(player);
              player = PlayerCharacter.getInstance2();
              player.layer = player;
              if (CameraManager.getTarget() instanceof PlayerController) {
                  GameState.setCurrentActor(player);
                  CameraManager.setTarget(player);
              }
              if(pendingHealth != -1)
              {
                  player.health = pendingHealth;
                  pendingHealth = -1;
              }
              player.tint = color;
              player.activate();
              player.drawPriority = oldLayer;
              PlayerController.isFrozen = false;
              PlayerController.isHurt = false;
              player.isReset = false;
              player.position.x = posCopy.x;
              player.position.y = posCopy.y - 23.308f;
              player.position.z = posCopy.z;
              world.objects.removeAt(listIndex);
              world.objects.insert(listIndex, player);
              world.animatedObjects.removeAt(animIndex);
              world.animatedObjects.insert(animIndex, player);
        }
    }
    /**
     * Removes the object from each grid cell listed in its slotIndices; an index past the grid is
     * logged and skipped so the remaining cells are still cleared.
     */
    public static void removeFromLayers(GameObject toRemove)
    {
        for (int layer = 0; layer < toRemove.slotIndices.length; layer++)
        {
            try
            {
                world.spatialGrid.getCell(toRemove.slotIndices[layer]).getItemMap().remove(toRemove);
            }
            catch (IndexOutOfBoundsException e)
            {
                DebugManager.logLevel("IndexOutOfBoundsException Caught : Removing " + toRemove.name +" from "+toRemove.slotIndices[layer], (short) 4);
                e.printStackTrace();
            }
        }
    }
    /**
     * The outgoing screen is disposed before the new one gets onShow; null closes all screens and
     * returns control to gameplay. Passing the screen already showing disposes it and shows it
     * again.
     */
    public static void setCurrentScreen(ScreenBase newScreen)
    {
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        if (newScreen != null) {
            newScreen.onShow();
        }
        currentScreen = newScreen;
    }
    /**
     * Paints the map, its decorations and then the camera layer with the map's offset, and posts
     * the level name and camera centre to the debug stats.
     */
    public static void drawWorld(PolygonSpriteBatch pbatch)
    {
        System.nanoTime();
        world.paint(pbatch);
        world.paintDecorations(pbatch);
        CameraManager.render(pbatch, world.cameraOffset);
        DebugStats.putDebugValue("map: ", LevelManager.getCurrentLevel().getName());
        DebugStats.putDebugValue("camera pos: ", (int) CameraManager.getCenterX() + "," + (int) CameraManager.getCenterY());
    }
    /**
     * Queues a swap by id for the next processPendingCommand. It clears any health set for the
     * swap, which is why scheduleCommandWithState sets health after calling it.
     */
    public static void scheduleCommand(int commandId)
    {
        pendingHealth = -1;
        commandPending = true;
        pendingCommandId = commandId;
    }
    public static void scheduleCommandWithState(int commandId,int health)
    {
        scheduleCommand(commandId);
        pendingHealth = health;
    }

    public static String intToString(int value)
    {
        return "" + value;
    }

    /**
     * One gameplay step. Running processPendingCommand both after the world update and after
     * collision checks lets a swap requested in either phase take effect before the scene and HUD
     * update in the same frame. Triggers are checked only in Chingzilla mode.
     */
    public static void updateGame()
    {
        CameraManager.update();
        instance.clearHud();
        System.nanoTime();
        world.update();
        processPendingCommand();
        world.updateOverlay();
        CollisionLayers.checkCollisions();
        if (PlayerController.isChingzilla) {
            CollisionLayers.checkTriggers();
        }
        processPendingCommand();
        SceneController.update();
        HudManager.update();
        if(overlayEnabled)
        {
            instance.debugOverlay.updateParticles();
        }
    }

    /**
     * Builds the map for the current level through EntityCreator, then aims the camera at player
     * and stores its position and facing in FlowerCheckpoint, so player must be set by the time
     * the map is built.
     */
    public static void loadWorld()
    {
        SceneController.resetFlags();
        world = new MapManager(LevelManager.getCurrentLevel().getPath(), null, ".tex","gameData",new EntityCreator());

        CameraManager.setTarget(player);
        FlowerCheckpoint.cameraX = player.position.x;
        FlowerCheckpoint.cameraY = player.position.y;
        FlowerCheckpoint.unlockIndex = PlayerController.facingDirection;
    }
    // 1 and 2 switch to the mounted characters, 4 switches back, 5 switches back and remembers which one was active
    public static void processPendingCommand()
    {
        // Ids other than 1, 2, 4 and 5 only clear the pending flag.
        if (commandPending)
        {
            if (pendingCommandId == 1)
            {
                swapPlayerC();
            }
            else if (pendingCommandId == 2)
            {
                swapPlayerB();
            }

            else if (pendingCommandId == 4)
            {
                swapPlayerA();
            }
            else if (pendingCommandId == 5)
            {
                // Example: while isMountedAlt is set, savedCommand becomes 2 and the player
                // returns to the default form before Chingzilla starts; when not on a mount it
                // stays -1.
                savedCommand = -1;
                if (PlayerController.isOnMount())
                {
                    savedCommand = !PlayerController.isMounted? 2 : 1;
                    swapPlayerA();
                }

                player.activateChingzilla();
            }

            commandPending = false;
        }
    }

    /**
     * Replays the mount recorded by command 5; when none is recorded, the next
     * processPendingCommand only clears the flag.
     */
    public static void rescheduleSavedCommand()
    {
        scheduleCommand(savedCommand);
    }

    /**
     * Only -1 counts as empty, so the 0 set by clearStatics reads as saved.
     */
    public static boolean hasSavedCommand()
    {
        return savedCommand != -1;
    }
    public static GamePlayView getInstance()
    {
        return instance;
    }
    /**
     * Rain particle overlay, created only when overlayAllowed was set at construction.
     */
    private RainParticles debugOverlay;
    /**
     * Text button drawn only when DebugManager.enabled; a release on it opens the debug screen.
     */
    private Widget debugButton;

    public static void playLevelAudio()
    {
        MusicManager.updateMusic(0.1f);
        SoundManager.playSound(AnimationIds.gameplaySound);
    }
    /**
     * Zeroes the candy and fruit counters, resets glide and movement values, and turns Chingzilla
     * and both mount flags off. Only flags change; the player field is not swapped back to the
     * default character.
     */
    public static   void resetGameState(){
        CandyPickup2.candiesInLevel =0;
        CandyTreasure.candyCount=0;
        FruitManager.fruitCounter=0;
        GlideHudContainer.resetGlide();
        PlayerController.skinType = ThreadUtil.getCurrentSkin();
        PlayerController.moveScaleX =1;
        PlayerController.maxFallSpeed3 = 8f;
        if(PlayerController.isChingzilla)
        {
            player.exitChingzillaMode();
        }
        PlayerController.isChingzilla = false;
        PlayerController.isMountedAlt =false;
        PlayerController.isMounted = false;

    }
    /**
     * Stops music and raises restartRequested; the restart itself is left to code that reads the
     * flag.
     */
    public static void startNewGame()
    {
        MusicManager.playTrack(11);
        MusicManager.pauseCurrent();
        SoundNode.stopAllMusic();
        SoundNode.musicActive=false;
        restartRequested =true;

    }
    /**
     * Enters bonus mode with fresh counters, one life and the default skin, which overrides the
     * skin resetGameState just set, then switches to screen 506.
     */
    public static  void restartLevel()
    {
        LevelManager.startBonusMode();
        resetGameState();
        PlayerController.skinType = AnimationIds.defaultSkin;
        PlayerController.hitStreak =1;
        CandyShop.candiesCollected=0;
        CandyTreasure.candyScore=0;
        ThreadUtil.showScreen(506);
    }
    public static void showBuyCandiesDialog()
    {
        PlatformUtils.showDialog(10, "Buy Candies ", "Do you want to buy some Candies ",new String[]{"Yes","No"});
    }
    /**
     * Constants.load runs first because all three textures come from it. Buttons 101 to 103 sit at
     * 65, 75 and 85 percent of screen width and 5 percent of its height; on a 1280 by 720 screen
     * that is x 832, 960 and 1088 at y 36.
     */
    public void createButtons(){

        Constants.load();
        healthButton = Widget.createWithTexture(101,(int)(GameManager.screenWidth * 0.65f), (int)(GameManager.screenHeight * 0.05f), Constants.healthButtonImage);
        weaponsButton = Widget.createWithTexture(102, (int)(GameManager.screenWidth * 0.75f), (int)(GameManager.screenHeight * 0.05f), Constants.weaponsButtonImage);
        oneUpButton = Widget.createWithTexture(103,(int) (GameManager.screenWidth * 0.85f), (int)(GameManager.screenHeight * 0.05f), Constants.oneUpButtonImage);
    }
    @Override
    public void onSwipe(int w, int h) {

    }


    /**
     * A touch the camera handles goes no further. Otherwise, with no screen open, the first ready
     * purchase button that is hit is bought and its cooldown restarts; health and weapons are
     * refused during a special animation, the 1-up in bonus mode, and none responds while a video
     * plays.
     */
    @Override
    public void onPointerPressed(int id, int x, int y)
    {
        if(x>0&&x<(80)&&y>0&&y<(80) && DebugManager.enabled)
            PlatformUtils.trackEvent("Add Object");
        if(!CameraManager.canHandle(id,x,y))
        {
            if(currentScreen ==null) {
                if (!ThreadUtil.isVideoPlaying && healthButton.hitTest(x, y) && !player.isSpecialAnim() && healthReady) {
                    DebugManager.logDevice("Cliked for health");
                    CandyShop.refillHealth();
                    healthReady = false;
                    healthCooldown.start();
                }else if (!ThreadUtil.isVideoPlaying && weaponsButton.hitTest(x, y) && !player.isSpecialAnim() && weaponsReady) {
                    DebugManager.logDevice("Cliked for weapons");
                    CandyShop.buyWeapon();
                    weaponsReady = false;
                    weaponsCooldown.start();
                }else if (!ThreadUtil.isVideoPlaying && oneUpButton.hitTest(x, y) && !LevelManager.isBonusMode && oneUpReady) {
                    DebugManager.logLevel("clicked for 1 up", (short) 1);
                    CandyShop.buyExtraLife();
                    oneUpReady = false;
                    oneUpCooldown.start();
                }
            }
            // Scene input still flows while the screen with id 403 is open. The press then goes to
            // the open screen, or else opens the pause screen when the pause button is hit.
            if (currentScreen == null || currentScreen.screenId == 403)
            {
                SceneController.handleEventAt(id, x, y);
            }
            if (currentScreen != null )
            {
                currentScreen.onPointerUp(id, x, y);
            }
            else if (pauseButton!=null&&pauseButton.hitTest(x, y))
            {
                showPauseScreen();
                ThreadUtil.playClickSound();
            }
        }
    }
    /**
     * HUD, buttons and map overlay draw only over live gameplay. An open screen is drawn after the
     * camera debug layer so it sits on top, and a stored map error is printed last at half scale.
     */
    @Override
    public void drawPolygons(PolygonSpriteBatch landscapeBatcher) {
        FruitManager.draw(landscapeBatcher);
        if(currentScreen==null)
        {
            SceneController.render(landscapeBatcher);
            pauseButton.draw(landscapeBatcher );
            HudManager.draw(landscapeBatcher);
            if(DebugManager.enabled) debugButton.draw(landscapeBatcher);
            // The purchase buttons hide during video playback, and the 1-up also in bonus mode,
            // matching when onPointerPressed accepts them.
            if(!ThreadUtil.isVideoPlaying) {
                healthButton.draw(landscapeBatcher);
                weaponsButton.draw(landscapeBatcher);
                if(!LevelManager.isBonusMode)
                     oneUpButton.draw(landscapeBatcher);
            }
            world.paintOverlay(landscapeBatcher);
        }
        CameraManager.drawDebug(landscapeBatcher);
        if (currentScreen != null)
        {

            currentScreen.draw(landscapeBatcher);
        }
        if(MapManager.lastError!=null)
        {
            Bitmap.drawStringScaledColored(landscapeBatcher,"Exception: " + MapManager.lastError, 10, 200, 255,255,255, 255, 0.5f);
        }
    }
    /**
     * Clears and draws the world only when no screen is open; an open screen renders in its place
     * with the given alpha.
     */
    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch spriteBatch, float alpha) {
        if (currentScreen == null) {
            Bitmap.clearScreen();
            drawWorld(spriteBatch);
            if(overlayEnabled) debugOverlay.drawParticles(spriteBatch);
        } else {
            currentScreen.render(spriteBatch, alpha);
        }

    }
    @Override
    public void drawModels(ModelBatch modelLandscapeBatch) {
    }

    @Override
    public void onLocaleChanged(Language language, String locale) {
    }

    /**
     * Routes a label to ScreenConfig.spawnObject during gameplay, or to the open screen's
     * onAdReady.
     */
    @Override
    public void onUserInput(String label) {
        DebugManager.logLevel("Received "+label, (short) 1);
        if(currentScreen ==null) {
            ScreenConfig.spawnObject(label);
        }else{
            currentScreen.onAdReady(label);
        }
    }

    /**
     * Keys go to the scene unless the free scroller panel is active; onKeyReleased follows the
     * same rule.
     */
    @Override
    public void onKeyPressed(int keyCode) {
        if(!FreeScrollerPanel.active2)
        {
            SceneController.handleEvent(keyCode);
        }
    }

    /**
     * menuRequested wins over all else and is cleared before screen 507 opens, so it fires once.
     * Otherwise an open screen ticks instead of the game, so the cooldown timers stand still while
     * any screen is up.
     */
    @Override
    public void update() {
        frameCount++;

        if(menuRequested)
        {
            menuRequested=false;
            ThreadUtil.showScreen(507);
        }
        else if(currentScreen !=null)
        {
            currentScreen.tick();
        }
        else
        {
            updateGame();
            // When a timer reports expiry, its button becomes ready and the timer is stopped, so
            // the button stays ready until the next purchase restarts it.
            boolean value = healthCooldown.tick();
            if( value )
            {
                healthReady = true;
                healthCooldown.stop();
            }
             value = weaponsCooldown.tick();
            if( value )
            {
                weaponsReady = true;
                weaponsCooldown.stop();
            }
             value = oneUpCooldown.tick();
            if( value )
            {
                oneUpReady = true;
                oneUpCooldown.stop();
            }
        }
    }
    @Override
    public void onKeyReleased(int keyCode) {
        if(!FreeScrollerPanel.active2)
        {
            SceneController.forwardEvent(keyCode);
        }
    }

    /**
     * Dialog 10 is the buy-candies prompt from showBuyCandiesDialog. Only response 0 is handled
     * for it here; any other response to it, like any other dialog, goes to the open screen's
     * onTap if one exists.
     */
    @Override
    public void onUserSelection(int buttonID,int response) {
        DebugManager.logDevice("<<ViewGamePlay userSelectionReceived dialogboxID = "+buttonID);
        if (buttonID==10 && response==0) {
            EventParams eventParams = new EventParams();
            try {
                eventParams.put("Current Level ", LevelManager.getCurrentLevel().getName());
                eventParams.put("Lives ", "" + PlayerController.hitStreak);
                eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                eventParams.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
                eventParams.put("Current Candies", "" + FruitManager.getFruitCount());
                // Positions are cut to the screen cell and to a 100 by 50 grid, truncating toward
                // zero: x 1234 and y 87 give PlayerPosition (1200.0 , 50.0).
                eventParams.put("screenPosition", "(" + (float) ((int) (player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
                eventParams.put("PlayerPosition", "(" + (float) ((int) (player.position.x / 100) * 100) + " , " + (float) ((int) (player.position.y / 50) * 50) + ")");
                eventParams.put("currentWeapon", FruitManager.getFruitType() + " ");
            }catch(Exception e)
            {
                DebugManager.logDevice("Error While Creating Analytics add weapon Event");
            }

            candyDialogOpen = false;
            DebugManager.logDevice(" VG  Selection " + response);
            // With response already 0, this only tests isPremium: a non-premium player gets store
            // item 215 and the accepted event, a premium one the declined event.
            if ((response == 0) && (!ThreadUtil.isPremium)) {
                ShopManager.startStorePurchase(215, StorePopUp.create(215, null));
                try {
                    Analytics.logEvent("Ingame candies purchased accepted ", eventParams, false);
                } catch (Exception e) {
                    DebugManager.logDevice("Error While Creating Analytics  in game iap Event");
                }
            }else{
                try {
                    Analytics.logEvent("Ingame Candy purchased declined", eventParams, false);
                } catch (Exception e) {
                    DebugManager.logDevice("Error While Creating Analytics in game iap");
                }
            }
        }else if( currentScreen != null )
        {
            DebugManager.logDevice("<<currentScreen userSelectionReceived");
            currentScreen.onTap(buttonID,response);
        }
    }

    /**
     * Releases reach the scene under the same screen rule as presses, unless the free scroller
     * panel is active. With no screen open and debugging enabled, a release on the debug button
     * opens the debug screen.
     */
    @Override
    public void onPointerReleased(int id, int x, int y)
    {
        if(currentScreen == null || currentScreen.screenId == 403)
        {
            if(!FreeScrollerPanel.active2)
                SceneController.forwardTouchEnd(id, x, y);
        }
        if(currentScreen !=null)
        {
            currentScreen.onPointerDown(id, x, y);
        }
        else
        {
            if(DebugManager.enabled)
            {
                if(debugButton.hitTest(x, y))
                {
                    showDebugScreen();
                }
            }
        }

    }

    /**
     * Drag positions reach the scene only during gameplay or while screen 403 is open.
     */
    @Override
    public void onPointerDragged(int id, int x, int y) {
       if(currentScreen == null || currentScreen.screenId == 403)
        {
            SceneController.forwardPosition(id, x, y);
        }
    }

    /**
     * The back key acts as a pause.
     */
    @Override
    public void onBackKey() {
        DebugManager.logDevice("In Back Key");
          pause();

    }

    /**
     * The fruit count is saved and music paused before the pause screen check, so both happen even
     * while an ad holds the screen.
     */
    @Override
    public void pause() {
        FruitManager.saveFruitCount();
        SoundNode.pauseAllMusic();
        // The pause screen opens only when screenAfterAd is 50. The ad paths set it to 51, 52 or 53
        // before showing an ad.
        if(ThreadUtil.screenAfterAd==50)
        {
            showPauseScreen();
        }
    }

    /**
     * Music resumes only when no screen is open; the fruit count is saved either way.
     */
    @Override
    public void resume() {
        FruitManager.saveFruitCount();
        if(currentScreen==null) {
            MusicManager.resetCurrent();
            SoundNode.resumeAllMusic();
         }
    }

    /**
     * Frees the player, sounds, textures and map, then unloads each overlay screen in its own try
     * block so one failing or null screen does not stop the rest, and finally drops the screen
     * references. Bonus-mode assets are disposed only while bonus mode is on.
     */
    @Override
    public void deallocate() {
        player.deallocate();
        player = null;
        Constants.deallocate();
        SoundManager.stopAllSounds();
        SoundManager.unloadSounds();
        MusicManager.stopTrack();
        Bitmap.unloadAll();
        Bitmap.gameObjectPacker = null;
        Bitmap.packer = null;
        world.dispose();
        HudManager.registerClass();
        SoundNode.clearCaches();
        SoundManager.stopNamedSounds();

        ItemList<Object> resources = new ItemList<Object>();
        resources.add(levelClearScreen);

        ResourceDisposer.dispose(this, resources,false);

        if(currentScreen !=null)
            currentScreen.unloadResources();
        try {
            pauseScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating pause Screen!!!!");
        }
        try {
            debugScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating debugScreen Screen!!!!");
        }
        try {
            adjustControllerScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating adjustController Screen!!!!");
        }
        try {
            resetScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating resetScreen Screen!!!!");
        }
        try {
            gameOverScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating gameover Screen!!!!");
        }
        try {
            levelClearScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating levelClear Screen!!!!");
        }
        try {
            playerDieScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating playerdie Screen!!!!");
        }

        try {
            bossRushScreen.unloadResources();
        }catch (Exception e){
            DebugManager.logDevice("!!!!!!Error deallocating bossRush Screen!!!!");
        }
        pauseScreen = null;
        debugScreen = null;
        adjustControllerScreen = null;
        resetScreen = null;
        gameOverScreen = null;
        levelClearScreen = null;
        playerDieScreen = null;
        bossRushScreen = null;
        if(LevelManager.isBonusMode) {
            Constants.bonusAssets.dispose();
            Constants.bonusAssets = null;
            Constants.bonusData = null;
        }
    }

    /**
     * Forwarded to the open screen's onAdStarted; ignored during gameplay.
     */
    @Override
    public void onAdDownloadEvent(String label) {
        if(currentScreen !=null)
            currentScreen.onAdStarted(label);
    }

    /**
     * The open screen, if any, is told through onAdClosed before any held-back screen opens.
     */
    @Override
    public void onAdDownloadFailed(String label) {
        if(currentScreen !=null)
            currentScreen.onAdClosed(label);
        // An ad shown on dying (51), game over (52) or level clear (53) is over: the screen it
        // held back opens.
        int heldBack = ThreadUtil.screenAfterAd;
        // Resetting screenAfterAd to 50 before opening the held-back screen lets pause open the
        // pause screen again.
        if (heldBack >= 51 && heldBack <= 53) {
            ThreadUtil.screenAfterAd = 50;
            if (heldBack == 51)
                showDieScreen();
            else if (heldBack == 52)
                showGameOverScreen();
            else
                showLevelClearScreen();
        }
    }
    /**
     * Sets the loading screen directly, without setCurrentScreen, so the previous screen is
     * neither disposed nor sent onShow; reset is called on the new screen instead.
     */
    public void showMainMenu()
    {
        currentScreen = new LoadingScreen(400, this);
        currentScreen.reset();
    }
    /**
     * Resets counters, persistent objects, health, scene flags, camera and enemy freeze, then asks
     * ThreadUtil to show the screen numbered by layer, which the constructor sets to 500.
     */
    public void restoreGame()
    {
        resetGameState();
        world.clearPersistentObjects();
        player.resetHealthForMode();
        SceneController.resetFlags();
        LevelManager.onTick();
        CameraManager.clearAll();
        SceneController.unsuppress();
        Enemy.frozen = false;
        ThreadUtil.showScreen(layer);
    }
    public void showResetScreen()
    {
        setCurrentScreen(resetScreen);
    }
    /**
     * When the start ad is ready it plays first, with 51 stored so onAdDownloadFailed opens the
     * die screen afterwards, and the middle and end ads are cached; otherwise the die screen opens
     * at once.
     */
    public void showDieScreenWithAd()
    {
        if(AdManager.isReady("start"))
        {
            ThreadUtil.screenAfterAd=51;
            AdManager.show("start");
            AdManager.cache("middle");
            AdManager.cache("end");
        }
        else
        {
            showDieScreen();
        }
    }
    /**
     * The guard keeps a repeat call from logging the death twice and from disposing and re-showing
     * the same screen.
     */
    public void showDieScreen()
    {
        if(currentScreen == null || currentScreen != playerDieScreen) {
            try {
                EventParams eventParams = new EventParams();
                eventParams.put("Current Level ", LevelManager.getCurrentLevel().getName());
                eventParams.put("Lives ", "" + PlayerController.hitStreak);
                eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                eventParams.put("UnlockedLevels", Storage.read("LatestUnlocked", "Unable To read LatestUnlocked"));
                eventParams.put("Current Candies", "" + FruitManager.getFruitCount());
                eventParams.put("screenPosition", "(" + (float) ((int) (player.position.x / GameManager.screenWidth) * GameManager.screenWidth) + " , " + (float) ((int) (player.position.y / GameManager.screenHeight) * GameManager.screenHeight) + ")");
                eventParams.put("PlayerPosition", "(" + (float) ((int) (player.position.x / 100) * 100) + " , " + (float) ((int) (player.position.y / 50) * 50) + ")");
                Analytics.logEvent("PlayerDieEvent", eventParams, false);
            } catch (Exception e) {
                DebugManager.logDevice("Error While Creating Analytics Die Event");
            }
            setCurrentScreen(playerDieScreen);
        }
    }
    /**
     * Logs the clear, then shows the start ad, or else the middle ad, with 53 held in
     * screenAfterAd; with ads disabled or none ready, the level clear screen opens directly. Only
     * the Chingzilla flag is cleared here, without calling exitChingzillaMode.
     */
    public  void onLevelClear()
    {
        PlayerController.isChingzilla =false;

        try{
            EventParams eventParams = new EventParams();
            eventParams.put("Current Level ",LevelManager.getCurrentLevel().getName());
            eventParams.put("Lives ",""+PlayerController.hitStreak);
            eventParams.put("Launch Count ",Storage.read("launchCount","Unable To read Launch Count"));
            eventParams.put("UnlockedLevels",Storage.read("LatestUnlocked","Unable To read LatestUnlocked"));
            eventParams.put("Current Candies",""+FruitManager.getFruitCount());
            Analytics.logEvent("LevelClear Event",eventParams,false);
        }
        catch (Exception e)
        {
            DebugManager.logDevice("Error While Creating Analytics Level clear Event");
        }
        if(!ThreadUtil.adsDisabled && AdManager.isReady("start"))
        {
            ThreadUtil.screenAfterAd=53;
            AdManager.show("start");
            AdManager.cache("middle");
            AdManager.cache("end");
        }else if(!ThreadUtil.adsDisabled && AdManager.isReady("middle")){
            ThreadUtil.screenAfterAd=53;
            AdManager.show("middle");
        }
        else
        {
            showLevelClearScreen();
        }
    }
    /**
     * Caches the middle ad for later unless it is already loading or ready.
     */
    public  void showLevelClearScreen()
    {
        if(!AdManager.isCaching("middle") && !AdManager.isReady("middle"))
            AdManager.cache("middle");
        setCurrentScreen(levelClearScreen);
    }
    /**
     * gameOverAdShown lets at most one ad start per game over: while it is set, further calls only
     * log. It is cleared when showGameOverScreen runs, either straight away or after the ad ends.
     */
    public  void onGameOver()
    {
        try{
            EventParams eventParams = new EventParams();
            eventParams.put("Current Level ",LevelManager.getCurrentLevel().getName());
            eventParams.put("Lives ",""+PlayerController.hitStreak);
            eventParams.put("Launch Count ",Storage.read("launchCount","Unable To read Launch Count"));
            eventParams.put("UnlockedLevels",Storage.read("LatestUnlocked","Unable To read LatestUnlocked"));
            eventParams.put("Current Candies",""+FruitManager.getFruitCount());
            eventParams.put("screenPosition","("+(float)((int)(player.position.x/GameManager.screenWidth)*GameManager.screenWidth)+" , "+(float)((int)(player.position.y/GameManager.screenHeight)*GameManager.screenHeight)+")");
            eventParams.put("PlayerPosition","("+(float)((int)(player.position.x/100)*100)+" , "+(float)((int)(player.position.y/50)*50)+")");
            Analytics.logEvent("GameOver",eventParams,false);
        }
        catch (Exception e)
        {
            DebugManager.logDevice("Error While Creating Analytics GameOver Event");
        }
        if(!gameOverAdShown) {
            if (AdManager.isReady("start")) {
                gameOverAdShown = true;
                ThreadUtil.screenAfterAd = 52;
                AdManager.show("start");
                AdManager.cache("middle");
                AdManager.cache("end");
            }
            else if (AdManager.isReady("middle")) {
                gameOverAdShown = true;
                ThreadUtil.screenAfterAd = 52;
                AdManager.show("middle");
            }
            else {
                showGameOverScreen();
            }
        }
    }
    /**
     * Clearing gameOverAdShown here lets the next game over start an ad again.
     */
    public void showGameOverScreen()
    {
        setCurrentScreen(gameOverScreen);
        gameOverAdShown = false;
    }
    public void showBossRushScreen()
    {
        setCurrentScreen(bossRushScreen);
    }
    long timeMarkerA = 0;
    long timeMarkerB = 0;
    long timeMarkerC = -1;
    long timeMarkerD = -1;
    boolean gameOverAdShown = false;

}
