/*
 * A looping Spine overlay pinned to the camera. Each update aligns target to the camera view and
 * puts the prop at the view's horizontal center and bottom edge. It then scales the root bone by
 * view size over screen size and advances the animation. The prop is drawn with the camera offset,
 * reports a collision with any bounds and refuses interaction with every actor. Its signal and
 * deallocate hooks do nothing.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.camera.CameraManager;

public class SpineProp extends Actor {
    public Bone bone;
    private Bounds target;
    private Vector3 prevPosition;
    public SpineProp(){
        typeId=486;
        position=new Vector3(GameManager.screenWidth*0.5f,GameManager.screenHeight);
        prevPosition=new Vector3(position);
        animator=new SkeletonEntity(this,new SpineActor(this, Constants.overlayAtlas,Constants.overlaySkeleton));
        // The overlay loop starts here with no play count, so it runs from construction onward.
        animator.configure(AnimationIds.overlayLoop,true,-1);
        // The root bone is cached so that update can rescale the whole skeleton each frame.
        bone=animator.spineActor.skeleton.getRootBone();
        target=new Bounds();
    }

    @Override
    public void update() {
        CameraManager.alignTo(target);
        position.x=CameraManager.getCenterX();
        // The skeleton origin sits on the view's bottom edge. With a view twice the screen size on
        // both axes, the bone scale below becomes 2 by 2.
        position.y=target.bottom;
        // scale the root bone to the camera view relative to the screen size
        bone.setScale(target.getScaledWidth()/GameManager.screenWidth,target.getScaledHeight()/GameManager.screenHeight);
        animator.update();
    }

    @Override
    public void onSignal(int i) {

    }

    @Override
    public void onSignalValue(int i, float v, String s) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 vector3) {
        // The skeleton is drawn shifted by the camera offset that render receives.
        SpineActor.drawWithOffset(polygonSpriteBatch,animator.spineActor.skeleton,vector3);
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        return true;
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
