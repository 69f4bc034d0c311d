/*
 * A one-shot animated effect: the constructor places it and starts the effect skeleton's play
 * animation for a single run, update advances that animation, and render draws the skeleton offset
 * by the camera. It interacts with no actor, and the first signal it receives removes it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class AnimatedEffect extends Actor {

    public AnimatedEffect(float x,float y){
        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this,Constants.effectAtlas,Constants.effectSkeletonData));
        animator.configure(AnimationIds.EFFECT_PLAY,false,1);
    }


    @Override
    public void update() {
        animator.update();
    }

    @Override
    public void onSignal(int i){
        // Every signal id, whatever its value, ends the effect.
        markedForRemoval = true;
    }

    @Override
    public void onSignalValue(int i, float f, String s){

    }

    @Override
    public void render(PolygonSpriteBatch g,Vector3 cameraPosition) {

        SpineActor.drawWithOffset(g,animator.spineActor.skeleton,cameraPosition);
    }

    @Override
    public boolean canInteract(Actor actor){
        return false;
    }

    @Override
    public void deallocate() {

    }
}
