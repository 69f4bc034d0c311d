/*
 * Specialises BoneBombBoss with a chasing-bomb attack and its own death sequence. enterState
 * starts the chasing attack through updateHealthBar, which sets the state and animation. In that
 * state every animation value event spawns a turret on the player's side, and the end of the
 * attack animation moves to LAUGH. On death, takeDamage picks the animation that playDeathAnim
 * shows. onSignal then steps through fall, land, dizzy, recover and run, dropping one bomb that
 * follows the player, while the bossDie property sends the fall straight to the end animation.
 * Other states, events and updates go to the superclass.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PlayerFollower;

public class WitchBoss extends BoneBombBoss {
    /**
     * Makes sure only one bomb drops when the recovery run starts.
     */
    boolean bombSpawned;
    /**
     * Animation chosen in takeDamage for playDeathAnim to show; 0 means none is shown.
     */
    public int deathAnim2;
    /**
     * Static; set when the recovery bomb drops and cleared by resetState and resetBombDropped.
     */
    public static boolean bombDropped;
    private Bone bombBone;


    /**
     * True when the map properties contain "bossDie"; a fall death then ends the fight instead of
     * recovering.
     */
    private Boolean bossDied = false;

    public WitchBoss(float x, float y, MapWrapper<String, String> props) {
        super(281, 50, 1, AnimationIds.witchDieEnd, AnimationIds.witchHurt, AnimationIds.witchHit, -1);
        properties = props;
        spawnPosition = new com.taltavik.collision.Vector3(x, y);
        position = new Vector3();
        velocity = new Vector3();
        throwTarget = new com.taltavik.collision.Vector3();
        // Starts with bomb and bone throws; resetState adds the chasing attack.
        attackPicker = new com.taltavik.newgameproject.RandomPool<>(new BossState[]{
                BossState.ATTACK_BOMB_THROW,
                BossState.ATTACK_BONE_THROW,
        });

        // Three 0 entries and two 1 entries.
        bombPattern = new com.taltavik.newgameproject.RandomPool<>(new Integer[]{0, 1, 0,1,0});
        stunTimer3 = new com.taltavik.newgameproject.FrameTimer(10f);
        idleTimer = new com.taltavik.newgameproject.FrameTimer(0.2f);
        flashTimer = new FrameTimer(flashInterval);
        com.taltavik.newgameproject.SoundManager.loadBossSounds();
        resetState();
        setupAnimationMixes();
        if (props.containsKey("bossDie"))
            bossDied = true;
    }
    public static void resetBombDropped(){
        bombDropped = false;
    }

    /**
     * Same logic as the superclass's health bar but with bossBounds: the bar is created once the
     * boss overlaps them, then scaled to health / maxHp.
     */
    private void updateHealthBar2() {


        if (com.taltavik.newgameproject.hud.HudManager.bossHealthBar == null) {
            com.taltavik.newgameproject.camera.CameraManager.alignTo(bossBounds);
            if (collidesWith(bossBounds)) {
                com.taltavik.newgameproject.hud.HudManager.bossHealthBar = new com.taltavik.newgameproject.hud.BossHealthBar("Images/GUI/bossHealth/witchBoss.png");
            }
        } else {
            com.taltavik.newgameproject.hud.HudManager.bossHealthBar.setScale((float) health / maxHp);
        }
    }


    private void removeFromBossList() {
        GamePlayView.player.stateMachine.handleExit(this);
    }



    private void throwChasingBomb(){
        // -1 when the boss is to the right of the player, otherwise 1, including when both are at
        // the same x.
        int direction = (position.x>GamePlayView.player.position.x) ? -1  : 1;
        AimingTurretEnemy turret = new AimingTurretEnemy(bombBone.getWorldX()+position.x,bombBone.getWorldY()+position.y,direction);
        spawnObject(turret);
        com.taltavik.newgameproject.SoundManager.playSound(AnimationIds.witchBombThrowSound);
        turret.parent = this;
    }
    /**
     * Rebuilds the animator and collider and restores full health at the spawn point, hidden,
     * paused and invulnerable. The bones are looked up only after the new skeleton exists, and
     * every call adds one more chasing-attack entry to attackPicker.
     */
    @Override
    public void resetState() {
        animator = new com.taltavik.collision.SkeletonEntity(this, new com.taltavik.bitmap.SpineActor(this, com.taltavik.newgameproject.Constants.witchAtlas, com.taltavik.newgameproject.Constants.witchSkeleton));
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        paused = true;
        isOnScreen = true;
        hidden = true;
        isInvulnerable = true;
        health = maxHp;
        position.x = spawnPosition.x;
        position.y = spawnPosition.y;
        bombDropped = false;


        animator.update();
        animator.update();
        animator.update();
        behaviour.setLayer("enemyLayer");
        attackPicker.addItem(BossState.CHASING_BOMB_THROW);
        attackLoops = 15;
        flashTimer.stop();
        startStand();
        throwBone = animator.spineActor.skeleton.findBone("bone41");
        shooterBone = animator.spineActor.skeleton.findBone("shooter");
        bombBone = animator.spineActor.skeleton.findBone("bomb");

        setDamageValues(3, 0.5f, 5);


    }


    @Override
    protected void startWalk() {
        state = BossState.WALK;
        // Below half health the witch runs instead of walking; with a maxHp of 50, 26 health walks
        // and 25 runs because the comparison is strict.
        if (health > maxHp * 0.5f) {
            animator.configure(AnimationIds.witchWalk, true, -1);
        } else
            animator.configure(AnimationIds.witchRun, true, -1);
        actionInterval = 1;
    }
    /**
     * Clearing isOnScreen here stops takeDamage from starting death a second time.
     */
    @Override
    protected void startDie() {


                dying = true;
                paused = false;
                isOnScreen = false;
                state = BossState.DIE;


                if(!com.taltavik.newgameproject.LevelManager.isBonusMode)
                    playDeathAnim();
                else{
                    com.taltavik.newgameproject.SoundManager.playSound(AnimationIds.bossDieSound);
                    playStunAnimation();
                }
                com.taltavik.newgameproject.MusicManager.pauseCurrent();
        // In bonus mode no death sequence is signalled, so the hand-off happens right away.
        if(com.taltavik.newgameproject.LevelManager.isBonusMode){
        GamePlayView.player.stateMachine.handleExit(this);
        }
        // The achievement depends on typeId and is skipped in bonus mode.
        if (!com.taltavik.newgameproject.LevelManager.isBonusMode && typeId == 280) {
            com.taltavik.newgameproject.ThreadUtil.onMessage("YOUR_ACHIEVEMENT_ID_280");
        } else if (!com.taltavik.newgameproject.LevelManager.isBonusMode && typeId == 281 ) {
            com.taltavik.newgameproject.ThreadUtil.onMessage("YOUR_ACHIEVEMENT_ID_281");
        }


    }


    @Override
    protected void updateState() {
        // The chasing state has its own update, and the health bar is refreshed in every state.
        if( state == BossState.CHASING_BOMB_THROW){
            updateChasingBomb();
        }else {
            super.updateState();
        }
        updateHealthBar2();
    }
    @Override
    protected void updateDie() {
        // Once the run animation from the recovery step is current, initState is called.
        if (animator.currentAnimation == AnimationIds.witchRun) {
            initState();
        }
    }

    @Override
    public void onSignal(int signalID) {

        // The order of tests matters: with bossDied, the end of the fall goes to the end animation
        // before the general death branch can start the landing.
        if (signalID == AnimationIds.witchChaseBombThrow) {
            changeState(BossState.LAUGH);
        }else if (state == BossState.DIE && signalID == AnimationIds.witchDieFall && bossDied) {
            animator.configure(AnimationIds.witchDieEnd, false, 1);
        } else if (signalID == AnimationIds.witchDieEnd) {
            removeFromBossList();
        } else if (state == BossState.DIE && !LevelManager.isBonusMode) {


            // A hurt animation or attack ending during death makes the witch dizzy, and each later
            // end advances the sequence: land, dizzy, recover, run.
            if (signalID == attackAnim || animator.currentAnimation == AnimationIds.witchHurt ) {
                animator.configure(AnimationIds.witchDizzy, true, 1);


            }
            else if(animator.currentAnimation == AnimationIds.witchDieFall){

                animator.configure(AnimationIds.witchDieLand, false, 3);

            }else if (signalID == AnimationIds.witchDieLand) {
                animator.configure(AnimationIds.witchDizzy, true, 1);
            } else if (signalID == AnimationIds.witchDizzy) {
                animator.configure(AnimationIds.witchDieRecover, true, 1);
            } else if (signalID == AnimationIds.witchDieRecover) {
                velocity.x = 2;
                animator.configure(AnimationIds.witchRun, false, -1);

                // On recovery the witch runs at speed 2 and drops one player-following bomb,
                // placed above... at the player's x minus half the player's width and 100 plus
                // half the animator height from the boss's y.
                if (!bombSpawned) {
                    bombSpawned = true;
                    PlayerFollower bomb=  new PlayerFollower(GamePlayView.player.position.x-GamePlayView.player.behaviour.getWidth()/2,position.y-animator.getHeight()/2-100);
                    bomb.following=true;
                    bomb.layer=bomb;
                    bombDropped = true;
                    GamePlayView.world.objects.add(bomb);
                    GamePlayView.world.animatedObjects.add(bomb);
                }

            }
        } else {
            super.onSignal(signalID);
        }


    }

    @Override
    public void onSignalValue(int id, float v, String metaData) {
        // In the chasing state every value event throws a bomb, whatever its id.
        if(state == BossState.CHASING_BOMB_THROW){
            throwChasingBomb();
        }else
        super.onSignalValue(id, v, metaData);

    }

    /**
     * Damage is always subtracted and nothing more happens while dizzy. Otherwise a hit from
     * typeId 329 or a special hit only flashes, a jumpover hit plays the hurt sound and animId,
     * and any other hit stuns the witch.
     */
    @Override
    public void takeDamage(com.taltavik.collision.GameObject collider, int otherDamage, int animId, int hitType) {
        health -= getDamageFor(hitType, collider);

        if (health > 0) {
            if (animator.currentAnimation != AnimationIds.witchDizzy) {

                if (collider.typeId == 329 || hitType == specialHitType) {
                    com.taltavik.debug.DebugManager.logDevice("Damaged from bullet");
                    tint = new Color(255f, 0f, 0f, 255);
                    flashTimer.start();
                } else {
                    if (hitType == jumpoverHitType) {
                        com.taltavik.newgameproject.SoundManager.playSound(com.taltavik.newgameproject.AnimationIds.hurtSound);
                        animator.configure(animId, false, 1);
                    } else
                        changeState(BossState.STUNNED);
                }
            }
        } else if (isOnScreen) {

            // Death animation: jumpover uses hurtAnim, typeId 329 uses the fall with bossDied and
            // recover without it, and anything else uses the fall.
            if (hitType == jumpoverHitType) {
                deathAnim2 = hurtAnim;
            } else if ( collider.typeId == 329){
            if (bossDied)
                deathAnim2 = AnimationIds.witchDieFall;
            else {
                deathAnim2 = AnimationIds.witchDieRecover;
            }}
             else {
                deathAnim2 = AnimationIds.witchDieFall;
            }





            changeState(BossState.DIE);
        }

    }

    @Override
    protected void renderSelf(PolygonSpriteBatch batch, Vector3 offset) {
        com.taltavik.bitmap.Bitmap.drawStringAtOffset(batch, "v " + com.taltavik.bitmap.PlatformUtils.lookupHash(animator.currentAnimation), position, offset);

    }

    @Override
    protected void enterState(BossState target) {
        // The chasing attack has no case in the switch and goes through updateHealthBar instead.
        if (target == BossState.CHASING_BOMB_THROW) {
            updateHealthBar();
        } else {
            switch (target) {
                case STAND:
                    startStand();
                    break;
                case WALK:
                    startWalk();
                    break;
                case ATTACK_BONE_THROW:
                    startBoneThrow();
                    break;
                case ATTACK_BOMB_THROW:
                    startBombThrow();
                    break;
                case STUNNED:
                    enterStunned();
                    break;
                case LAUGH:
                    startLaugh();
                    break;
                case DIE:
                    startDie();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void exitState(BossState current) {
        // Tests the state field, not current, to decide whether the chasing attack is the state
        // being left.
        if (state== BossState.CHASING_BOMB_THROW){
            endChasingBomb();
        } else{
            super.exitState(current);
        }
    }



    /**
     * Despite its name, this enters the chasing-bomb attack: it sets the state directly and starts
     * the attack animation.
     */
    protected void updateHealthBar() {

        state = BossState.CHASING_BOMB_THROW;
        animator.configure(AnimationIds.witchChaseBombThrow, true, 2);
    }
    protected void updateChasingBomb(){

    }
    protected void endChasingBomb(){

    }


    /**
     * Shows the animation chosen in takeDamage only if one was chosen; the hurt sound always
     * plays.
     */
    public void playDeathAnim() {

        if (deathAnim2 != 0) {
            animator.configure(deathAnim2, false, 1);
        }
        com.taltavik.newgameproject.SoundManager.playSound(AnimationIds.hurtSound);

    }



}
