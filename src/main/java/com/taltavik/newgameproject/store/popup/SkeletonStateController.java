/*
 * Store popup that overlays a sprite and two text effects on a Spine skeleton, following one bone.
 * Each update, updateLayout copies that bone's position, scale and rotation into the offsets and
 * rotation that drawContent uses. A touch released on the bounding box named cancel starts the
 * exit animation, after which the base class clears the overlay. atlas and skeletonData are shared
 * statically and are set to null by releaseResources.
 */
package com.taltavik.newgameproject.store.popup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.TextBox;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class SkeletonStateController extends AbstractStateController {

    public static TextureAtlas atlas;
    public static SkeletonData skeletonData;
    private Bone bone;
    private Bitmap sprite;
    private Vector3 boneOffset;
    private Vector3 bodyOffset;
    private Vector3 leftOffset;
    private Vector3 rightOffset;
    private float rotation;
    private TextBox leftEffect;
    private TextBox rightEffect;

    protected SkeletonStateController() {
        super(0, null);
    }

    public static void releaseResources() {
        atlas = null;
        skeletonData = null;
    }

    private void resetState() {
    }

    @Override
    protected void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    protected void drawContent(PolygonSpriteBatch spriteBatch) {
        // The sprite is drawn about its centre and rotated by the bone's rotation; boneOffset
        // holds the bone's x and y scale, not a position.
        Bitmap.drawBitmapTransformed(spriteBatch,sprite, bodyOffset.x,  bodyOffset.y, sprite.width() / 2, sprite.height()  / 2, rotation, boneOffset.x, boneOffset.y);
        //draw the effect
        leftEffect.render(spriteBatch, leftOffset.x, leftOffset.y);
        rightEffect.render(spriteBatch, rightOffset.x, rightOffset.y);
    }

    @Override
    public void onStateEnd(int animationID) {

    }

    @Override
    public void onEventTriggered(int frameID, float audioVolume, String eventName) {

    }

    @Override
    protected void onTouchUp(int pointer, int x, int y) {
        // The collider reports the attachment under the touch. The two checks together pass only
        // for cancel, since cancel can never equal buy.
        String name = animator.attachmentNameAt(x,y);
        DebugManager.logDevice("bounding box "+ name);
        if (!"buy".equals(name) && "cancel".equals(name))
            setState(2);
    }

    @Override
    public void onComplete(int animationID) {
        resetState();
    }

    @Override
    protected void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    protected void updateLayout() {
        //bone offset + world offset.
        bodyOffset.x = bone.getX() + animationState.skeleton.getX() - (sprite.width() / 2);
        // Bone y is negated before the skeleton's y is added. Half the sprite's size is taken off
        // each axis so the sprite ends up centred on the bone.
        bodyOffset.y = (-bone.getY()) + animationState.skeleton.getY() - (sprite.height() / 2);
        boneOffset.x = bone.getScaleX();
        boneOffset.y = bone.getScaleY() ;
        rotation = bone.getRotation();
        // Both effects scale with the bone's x scale only.
        leftEffect.scale = bone.getScaleX();
        rightEffect.scale = bone.getScaleX();
    }
}
