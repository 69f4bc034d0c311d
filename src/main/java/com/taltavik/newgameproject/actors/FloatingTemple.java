/*
 * Places a static Spine-animated temple and loops its floating animation. The constructor builds
 * the skeleton, starts the animation, and then lowers y by half the animator height. That last
 * step works only because the animator already exists by then. update advances the animation, and
 * render draws it with the camera offset and applies the optional tint.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;

public class FloatingTemple extends Actor {

    public FloatingTemple(float x, float y) {
        this.typeId = 485;
        position = new Vector3(x,y);
        initAnimation();
        playFloatingAnimation();
        // Must come after initAnimation, because getHeight reads from the animator built there.
        position.y -= animator.getHeight() / 2;
    }

    private void initAnimation() {
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.floatingTempleAtlas, Constants.floatingTempleSkeleton));
    }

    private void playFloatingAnimation() {
        this.animator.configure(PlatformUtils.hashAndStore("floatingTemple"), true, -1);
    }

    @Override
    public void update() {
        this.animator.update();
    }

    @Override
    public void onSignal(int id) {

    }

    @Override
    public void onSignalValue(int id, float value, String data) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);
        // The tint is set after drawing, so a changed tint shows from the next render onward.
        if (tint!=null) {
            animator.spineActor.skeleton.setColor(tint);
        }
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void deallocate() {

    }
}
