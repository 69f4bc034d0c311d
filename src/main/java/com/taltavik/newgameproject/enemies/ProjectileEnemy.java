/*
 * Every update moves the projectile, probes for a collider, checks the paint rectangle, and then
 * updates the animator and collider, in that order. The speed argument does not change movement,
 * which is fixed at 3 per update. It is stored in speedScale, which sets the drawn size and the
 * collider row and column. Drawing mirrors the single bitmap by facing.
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
 * Projectile fired in direction facing. It advances velocity.x per update and is removed on
 * hitting a collider or when containsPoint fails against the paint rectangle. It never hits actors
 * and never takes damage.
 */
public class ProjectileEnemy extends Enemy {
    private float scale = 0.5f;
    public ProjectileEnemy(float x, float y, int direction, float speed) {
        super(254, 5,3,-1,-1,1,-1);
        position = new Vector3(x, y);
        velocity = new Vector3(3,0);
        isOnScreen = true;
        paused = true;
        isInvulnerable = true;
        hidden = true; //not visible
        zIndex = 1;
        this.facing =direction;
        this.speedScale = speed;
        animator = new FrameAnimation(this);
        animator.setItems(new Bitmap[]{Constants.PROJECTILE_TEXTURE},5000);
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        // Set after the BoxCollider is built from the earlier row and column values. Example:
        // speed 0.5 gives 100 − 50 = 50.
        rowIndex = colIndex = (int) (100 - speedScale*100);
    }

    private void killIfOutOfView(){
        if(!containsPoint(MapManager.paintRect)){
            markedForRemoval=true;
        }
    }

    @Override
    public void updateBehavior() {
        // velocity.x is 3 from the constructor, so facing -1 moves 3 units left per update.
        position.x+=velocity.x*facing;
        canChasePlayer();
        killIfOutOfView();
        animator.update();
        behaviour.update();
    }


    void canChasePlayer(){
        // Probes at x + velocity.x on the projectile's own row.
        if (GamePlayView.world.findColliderAt(position.x+velocity.x, position.y) != null) {
            markedForRemoval=true;
        }
    }

    @Override
    public void onSignal(int signalId) {

    }

    @Override
    public void onSignalValue(int data, float value, String message) {
    }
    @Override
    public void onDeath() {
        super.onDeath();
        // Any death removes the projectile.
        markedForRemoval=true;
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
        Bitmap frame = animator.cells[animator.currentAnimation][animator.currentFrame].region;
        // The sprite is centred on the position using the animator's size, truncated to whole
        // pixels.
        float x = (int) (position.x - cameraPos.x - animator.getWidth() / 2);
        float y = (int) (position.y - cameraPos.y - animator.getHeight() / 2);
        float w =  frame.width()/2;
        float h = frame.height()/2;
        // Facing 1 gives a horizontal scale of −1. With speedScale 0.5 the bitmap draws at (−0.5,
        // 0.5).
        float scaleX = -1 * facing;
        Bitmap.drawBitmapTransformed(polygonSpriteBatch, frame, x, y, w, h, 0, scaleX * this.speedScale, this.speedScale);
    }

    @Override
    public void resetObject() {
        // A level reset removes projectiles instead of restoring them.
        markedForRemoval=true;
    }
}
