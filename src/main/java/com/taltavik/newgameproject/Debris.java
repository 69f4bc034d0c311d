/*
 * Turns a platform into a falling piece of debris. Each constructor copies the platform's
 * position, rotation, scale and tint, then launches the piece with a random upward speed and a
 * random sideways speed. update applies gravity each frame, moves the piece, turns it with its
 * sideways travel and grows or shrinks speedScale depending on its draw order against the player.
 * render picks its drawing path from what the constructor filled: segmented meshes for a
 * MovingPlatform, a single scaled sprite for a Platform, or the animator's skeleton when neither
 * exists.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.MovingPlatform;
import com.taltavik.collision.Platform;
import com.taltavik.collision.PolygonMesh;
import com.taltavik.collision.Vector3;

public class Debris extends Actor {
    /**
     * Terminal fall speed in units per frame; update clamps velocity.y to it after adding gravity,
     * so a piece launched at -12 rises for 24 frames and reaches this cap 16 frames after its
     * peak.
     */
    public static float maxFallSpeed2 = 8.0f;
    /**
     * Only the Platform constructor fills this; render reads it only in the single-sprite branch,
     * which that constructor reaches because it leaves parts null.
     */
    private float[] scale;
    Bitmap[] frames;
    public PolygonMesh[] parts;

    public Debris(MovingPlatform platform, float[] position) {
        this.position = new Vector3(position[0], position[1], position[2]);

        // One texture per segment, in segment order, so render can pair frames[i] with parts[i].
        this.frames = new Bitmap[platform.segments.length];
        for (int i = 0; i < platform.segments.length; i++) {
            this.frames[i] = platform.segments[i].texture;
        }
        this.rotation = platform.rotation;
        this.scaleY = platform.scaleY;
        this.scaleX = platform.scaleX;
        this.parts = platform.segments;
        this.tint = new Color(platform.tintColor[0], platform.tintColor[1], platform.tintColor[2], platform.tintColor[3]);
        this.velocity = new Vector3();
        // Negative y is upward here because update adds positive gravity; the launch speed is the
        // negated randomIntRange(10, 15) result.
        this.velocity.y = (float) randomJumpSpeed();
        this.velocity.x = (float) randomSpeedX();
    }

    public Debris(Platform platform, float[] position) {
        this.position = new Vector3(position[0], position[1], position[2]);
        this.frames = new Bitmap[]{platform.sprite};
        this.rotation = platform.rotation;
        this.scaleY = platform.scaleY;
        this.scaleX = platform.scaleX;
        this.scale = new float[]{platform.scale[0], platform.scale[1]};
        this.tint = new Color(platform.tint2[0], platform.tint2[1], platform.tint2[2], platform.tint2[3]);
        this.velocity = new Vector3();
        this.velocity.y = (float) randomJumpSpeed();
        this.velocity.x = (float) randomSpeedX();
    }

    public static int randomJumpSpeed() {
        return -PlatformUtils.randomIntRange(10, 15);
    }

    public static int randomSpeedX() {
        return PlatformUtils.randomIntRange(4, 6);
    }

    public static int randomTurnRate() {
        return -PlatformUtils.randomIntRange(17, 22);
    }

    public static int randomSpreadSpeed() {
        return PlatformUtils.randomIntRange(7, 9);
    }

    @Override
    public void update() {
        Vector3 vector3 = this.velocity;
        vector3.y += 0.5f;
        if (this.velocity.y > maxFallSpeed2) {
            this.velocity.y = maxFallSpeed2;
        }
        this.position.y += this.velocity.y;
        float xPosBefore = this.position.x;
        this.position.x += this.velocity.x;
        // Equivalent to adding velocity.x, so a piece moving right at 5 per frame turns by 5 each
        // frame.
        this.rotation -= xPosBefore - this.position.x;
        // speedScale rises by 0.01 per frame while this piece draws above the player and falls by
        // 0.01 otherwise; only the skeleton scale below reads it.
        this.speedScale += 0.01f * (this.drawPriority > GamePlayView.player.drawPriority ? 1 : -1);

        if (this.animator != null) {
            this.animator.spineActor.skeleton.getRootBone().setScaleX(this.scaleX * this.speedScale);
            this.animator.spineActor.skeleton.getRootBone().setScaleY(this.scaleY * this.speedScale);
            this.animator.spineActor.skeleton.getRootBone().setRotation(this.rotation);
            this.animator.update();
        }
    }

    @Override
    public void onSignal(int type) {
    }

    @Override
    public void onSignalValue(int id, float extra, String val) {
    }

    @Override
    public void render(PolygonSpriteBatch graphics, Vector3 cameraOffset) {
        if (this.parts != null) {
            int length = this.parts.length;
            for (int i = 0; i < length; i++) {
                // With a single frame, every segment shares it; with one frame per segment, each
                // mesh uses its own texture.
                Bitmap frame = this.frames[0];
                if (this.frames.length > 1) {
                    frame = this.frames[i];
                }
                Bitmap.drawPolygonMesh(graphics, this.parts[i].vertices, this.position.x - cameraOffset.x, this.position.y - cameraOffset.y, this.position.z, this.rotation, this.scaleX, this.scaleY, this.parts[i].indices, frame, ((int) this.tint.r) * 255, ((int) this.tint.g) * 255, ((int) this.tint.b) * 255, ((int) this.tint.a) * 255);
            }
        } else if (this.frames != null) {
            Bitmap sprite = this.frames[0];
            Bitmap.drawBitmapFull(graphics, sprite, (int) ((this.position.x - (sprite.width() / 2)) - cameraOffset.x), (int) ((this.position.y - (sprite.height() / 2)) - cameraOffset.y), -1, -1, -1, -1, ((int) this.tint.r) * 255, ((int) this.tint.g) * 255, ((int) this.tint.b) * 255, ((int) this.tint.a) * 255, sprite.width() / 2, sprite.height() / 2, this.rotation, this.scale[0], this.scale[1]);
        } else if (this.animator != null) {
            SpineActor.drawWithOffset(graphics, this.animator.spineActor.skeleton, cameraOffset);
        }
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    protected void onDisable() {
        this.markedForRemoval = true;
    }

    @Override
    public void onPause() {
        if (this.frames != null) {
            // The bounds form a box centred on position, sized by the first frame and the scale:
            // width 64 at scaleX 2 gives left = x - 64 and right = x + 64. Both constructors set
            // frames, so they reach this branch.
            this.leftBound = this.position.x - ((this.frames[0].width() * this.scaleX) / 2.0f);
            this.rightBound = this.position.x + ((this.frames[0].width() * this.scaleX) / 2.0f);
            this.topBound = this.position.y - ((this.frames[0].height() * this.scaleY) / 2.0f);
            this.bottomBound = this.position.y + ((this.frames[0].height() * this.scaleY) / 2.0f);
        } else if (this.animator.spineActor != null) {
            this.leftBound = this.position.x - (((this.animator.getWidth()) * this.scaleX) / 2.0f);
            this.rightBound = this.position.x + (((this.animator.getWidth()) * this.scaleX) / 2.0f);
            this.topBound = this.position.y - (((this.animator.getHeight()) * this.scaleY) / 2.0f);
            this.bottomBound = this.position.y + (((this.animator.getHeight()) * this.scaleY) / 2.0f);
        }
    }
}
