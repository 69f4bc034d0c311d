/*
 * Runs a timed treasure chest on the level-select screen. A panel counts down 300 minutes from a
 * start time kept in Storage. When the countdown ends, or the player pays candyCost candies
 * through a confirm dialog, the chest opens as a full-screen overlay. update() drives the timer,
 * the Spine animations and the flying-candy particles; render() draws either the countdown panel
 * or the open overlay; onTouch() sends taps to onOpenRequested() or to claiming the reward. A
 * listener signal with key 22 rolls a random reward, the claim tap credits it to FruitManager, and
 * claim state sits in static fields shared by every instance and cleared by reset().
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MessageQueue;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.store.StoreScreen;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

import java.io.IOException;

/**
 * Passes itself as the first argument of each SpineActor it creates; signals with a value arrive
 * in onSignalValue.
 */
public class TreasureChest implements ActorListener {

    /**
     * Static panel position, defaulting to fractions of the screen size; each constructor
     * overwrites it, and it places the pickup and timer animations.
     */
    public static float panelX = GameManager.screenWidth * 0.05f;
    public static float panelY = GameManager.screenHeight * 0.19f;
    /**
     * True when the countdown has run out, when no start time was stored, or after a confirmed
     * paid open; set false once a reward is rolled or claimed.
     */
    public static boolean canClaim = false;
    /**
     * True from the roll signal until the claim tap; while it is set, the open overlay shows the
     * reward animation and the CLAIM label.
     */
    public static boolean rolling = false;
    /**
     * Milliseconds from PlatformUtils.currentTimeMillis at which the countdown began; updateTimer
     * measures the 300 minutes from here.
     */
    public static long startTime = 0;
    /**
     * Set by a paid open so that the next onRewardChosen leaves startTime and its stored value
     * alone instead of restarting the countdown; it is cleared there.
     */
    public static boolean skipSave = false;
    /**
     * Price of opening early. It is checked with hasFruits, shown in the dialog and deducted with
     * payFruits.
     */
    public static int candyCost = 200;

    /**
     * Paces the particle burst in updateOpening, which takes one step per tick while isOpening is
     * set.
     */
    FrameTimer tickTimer = new FrameTimer(0.15f);
    /**
     * Passed to each particle's draw in render; the position particles move toward is built in
     * updateOpening.
     */
    Vector3 candyTarget = new Vector3(0, 0);

    private FrameTimer animTimer;
    private SpineActor chestAnim;
    private SpineActor rewardAnim;
    private SpineActor openAnim;
    private boolean chestOpen;
    private TextureAtlas atlas;
    private SkeletonData skeletonData;

    private BitmapFontRenderer font;

    Bitmap panelImage;
    private Bitmap openNowImage;

    /**
     * Blocks a second purchase dialog until onConfirmResult handles dialog 9.
     */
    private boolean awaitingConfirm;

    SpineActor timerAnim;
    private ItemList<CandyPickup2> rewardParticles;
    /**
     * Holds the candy amount passed to onRewardChosen, after the divisor, and is logged in the
     * analytics event of a paid open.
     */
    private int lastReward;

    public TreasureChest(Vector3 pos){
        panelX = pos.x;
        panelY = pos.y;
        startTime = Long.parseLong(Storage.read("treasure_chest_start_time", "-999"));
        // The -999 default from the read above marks a device with no saved countdown.
        if(startTime == -999){ //no start time saved yet
            canClaim = true;
        }
        animTimer = new FrameTimer(2.0f);
        // The animations are built before the timer; initTimer places the timer from the panelX
        // and panelY assigned just above.
        loadAnimations();
        initTimer();
        Constants.setPreloaded(true);
        Constants.loadAssets();
        // Uses the chest atlas and skeleton from Constants, loaded on the line before.
        chestAnim = new SpineActor(this, Constants.chestAtlas, Constants.chestSkeleton);
        chestAnim.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        chestAnim.playAnimation(SpineEffect.awardRevealId, false);
        try{
            font = new BitmapFontRenderer("Images/GUI/LoadingScreen/fonts");
            // Loaded inside the same try as the font; panelImage must be set before the panel
            // widget is built below.
            loadImages();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        // The panel widget is 1.2 times the panel image size; its hitTest decides whether a tap on
        // the closed chest requests an open.
        panel = Widget.createAnimated(5, (int)panelX, (int)panelY,
                panelImage, panelImage.width()*1.2f, panelImage.height()*1.2f );

        // Holds the floating "+amount" and "Candies" texts pushed by onTouch, updated and drawn
        // every frame.
        effects = new MessageQueue();
        pickupSound = new SoundEffect(100, "audio/pickUps/1upTreasure.ogg", 1);
        SoundManager.loadAwardSound();
    }

    /**
     * Clears only the shared claim state; the panel position and candyCost keep their values.
     */
    public static void reset(){
        canClaim = false;
        rolling = false;
        startTime = 0;
        skipSave = false;
    }

    @Override
    public void onSignal(int state) {

    }

    /**
     * Receives the already scaled candy amount from onSignalValue. Stamping a new startTime here
     * restarts the countdown when the reward is rolled, not when it is claimed, unless the open
     * was paid for.
     */
    private void onRewardChosen(int reward) {

        lastReward = reward;
        FruitManager.saveFruitCount();
        canClaim = false;
        if(skipSave){
            skipSave = false;
        }
        else{
            saveStartTime();
        }
    }

    /**
     * True from the claim tap until updateOpening has spawned every particle; it blocks repeat
     * claims and hides the CLAIM label.
     */
    public boolean isOpening;
    int tickCount;
    /**
     * Candies from the latest roll; they are credited on the claim tap and set the size of the
     * particle burst.
     */
    int rewardAmount;
    MessageQueue effects;
    Widget panel;
    SoundEffect pickupSound;

    /**
     * While the countdown runs, draws the time text, timer animation and lock; once claimable,
     * shows the claim label instead. The idle pickup animation and the candy icon are always
     * drawn.
     */
    private void renderCountdown(PolygonSpriteBatch batch) {

        panel.draw(batch);

        String timeText = hoursLeft +"时时:"+(int)minutesLeft+"分钟";
        // Centres the text on a point 30% into the panel; the claim label below uses 37% and moves
        // a further 40 pixels left.
        float offset = panel.getX() + panel.width*0.3f-font.measureWidth(timeText)/2;
        if(canClaim){
            timeText = "Claim Now!";
            offset = panel.getX() + panel.width*0.37f-font.measureWidth(timeText)/2-40;
        }
        font.drawScaled(timeText, batch,
                (offset),
                (panel.getY() - panel.height*0.32f), 255, 255, 255, 255, 0.5f);

        if(!canClaim && timerAnim != null)
            SpineActor.draw(batch, timerAnim.skeleton);

        // Re-reads the static panel position on every draw.
        pickupAnim.skeleton.setPosition(panelX, panelY+10);
        SpineActor.draw(batch, pickupAnim.skeleton);

        if(!canClaim){
            Bitmap.drawBitmapTransformed(batch, lockImage, (int)(pickupAnim.skeleton.getX() -15), (int)(pickupAnim.skeleton.getY() -18), 0, 0, 0,
                    0.25f, 0.25f);
        }

        Bitmap.drawBitmap(batch, candyImage, panel.getX()-candyImage.width()/2, panel.getY()+panel.height*0.27f);

    }

    /**
     * Maps a reward index to an animation and a base candy amount; any index outside 0 to 11 takes
     * the fruit-bunch animation and 100 candies. Example: index 4 plays ANIM_REWARD_4 with base
     * 350, and the method returns 350 / REWARD_DIVISOR.
     */
    private int playRewardAnimation(int reward) {
        int candyReward = 0;
       switch (reward){
           case 0:
                rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_0, true);
                candyReward = 400;
                break;
           case 1:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_1, true);
               candyReward = 250;
               break;
           case 2:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_2, true);
               candyReward = 100;
               break;
           case 3:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_3, true);
               candyReward = 100;
               break;
           case 4:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_4, true);
               candyReward = 350;
               break;
           case 5:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_5, true);
               candyReward = 150;
               break;
           case 6:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_6, true);
               candyReward = 300;
               break;
           case 7:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_7, true);
               candyReward = 200;
               break;
           case 8:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_8, true);
               candyReward = 100;
               break;
           case 9:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_9, true);
               candyReward = 150;
               break;
           case 10:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_10, true);
               candyReward = 300;
               break;
           case 11:
               rewardAnim.playAnimation(AnimationIds.ANIM_REWARD_11, true);
               candyReward = 400;
               break;
           default:
               rewardAnim.playAnimationByNameLooped("fruitBunch", true);
               candyReward = 100;
               break;

       }
       // Integer division drops any remainder.
       candyReward = candyReward / AnimationIds.REWARD_DIVISOR;
        return candyReward;
    }

    /**
     * Draws the open overlay. A black rectangle at alpha 180 dims the screen, then either the
     * rolled reward (with CLAIM until the claim tap) or, before the roll, the opening animation
     * appears. The chest is drawn last so it sits on top.
     */
    private void renderOpenPanel(PolygonSpriteBatch batch){
        if(chestOpen){
            Bitmap.drawRect(batch, 0, 0, GameManager.screenWidth, GameManager.screenHeight,
                    0, 0, 0, 180);
            if(rolling || isOpening){
                SpineActor.draw(batch, rewardAnim.skeleton);
                if(!isOpening)
                    font.draw("CLAIM", batch, GameManager.screenWidth/2-font.measureWidth("CLAIM")/2, GameManager.screenHeight*0.8f-font.getCapHeight()/2);
            }
            else{
                if(!isOpening)
                    SpineActor.draw(batch, openAnim.skeleton);
            }
            SpineActor.draw(batch, chestAnim.skeleton);

        }
    }

    private void loadImages() {
        panelImage = new Bitmap("Images/GUI/treasureBox/treasurechest_reward_panel");
        openNowImage = new Bitmap("Images/GUI/treasureBox/open_now.png");
        candyImage = new Bitmap("Images/GUI/treasureBox/free_candy.png");
        lockImage = new Bitmap("Images/GUI/levelSelect/lock");
    }

    private void loadAnimations() {
        // The atlas and skeleton data are read once per instance and shared by the pickup, open
        // and reward actors; the 0.2 scale applies to all three.
        if(atlas == null){
            atlas = Bitmap.loadAtlas("Images/GameObjects/PickUps/" + "skeleton" + ".atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(0.2f);
            skeletonData = binary.readSkeletonData(Gdx.files.internal("Images/GameObjects/PickUps/"+"skeleton"+".skel"));
        }
        pickupAnim = new SpineActor(this, atlas, skeletonData);
        pickupTween = new SkeletonCollider(pickupAnim.skeleton);
        pickupAnim.playAnimation(AnimationIds.ANIM_PICKUP_IDLE, true);

        openAnim = new SpineActor(this, atlas, skeletonData);
        openAnim.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight*0.8f);
        openAnim.playAnimation(AnimationIds.ANIM_OPEN, false);

        rewardAnim = new SpineActor(this, atlas, skeletonData);
        rewardAnim.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        // Wraps the reward skeleton so that onTouch can look up which attachment lies under a tap.
        chestTween = new SkeletonCollider(rewardAnim.skeleton);
        rewardParticles = new ItemList<>();
    }

    private void initTimer(){
        Constants.setTimerVisible(true);
        timerAnim = new SpineActor(this, Constants.timerAtlas, Constants.timerSkeleton);
        // Places the timer 48 left of and 14 above the panel position and shrinks its root bone to
        // 0.65.
        timerAnim.skeleton.setPosition(panelX-48, panelY+14);
        timerAnim.playAnimation(AnimationIds.ANIM_TIMER, true);
        timerAnim.skeleton.getRootBone().setScale(0.65f);
    }

    /**
     * Runs the claim burst. Example: with rewardAmount 150, 150 / 15 = 10, so ticks 1 to 9 each
     * spawn a candy at screen centre and tick 10 closes the overlay and clears the particles.
     * Below 30 candies the first tick already ends it.
     */
    private void updateOpening() {
        if(isOpening){
            if(tickTimer.tick()){
                tickCount++;
                //one flying candy per 15 candies of the reward
                if(tickCount < rewardAmount / 15){
                    CandyPickup2 particle = new CandyPickup2(GameManager.screenWidth/2, GameManager.screenHeight/2, 5);
                    rewardParticles.add(particle);
                }
                else{
                    chestOpen = false;
                    isOpening = false;
                    tickCount = 0;
                    rewardParticles.clear();
                }
            }
            for(int i = 0; i < rewardParticles.size(); i++){
                // The target sits at 20% of the banana image's width, at screen height minus 1.5
                // of that image's heights.
                Vector3 candyTarget = new Vector3(MainMenuView.bananaImage.width()*0.2f, GameManager.screenHeight-MainMenuView.bananaImage.height()*1.5f);
                CandyPickup2 particle = rewardParticles.get(i);
                particle.position.x = GeometryUtils.interpolate(particle.position.x, candyTarget.x, 0.15f);
                particle.position.y = GeometryUtils.interpolate(particle.position.y, candyTarget.y, 0.15f);
                // A particle is removed once squaredDistanceBetween it and the target falls under
                // 100.
                if(GeometryUtils.squaredDistanceBetween(particle.position, candyTarget) < 100){
                    rewardParticles.remove(particle);
                }
            }
        }
    }

    /**
     * Key 22 rolls a reward index with randomInt(12), restarts the reward skeleton from its setup
     * pose, recentres openAnim, records the amount and plays the award sound. No candies are
     * credited here; that waits for the claim tap.
     */
    @Override
    public void onSignalValue(int rollKey, float rollResult, String message) {
        if(rollKey == 22){
            rolling = true;
            openAnim.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
            rewardAnim.skeleton.setToSetupPose();
            rewardAmount = playRewardAnimation(PlatformUtils.randomInt(12));
            rewardAnim.update();
            rewardAnim.update();
            onRewardChosen(rewardAmount);
            SoundManager.playSound(AnimationIds.awardSoundId);
        }
    }

    /**
     * Particles and floating texts are drawn after either view, so they appear above the dimmed
     * overlay.
     */
    public void render(PolygonSpriteBatch batch) {
        if(!chestOpen){
            renderCountdown(batch);
        }
        else{
            renderOpenPanel(batch);
        }
        for(int i = 0; i < rewardParticles.size(); i++){
            rewardParticles.get(i).draw(batch, candyTarget);
        }
        effects.draw(batch);
    }

    Bitmap candyImage;
    Bitmap lockImage;
    float minutesLeft;
    int hoursLeft;

    SpineActor pickupAnim;
    SkeletonCollider pickupTween;
    private SkeletonCollider chestTween;

    /**
     * Returns true when the tap is used. While the chest is open and no claim is running, a tap on
     * the reward skeleton's "boundingbox" attachment claims the reward. Otherwise a tap on the
     * panel of a closed chest goes to onOpenRequested.
     */
    public boolean onTouch(int x, int y) {
        if(chestOpen && chestTween.attachmentNameAt(x, y).equalsIgnoreCase("boundingbox") && !isOpening){
            ThreadUtil.playClickSound();
            isOpening = true;
            canClaim = false;
            rolling = false;
            // Starting tickTimer begins the particle burst that updateOpening steps through.
            tickTimer.start();
            if(ThreadUtil.soundEnabled)
                pickupSound.play();

            effects.push("+" + rewardAmount, 6000, new Vector3(GameManager.screenWidth / 2, GameManager.screenHeight / 2),
                    new Vector3(0, -1));
            effects.push("Candies", 6000, new Vector3(GameManager.screenWidth / 2 + 70, GameManager.screenHeight / 2),
                    new Vector3(0, -1));
            // Credits and saves the rolled amount at once; the particles are only visual.
            FruitManager.setFruitCount(FruitManager.getFruitCount()+rewardAmount);
            FruitManager.saveFruitCount();
        }
        else if(panel.hitTest(x, y) && !chestOpen){
            onOpenRequested();
            ThreadUtil.playClickSound();
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * The open-state actors animate only while the overlay is shown. updateTimer runs every frame,
     * so canClaim flips as soon as the countdown reaches zero.
     */
    public void update() {
        pickupAnim.update();
        pickupTween.update();
        if(chestOpen){
            chestAnim.update();
            openAnim.update();
            // Forces the chest root bone to twice its size on every frame while open.
            chestAnim.skeleton.getRootBone().setScale(2, 2);
            rewardAnim.update();
            chestTween.update();
        }
        effects.update();
        updateTimer();
        updateOpening();
    }

    /**
     * Example: 90 minutes after startTime, 300 - 90 = 210, giving hoursLeft 3, minutesLeft 30 and
     * progress (180 + 30) / 300 = 0.7. With startTime -999 or 0, elapsed time is huge, the result
     * is negative and canClaim becomes true.
     */
    private void updateTimer() {
        minutesLeft = 300f -
                (PlatformUtils.currentTimeMillis() - startTime)/1000f/60f; //minutes remaining until the chest opens
        if(minutesLeft <= 0)
            canClaim = true;
        hoursLeft = (int)(minutesLeft/60);
        minutesLeft = (int)(minutesLeft%60);
        float progress = ((float)hoursLeft*60 + minutesLeft)/300f;
        if(timerAnim != null){
            // Scales the timer animation's time by |1 - progress| each frame (0.3 in the example
            // above), then advances it.
            timerAnim.setTime(timerAnim.getTime()*Math.abs(1-progress));
            timerAnim.update();
        }
    }

    /**
     * Stores the start as a decimal string under the key the constructor reads, so the countdown
     * survives restarts.
     */
    private void saveStartTime(){ //remember when the countdown started
        startTime = PlatformUtils.currentTimeMillis();
        Storage.write("treasure_chest_start_time", ""+startTime);
        String chestNotificationTime = Storage.read("treasure_chest_notification_time", "NA");
        if(!chestNotificationTime.equalsIgnoreCase("NA")){
            Long.parseLong(chestNotificationTime);
        }
    }

    /**
     * Dialog 9 is the early-open offer from onOpenRequested, and option 0 is its "Yes" button.
     * Paying sets canClaim and skipSave, so the chest opens now while the next roll keeps the
     * existing startTime. Dialog 8 with "Yes" opens screen 507 in the store's fruit-pack state.
     */
    public void onConfirmResult(int id, int selectedOptionIndex) {
        if(id==9){
            // Cleared for either answer, so the offer can be shown again.
            awaitingConfirm = false;
            if(selectedOptionIndex == 0){ // yes is selected so candy will be deducted and chest will be opened
                canClaim = true;
                skipSave = true;
                FruitManager.payFruits(candyCost);
                chestOpen = true;
                resetAnimations();
                try{
                    EventParams eventParams = new EventParams();
                    eventParams.put("Launch Count ", Storage.read("launchCount","Unable To read Launch Count"));
                    eventParams.put("candies after opening treasure ",""+FruitManager.getFruitCount());
                    eventParams.put("last reward", ""+lastReward);
                    Analytics.logEvent("Treasure_opened_with_Candies", eventParams, false);
                }catch (Exception e){
                    DebugManager.logDevice("Error While Creating Analytics GameOver Event");
                }
            }
        }
        else if (id==8 && selectedOptionIndex==0){
            ThreadUtil.showScreen(507);
            StoreScreen.setState(StoreScreen.fruitPacksState);
        }
    }

    /**
     * Called from a panel tap; a ready chest opens at once. Otherwise a player with enough candies
     * gets the paid-open dialog, once until it is answered. A player without gets a fail sound
     * plus the store offer (dialog 8), or a wait message if premium.
     */
    public void onOpenRequested() {

        if(!canClaim){ //chest hasn't opened yet
            if(FruitManager.hasFruits(candyCost) && !awaitingConfirm){ //enough candies to pay
                awaitingConfirm = true;
                ThreadUtil.playClickSound();
                PlatformUtils.showDialog(9, "Open Now?", "Would you like to open the chest for " + candyCost + " Candies?",
                        new String[]{"Yes", "No"});
            }
            else if(!FruitManager.hasFruits(candyCost)){
                ThreadUtil.playFailSound();
                if(!ThreadUtil.isPremium) {
                    PlatformUtils.showDialog(8, "Not enough candy", "Sorry, you have to wait till treasure opens. Would you like to buy more Candies to get treasure?",
                            new String[]{"Yes", "No"});
                }
                else{
                    // Shows the hoursLeft and minutesLeft computed by the latest updateTimer.
                    PlatformUtils.showMessageDialog("Wait For Treasure Opening", "Treasure will open in  "+hoursLeft+"H :"+(int)minutesLeft+"M");
                }
            }

        }
        else{
            //chest is ready, display it.
            chestOpen = true;
            resetAnimations();
        }
    }

    /**
     * Replays the non-looping open and chest reveal animations each time the overlay is shown.
     */
    public void resetAnimations() {
        openAnim.playAnimation(AnimationIds.ANIM_OPEN, false);
        chestAnim.playAnimation(SpineEffect.awardRevealId, false);
    }
}
