/*
 * A level-ending jackpot box that the actor with typeId 100 collects. On that touch, canInteract
 * marks the level cleared, starts the player's auto-move, picks the reward attachment and text
 * from rewardType, and sends the box flying toward the camera centre. update moves and grows the
 * box until it is within 2 units of that centre, then speeds up its spin. onSignal moves it
 * through flight, seven spin loops and the open animation. Signal value 43 during the open
 * animation bursts the box, shows the text, grants the reward and starts a timer whose tick clears
 * the level. While the box is idle, rewardType follows the latest signal value id.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.state.PlayerController;

public class JackpotReward extends Actor {

    /**
     * Set on the first touch by the typeId 100 actor so the collection setup in canInteract runs
     * once; the timer's tick sets it back to false.
     */
    boolean collected;
    /**
     * Holds the caller's rect array after the constructor has ordered it in place.
     */
    float rewardRect[] = new float[4];
    /**
     * Passed to the player's auto-move: 1 when the direction property is zero or positive, -1 when
     * it is negative.
     */
    int direction = 1;
    int displayTicks = 10;
    float elapsedTime = 0;
    int spinCount = 0;
    /**
     * rewardKey names the attachment shown in the "multipleItem" slot, and rewardText is pushed as
     * floating text when the box bursts.
     */
    String rewardKey, rewardText;
    int candyCount = 50;
    /**
     * Camera edges captured at the moment of collection: left is right minus width and bottom is
     * top minus height.
     */
    int cameraLeft, cameraRight, cameraTop, cameraBottom;
    /**
     * Screen-centre target, null until the first collection; the distance checks in update and
     * onSignal use it.
     */
    Vector3 targetPosition;
    /**
     * Starts at 1 (one extra life) and is replaced by any signal value id received while the box
     * is idle.
     */
    int rewardType;
    FrameTimer frameTimer;
    /**
     * rewardEffect is the effect created while the box is idle and removed on collection.
     */
    SpineEffect rewardEffect,burstEffect;

    public JackpotReward(float x,float y, float rect[], MapWrapper<String, String> properties) {
        this.typeId = 505;
        this.position = new Vector3(x,y);

        // These first bounds are read only to test whether the rect edges are reversed.
        this.rightBound = this.position.x + rect[2];
        this.leftBound = this.position.x + rect[0];
        this.bottomBound = this.position.y + rect[3];
        this.topBound = this.position.y + rect[1];
        SoundManager.loadSound(AnimationIds.SOUND_JACKPOT_BURST.intValue(), 1, "audio/jackpotBurst.ogg", 1);
        SoundManager.loadSound(AnimationIds.SOUND_JACKPOT_ROTATE.intValue(), 1, "audio/jackPotRotate.ogg",  -1);

        // Swaps reversed x edges in the caller's array, e.g. rect[0]=10 and rect[2]=-10 gives
        // right below left, so they become -10 and 10.
        if(this.rightBound < this.leftBound) {
            float temp = rect[0];
            rect[0] = rect[2];
            rect[2] = temp;
        }
        // Likewise orders the y edges so rect[1] is not above rect[3].
        if(this.topBound> this.bottomBound) {
            float temp = rect[1];
            rect[1] = rect[3];
            rect[3] = temp;
        }

        // Recomputed from the ordered rect so that leftBound is at most rightBound and topBound at
        // most bottomBound.
        this.rightBound = this.position.x + rect[2];
        this.leftBound = this.position.x + rect[0];
        this.bottomBound = this.position.y + rect[3];
        this.topBound = this.position.y + rect[1];
        
        this.rewardRect = rect;
        this.properties = properties;

        animator = new SkeletonEntity(this, new SpineActor(this, Constants.jackpotAtlas, Constants.jackpotSkeletonData));
        animator.configure(AnimationIds.JACKPOT_IDLE,true,-1);
        // One update applies the idle pose before the first render.
        animator.update();

        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.update();

        rewardType = 1;

        if(properties != null && properties.containsKey("direction")) {

            // parseInt throws NumberFormatException if the property is not an integer.
            if (Integer.parseInt(properties.get("direction")) >= 0) {
                direction = 1;
            } else {
                direction = -1;
            }
        }

        this.frameTimer = new FrameTimer(2.0f);
    }

    @Override
    public void update() {
        // Fires once after the burst has started the timer; stopping it and clearing the state
        // lets the box be collected again.
        if(frameTimer.tick()) {
            GamePlayView.getInstance().onLevelClear();
            frameTimer.stop();

            collected = false;
            displayTicks = 0;
            elapsedTime = 0;
            spinCount = 0;
            burstEffect = null;
        }

        if(animator.currentAnimation == AnimationIds.JACKPOT_COLLECT)  {
            // Spin faster once the reward has reached the screen centre, otherwise keep flying and growing.
            if(GeometryUtils.squaredDistanceBetween(position,targetPosition) < 4) {
                animator.spineActor.setTimeScale(animator.spineActor.getTimeScale() + 0.08f);
            }
            else {
                position.x += velocity.x;
                position.y += velocity.y;

                // The scale is applied before it grows, so each update shows the previous value;
                // growth is 0.005 per update.
                animator.spineActor.skeleton.getRootBone().setScaleX(scaleX);
                animator.spineActor.skeleton.getRootBone().setScaleY(scaleY);

                scaleX += 0.005;
                scaleY += 0.005;
            }
        }

        // Creates the idle effect once; canInteract clears it on collection, and the animation is
        // no longer idle afterwards.
        if(rewardEffect == null && animator.currentAnimation == AnimationIds.JACKPOT_IDLE){
            rewardEffect = SpineEffect.create(SpineEffect.checkPointClosedId,position.x,position.y+20,-1,this,false,0,5);
        }

        animator.update();
    }

    @Override
    public void onSignal(int id) {
        if(id == AnimationIds.JACKPOT_COLLECT) {
            // A layerCount of 7 matches the seven-loop spin configured once the box reached the
            // target, so the spin is over: stop the rotate sound, undo the time-scale growth from
            // update and open the box.
            if(animator.layerCount == 7) {
                SoundManager.stopSound(AnimationIds.SOUND_JACKPOT_ROTATE.intValue());
                animator.spineActor.setTimeScale(1.0f);
                animator.configure(AnimationIds.JACKPOT_OPEN,false,1);
            } else if(GeometryUtils.squaredDistanceBetween(position,targetPosition) < 4) {
                animator.configure(AnimationIds.JACKPOT_COLLECT, true, 7);
                SoundManager.playSound(AnimationIds.SOUND_JACKPOT_ROTATE.intValue());
            } else {
                // Still flying, so another single collect loop keeps the signal cycle going until
                // the target is reached.
                animator.configure(AnimationIds.JACKPOT_COLLECT, true, 1);
            }
        }

    }

    @Override
    public void onSignalValue(int id, float value, String message) {
        // Ids outside 1 to 9 are only logged and then handled as usual, including id 10, which
        // grantReward does handle.
        if(id > 9 || id < 1) {
            DebugManager.logDevice("This is problem "+ id);
        }

        // Id 43 acts only during the open animation, which onSignal starts after the spin loops.
        if(id == 43) {
            if(animator.currentAnimation == AnimationIds.JACKPOT_OPEN) {
                SpineEffect.create(SpineEffect.jackPotTakenId, position,  1, this, false,0,6);

                SoundManager.playSound(AnimationIds.SOUND_JACKPOT_BURST.intValue());

                frameTimer.start();

                // The floating text starts at the box's screen position and is given a velocity of
                // (0, -2).
                GamePlayView.world.effects.push(rewardText, 2000, new Vector3(GeometryUtils.worldToScreenX(position.x), GeometryUtils.worldToScreenY(position.y)), new Vector3(0.0f, -2));
                grantReward();
                // Returns the music setting to 1 after canInteract lowered it to 0.2 on
                // collection.
                MusicManager.updateMusic(1);
            }
        }

        // Only while idle does an id become the reward, so values that arrive after collection
        // cannot change what is granted.
        if(animator.currentAnimation == AnimationIds.JACKPOT_IDLE) {
            rewardType = id;
        }
    }

    private void grantReward() {
        // Cases 3, 4 and 5 each add one fruit, case 6 adds 50, case 7 adds 20 and case 9 adds 10;
        // cases 1 and 2 add lives and store them under KEY_LIVES; case 10 sets the fruit type to 0
        // and raises capacity by 10; other values grant nothing.
        switch(rewardType) {
            case 6 :
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 50);
                break;
            case 1 :
                DebugManager.logDevice("Reward One Up");
                PlayerController.hitStreak++;
                Storage.write(AnimationIds.KEY_LIVES,""+ PlayerController.hitStreak);
                break;
            case 7 :
                DebugManager.logDevice("Reward Candy Bag");
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 20);
                candyCount = 20;
                break;
            case 3 :
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 1);
                break;
            case 4 :
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 1);
                break;
            case 5 :
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 1);
                break;
            case 2 :
                DebugManager.logDevice("Reward Two Up");
                PlayerController.hitStreak += 2;
                Storage.write(AnimationIds.KEY_LIVES,""+ PlayerController.hitStreak);
                break;
            case 9 :
                candyCount = 10;
                FruitManager.setFruitCount(FruitManager.getFruitCount() + 10);
                break;
            case 10:
                DebugManager.logDevice("Reward Stone");
                FruitManager.setFruitType(0);
                FruitManager.setFruitCapacity(FruitManager.getFruitCapacity() + 10);
                break;
        }
    }

    @Override
    public void onStateChange(int state, SpineEffect effect) {

    }

    @Override
    public void render(PolygonSpriteBatch g, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(g,animator.spineActor.skeleton,cameraPosition);

        // The collider is drawn along with the skeleton.
        behaviour.draw(g,cameraPosition);
    }

    @Override
    public boolean canInteract(Actor currentActor) {
        if(!collected) {
            // Only typeId 100 triggers collection; a touch from any other actor changes nothing.
            if (currentActor.typeId == 100) {
                // The level's name followed by "cleared" is the storage key for its cleared flag.
                Storage.write(LevelManager.getCurrentLevel().getName()+"cleared","CLEARED");
                GamePlayView.player.enableAutoMove(direction,this);
                MusicManager.updateMusic(0.2f);
                collected = true;

                // This switch only sets the display key and text; grantReward later applies the
                // matching amounts when the box bursts.
                switch(rewardType) {
                    case 6:
                        DebugManager.logDevice("Reward Candy Jar");
                        rewardKey = "candyJar";
                        candyCount = 50;
                        rewardText = "+"+candyCount+" Candies";
                        break;
                    case 1:
                        rewardKey = "1up";
                        DebugManager.logDevice("+1 Life");
                        rewardText = "+1 Life";
                        break;
                    case 2:
                        rewardKey = "2up";
                        rewardText = "+2 Lives";
                        DebugManager.logDevice("Reward Two Up");
                        break;
                    case 7:
                        DebugManager.logDevice("Reward Candy Bag");
                        rewardKey = "candyPack";
                        candyCount = 20;
                        rewardText = "+"+candyCount+" Candies";
                        break;
                    case 3:
                        DebugManager.logDevice("Reward Candy 1");
                        rewardKey = "candy1";
                        rewardText = "+1 Candy";
                        break;
                    case 4:
                        DebugManager.logDevice("Reward Candy 2");
                        rewardKey = "candy2";
                        rewardText = "+1 Candy";
                        break;
                    case 5:
                        DebugManager.logDevice("Reward Candy 3");
                        rewardKey = "candy3";
                        rewardText = "+1 Candy";
                        break;
                    case 9:
                        DebugManager.logDevice("Reward Candy Multi");
                        rewardKey = "multiCandy";
                        candyCount = 10;
                        rewardText = "+"+candyCount+" Candies";
                        break;
                    case 10 :
                        rewardKey = "waterDrop";
                        DebugManager.logDevice("Reward Stone");
                        rewardText = "+10 water";
                        break;
                }

                DebugManager.logDevice("Attachment " + rewardKey);
                SpineEffect.create(SpineEffect.jackPotId, position,  1, this, false,0,3);

                DebugManager.logDevice("Collision with Player");
                animator.configure(AnimationIds.JACKPOT_COLLECT, false, 1);
                // A rewardType without a case leaves rewardKey unset for this attachment.
                animator.spineActor.skeleton.setAttachment("multipleItem",rewardKey);

                cameraLeft = (int) (CameraManager.getRight()-  CameraManager.getWidth());
                cameraRight = (int) CameraManager.getRight();
                cameraTop = (int) CameraManager.getTop();
                cameraBottom = (int) (CameraManager.getTop() - CameraManager.getHeight());
                targetPosition = new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY());

                // The flight velocity points from the box to the camera centre and is added to the
                // position on each update.
                velocity = GeometryUtils.directionBetween(position, targetPosition);

                // rewardEffect exists only if update created it while idle; later touches find none.
                if (rewardEffect != null) {
                    rewardEffect.markedForRemoval = true;
                    rewardEffect = null;
                }
            }
        }

        // Always returns false, both before and after collection.
        return false;
    }

    @Override
    public void deallocate() {

    }
}
