/*
 * Drives a SpineActor for one game object. configure starts an animation only on a change or a
 * forced restart, update advances the actor and poses the skeleton for the owner, and getWidth and
 * getHeight measure the current pose's bounds. Once deallocate drops the owner, update still
 * advances the animation but no longer changes the skeleton's position or rotation.
 */
package com.taltavik.collision;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.bitmap.SpineActor;

/**
 * The Spine animator of a game object: plays animation ids on its SpineActor and poses the
 * skeleton at the owner's rotation, drawn at the owner's position.
 */
public class SkeletonEntity extends SceneLayer
{
    /**
     * Buffers reused by every measure, so measuring allocates nothing; boundsSize is the vector
     * measure returns.
     */
    private final Vector2 boundsOffset = new Vector2();
    private final Vector2 boundsSize = new Vector2();
    private final FloatArray boundsVertices = new FloatArray();

    public SkeletonEntity(GameObject owner, SpineActor spineActor)
    {
        this.owner = owner;
        this.spineActor = spineActor;
    }

    @Override
    public void configure(int animationId, boolean restart, int loops)
    {
        // As in FrameAnimation, the animation already playing goes on unless a restart is asked
        // for. Completion reaches the SpineActor's listener once the loops are played.
        if (this.currentAnimation != animationId || restart)
        {
            this.layerCount = loops;
            spineActor.playAnimationLoops(animationId, loops);
        }
        this.currentAnimation = animationId;
    }

    /**
     * The game reads a bone's world position as its offset from the owner and adds the owner's
     * position itself (a shot spawns at bone + position), so the skeleton is posed at the origin;
     * then it is set to the owner's position, where it is drawn and bounded.
     */
    @Override
    public void update()
    {
        if (owner != null)
        {
            spineActor.skeleton.setPosition(0, 0);
            // The rotation is set on the root bone before the world transform, so bone offsets
            // come out rotated with the owner.
            spineActor.skeleton.getRootBone().setRotation(owner.rotation);
        }
        spineActor.update();
        spineActor.skeleton.updateWorldTransform();
        if (owner != null)
        {
            spineActor.skeleton.setPosition(owner.position.x, owner.position.y);
        }
    }

    /**
     * Width of the current pose's bounding box.
     */
    @Override
    public int getWidth()
    {
        return (int) measure().x;
    }

    /**
     * Height of the current pose's bounding box.
     */
    @Override
    public int getHeight()
    {
        return (int) measure().y;
    }

    /**
     * Returns the shared boundsSize itself, so a later call overwrites a vector a caller kept;
     * read x or y at once, as getWidth and getHeight do.
     */
    private Vector2 measure()
    {
        // Posed again where it was posed, so bone reads keep their place.
        float x = spineActor.skeleton.getX(), y = spineActor.skeleton.getY();
        spineActor.skeleton.setPosition(SpineActor.posedX(spineActor.skeleton), SpineActor.posedY(spineActor.skeleton));
        spineActor.skeleton.updateWorldTransform();
        spineActor.skeleton.getBounds(boundsOffset, boundsSize, boundsVertices);
        // Only the position is restored; the world transform stays as computed at the posed point.
        spineActor.skeleton.setPosition(x, y);
        return boundsSize;
    }

    /**
     * Lets go of the owner; the skeleton stays, as a swapped-out player is drawn once more in the
     * frame of its swap (GamePlayView.swapPlayerA).
     */
    @Override
    public void deallocate()
    {
        this.owner = null;
    }
}
