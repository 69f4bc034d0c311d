/*
 * A falling hazard of the kind CloudEnemy spawns at its fire bone. Each update applies its own
 * capped gravity and then checks the removal rectangle. It then probes the world for a collider
 * ahead of it, and on a hit it plays an impact effect and is removed. When converted, it turns
 * into a CandyPickup2 with an effect and a sound. It never hits actors, and resetObject removes it
 * instead of restoring it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Actor;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;

public class DropEnemy extends Enemy {

    /**
     * Added to velocity.y each update while not solid. From rest it reaches the 1.5 cap after 15
     * updates.
     */
    float gravity = 0.1f;
    public DropEnemy(float x, float y) {
        super(504, 1000, 1, -1, -1, -1, -1);
        // Constants are initialised before the skeleton and atlas constants below are read.
        Constants.init();
        activate();
        isInvulnerable = true;
        isInvulnerable =true;

        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.DROP_SKELETON, Constants.DROP_ATLAS));
        animator.configure(AnimationIds.DROP_IDLE, true, -1);
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
    }


    @Override
    public void updateBehavior() {
        applyGravity();
        // Removed once its position lies outside MapManager.removeRect.
        if(!containsPoint(MapManager.removeRect))
        {
            markedForRemoval=true;
        }

        canChasePlayer();
        animator.update();
        behaviour.update();
    }



    @Override
    public void applyGravity(){
        if (!isSolid) {
            velocity.y += gravity;
            //terminal velocity
            if (velocity.y > 1.5f)
                velocity.y = 1.5f;
            position.y += velocity.y * timeScale;

        }
    }
    void canChasePlayer(){
      // Probes half the collider height from the centre along the fall direction, one velocity.x
      // step ahead.
      if (GamePlayView.world.findColliderAt(position.x+velocity.x, position.y+behaviour.getHeight()/2.0f) != null) {
          SpineEffect.create(SpineEffect.smasherImpactId, position.x, position.y, 1, this, false, 0f, 1.3f, 255, 142, 0, 255);
          markedForRemoval=true;
      }
    }
    @Override
    protected void convertToDrop() {
        // r + 1 passed to the pickup is the plain randomInt(5) value.
        int r = PlatformUtils.randomInt(5)-1;

        CandyPickup2 pickup2 = new CandyPickup2(position.x, position.y, r+1, true, facing);

        SpineEffect.create(SpineEffect.enemyToFruitId, new Vector3(position.x, position.y), 1,  this, false, 0f, 2.0f);
        SoundManager.playSound(AnimationIds.CONVERT_SOUND);
        GamePlayView.world.objects.add(pickup2);
        GamePlayView.world.animatedObjects.add(pickup2);
        pickup2.layer = pickup2;
        pickup2.name = "convertedFrom_"+this.name;
        markedForRemoval = true;
    }
    @Override
    public boolean canHit(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {
        SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, cameraPos);
    }
    @Override
    public void resetObject() {
        // A level reset removes drops instead of restoring them.
        markedForRemoval=true;
    }
}
