/*
 * Runs the game-over screen from Spine animations: a cloud background, a game-over figure whose
 * attachments act as restart and quit hit boxes, and a save-me panel offering a paid revive, plus
 * an ad button when ads are on. SkeletonCollider resolves taps to attachment names, and most taps
 * only start an animation. onSignal, keyed by animation id, then performs the follow-up step, such
 * as chaining up into wait and then restoring or reviving. restartPending and revivePending carry
 * the choice across that chain. reset rebuilds the actors on construction and on every onShow,
 * reusing cached atlases.
 */
package com.taltavik.newgameproject.levelclear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.Widget;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AdRewardEgg;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ResourceIds;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HudManager;
import com.taltavik.newgameproject.store.popup.StorePopUp;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

public class GameOverScreen2 extends ScreenBase implements ActorListener
{
    /**
     * Shared by all instances; the constructor sets them to 400 and 150, and resetStatics returns
     * them to 0.
     */
    public static float boxX, boxY;
    /**
     * Fruit price of a revive, also drawn as the cost label; it is static, so every instance
     * shares it.
     */
    public static int candyCost = 600;
    private Bone saveMeBone;
    private Bone costBone;
    private TextureAtlas saveMeAtlas;
    private SkeletonData saveMeData;
    private SpineActor saveMeSkeleton;
    private SkeletonCollider saveMeBoxes;
    /**
     * Set when restart or revive starts the up animation, and read and cleared when the following
     * wait animation signals.
     */
    private boolean restartPending;
    private boolean revivePending;
    /**
     * Starts at 0 on each reset and is passed through GeometryUtils.interpolate on every update.
     */
    float fadeAmount;
    Bitmap effects;
    ItemList<Widget> buttons;
    private SoundEffect audio;
    private SpineActor dieSkeleton;

    private TextureAtlas bgAtlas;
    private SkeletonData bgData;
    private SkeletonCollider restartBoxes;
    private TextureAtlas atlas2;
    private SkeletonData skeletonData2;
    private SpineActor cloudSkeleton;
    private SpineActor gameOverSkeleton;

    /**
     * Animation names are hashed once into ints, and playAnimation, animationId and the animId
     * given to onSignal all compare against these values.
     */
    private final int cloudBgId = PlatformUtils.hashAndStore("cloudBG");
    private final int dieLoopId = PlatformUtils.hashAndStore("dieLoop");
    private final int upId = PlatformUtils.hashAndStore("up");
    private final int waitId = PlatformUtils.hashAndStore("wait");
    private final int dieId = PlatformUtils.hashAndStore("die");
    private final int saveMeIdleId = PlatformUtils.hashAndStore("saveMeIdle");
    private final int saveMeIdleCostId = PlatformUtils.hashAndStore("saveMeIdleCost");
    private final int idle01Id = PlatformUtils.hashAndStore("idle01");
    private final int idleId = PlatformUtils.hashAndStore("idle");
    private final int videoId = PlatformUtils.hashAndStore("video");
    private final int fruitsId = PlatformUtils.hashAndStore("fruits");
    private final int backPressId = PlatformUtils.hashAndStore("backPress");

    /**
     * reset runs here and again on every onShow, so the skeletons and widgets exist before the
     * first show.
     */
    public GameOverScreen2(int screenId, BaseRenderer listener)
    {
        super(screenId, listener);
        reset();
        boxX = 400;
        boxY = 150;
    }

    public static void resetStatics()
    {
        boxX = 0;
        boxY = 0;
    }

    /**
     * Atlases and skeleton data are loaded only while their field is null, but the actors are
     * created anew on every call, so each reset starts fresh actors. The save-me actor is placed
     * from the saveMe bone of the game-over skeleton, so the game-over skeleton has to be built
     * first.
     */
    private void loadSkeletons()
    {
        if (bgAtlas == null)
        {
            bgAtlas = Bitmap.loadAtlas("Images/GUI/gameOverScreen/bg/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(bgAtlas);
            binary.setScale(1);
            bgData = binary.readSkeletonData(Gdx.files.internal("Images/GUI/gameOverScreen/bg/skeleton.skel"));
        }
        cloudSkeleton = new SpineActor(this, bgAtlas, bgData);
        cloudSkeleton.skeleton.setX(0);
        cloudSkeleton.skeleton.setY(0);
        cloudSkeleton.playAnimation(cloudBgId, true);

        if (atlas2 == null)
        {
            atlas2 = Bitmap.loadAtlas("Images/GUI/gameOverScreen/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas2);
            binary.setScale(0.5f);
            skeletonData2 = binary.readSkeletonData(Gdx.files.internal("Images/GUI/gameOverScreen/skeleton.skel"));
        }
        gameOverSkeleton = new SpineActor(this, atlas2, skeletonData2);
        gameOverSkeleton.skeleton.setX(0);
        gameOverSkeleton.skeleton.setY(GameManager.screenHeight - 20);
        gameOverSkeleton.playAnimation(dieLoopId, true);

        // The path is chosen by ThreadUtil.isOfflineMode only on first load. unloadResources does not
        // clear saveMeAtlas, so the choice stays for later showings.
        if (saveMeAtlas == null)
        {
            String path;
            if (ThreadUtil.isOfflineMode)
            {
                path = "Images/GUI/gameOverScreen/savemechineseios/skeleton";
            }
            else
            {
                path = "Images/GUI/gameOverScreen/saveme/skeleton";
            }
            saveMeAtlas = Bitmap.loadAtlas(path + ".atlas");
            SkeletonBinary binary = new SkeletonBinary(saveMeAtlas);
            binary.setScale(0.5f);
            saveMeData = binary.readSkeletonData(Gdx.files.internal(path + ".skel"));
        }
        saveMeBone = gameOverSkeleton.skeleton.findBone("saveMe");
        DebugManager.logDevice(saveMeBone.getX() + " " + saveMeBone.getY() + " ");
        saveMeSkeleton = new SpineActor(this, saveMeAtlas, saveMeData);
        saveMeSkeleton.skeleton.setX(saveMeBone.getX());
        saveMeSkeleton.skeleton.setY(GameManager.screenHeight - saveMeBone.getY() - 22);
        // bone3 supplies the offset for the cost label while the idle menu animation is playing.
        costBone = saveMeSkeleton.skeleton.findBone("bone3");
        // On first run the panel starts on saveMeIdle; later runs start on saveMeIdleCost, which
        // drawContent pairs with the candyCost label at the panel origin.
        if (ThreadUtil.isFirstRun)
        {
            saveMeSkeleton.playAnimation(saveMeIdleId, true);
        }
        else
        {
            saveMeSkeleton.playAnimation(saveMeIdleCostId, true);
        }
        saveMeBoxes = new SkeletonCollider(saveMeSkeleton.skeleton);
        restartBoxes = new SkeletonCollider(gameOverSkeleton.skeleton);
    }

    /**
     * Spends candyCost fruits when the balance covers it. With 750 fruits and a cost of 600 the
     * count becomes 150, the hit streak rises by one and is stored as text, and the up animation
     * starts with revivePending set so that the wait signal shows the reset screen. A balance
     * below the cost plays the fail sound and opens dialog 7, whose Yes choice onTap turns into a
     * store purchase, or a plain message when ThreadUtil.isPremium is set.
     */
    private void tryRevive()
    {
        if (FruitManager.getFruitCount() >= candyCost)
        {
            FruitManager.setFruitCount(FruitManager.getFruitCount() - candyCost);
            PlayerController.hitStreak++;
            Storage.write(ResourceIds.hitStreakKey, PlayerController.hitStreak + "");
            revivePending = true;
            gameOverSkeleton.playAnimation(upId, false);
            ThreadUtil.playPickupSound();
            if (saveMeSkeleton != null)
            {
                saveMeSkeleton.playAnimation(saveMeIdleId, true);
            }
        }
        else
        {
            if (saveMeSkeleton != null)
            {
                saveMeSkeleton.playAnimation(saveMeIdleCostId, true);
            }
            ThreadUtil.playFailSound();
            if (!ThreadUtil.isPremium)
            {
                PlatformUtils.showDialog(7, "Not Enough Candies", "Would you Like to Buy some Candies?", new String[]{"Yes", "No"});
            }
            else
            {
                PlatformUtils.showMessageDialog("Not enough fruits!", "Sorry you don't have sufficient Fruits");
            }
        }
    }

    /**
     * Each branch is the next step after an animation. up always leads to wait, and wait performs
     * whichever of restart or revive is pending and clears that flag, so a later wait does
     * nothing. die opens screen 501, idle01 settles into the looping idle menu, video shows an ad
     * and returns the panel to saveMeIdle, fruits attempts the revive, and backPress returns the
     * panel to saveMeIdle.
     */
    @Override public void onSignal(int animId)
    {
        if (animId == upId)
        {
            gameOverSkeleton.playAnimation(waitId, false);
        }
        else if (animId == waitId)
        {
            if (restartPending)
            {
                ((GamePlayView)listener).restoreGame();
                restartPending = false;
            }
            else if (revivePending)
            {
                GamePlayView.getInstance().showResetScreen();
                revivePending = false;
            }
        }
        else if (animId == dieId)
        {
            ThreadUtil.showScreen(501);
        }
        else if (animId == idle01Id)
        {
            saveMeSkeleton.playAnimation(idleId, true);
        }
        else if (animId == videoId)
        {
            ThreadUtil.adErrorState = 2;
            ThreadUtil.showAdWithoutCallback();
            saveMeSkeleton.playAnimation(saveMeIdleId, true);
        }
        else if (animId == fruitsId)
        {
            tryRevive();
        }
        else if (animId == backPressId)
        {
            saveMeSkeleton.playAnimation(saveMeIdleId, true);
        }
        else if (animId == saveMeIdleCostId)
        {
            // Replays saveMeIdleCost as a loop whenever it signals.
            saveMeSkeleton.playAnimation(saveMeIdleCostId, true);
        }
    }

    /**
     * Value 3 plays the game-over sound and value 10 the restart sound. The two checks are
     * independent, and any other value only writes the first log line.
     */
    @Override public void onSignalValue(int animId, float eventTime, String eventName)
    {
        DebugManager.logDevice("In sound play event");
        if (animId == 3)
        {
            SoundManager.playSound(ResourceIds.gameOverSoundId);
            DebugManager.logDevice("Data int =" + animId);
        }
        if (animId == 10)
        {
            SoundManager.playSound(ResourceIds.restartSoundId);
            DebugManager.logDevice("Data int =" + animId);
        }
    }

    @Override public void onTap(int animId, int loopCount)
    {
        // Only choice 0 ("Yes") of dialog 7 starts the purchase.
        if (animId == 7 && loopCount == 0)
        {
            ShopManager.startStorePurchase(215, StorePopUp.create(215, null));
        }
    }

    /**
     * All handling happens on release. The ad button check does not stop the restart, quit and
     * save-me checks after it, so one tap can trigger several of them.
     */
    @Override public void onPointerUp(int id, int x, int y)
    {
        if (!ThreadUtil.isAdFree)
        {
            if (button.hitTest(x, y))
            {
                // While a restart is in progress outside offline mode, this return also skips
                // every remaining check for the tap.
                if (ThreadUtil.isRestarting && !ThreadUtil.isOfflineMode)
                {
                    return;
                }
                ThreadUtil.playClickSound();
                // Analytics failures are caught and logged, so the ad is still shown.
                try
                {
                    EventParams eventParams = new EventParams();
                    eventParams.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
                    eventParams.put("Current Candies", "" + FruitManager.getFruitCount());
                    Analytics.logEvent("watch Ad Boss Rush Over", eventParams, false);
                }
                catch (Exception e)
                {
                    DebugManager.logDevice("Error While Creating Analytics watch ad gameObject Event");
                }
                ThreadUtil.showAdWithoutCallback();
            }
        }

        String hitBox = restartBoxes.attachmentNameAt(x, y);
        // Restart and quit are accepted only while dieLoop is the current animation, so taps
        // during the up or die animation that follows are ignored. Both reset the stored hit
        // streak to 5.
        if (hitBox.equalsIgnoreCase("restartbox") && gameOverSkeleton.animationId == dieLoopId)
        {
            Storage.write(ResourceIds.hitStreakKey, "5");
            PlayerController.hitStreak = 5;
            SoundManager.playSound(ResourceIds.restartSoundId);
            restartPending = true;
            gameOverSkeleton.playAnimation(upId, false);
        }
        else if (hitBox.equalsIgnoreCase("quitbox") && gameOverSkeleton.animationId == dieLoopId)
        {
            Storage.write(ResourceIds.hitStreakKey, "5");
            PlayerController.hitStreak = 5;
            SoundManager.playSound(ResourceIds.quitSoundId);
            gameOverSkeleton.playAnimation(dieId, false);
        }

        hitBox = saveMeBoxes.attachmentNameAt(x, y);
        // While a revive is under way the save-me panel ignores taps, and drawContent also stops
        // drawing it.
        if (revivePending)
        {
            return;
        }
        if (hitBox.equalsIgnoreCase("saveMeBox"))
        {
            ThreadUtil.playClickSound();
            // On first run the button opens the option menu through idle01, which onSignal turns
            // into the idle loop; later runs revive immediately.
            if (ThreadUtil.isFirstRun)
            {
                saveMeSkeleton.playAnimation(idle01Id, false);
            }
            else
            {
                tryRevive();
            }
        }
        else
        {
            // freeAd, cost and back respond only once the idle menu is showing, and each plays a
            // short animation whose signal carries out the action. freeAd is offered only in
            // offline mode.
            if (saveMeSkeleton.animationId == idleId)
            {
                if (ThreadUtil.isOfflineMode && hitBox.equalsIgnoreCase("freeAd"))
                {
                    ThreadUtil.playClickSound();
                    saveMeSkeleton.playAnimation(videoId, false);
                }
                else if (hitBox.equalsIgnoreCase("cost"))
                {
                    ThreadUtil.playClickSound();
                    saveMeSkeleton.playAnimation(fruitsId, false);
                }
                else if (hitBox.equalsIgnoreCase("back"))
                {
                    ThreadUtil.playClickSound();
                    saveMeSkeleton.playAnimation(backPressId, false);
                }
            }
        }

    }

    @Override protected void drawBackground(PolygonSpriteBatch spriteBatch)
    {

    }

    @Override public void onAdReady(String adName)
    {
    }

    @Override public void onPointerDown(int id, int x, int y)
    {

    }

    /**
     * Draw order sets the layering: clouds, game-over figure, ad animation, then the save-me panel
     * unless a revive is pending. The cost label sits at the panel origin for the cost idle, or is
     * offset by costBone's world position in the idle menu; w / 2 and h / 2 are integer halves.
     */
    @Override protected void drawContent(PolygonSpriteBatch spriteBatcher)
    {

        SpineActor.draw(spriteBatcher, cloudSkeleton.skeleton);
        SpineActor.draw(spriteBatcher, gameOverSkeleton.skeleton);
        if (!ThreadUtil.isAdFree && ThreadUtil.isOfflineMode)
        {
            SpineActor.draw(spriteBatcher, animation.skeleton);
        }
        if (!revivePending)
        {
            SpineActor.draw(spriteBatcher, saveMeSkeleton.skeleton);
        }
        int w = ThreadUtil.hudFont.measureWidth(candyCost + "");
        int h = ThreadUtil.hudFont.getCapHeight();
        if (!ThreadUtil.isFirstRun && saveMeSkeleton.animationId == saveMeIdleCostId)
        {
            ThreadUtil.hudFont.draw(candyCost + "", spriteBatcher, saveMeSkeleton.skeleton.getX() + w / 2, saveMeSkeleton.skeleton.getY() - h / 2);
        }
        else if (saveMeSkeleton.animationId == idleId)
        {
            ThreadUtil.hudFont.draw(candyCost + "", spriteBatcher, saveMeSkeleton.skeleton.getX() + costBone.getWorldX() + w / 2, saveMeSkeleton.skeleton.getY() + costBone.getWorldY() - h / 2);
        }
        saveMeBoxes.draw(spriteBatcher, Vector3.ZERO);
        restartBoxes.draw(spriteBatcher, Vector3.ZERO);
        // The fruit balance is drawn last at 0.75 scale, on top of everything else.
        CandyShop.drawCandiesScaled(spriteBatcher, ThreadUtil.hudFont, Constants.candyIcon, 0.75f);
    }

    /**
     * Rebuilds the actors, widgets and ad button on every call, with the restart and exit texture
     * buttons at 37.5% and 62.5% of the width. The ad animation plays tvFruitAnim when neither
     * video1 nor video2 is ready and loadingAnim otherwise; it is updated once and then moved onto
     * the ad button. The game-over sound is created only once and kept until dispose.
     */
    @Override public void reset()
    {
        fadeAmount = 0;
        loadSkeletons();
        buttons = new ItemList<Widget>();
        Widget b = Widget.createWithTexture(0, (int)(GameManager.screenWidth * .375f), (int)(GameManager.screenHeight * .833f), restartImage);
        buttons.add(b);
        b = Widget.createWithTexture(2, (int)(GameManager.screenWidth * .625f), (int)(GameManager.screenHeight * .833f), exitImage);
        buttons.add(b);
        if (!ThreadUtil.isAdFree)
        {
            button = Widget.create(65, (int)(GameManager.screenWidth * .9f), (int)(GameManager.screenHeight * .2f), 100, 100);
            animation = new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData);
            if (!AdManager.isReady("video1") && !AdManager.isReady("video2"))
            {
                animation.playAnimation(AdRewardEgg.tvFruitAnim, true);
            }
            else
            {
                animation.playAnimation(AdRewardEgg.loadingAnim, true);
            }
            animation.update();
            animation.skeleton.setX(button.getX());
            animation.skeleton.setY(button.getY());
        }
        dieSkeleton = new SpineActor(this, Constants.dieAtlas, Constants.dieData);
        dieSkeleton.playAnimation(ResourceIds.introAnimId, false);
        dieSkeleton.skeleton.setPosition(400, 160);
        if (audio == null)
        {
            audio = new SoundEffect(100, "audio/gameOver.ogg", 1);
        }
    }

    /**
     * Advances every actor each frame. The null checks cover save-me and collider fields that may
     * be unset, and fadeAmount is passed to GeometryUtils.interpolate with target 150 and factor
     * 0.05.
     */
    @Override protected void update()
    {
        dieSkeleton.update();
        cloudSkeleton.update();
        gameOverSkeleton.update();
        if (restartBoxes != null)
        {
            restartBoxes.update();
        }
        if (saveMeSkeleton != null)
        {
            saveMeSkeleton.update();
        }
        if (saveMeBoxes != null)
        {
            saveMeBoxes.update();
        }
        // Updated only when ads are on, matching the branch in reset that creates this actor.
        if (!ThreadUtil.isAdFree)
        {
            animation.update();
        }
        fadeAmount = GeometryUtils.interpolate(fadeAmount, 150, 0.05f);
    }

    /**
     * Clears the boss health bar, saves the fruit count and pauses music, then plays the game-over
     * sound when sound is on. Both pending flags are cleared before reset, so a restart or revive
     * left over from an earlier showing cannot fire.
     */
    @Override public void onShow()
    {
        HudManager.bossHealthBar = null;
        FruitManager.saveFruitCount();
        MusicManager.pauseCurrent();
        if (audio != null)
        {
            if (ThreadUtil.soundEnabled)
            {
                audio.play();
            }
        }
        effects = null;
        restartPending = false;
        revivePending = false;
        reset();
    }

    /**
     * Unloads and drops the sound and any effects bitmap, then releases actors and cached atlases
     * through unloadResources. Because audio is then null, a later reset creates the sound again.
     */
    @Override public void dispose()
    {
        audio.unload();
        audio = null;
        if (effects != null)
        {
            effects.dispose();
        }
        effects = null;
        unloadResources();
    }

    /**
     * Clears bgAtlas and atlas2 together with their data, so the next loadSkeletons reads those
     * files again. The save-me actor, its colliders and the ad widgets stay set.
     */
    @Override public void unloadResources()
    {
        dieSkeleton = null;
        buttons = null;
        bgAtlas = null;
        bgData = null;
        atlas2 = null;
        skeletonData2 = null;
        gameOverSkeleton = null;
        cloudSkeleton = null;
    }
}
