/*
 * Throwable ball actor that leaves the player in the direction the player faces, falls under a
 * static gravity shared by all balls, and marks itself for removal when it hits terrain or touches
 * a hidden actor or an actor of typeId 308. The constructor sets the launch speed from
 * PlayerController flags and the player's own x velocity. Each update applies gravity, probes
 * terrain for types 0 to 2, accelerates sideways, then moves the position. canInteract spawns a
 * splash on the other actor and always returns false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpriteSheetParser;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.state.PlayerController;

/**
 * Short-lived projectile that arcs out from the player. velocity holds its velocity per
 * frame, and y grows downward.
 */
public class BouncingBall extends Actor {
    /**
     * Static, so every ball shares it: a stunned launch sets 0.25 and a normal launch or
     * resetGravity sets 0.5, which also changes how fast balls already in flight fall.
     */
    private static float gravity2 = 0.5f;
    /**
     * +1 or -1. It sets which way moveHorizontal accelerates and mirrors the sprite in render.
     */
    private float facing = 1;
    private int bounceCount = 0;
    int type;
    /**
     * Factor that scales velocity on a terrain hit: 0 stops the ball dead, and 0.1 keeps a tenth
     * of the speed, reversed.
     */
    public float bounciness;

    public BouncingBall(float x, float y, int type) {
        typeId = 329;
        isFacingLeft = false;
        position = new Vector3(x, y);
        animator = new FrameAnimation(this);
        velocity = new Vector3();
        // Only zIndex survives from this switch, because the default frame set assigned just after
        // replaces these frames.
        switch (type) {
            case 0:
                animator.setItems(Constants.BOUNCE_FRAMES_A, 600);
                zIndex = 1;
                break;
            case 1:
                animator.setItems(new Bitmap[]{Constants.BOUNCE_FRAME_B}, 600);
                zIndex = 2;
                break;


        }
        animator.setItems(Constants.BOUNCE_FRAMES_DEFAULT, 600);
        behaviour = new BoxCollider(this, 0, 0);
        facing = !PlayerController.facingRight ? -1 : 1;


        // y grows downward, so a negative value moves the ball up.
        velocity.y = -5; // Bounce up
        this.type = type;
        // Launch speed is a base plus half the player's x speed. With the player at vx 4 facing
        // right, a stunned throw gets (5 + 2) * 1 = 7 and a normal throw gets 10 + 2 = 12.
        if (PlayerController.isStunned) {
            bounciness = 0.1f;
            gravity2 = 0.25f;
            velocity.x = (5 + (GamePlayView.player.velocity.x / 2)) * facing;
        } else {
            gravity2 = 0.5f;
            bounciness = 0;
            velocity.x = (10 + (GamePlayView.player.velocity.x / 2)) * facing;
        }
        layer = this;
    }

    /**
     * Runs the full setup first, then replaces only the starting vertical speed.
     */
    public BouncingBall(float x, float y, int type, float velocityY) {
        this(x, y, type);
        velocity.y = velocityY;
    }

    public static void resetGravity() {
        gravity2 = 0.5f;
    }

    /**
     * Adds 0.1 per frame toward the facing side and stops adding once |vx| reaches 10, so the
     * speed can end slightly above 10 (9.95 becomes 10.05).
     */
    private void moveHorizontal() {

        if (facing > 0) {
            if (velocity.x < 10) {
                velocity.x += 0.1f;
            }
        } else {
            if (velocity.x > -10) {
                velocity.x -= 0.1f;
            }
        }

        position.x += velocity.x;
    }

    /**
     * Fall speed is capped at 10 per frame. The cap applies only downward, so an upward speed is
     * not limited here.
     */
    private void applyGravity() {
        velocity.y += gravity2;


        if (velocity.y > 10) {
            velocity.y = 10;
        }

        position.y += velocity.y; // Gravity effect

    }

    /**
     * Returns 180, turning the splash upside down, when the other actor is hidden and its topBound
     * is at or below this ball's top; otherwise it returns 0.
     */
    private float getFacingAngle(Actor other) {
        return other.hidden &&
                other.topBound >= topBound ? 180 : 0;
    }

    /**
     * Probes mask 2176 at the point this frame's velocity leads to. When that point is blocked, a
     * second probe mirrors the vertical step. If that point is blocked as well, the obstacle is
     * not only above or below, so x is reversed. Otherwise y is reversed. Both hit branches mark
     * the ball for removal.
     */
    public void bounceOffTerrain() {
        if (!markedForRemoval) {
            if (GamePlayView.world.findColliderAtMasked(position.x + velocity.x, position.y + velocity.y, 2176) == null) {
                isSolid = false;
            } else {

                if (GamePlayView.world.findColliderAtMasked(position.x + velocity.x, position.y - velocity.y, 2176) != null) {
                    velocity.x = -velocity.x * bounciness;
                    SoundManager.playSound(AnimationIds.bounceSound.intValue());

                    SpineEffect.create(SpineEffect.waterSplash2Id, position, 1, this, false, 0, 1, facing < 0);
                    markedForRemoval = true;
                } else {
                    velocity.y = -velocity.y * bounciness;
                    velocity.x = velocity.x * bounciness;
                    SoundManager.playSound(AnimationIds.bounceSound.intValue());
                    SpineEffect.create(SpineEffect.waterSplash2Id, position, 1, this, false, 0, 1);
                    markedForRemoval = true;

                }
                bounceCount++;


            }
        }
    }

    @Override
    public void update() {
        // While animation 1 is playing, the ball only animates and neither moves nor collides.
        if (animator.currentAnimation == 1) {
            animator.update();
            return;
        }
        applyGravity();
        // Types 0, 1 and 2 check terrain, and any other type falls with no terrain check.
        switch (type) {
            case 0:
            case 1:
            case 2:
                bounceOffTerrain();

        }
        if (bounceCount >= 2) {
            markedForRemoval = true;
        }
        // The horizontal step runs after the terrain check, so a reversed or damped x speed takes
        // effect in this same frame.
        moveHorizontal();
        animator.update();
        behaviour.update();

    }

    @Override
    public void onSignal(int signalId) {
        // Signal 1 removes the ball, and other signal ids are ignored.
        if (signalId == 1) {
            markedForRemoval = true;
        }
    }


    @Override
    public void onSignalValue(int signalId, float value, String string) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 offset) {


        // Both coordinates are centred on the animator size and shifted by the world camera offset
        // rather than by the offset parameter. x is cut to an int here and y is cut at the draw
        // call.
        SpriteSheetParser textureRegion = animator.cells[animator.currentAnimation][animator.currentFrame];
        Bitmap region = textureRegion.region;
        float x = (int) (position.x + textureRegion.offsetX - animator.getWidth() / 2 - GamePlayView.world.cameraOffset.x);
        float y = (position.y + textureRegion.offsetY - animator.getHeight() / 2 - GamePlayView.world.cameraOffset.y);


        Bitmap.drawBitmapTransformed(spriteBatch, region,
                x, (int) y, animator.getWidth() / 2, animator.getHeight() / 2, -rotation, -facing, 1);

        behaviour.draw(spriteBatch, offset);
    }


    @Override
    public boolean canInteract(Actor other) {
        // Only hidden actors or typeId 308 react. Actors of type 269 are removed outright, and the
        // others receive message 600.
        if (!(other.hidden || other.typeId == 308))
            return false;
        if (markedForRemoval) {
            return false;
        }
        if (other.typeId == 269) {
            other.markedForRemoval = true;

        } else {
            other.onMessage(600, this);
        }

        boolean flipY = (facing != 1);
        // A ball moving right gives -1, so the splash sits left of the target's centre, on the
        // side the ball came from. For a target 100 wide, that is -30, or -10 for types 280 and
        // 281.
        int offsetSign = velocity.x > 0 ? -1 : 1;


        SoundManager.playSound(AnimationIds.bounceSound.intValue());
        float transformX = offsetSign * other.behaviour.getWidth() * 0.3f;


        if (other.typeId == 280 || other.typeId == 281) {

            transformX = offsetSign * other.behaviour.getWidth() * 0.1f;

        }
        rotation = getFacingAngle(other);
        // drawPriority is set one above the target's so the splash draws over it.
        SpineEffect.create(SpineEffect.waterSplashId, other.position.x + transformX, position.y, false, 1, rotation, 1f,
                flipY, 255, 255, 255, 255, this).drawPriority = other.drawPriority + 1;
        markedForRemoval = true;
        return false;


    }

    @Override
    public void deallocate() {

    }


}
