/*
 * Runs a boss enemy as a state machine over SmudgeState that is driven mostly by Spine animation
 * callbacks, not timers. update calls the current state's update method each frame. onSignal (an
 * animation ending) and onSignalValue (a numbered animation event) move between states through
 * setState, which runs the old state's exit method before the new state's enter method. A typical
 * cycle is STAND, WALK, then a ROLL or THROW drawn at random; rolling into walls three times stuns
 * the boss. Spawned pig minions and bombs are kept in lists so resetObject and enterDie can clean
 * them up, and the static spawnCount is shared by every instance.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.RandomPool;
import com.taltavik.newgameproject.SoundManager;

public class SmudgeBoss extends Enemy {

    /**
     * Number of pig minions spawned, incremented in onSignalValue; being static it is shared
     * across instances and stays set until canChasePlayer or resetObject zeroes it.
     */
    public static  int spawnCount =0;
    /**
     * Once spawnCount reaches this value, chooseNextAttack turns any drawn THROW into ROLL, so
     * after the third pig the boss only rolls.
     */
    private static int rollLimit =3;
    /**
     * Wall hits a single roll takes before the boss is stunned, checked in updateRoll.
     */
    private final int maxHits;
    /**
     * Holds three ROLL entries and two THROW entries; chooseNextAttack draws from it each time the
     * walk animation ends.
     */
    private com.taltavik.newgameproject.RandomPool<SmudgeState> attackQueue;
    /**
     * Wall hits in the current roll; enterRoll sets it back to zero.
     */
    private int rollHits;
    private SmudgeState state;
    /**
     * Counts id-2 animation events for the three-step slide cycle in onSignalValue.
     */
    private int animStep;

    private final float walkSpeed, rollSpeed;
    private final float flashTime;

    /**
     * Set by animation events 1 and 2; while true in STUN, updateStun slides the boss backwards.
     */
    private boolean isMoving ;

    private FrameTimer rollTimer;
    /**
     * Started when the stun loop begins; when it fires, updateStun plays the get-up animation.
     */
    private FrameTimer hurtTimer;
    /**
     * Times the red hit flash; update restores a white tint when it fires.
     */
    private FrameTimer flashTimer;

    /**
     * Horizontal speed set by animation event 4.
     */
    private float dashSpeed = 5;

    /**
     * Minions and bombs appear at this bone's world position offset by the boss position.
     */
    private Bone mouthBone;
    /**
     * Entries 1, 0, 0: at each throw event a drawn 0 spawns a pig minion and a 1 spawns a bomb.
     */
    private RandomPool<Integer> attackPattern;
     private com.taltavik.bitmap.ItemList<Enemy> minions;
     private com.taltavik.bitmap.ItemList<com.taltavik.newgameproject.ThrowableBomb> projectiles;
     /**
      * The camera aligns these bounds, and the health bar is created on the first frame the boss
      * overlaps them.
      */
     private com.taltavik.collision.Bounds healthBarBounds = new com.taltavik.collision.Bounds();


    /**
     * Order matters: position must exist before resetState copies spawnPosition into it. The mouth
     * bone and the animation mixes can only be set up after resetState has built the animator.
     */
    public SmudgeBoss(float x, float y, com.taltavik.bitmap.MapWrapper<String,String> props) {
        super(263, 30,1, AnimationIds.smudgeDie, AnimationIds.smudgeJumpHurt,AnimationIds.smudgeJumpHurt,AnimationIds.smudgeDie);
        walkSpeed = 6;
        rollSpeed = 5;
        maxHits = 3;
        flashTime = 0.1f;
        properties=props;
        spawnPosition = new com.taltavik.collision.Vector3(x, y);
        position = new com.taltavik.collision.Vector3();
        velocity = new com.taltavik.collision.Vector3();
        rollTimer = new FrameTimer(5f);
        hurtTimer = new FrameTimer(6f);
        flashTimer = new FrameTimer(flashTime);
        initAttackQueues();
        resetState();
        mouthBone = animator.spineActor.skeleton.findBone("mouth");
        minions = new com.taltavik.bitmap.ItemList<>();
        projectiles = new com.taltavik.bitmap.ItemList<>();
        setupMixTimes();
        SoundManager.loadSmudgeSounds();
    }

    /**
     * Zeroes the shared minion count, so throws are no longer turned into rolls.
     */
    public static void canChasePlayer(){
        spawnCount=0;
    }


    /**
     * Gives each listed pair of animations a 0.005 crossfade, so these transitions blend almost
     * instantly.
     */
    private void setupMixTimes() {
        animator.spineActor.setMix(AnimationIds.smudgeIdle, AnimationIds.smudgeWalk, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeWalk, AnimationIds.smudgeIdle, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeIdle, AnimationIds.smudgeThrow, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeGetUp, AnimationIds.smudgeIdle, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeStunStart, AnimationIds.smudgeStunLoop, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeToIdle, AnimationIds.smudgeIdle, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeIdle, AnimationIds.smudgeRollStart, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeStunLoop, AnimationIds.smudgeJumpHurt, 0.005f);
        animator.spineActor.setMix(AnimationIds.smudgeJumpHurt, AnimationIds.smudgeIdle, 0.005f);
    }

    private void initAttackQueues() {
        attackQueue = new com.taltavik.newgameproject.RandomPool<>(new SmudgeState[]{
                SmudgeState.ROLL,
                SmudgeState.ROLL,
                SmudgeState.THROW,
                SmudgeState.THROW,
                SmudgeState.ROLL
        });
        attackPattern = new RandomPool<>(new Integer[]{1, 0, 0});
    }

    /**
     * Sets the state directly instead of through setState, so no exit method runs; resetState
     * relies on this to start fresh.
     */
    private void enterStand() {
        state = SmudgeState.STAND;
        animator.configure(AnimationIds.smudgeIdle, true, 2);
    }

    /**
     * In this class velocity.x holds horizontal speed. While stunned and isMoving, the boss
     * slides opposite to facing, and wall and ground checks still apply.
     */
    private void updateStun() {

        // velocity.x comes from zeroIfSmall(6, 0.05f) and is applied times -facing, so with facing
        // 1 position.x decreases each update. Wall and ground checks below run whether or not the
        // boss is sliding.
        if (isMoving) {
            velocity.x = GeometryUtils.zeroIfSmall(6, 0.05f);
            position.x += velocity.x * -facing;
        }
        checkWallAhead();
        snapToGround();

        // When the stun timer fires the get-up animation plays, and its end signal returns the
        // boss to STAND.
        if (hurtTimer.tick()) {
            animator.configure(AnimationIds.smudgeGetUp, false, 1);
            hurtTimer.stop();
        }



    }

    private void exitStand() {
    }

    /**
     * Kills and forgets every tracked minion so none outlive the boss, sets the player
     * controller's static isHurt flag, pauses the music and sends the achievement message outside
     * bonus mode. The hand-off to the player's state machine waits until the die animation signals
     * its end.
     */
    private void enterDie() {
        animator.configure(AnimationIds.smudgeDie, false, 1);
        isOnScreen = false;
        if(minions!=null){
            for (int i = 0; i < minions.size(); i++) {
                minions.get(i).onDeath();
            }
            minions.clear();
        }
        com.taltavik.newgameproject.state.PlayerController.isHurt =true;
        SoundManager.playSound(AnimationIds.bossDieSound);
        MusicManager.pauseCurrent();
        if (!com.taltavik.newgameproject.LevelManager.isBonusMode) ThreadUtil.onMessage("YOUR_ACHIEVEMENT_ID_SMUDGE");
    }

    private void enterThrow() {
        animator.configure(AnimationIds.smudgeIdle, true, 1);
        faceTowardsPlayer();
    }

    /**
     * The boss is vulnerable and unpaused while break-hurt plays, and the sound is not restarted
     * if it is still playing. When the animation ends, onSignal plays the recover animation and
     * makes the boss invulnerable and paused again.
     */
    private void enterBreakHurt() {
        animator.configure(AnimationIds.smudgeBreakHurt, false, 1 );
        if(!SoundManager.isSoundPlaying(AnimationIds.smudgeBreakHurtSound))
            SoundManager.playSound(AnimationIds.smudgeBreakHurtSound);
        paused=false;
        isInvulnerable=false;

    }



    private void enterJumpoverHurt() {
        animator.configure(AnimationIds.smudgeJumpHurt, false, 1 );
    }

    /**
     * The end of the stun-start animation leads in onSignal to the stun loop and starts hurtTimer.
     */
    private void enterStun() {
        isInvulnerable=false;

        animator.configure(AnimationIds.smudgeStunStart, true, 1);
        SoundManager.playSound(AnimationIds.smudgeStunSound);
    }


    /**
     * Until a health bar exists, it is created on the first frame the boss overlaps the
     * camera-aligned healthBarBounds. After that, its scale follows health / maxHp, so for example
     * 12 of 24 gives 0.5.
     */
    private void updateHealthBar() {

        if (com.taltavik.newgameproject.hud.HudManager.bossHealthBar == null) {
            com.taltavik.newgameproject.camera.CameraManager.alignTo(healthBarBounds);
            if (collidesWith(healthBarBounds)) {
                com.taltavik.newgameproject.hud.HudManager.bossHealthBar = new com.taltavik.newgameproject.hud.BossHealthBar("Images/GUI/bossHealth/smudgeBoss.png");
            }
        } else {
            com.taltavik.newgameproject.hud.HudManager.bossHealthBar.setScale( (float)health / maxHp);
        }
    }




    /**
     * Reached both from the die animation's end signal and from exitState when leaving DIE.
     */
    private void exitDie() {
        GamePlayView.player.stateMachine.handleExit(this);
    }



    private void exitThrow() {
    }

    private void exitBreakHurt() {
    }

    private void exitJumpoverHurt() {

    }

    /**
     * Leaving STUN restores invulnerability; only enterStun and enterBreakHurt clear it.
     */
    private void exitStun() {

        DebugManager.logDevice("Cureentmode"+state);
        isInvulnerable=true;
    }

    /**
     * Stops horizontal motion and both roll sounds, whichever state comes next.
     */
    private void exitRoll() {
        velocity.x =0;
        SoundManager.stopSound(AnimationIds.smudgeRollEventSound);
        SoundManager.stopSound(AnimationIds.smudgeRollSound);
    }

    private void exitWalk() {
        velocity.x=0;
    }

    /**
     * Resets the wall-hit count for this roll. The rolling loop starts only when the roll-start
     * animation signals its end.
     */
    private void enterRoll() {
        rollHits = 0;

        velocity.y=-5;

        animator.configure(AnimationIds.smudgeRollStart, true, 1);
    }

    /**
     * Every transition passes through here, so cleanup such as exitRoll stopping its sounds runs
     * before the new state's setup.
     */
    private void setState(SmudgeState newState) {
        exitState(state);
        state = newState;
        enterState(state);
    }

    /**
     * Speed comes from baseSpeed, which resetState sets to 1. When the walk animation ends,
     * chooseNextAttack is called.
     */
    private void enterWalk() {
        velocity.x = baseSpeed;
        animator.configure(AnimationIds.smudgeWalk, false, 3);
    }



    /**
     * Each update in which checkWallAhead leaves canMoveForward false counts as one wall hit. Hits
     * 1 and 2 only play the wall sound; at hit 3 (maxHits) the crash plays and the boss enters
     * STUN.
     */
    private void updateRoll() {
        applyVelocity();
        applyGravity();
        checkWallAhead();
        followGroundSlope();
        if (!canMoveForward) {
            rollHits++;
            SoundManager.playSound(AnimationIds.smudgeWallHitSound);

            if (rollHits >= maxHits) {

                SoundManager.playSound(AnimationIds.smudgeCrashSound);
                SoundManager.stopSound(AnimationIds.smudgeRollSound);
                setState(SmudgeState.STUN);
            }
        }
    }

    private void updateBreakHurt() {



    }

    private void updateJumpoverHurt() {

    }

    private void updateThrow() {


    }

    private void updateDie() {
    }

    private void updateWalk() {
        applyVelocity();
        applyGravity();
        checkWallAhead();
        snapToGround();

    }

    private void updateStand() {
        applyGravity();
        snapToGround();
        faceTowardsPlayer();

    }

    /**
     * Example: with spawnCount at 3, a drawn THROW becomes ROLL, while a drawn ROLL is kept.
     */
    private void chooseNextAttack() {
        SmudgeState next = attackQueue.takeRandom();
        // throws are swapped for rolls once enough minions have been spawned
        setState((spawnCount>=rollLimit && next == SmudgeState.THROW )? SmudgeState.ROLL: next);
    }

    private void enterState(SmudgeState target) {
        switch (target) {
            case STAND:
                enterStand();
                break;
            case WALK:
                enterWalk();
                break;
            case ROLL:
                enterRoll();
                break;
            case THROW:
                enterThrow();
                break;
            case STUN:
                enterStun();
                break;
            case JUMPOVER_HURT:
                enterJumpoverHurt();
                break;
            case BREAK_HURT:
                enterBreakHurt();
                break;
            case DIE:
                enterDie();
                break;
            default:
                break;
        }
    }

    /**
     * Logs the state being left, then runs its exit method.
     */
    private void exitState(SmudgeState current) {
        DebugManager.logDevice("Exit Mode"+current);
        switch (current) {
            case STAND:
                exitStand();
                break;
            case WALK:
                exitWalk();
                break;
            case ROLL:
                exitRoll();
                break;
            case THROW:
                exitThrow();
                break;
            case STUN:
                exitStun();
                break;
            case JUMPOVER_HURT:
                exitJumpoverHurt();
                break;
            case BREAK_HURT:
                exitBreakHurt();
                break;
            case DIE:
                exitDie();
                break;
            default:
                break;
        }
    }

    @Override
    public void updateBehavior() {

    }

    /**
     * Rebuilds the animator and collider, restores full health at the spawn point, and starts
     * hidden, paused and invulnerable. It enters STAND through enterStand, so the previous state's
     * exit method does not run.
     */
    @Override
    public void resetState() {
        animator = new com.taltavik.collision.SkeletonEntity(this, new com.taltavik.bitmap.SpineActor(this, Constants.smudgeAtlas, Constants.smudgeSkeleton));
        health = maxHp;
        bone = animator.spineActor.skeleton.getRootBone();
        colIndex = 0;
        rowIndex = 0;
        behaviour = new com.taltavik.collision.SkeletonCollider(animator.spineActor.skeleton);
        behaviour.setLayer("enemyLayer");
        hidden=true;
        isInvulnerable = true;
        paused=true;
        isOnScreen = true;
        position.x = spawnPosition.x;
        position.y = spawnPosition.y;
        baseSpeed=1;
        animStep = 0;
        setDamageValues(5, 1, 5);
        enterStand();
    }

    /**
     * Per frame it runs the state logic, updates facing only when isSolid, then updates the
     * animation and collider, clears an expired flash and refreshes the health bar.
     */
    @Override
    public void update() {
        switch (state) {
            case STAND:
                updateStand();
                break;
            case WALK:
                updateWalk();
                break;
            case ROLL:
                updateRoll();
                break;
            case THROW:
                updateThrow();
                break;
            case STUN:
                updateStun();
                break;
            case JUMPOVER_HURT:
                updateJumpoverHurt();
                break;
            case BREAK_HURT:
                updateBreakHurt();
                break;
            case DIE:
                updateDie();
                break;
            default:
                break;
        }
        if (isSolid) updateSpriteFacing();
        animator.update();
        behaviour.update();

        if (flashTimer.tick()) {
            // libGDX Color clamps its components to 0..1, so this is opaque white.
            tint = new Color(1f,1f,1f,255);
            flashTimer.stop();
        }
        updateHealthBar();
    }

    /**
     * Each branch matches the animation that just ended. The end of idle means different things
     * per state: STAND moves to WALK, stun and hurt states return to STAND, and THROW or ROLL
     * start their main animation.
     */
    @Override
    public void onSignal(int signalID) {
        if (signalID == AnimationIds.smudgeIdle) {
            if (state == SmudgeState.STAND) {
                setState(SmudgeState.WALK);
            } else if (state == SmudgeState.STUN || state == SmudgeState.BREAK_HURT || state == SmudgeState.JUMPOVER_HURT) {
                setState(SmudgeState.STAND);
            } else if (state == SmudgeState.THROW) {
                animator.configure(AnimationIds.smudgeThrow, false, 3);
            } else if (state == SmudgeState.ROLL) {
                animator.configure(AnimationIds.smudgeRoll, false, -1);
            }
        }
        else if (signalID == AnimationIds.smudgeWalk) {
            chooseNextAttack();
        }
        else if (signalID == AnimationIds.smudgeStunStart) {
            animator.configure(AnimationIds.smudgeStunLoop, true, -1);
            hurtTimer.start();
        }
        else if (signalID == AnimationIds.smudgeGetUp) {
            setState(SmudgeState.STAND);
        }
        else if (signalID == AnimationIds.smudgeJumpHurt){
            // The end of jump-hurt leads into get-up, whose own end returns the boss to STAND.
            animator.configure(AnimationIds.smudgeGetUp, true, 1 );
        }
        else if (signalID == AnimationIds.smudgeRollStart){
            animator.configure(AnimationIds.smudgeRoll, false, -1);
            SoundManager.playSound(AnimationIds.smudgeRollSound);
        }
        else if (signalID == AnimationIds.smudgeThrow){
            setState(SmudgeState.STAND);
        }
        else if (signalID == AnimationIds.smudgeBreakHurt) {
            // After break-hurt, recover plays while the boss is invulnerable and paused again. Its
            // end plays idle, and the end of idle returns BREAK_HURT to STAND.
            animator.configure(AnimationIds.smudgeBreakRecover, false, 1);
            SoundManager.playSound(AnimationIds.smudgeBreakRecoverSound);
            isInvulnerable=true;
            paused=true;
        }
        else if (signalID == AnimationIds.smudgeBreakRecover){
            animator.configure(AnimationIds.smudgeIdle, false, 1 );
        }
        else if (signalID == AnimationIds.smudgeDie){
            exitDie();
        }




    }

    @Override
    public void onSignalValue(int id, float v, String metaData) {


        // Event 10 is the release point of a throw.
        if(id==10){
            Integer item = attackPattern.takeRandom();
            if(item==0){
                Constants.loadPig(false);
                // The pig copies the boss's facing and is added to both world lists and to
                // minions, so enterDie and resetObject can find it.
                PigEnemy minion = new PigEnemy(mouthBone.getWorldX()+position.x, mouthBone.getWorldY()+position.y, 2);
                minion.layer = minion;
                minion.resetState();
                minion.velocity.x = 5;
                minion.facing = facing;
                GamePlayView.world.objects.add(minion);
                GamePlayView.world.animatedObjects.add(minion);
                minions.add(minion);
                spawnCount++;
            }else{
                com.taltavik.newgameproject.ThrowableBomb bomb = new com.taltavik.newgameproject.ThrowableBomb(mouthBone.getWorldX()+position.x, mouthBone.getWorldY()+position.y, 1, false);
                // 10 in the facing direction, so facing -1 gives -10.
                bomb.targetSpeedX = 10f * facing;
                bomb.layer = bomb;
                GamePlayView.world.objects.add(bomb);
                GamePlayView.world.animatedObjects.add(bomb);
                projectiles.add(bomb);
            }
        }

        else if(id==39){
            SoundManager.playSound(AnimationIds.smudgeEvent39Sound);
        }
        else if(id==1){
            isMoving = true;
        }
        else if(id==2){
            // The first event only counts. The second starts a slide at speed 2. The third resets
            // the count and stops the slide, and the cycle repeats.
            animStep++;
            if (animStep == 2) {
                isMoving = true;
                velocity.x = 2;
            } else if (animStep > 2) {
                animStep = 0;
                isMoving=false;
                velocity.x =0;
            }
        }
        else if(id==4){
            velocity.x =dashSpeed;
        }
        else if(id==55){
            velocity.x =2;
        }
        else if(id==56){
            velocity.x =0;
        }
        else if(id==17){
            // this event needs no action
        }
        else if(id==9){
            SoundManager.playSound(AnimationIds.smudgeRollEventSound);
        }
        else if(id==222){
            SoundManager.playSound(AnimationIds.smudgeEvent222Sound);
        }

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.collision.Vector3 point) {
        com.taltavik.bitmap.SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, point);

        if(tint!=null) animator.spineActor.skeleton.setColor(tint);

        behaviour.draw(polygonSpriteBatch, point);
        renderDebugEdges(polygonSpriteBatch ,point);
        renderDebugPosition(polygonSpriteBatch, point);
    }
    /**
     * Hits are ignored while already hurt or dying, so one hit cannot restart those states. Damage
     * is subtracted first. A break hit from a collider whose typeId is not 329 enters BREAK_HURT,
     * a jumpover hit enters JUMPOVER_HURT, and a break hit from typeId 329 only flashes red. Other
     * hit types cost health and change nothing else, and health at or below zero enters DIE.
     */
    @Override
    public void takeDamage(com.taltavik.collision.GameObject collider, int otherDamage, int animId, int hitType) {
        DebugManager.logDevice("Hp"+health+otherDamage);
        if (state == SmudgeState.BREAK_HURT || state == SmudgeState.JUMPOVER_HURT || state == SmudgeState.DIE) return;
        health -= getDamageFor(hitType, collider);
        if (health > 0) {
            if (hitType == breakHitType && collider.typeId != 329) {
                setState(SmudgeState.BREAK_HURT);
            } else if (hitType == jumpoverHitType ){
                setState(SmudgeState.JUMPOVER_HURT);
            }
            else if(hitType == breakHitType && collider.typeId == 329) {
                // Clamped to opaque red; flashTimer brings back white after flashTime.
                tint = new Color(255f,0f,0f,255);
                flashTimer.start();
            }
        } else {
            setState(SmudgeState.DIE);
        }
    }

    /**
     * A locked actor counts as a break hit, with its zIndex passed as otherDamage, which
     * takeDamage only logs, and is then destroyed. This method always returns false.
     */
    @Override
    public boolean canInteract(com.taltavik.collision.Actor actor) {
        if (actor.isLocked){
            takeDamage(actor, actor.zIndex, hurtAnim, breakHitType);
            actor.onDeath();
        }
        return false;
    }

    @Override
    public boolean canHit(com.taltavik.collision.Actor victim) {
        return false;
    }
    @Override
    protected void renderSelf(PolygonSpriteBatch batch, com.taltavik.collision.Vector3 offset) {
        // Debug text that shows current health.
        com.taltavik.bitmap.Bitmap.drawStringAtOffset(batch,"DIRECTION "+health, position, offset);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, com.taltavik.collision.Vector3 point) {

    }

    /**
     * Removes every tracked minion from the persistent objects and marks it for removal, and marks
     * every bomb for removal. It then empties both lists and zeroes the shared spawn count, so
     * throws become possible again.
     */
    @Override
    public void resetObject() {
        DebugManager.logDevice("In resetState");
        super.resetObject();
        for (int i = 0; i < minions.size(); i++) {
            if(GamePlayView.world.persistentObjects.contains(minions.get(i))) GamePlayView.world.persistentObjects.remove(minions.get(i));
            minions.get(i).markedForRemoval=true;
            minions.get(i).isOnScreen=false;
            minions.get(i).hidden=false;

        }
        minions.clear();
        for (int i = 0; i < projectiles.size(); i++) {
            projectiles.get(i).markedForRemoval=true;
        }

        projectiles.clear();
        spawnCount=0;
    }

    private enum SmudgeState {
        STAND, WALK, ROLL, STUN, THROW, DIE, JUMPOVER_HURT, BREAK_HURT
    }
}
