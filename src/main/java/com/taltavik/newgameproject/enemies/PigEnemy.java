/*
 * A pig enemy whose behaviour type is kept in auxCounter. Type 0 stands, follows slopes and turns
 * toward the player; type 1 walks through updateGroundState; type 2 spawns tiny, lands once and
 * grows to full size. updateBehavior picks that behaviour only when the pig is on screen and
 * neither thrown (isBlocked) nor launched (isLocked). Otherwise it runs the thrown, launched or
 * hurt-recoil steps, then steps the animator and collider. jumpsLeft counts how many surviving
 * hits it takes before the hit-jump animation plays.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.state.PlayerController;

public class PigEnemy extends Enemy
{
    private int jumpsLeft;
    private int maxJumps;
    /**
     * This is the current scale of the root bone and collider box for a type 2 pig. It starts
     * small and is raised each frame by canChasePlayer.
     */
    private float blendRate=0.09f;
    private boolean landed;

    public PigEnemy(float x, float y,int type)
    {
        super(259, 3, 1, AnimationIds.pigIdle, AnimationIds.pigHurt, AnimationIds.pigAttack,AnimationIds.pigDie);
        position = new Vector3(x, y);
        velocity=new Vector3();
        auxCounter=type;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.pigAtlas,Constants.pigSkeleton));
        // Type 2 first gets the walk animation from playStateAnim, which the spawn animation then
        // replaces.
        playStateAnim(type);
        if(type==2){
            animator.configure(AnimationIds.pigSpawn,true,-1);
            animator.spineActor.skeleton.getRootBone().setScale(blendRate);
            landed=false;
        }
        bone=(animator.spineActor.skeleton.getRootBone());
        rowIndex=0;
        colIndex=0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.setLayer("enemyLayer");
        initFromSpawn(animator.currentAnimation, x, y);
        DebugManager.logLevel("Enemy PIG Created", (short) 1);
    }

    public PigEnemy(float x, float y,int type,MapWrapper<String,String> properties){
        this(x,y,type);
        applyProperties(properties);
        // The count is parsed as a float and truncated, so "2.7" gives 2, and it defaults to 1.
        // Health is raised to at least this count: health 1 with a count of 3 gives health 3 and
        // maxHp 4.
        maxJumps=jumpsLeft=(int) Float.parseFloat(properties.getOrDefault("jumpOverCount","1"));
        if(health<=maxJumps){
            maxHp=(health=maxJumps)+1;
        }
        behaviour.setLayer("enemyLayer");
        resetState();
    }

    private void canChasePlayer()
    {
        // The landing animation plays once, on the first solid frame. Its end signal hands the pig
        // its type animation through onSignal.
        if(!landed&&isSolid){
            animator.configure(AnimationIds.pigLand, false,1) ;
            velocity.x=0;
            landed=true;
        }
        if(!isSolid){
            // Horizontal drift happens only while airborne, since landing zeroes velocity.x.
            position.x+=velocity.x*facing;
        }
        // grow towards full size
        blendRate=GeometryUtils.interpolate(blendRate,1,0.01f);
        animator.spineActor.skeleton.getRootBone().setScale(blendRate);
        behaviour.box.setScale(blendRate);
        updateGroundState();
    }
    private void playStateAnim(int type)
    {
        // Any type other than 0 and 1 walks like type 1.
        if(type==0){
            animator.configure(AnimationIds.pigStand,true,-1);
        }
        else if(type==1){
            velocity.x=baseSpeed;
            animator.configure(AnimationIds.pigWalk,true,-1);
        }
        else {
            velocity.x=baseSpeed;
            animator.configure(AnimationIds.pigWalk,true,-1);
        }
    }
    @Override
    public void updateBehavior()
    {
        // isBlocked is checked before isLocked, so a pig that is both thrown and launched takes
        // the thrown update.
        if(isOnScreen&&!isLocked&&!isBlocked) {
            if(auxCounter==1){
                updateGroundState();
            }
            else if(auxCounter==0){
                followGroundSlope();
                applyGravity();
                if(animator.currentAnimation== AnimationIds.pigStand){
                    faceTowardsPlayer();
                }
            }
            else if(auxCounter==2){
                canChasePlayer();
            }
        } else if(isBlocked){
            updateWhileThrown();
        } else if(isLocked){
            updateMovement();
            applyGravity();
        }
        else {
            applyGravity();
            applyHurtRecoil();
        }
        // Only spawned pigs (type 2) decrement SmudgeBoss.spawnCount when marked for removal.
        if(auxCounter==2&&markedForRemoval){
            SmudgeBoss.spawnCount--;
        }
        animator.update();
        behaviour.update();
    }
    @Override
    public void onSignal(int signalId)
    {
        // A finished hurt or attack animation sends the pig into the thrown state with pigThrown.
        if(signalId== AnimationIds.pigLand){
            playStateAnim(auxCounter);
        }
        else if(signalId==idleAnim){
            playIdleAnim();
        }
        else if(signalId==hurtAnim||signalId==attackAnim){
            enterThrownState(AnimationIds.pigThrown);
        }
        else if(signalId==hurtAnim||signalId==attackAnim){
            if(health>0){
                playStateAnim(auxCounter);
            } else onDeath();
        }
    }
    @Override
    public void onSignalValue(int i, float v, String s) {

    }
    @Override
    public void takeDamage(GameObject attacker, int damage, int hitJumpAnim, int state)
    {
        endAbility();
        // Damage applies unless the hit-jump animation is already running. A DEAD or HIT state
        // always applies it.
        if (animator.currentAnimation != hitJumpAnim || (state == STATE_DEAD) || (state == STATE_HIT)) {
            health -= damage;
            DebugManager.logDevice("HP " + health);
            if (health > 0) {
                // A surviving hit uses up a jump. The hit-jump animation plays once jumps run out
                // in the idle state, or at 1 health in the active state. A thrown pig plays it in
                // neither case.
                jumpsLeft--;
                if(!thrown&&jumpsLeft<1&&state==STATE_IDLE) {
                    animator.configure(hitJumpAnim, true,1);
                    paused=false;
                }
                else if(!thrown&&state==STATE_ACTIVE&&health==1){
                    animator.configure(hitJumpAnim, true,1);
                }
            } else {
                if (state != STATE_IDLE) {
                    // A lethal non-idle hit knocks the pig 3 units in the direction the attacker
                    // is moving.
                    int dir = (attacker.velocity.x > 0) ? 1 : -1;
                    velocity.x = 3 * dir;
                } else {
                    velocity.x = 0;
                }
                onDeath();
            }
            if (state == STATE_DEAD) {
                if (attacker.typeId == 100) {
                    if (PlayerController.isMountedAlt) {
                        attacker.onMessage(611, this);
                    }
                }
            }
        }
        // A HIT state launches the pig whether or not damage applied: 4 in the player's facing
        // direction and -12 vertically, and it leaves the ground.
        if(state==STATE_HIT){
            isBlocked=true;
            velocity.x=4*PlayerController.facingDirection;
            velocity.y=-12;
            isSolid=false;
        }
    }
    @Override
    public void onLaunched()
    {
        super.onLaunched();
        animator.configure(AnimationIds.pigSpawn,false,-1);
    }
    @Override
    public void resetAfterHit()
    {
        super.resetAfterHit();
        // Jumps are restored. The landing animation's end signal then resumes the type animation.
        jumpsLeft=maxJumps;
        animator.configure(AnimationIds.pigLand, false,1) ;
    }

    @Override
    public boolean canHit(Actor attacker) {
        return false;
    }

    @Override
    public void deallocate() {

    }
    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 moveCamTo)
    {
        SpineActor.drawWithOffset(spriteBatch,animator.spineActor.skeleton,moveCamTo);
        // The tint is applied after drawing, so it shows from the next frame.
        if(tint!=null){
           animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, moveCamTo);
    }

    @Override
    protected void onEnable() {
        // Spawned pigs (type 2) skip the base enable behaviour.
        if(auxCounter!=2){
           super.onEnable();
        }
    }
}
