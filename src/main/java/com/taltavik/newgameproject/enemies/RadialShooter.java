/*
 * A walking turret that jumps at intervals and fires a ring of TurretShot projectiles. It walks
 * until attackTimer fires and then jumps. Animation end signals then run jump, fire (one
 * projectile per entry in fireAngles), land and back to walk. attackTimer and fireAngles are set
 * only by the map-properties constructor, whose type property picks the angle set. The shooter
 * starts invulnerable and loses that only in onDeath.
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
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;

public class RadialShooter extends Enemy {

    private FrameTimer attackTimer;
    /**
     * Angles are in degrees and are passed one by one to spawnBullet.
     */
    public int[] fireAngles;
    public RadialShooter(float x, float y){
        super(271, 2, 1, AnimationIds.shooterDie, -1, AnimationIds.shooterHurt, AnimationIds.shooterDie);
        position = new Vector3(x, y);
        velocity=new Vector3();
        depth=0;
        facing=1;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.shooterAtlas,Constants.shooterSkeleton));
        canChasePlayer();
        animator.update();
        animator.update();
        bone=animator.spineActor.skeleton.getRootBone();
        rowIndex=0;
        colIndex=0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        isInvulnerable=true;
        initFromSpawn(animator.currentAnimation, x, y);
    }

    public RadialShooter(float x, float y, MapWrapper<String,String> properties){
        this(x,y);
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
        // The interval comes from attackInterval, default 2, and the timer starts at once.
        attackTimer=new FrameTimer(Float.parseFloat(properties.getOrDefault("attackInterval","2")));
        attackTimer.start();
        String type=properties.getOrDefault("type","upperHalf");
        if(type.equals("lowerHalf")){
            auxCounter=2;
            fireAngles=new int[]{180,225,270,315,0};
        }
        else if(type.equals("upperHalf")){
            auxCounter=1;
            fireAngles=new int[]{0,45,90,135,180};
        }
        else if(type.equals("fullCircle")){
            auxCounter=2;
            fireAngles=new int[]{0,45,90,135,180,225,270,315};
        }
    }
    /**
     * depth serves as walking speed here, so velocity.x becomes facing times 1.
     */
    private void canChasePlayer()
    {
        animator.configure(AnimationIds.shooterWalk,true,-1);
        depth=1;
        velocity.x=depth*facing;
    }
    private void fireRing()
    {
        SoundManager.playSound(AnimationIds.shooterFireSound.intValue());
        // One projectile is spawned per angle: 5 for the half sets, 8 for fullCircle.
        for (int i = 0; i < fireAngles.length; i++) {
            spawnBullet(fireAngles[i]);
        }
    }

    private void jumpAttack()
    {
        isSolid=false;
        // The jump leaves the ground with vertical speed -10. The jump animation's end signal
        // triggers the firing.
        velocity.y=-10;
        animator.configure(AnimationIds.shooterJump,true,1);
    }
    private void spawnBullet(float angle)
    {
        TurretShot projectile =new TurretShot(position.x,position.y,facing,0);
        // Speed is 5 with both components negated: angle 0 gives (-5, 0), 90 gives (0, -5) and 180
        // gives (5, 0).
        projectile.velocity=new Vector3(-5*GeometryUtils.cosDegrees(angle),-5*GeometryUtils.sinDegrees(angle));
        projectile.rotation=angle;
        // The projectile joins both world lists the turret uses for its projectiles.
        GamePlayView.world.objects.add(projectile);
        GamePlayView.world.animatedObjects.add(projectile);
    }
    @Override
    public void updateBehavior()
    {
        if(isOnScreen&&!isBlocked)
        {
            // The attack timer ticks only while walking, so the interval runs from the end of each
            // landing.
            if(animator.currentAnimation== AnimationIds.shooterWalk) {
                applyVelocity();
                if(attackTimer.tick()){
                    jumpAttack();
                }
            }
            else if(animator.currentAnimation==AnimationIds.shooterFire&&isSolid){
                animator.configure(AnimationIds.shooterLand,false,1);
            }
            checkWallAhead();
            updateSpriteFacing();
        }
        else if (isBlocked)
        {
            updateWhileThrown();
        }
        else {
            updateMovement();
            applyHurtRecoil();
        }
        applyGravity();
        // idleAnim is the die animation, so slope following stops while the shooter dies.
        if(animator.currentAnimation!=idleAnim){
            followGroundSlope();
        }
        animator.update();
        behaviour.update();
    }

    @Override
    public void resetState()
    {
        super.resetState();
    }

    @Override
    public void onSignal(int signalId)
    {
        if(signalId==AnimationIds.shooterHurt){
            animator.configure(AnimationIds.shooterWalk,true,-1);
        }
        else if(signalId==AnimationIds.shooterRecover){
            animator.configure(AnimationIds.shooterWalk,true,-1);
        }
        else if(signalId==AnimationIds.shooterJump){
            // The fire animation plays 3 times and the whole ring spawns at its start.
            animator.configure(AnimationIds.shooterFire,true,3);
            fireRing();
        }
        else if(signalId==AnimationIds.shooterFire){
            animator.configure(AnimationIds.shooterLand,true,1);
        }
        else if(signalId==AnimationIds.shooterLand){
            animator.configure(AnimationIds.shooterWalk,true,-1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String message)
    {
        if(id==10)
        {
            float destX= GamePlayView.player.position.x;
            float destY= GamePlayView.player.position.y;
        }
    }

    @Override
    public void takeDamage(GameObject other, int damage, int requiredAnim, int state)
    {
        // Every call removes exactly 1 health, whatever the damage. The animation and death check
        // run only in the ACTIVE or DEAD states: with 2 health, the first such hit plays
        // requiredAnim and the second calls onDeath.
        health--;
        if(state==STATE_ACTIVE||state==STATE_DEAD){
            if(health>0){
                animator.configure(requiredAnim,true,1);
            }
            else onDeath();
        }
    }

    @Override
    void updateSpriteFacing() {
        // The skeleton is mirrored when facing right (facing > 0).
        animator.spineActor.skeleton.setFlipX((facing>0));
    }

    @Override
    public void onDeath() {
        // Clearing invulnerability happens only here, before the base death handling runs.
        idleAnim=AnimationIds.shooterDie;
        isInvulnerable=false;
        super.onDeath();
    }

    @Override
    public boolean canHit(Actor attacker) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 moveCamTo) {
        SpineActor.drawWithOffset(spriteBatch,animator.spineActor.skeleton,moveCamTo);
        // The tint is applied after drawing, so it shows from the next frame.
        if(tint!=null){
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, moveCamTo);
    }
}
