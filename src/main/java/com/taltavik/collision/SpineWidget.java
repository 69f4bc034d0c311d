package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.newgameproject.ThreadUtil;

/**
 * A widget drawn and hit-tested through a Spine skeleton. It has four states: 0 and 2 play once, 1
 * loops, and 3 plays once, each mapped to an animation ID by loadStateIds.
 */
public class SpineWidget extends Widget implements ActorListener
{
    protected SpineActor animator;
    protected SkeletonCollider hitbox;
    protected Bone bone;
    protected int currentState;
    protected int lastState;
    protected short flags = 0;
    public String label;
    public float cooldown = 0;
    private int[] stateIds;

    protected SpineWidget(int id)
    {
        super(id);
    }

    // Starts animation corresponding to the specified state; -999 means no animation
    private void playState(int state, boolean loop)
    {
        // Records lastState even when there is no animation, so update then stops advancing the
        // animator and hitbox.
        if (state == -999)
        {
            animator.skeleton.setBonesToSetupPose();
        } else
        {
            animator.playAnimation(state, loop);
        }
        lastState = state;

    }

    /**
     * Updates the fields of an animated widget, including its current
     * properties and its positioning.
     */
    @Override
    public void update()
    {
        // Each update removes about one 60 Hz frame, so a cooldown of 40 skips three updates.
        // While it is positive, nothing follows the bone, animates or draws.
        if (cooldown > 0)
        {
            cooldown -= 16.6666f;
            return;
        }

        // flags is a bit set, and following only happens when a bone has been assigned.
        if (flags != 0 && bone != null)
        {
            // Follow the bone's position
            if ((flags & 4) != 0)
            {
                animator.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
            }
            // Follow the bone's rotation
            if ((flags & 8) != 0)
            {
                animator.skeleton.getRootBone().setRotation(bone.getRotation());
            }
            if ((flags & 0x10) != 0)
            {
                animator.skeleton.setColor(bone.getSkeleton().getColor());
            }
        }

        if (lastState != -999)
        {
            animator.update();
            hitbox.update();
        }
    }

    /**
     * Sets the position of the widget and updates its hit box.
     */
    @Override
    public void setPosition(float px, float py)
    {
        // Bounds come from the skeleton's hitbox extents, not width and height. animator and
        // hitbox must exist before the first call.
        x = px;
        y = py;
        animator.skeleton.setPosition(px, py);
        hitbox.update();
        left = (int) hitbox.getMinX();
        right = (int) hitbox.getMaxX();
        top = (int) hitbox.getMinY();
        bottom = (int) hitbox.getMaxY();
    }

    @Override
    public void onSignal(int id)
    {
        // Requires loadStateIds first. IDs are checked in state order and the first match wins, so
        // with missing names sharing -999 an event is treated as state 0.
        if (id == stateIds[0])
        {
            setState(1);
        } else if (id == stateIds[1])
        {

        } else
        {
            if (id == stateIds[2])
            {
                // The listener is told before the widget returns to its looping state, and
                // onFinished runs last.
                if (listener != null)
                {
                    listener.accepts(this);
                }
                setState(1); // Back to the looping state
                onFinished();
            } else
            {
                // A rejected event notifies the listener but leaves the state unchanged.
                if (id == stateIds[3])
                {
                    if (listener != null)
                    {
                        listener.rejects(this);
                    }
                }
            }
        }
    }

    // Signals are ignored by default.
    @Override
    public void onSignalValue(int signal, float duration, String signalString)
    {
    }

    /**
     * Renders the text label and widget onto the graphics.
     */
    @Override
    public void draw(PolygonSpriteBatch g)
    {
        if (cooldown > 0)
        {
            return;
        }

        SpineActor.draw(g, animator.skeleton);
        hitbox.draw(g, Vector3.ZERO);
        if (label != null)
        {
            // The label starts at the hitbox's left edge, level with the widget's y.
            Bitmap.drawString(g, label, left, getY());
        }
    }

    /**
     * Performs a hit test by checking if the mouse click lies within the
     * widget shape.
     */
    @Override
    public boolean hitTest(int px, int py)
    {
        // A hit also has side effects: it switches to state 2 and plays the click sound. Calling
        // this just to query a point presses the widget.
        boolean hit = hitbox.containsPoint(px, py);
        if (hit)
        {
            setState(2);
            ThreadUtil.playClickSound();
        }
        return hit;
    }

    // Resolves the four state animation names to IDs; a missing name maps to -999.
    public int[] loadStateIds(String[] labels)
    {
        // labels must hold at least four entries, one for each state.
        stateIds = new int[4];

        for (int i = 0; i < 4; i++)
        {
            stateIds[i] = labels[i] != null ? PlatformUtils.hashAndStore(labels[i]) : -999;
        }

        return stateIds;
    }

    /**
     * Empty method override to prevent parent from executing frame advancing
     * code.
     */
    @Override
    public void advanceFrame()
    {

    }

    // Moves the SpineWidget in the specified direction by modifying its x and y values.
    public void moveBy(float dx, float dy)
    {
        setPosition(x + dx, y + dy); // Also updates the hit box
    }

    // Sets the current state and calls playState according to the specified state
    public void setState(int state)
    {
        currentState = state;

        // Values outside 0 to 3 are stored but play nothing.
        switch (currentState)
        {
            case 0:
                playState(stateIds[0], false);
                break;
            case 1:
                playState(stateIds[1], true);
                break;
            case 2:
                playState(stateIds[2], false);
                break;
            case 3:
                playState(stateIds[3], false);
                break;
        }
    }

    // Returns the widget's ID
    @Override
    public int getId()
    {
        return widgetId;
    }

    // Called when a widget is destroyed or no longer needed
    @Override
    public void dispose()
    {
        // Does not release the parent's frames. The widget must not be updated, drawn or moved
        // after this.
        hitbox = null;
        animator = null;
    }

    // Returns the widget's x co-ordinate.
    @Override
    public float getX()
    {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }

    // Called after the accepted state's event; empty by default.
    public void onFinished()
    {

    }

    public int getState()
    {
        return currentState;
    }
}
