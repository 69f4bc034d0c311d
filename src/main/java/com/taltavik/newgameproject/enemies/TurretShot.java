/*
 * A straight-flying projectile with a single-frame image and an impact animation. Each frame it
 * moves by velocity. It lands when it leaves MapManager.paintRect or when a world collider sits
 * half its collider height below its position. Landing stops it and drops its collider. Variant 1
 * then plays the impact animation, whose signal 1 removes it; other variants are removed at once.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;

/**
 * Projectile fired by turrets. It moves by velocity each frame, scaled by timeScale, and
 * stops ("lands") when it meets a world collider.
 */
public class TurretShot extends Enemy {
    /**
     * Selects the image (0 uses the alternate bitmap) and whether landing plays the impact
     * animation (only 1 does).
     */
    private int variant;

    public TurretShot(float posX, float posY, int direction, boolean aimShot, float speed, int variantType) {
        this(posX, posY, direction, variantType);
        if (aimShot) {
            // Aimed shots travel vertically: direction 1 moves at +speed in y with rotation 270,
            // and any other direction moves at -speed with rotation 90.
            if (direction == 1) {
                rotation = 270;
            } else {
                rotation = 90;
            }

            velocity = new Vector3(0, direction * speed);
            behaviour.update();
            // The box edges are set from the image width and height after the collider's first
            // update.
            behaviour.box.setLeftEdge(animator.getWidth());
            behaviour.box.setTopEdge(animator.getHeight());

        } else {
            // Horizontal shot: the sign of direction picks left or right.
            velocity = new Vector3(direction * speed, 0);
        }
    }

    public TurretShot(float x, float y, int direction , int variant) {
        super(269 , 3 , 1 , -1 , -1 , -1 , -1);
        this.variant = variant;
        Constants.loadTurretShotBitmaps();
        // All shots share typeId 267, which canHit skips, so shots do not react to each other.
        typeId = 267;
        hidden = true;
        isInvulnerable = true;
        isOnScreen = true;
        facing = direction;
        animator = new FrameAnimation(this);
        if( variant == 0) {
            animator.setItems(new Bitmap[]{Constants.turretShotAltBitmap}, 100);
        } else {
            animator.setItems(new Bitmap[]{Constants.turretShotBitmap}, 100);
        }
        animator.setCells(Constants.turretShotImpactFrames, 100);
        position = new Vector3(x, y);
        // Default velocity is 5 units per frame along direction. Callers may replace velocity
        // after construction, as FlowerTurret does.
        velocity = new Vector3(5.0F * direction, 0);
        // Leftward shots face 180 degrees and use a row offset of 10 for their collider.
        if (direction == -1) {
            rotation = 180;
            rowIndex = 10;
        }else {
            rotation = 0;
        }

        colIndex = 10;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.update();
        layer = this;
        animator.update();
        animator.update();
        animator.update();
        // Sets the bounds as a box of the animator's size centred on position.
        onPause();
    }
    private void canChasePlayer(){
        if(behaviour == null) return;
        // Once the shot lands, behaviour is null and this check returns early.
        if(GamePlayView.world.findAnyColliderAt(position.x, position.y +  behaviour.getHeight()/2.0F) != null) {
            land();
        }
    }
    private void land(){
        velocity.x = 0.0F;
        velocity.y = 0.0F;
        isOnScreen = false;
        if(variant == 1){
            // Animation 1 is the impact set from turretShotImpactFrames; its signal 1 removes the
            // shot.
            animator.configure(1,false,1);
        } else {
            markedForRemoval = true;
        }
        // Dropping the collider ends collision checks and collider drawing for this shot.
        behaviour = null;
    }

    @Override
    public void updateBehavior(){
        position.x += velocity.x * timeScale;
        position.y += velocity.y * timeScale;

        // Leaving the paint rectangle lands the shot, so shots stop at its edge.
        if(!collidesWith(MapManager.paintRect)) {
            land();
        }

        canChasePlayer();

        if(behaviour != null) behaviour.update();

        // The flying image never advances; only the impact animation is updated.
        if(animator.currentAnimation == 1) animator.update();
    }

    /**
     * Left empty, so the base resetState does not run for shots.
     */
    @Override
    public void resetState(){
    }

    @Override
    public void onSignal(int triggerId){
        if(triggerId == 1) markedForRemoval = true;
    }

    @Override
    public void onSignalValue(int signalId, float delta, String data){

    }

    @Override
    public boolean canHit(Actor other) {
        // Type 329 removes any shot, while type 308 removes only variant 1. The result is always
        // false.
        if(other.typeId != 267) {
            if (other.typeId == 329) {
                markedForRemoval = true;
            } else {
                if(variant == 1){
                    if(other.typeId == 308) markedForRemoval = true;
                }
            }
        }
        return false;
    }


    @Override
    public void deallocate(){}


    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset){
        // The image is drawn centred on position and rotated by 180 - rotation about its centre;
        // rotation 0 draws at 180 and rotation 180 draws at 0.
        Bitmap.drawBitmapTransformed(batch, animator.cells[animator.currentAnimation][animator.currentFrame].region , (int)(position.x - offset.x - animator.getWidth()/2), (int)(position.y - offset.y - animator.getHeight()/2), animator.getWidth() / 2 , animator.getHeight() / 2 ,180 - rotation ,  1, 1);

        if(behaviour != null) behaviour.draw(batch, offset);
    }

    @Override
    public void onPause() {
        if(animator == null) return;
        leftBound = position.x - animator.getWidth()/2;
        rightBound = position.x + animator.getWidth()/2;
        topBound = position.y - animator.getHeight()/2;
        bottomBound = position.y + animator.getHeight()/2;
    }
    @Override
    public void resetObject() {
        // Resetting a shot lands it instead of restoring it.
        land();
    }
}
