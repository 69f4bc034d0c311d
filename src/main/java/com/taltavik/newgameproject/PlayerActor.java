/*
 * A throwable pet that moves on its own velocity. Each update applies gravity capped at 8, then
 * tests the ceiling, ground and wall against world colliders. It bounces once with damped speed,
 * stops on the next hit, and leaves its parent while airborne. setVelocity launches it,
 * canInteract stacks it on other pets or pushes it aside, and move carries the player by the same
 * step. The collision steps share isSolid, bounceCount, gravity12 and atWallEdge, so the order of
 * the calls in update matters.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.actors.PathPlatform;
import com.taltavik.newgameproject.state.PlayerController;

/**
 * A throwable pet that falls, bounces and slides on tiles. Here velocity is its
 * velocity, not as a start point.
 */
public class PlayerActor extends Actor {
    /**
     * Either 1 or -1; it multiplies the horizontal motion and the wall probe, and it flips when an
     * inactive pet hits a wall.
     */
    int facingDirection;
    /**
     * Either 0 or 1: one damped bounce, then the next hit stops the pet and resets the count.
     */
    private int bounceCount = 0;
    private Vector3 spawnPoint;
    /**
     * Gravity added to velocity.y each update: 0.5 normally, and 0.1 for the one update after a
     * mud landing.
     */
    private float gravity12;
    /**
     * Set when the ground probe finds mud and consumed at the start of the next update.
     */
    private boolean hitCeiling;
    /**
     * True from launch until the pet lands or sends message 600 to a hidden actor, so each throw
     * hits that actor at most once.
     */
    public boolean canBounce;

    public PlayerActor(float x, float y){
        typeId = 308;
        position = new Vector3(x,y);
        spawnPoint = new Vector3(position);
        animator = new FrameAnimation(this);
        Constants.loadPetBitmap();
        animator.setItems(new Bitmap[] {Constants.petBitmap},5000);
        behaviour = new BoxCollider(this,rowIndex,colIndex);
        behaviour.update();
        velocity = new Vector3(0,0);
        colIndex = 20;
        rowIndex = 10;
        facingDirection = 1;
        isFacingLeft = true;
        gravity12 = 0.5f;
        layer = this;
        zIndex = 1;
    }

    @Override
    public void update() {
        // The last position is saved before any motion in this update.
        saveLastPosition();
        if(isActive) {
            facingDirection = PlayerController.facingRight?1:-1;
        }
        // Horizontal motion uses the previous update's wall result, so a blocked pet does not move
        // sideways into the wall.
        if(!isSolid && atWallEdge) {
            position.x += (velocity.x * facingDirection);
        }
        // A mud landing from the last update zeroes velocity and drops gravity to 0.1 for this one
        // update.
        if(hitCeiling){
            resetVerticalState();
        }
        applyGravity();
        resolveCeilingCollision();
        resolveGroundCollision();

        // Once airborne, the pet no longer rides a platform.
        if(!isSolid){
            removeFromParent();
        }

        resolveWallCollision();

        animator.update();
        behaviour.update();
        // Restored after applyGravity, so the reduced value after mud affects only one update.
        gravity12 = 0.5f;
        moveChildren();
    }
    private void resetVerticalState(){
        gravity12 =  0.1f ;
        isSolid= false;
        velocity.y  = 0 ;
        velocity.x =0;
        hitCeiling = false;
    }

    private void resolveCeilingCollision() {

        // Runs for an inactive pet that is rising or at rest, and for an active pet unless the
        // player is riding an enemy.
        if((!GamePlayView.player.isRidingEnemy() || !isActive) && (isActive || !(velocity.y > 0))) {
            // The probe sits at the top edge, shifted by this update's vertical velocity.
            float posY = position.y - behaviour.getHeight()/2f - velocity.y;

            Collider tile = GamePlayView.world.findColliderAtMasked(position.x, posY, 128);
            if (tile != null) {
                // Enemy, mud and secret-area colliders do not stop the pet; they only leave it
                // airborne.
                if (tile.isEnemyCollider || tile.isMud || tile.isSecretArea) {
                    isSolid = false;
                } else if (!tile.ignoresEnemy) {
                    if(tile.isDeath) {
                        markedForRemoval = true;
                    } else {
                        float[] points = tile.intersectionPoints(position.x, posY);

                        // Bounce off once, then come to rest on the next hit.
                        if (bounceCount < 1 && Math.abs(velocity.y) > 3) {
                            velocity.y = -0.3f * velocity.y;
                            velocity.x = 0.2f * velocity.x;
                            bounceCount++;

                        } else if (bounceCount == 1) {
                            velocity.y = (velocity.x = 0);
                            bounceCount = 0;
                        }

                        // The bounce sound is not restarted while it is already playing.
                        if (!(SoundManager.isSoundPlaying(AnimationIds.SOUND_BOUNCE.intValue()))) {
                            SoundManager.playSound(AnimationIds.SOUND_BOUNCE.intValue());
                        }

                        posY = GeometryUtils.nearestValue(points, posY);
                        // The pet is placed 0.55 of its height below the hit point, a little more
                        // than half, so its top clears the surface.
                        position.y = posY + behaviour.getHeight() * 0.55f;
                        isSolid = false;
                        if(isActive) {
                            // An active pet pushes the player down with velocity.y 1.
                            GamePlayView.player.velocity.y = 1f;
                        }
                    }
                }
            } else {
                isSolid = false;
            }
        }
    }

    @Override
    public void onSignal(int i){

    }

    @Override
    public void onSignalValue(int i, float f, String s){

    }

    @Override
    public void onMessage(int i, GameObject gameObject) {

    }

    @Override
    public void render(PolygonSpriteBatch g,Vector3 cameraPosition) {

        // The bitmap is centred on the position, minus the camera offset.
        Bitmap.drawBitmap(g,animator.cells[animator.currentAnimation][animator.currentFrame].region,(int)(position.x-cameraPosition.x-animator.getWidth()/2),(int)(position.y-cameraPosition.y-animator.getHeight()/2));
        behaviour.draw(g,cameraPosition);
    }

    @Override
    public void move(float deltaX, float deltaY, float deltaAngle) {
        float oldX = position.x;
        float oldY = position.y;
        // The delta is taken from the actual position change after super.move, not from the
        // requested deltas.
        super.move(deltaX, deltaY, deltaAngle);
        moveRiderBy(position.x - oldX, position.y - oldY);
    }

    private void moveRiderBy(float dx, float dy) {
        // The player is moved only while isVisible is true, and the flag is then cleared, so one
        // move carries the player by (dx, dy + 1).
        if(isVisible) {
            float newX = GamePlayView.player.position.x + dx;
            float newY = GamePlayView.player.position.y + dy+1;
            GamePlayView.player.setPosition3(newX, newY);
            isVisible = false;
        }
    }

    @Override
    public boolean canInteract(Actor actor){
        // Pet-to-pet contact is handled only when both actors are inactive and this pet is
        // airborne.
        if(!actor.isActive && !isActive && !isSolid) {
            if (actor.typeId == 308) {
                resolveSideCollision(actor);
            }
            // Hidden actors on screen get message 600 once per throw, since canBounce is cleared
            // here.
            if(actor.hidden && actor.isOnScreen && canBounce){
                canBounce = false;
                SoundManager.playSound(AnimationIds.SOUND_BOUNCE.intValue());
                actor.onMessage(600, this);
            }
        }
        return false;
    }
    // Stacks on top of another pet when roughly aligned above it, otherwise pushes it aside.
    private void resolveSideCollision(Actor collider) {
        // Both boxes use this pet's width and height. top1 is this pet's lower edge and top2 is
        // the other pet's upper edge.
        float left1 = position.x - behaviour.getWidth()/2;
        float right1 = position.x + behaviour.getWidth()/2;
        float top1 = position.y + behaviour.getHeight()/2;
        float top2 = collider.position.y - behaviour.getHeight()/2;
        float left2 = collider.position.x - behaviour.getWidth()/2;
        float right2 = collider.position.x + behaviour.getWidth()/2;
        // Example with a height and width of 40: this pet at y 100 gives top1 120, the other at y
        // 135 gives top2 115, and a gap of 5 under 10 lets it stack at y 135 - 38 = 97 if the edge
        // tests pass.
        if(!collider.isActive && Math.abs(top2 - top1) < (behaviour.getHeight()*0.25f)
                && Math.abs(right2- left1) > (behaviour.getWidth()*0.25f)
                && Math.abs(left2-right1) > (behaviour.getWidth()*0.15f)){
            position.y = collider.position.y - (behaviour.getHeight()*0.95f);
            isSolid = true;
            velocity.x = 0;
            velocity.y = 0;
            // Joining the other pet's parent lets the same platform carry the stack.
            if(collider.parent!=null){
                collider.parent.addChild(this);
            }
        }
        else if(velocity.x != 0f) {
            if(left1 > collider.position.x) {
                this.position.x = collider.position.x + (collider.behaviour.getWidth() * 0.95f);
            }
            else {
                this.position.x = collider.position.x - (collider.behaviour.getWidth() * 0.95f);
            }
            SoundManager.playSound(AnimationIds.SOUND_BOUNCE.intValue());
            this.velocity.x = 0;

        }
    }

    @Override
    public void setVelocity(float startX, float startY, float facingDirection) {
        // A throw detaches the pet, makes it inactive and arms a single hit for message 600.
        removeFromParent();
        canBounce = true;
        isActive = false;
        this.facingDirection = (int)facingDirection;
        // Half the x speed is used, e.g. startX 10 gives velocity.x 5 and velocity.y -9, which
        // gravity at 0.5 cancels in 18 updates; a zero startX simply drops the pet.
        velocity.x = startX/2;
        if (velocity.x ==0){
            velocity.y =0;
        }
        else {
            velocity.y=-9;
        }
    }

    @Override
    public void deallocate() {
    }
    @Override
    public void resetObject(){
        facingDirection = 1;
        isFacingLeft = true;
        // A fresh copy, so later motion never changes spawnPoint.
        position = new Vector3(spawnPoint);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void applyGravity() {
        // Only an airborne pet falls; e.g. velocity.y 7.8 plus 0.5 is capped to 8, the largest
        // fall per update.
        if (!isSolid) {
            velocity.y += gravity12;
            if (velocity.y > 8) {
                velocity.y = 8;
            }
            position.y += velocity.y;
        }
    }
    public void resolveGroundCollision() {
        // Only an inactive, falling pet checks the ground.
        if ( !isActive && velocity.y > 0) {
            // The probe sits below the lower edge by this update's fall, so the surface is found
            // before the pet passes it.
            float posY = position.y + behaviour.getHeight()/2f + velocity.y;

            Collider bestTile = GamePlayView.world.findColliderAtMasked(position.x,posY,128);

            if(bestTile ==null){
                isSolid=false;
            }
            else if(bestTile.isMud){
                // Mud does not stop the pet here; it flags the velocity reset for the next update.
                hitCeiling = true;
            } else if (bestTile.isEnemyCollider) {
                // An enemy collider counts as ground without moving the pet onto it.
                isSolid = true;

            } else if (bestTile.ignoresEnemy) {
                isSolid = false;
            } else if (bestTile.isDeath) {
                markedForRemoval = true;
            } else {
                // The entry at the found index is taken as the surface y, and the next entry as
                // its angle in degrees.
                float[] points = bestTile.slopeAnglesAtX(position.x);

                int index = PlayerController.findNearestPointIndex(points, posY);
                posY = points[index];

                // Surfaces steeper than 70 degrees are not landed on.
                if (!(Math.abs(-points[index + 1]) > 70)) {
                    // The first landing faster than 5 bounces, e.g. velocity.y 8 becomes -2.4; a
                    // second landing stops the pet and resets the count.
                    if (bounceCount < 1 && Math.abs(velocity.y) > 5) {
                        velocity.y = -0.3f * velocity.y;
                        velocity.x = 0.2f * velocity.x;
                        bounceCount++;
                        SoundManager.playSound(AnimationIds.SOUND_BOUNCE.intValue());
                        SpineEffect.create(SpineEffect.bangSmallId, position.x, position.y + animator.getHeight()/2, 1, this, false);
                    } else if (bounceCount == 1) {
                        velocity.y = (velocity.x = 0);
                        bounceCount = 0;
                        SoundManager.playSound(AnimationIds.SOUND_BOUNCE.intValue());
                        SpineEffect.create(SpineEffect.bangSmallId, position.x, position.y + animator.getHeight()/2, 1, this, false);
                    }
                    // The lower edge is placed onto the surface.
                    position.y = posY - behaviour.getHeight()/2;
                    isSolid = true;
                    handleTriggerTile(bestTile);
                    canBounce = false;

                } else {
                    isSolid = false;
                }
            }
        }
    }
    public void handleTriggerTile(Collider collider) {
        // Only a pet without a parentName can be attached to a path platform.
        if(parentName == null) {
            if (collider.isPoly) {
                String polyName = collider.properties.get("belongsTo");
                if (polyName != null) {
                    // The cast throws ClassCastException if the named object is not a
                    // PathPlatform, before its typeId is checked.
                    PathPlatform polygon = (PathPlatform) MapManager.objectsByName.get(polyName);
                    if (polygon != null && polygon.typeId == 3326)
                        polygon.addChild(this);

                }
            }
        }
    }
    /**
     * True when the wall probe found no blocking collider; update reads it to allow horizontal
     * motion.
     */
    public boolean atWallEdge;
    public boolean resolveWallCollision() {
        // The probe is ahead of the leading edge by the current x speed, e.g. width 40, speed 3
        // and facing -1 put it 23 left of centre.
        float posX = position.x + facingDirection * (behaviour.getWidth()/2f + velocity.x);
        Collider tile = GamePlayView.world.findColliderAt(posX, position.y);

        if (tile!=null) {
            // Pass-through colliders leave the way clear.
            if (tile.isEnemyCollider || tile.isMud || tile.isSecretArea) {
                atWallEdge = true;
                return true;
            } else if (tile.ignoresEnemy) {
                atWallEdge = true;
                return true;
            } else {
                // A death tile marks the pet for removal but still snaps it against the wall
                // below.
                if(tile.isDeath) {
                    markedForRemoval = true;
                }

                float[] points = tile.intersectionsAtY(position.y);

                if (isActive) {
                    posX = GamePlayView.player.position.x;
                    // While the player is lassoed to a vine, the wall contact is reported as clear
                    // and nothing is adjusted.
                    if(GamePlayView.player.animator.currentAnimation == AnimationIds.STATE_LASSOED_VINE){
                        return true;
                    }
                }

                posX = GeometryUtils.nearestValue(points, posX);

                if (isActive) {
                    this.position.x = posX - (behaviour.getWidth() /2f) * facingDirection;
                }
                else {
                    // An inactive pet turns around and sits on the near side: facing 1 flips to -1
                    // and its right edge is placed on the wall.
                    facingDirection = -facingDirection;
                    this.position.x = posX + (behaviour.getWidth() /2f) * facingDirection;
                }
                // The x speed keeps a tenth of its value, e.g. 5 becomes 0.5.
                this.velocity.x = this.velocity.x/10;

                atWallEdge = false;

                if (isActive) {
                    GamePlayView.player.velocity.x = 0f;
                    PlayerController.moveScaleY = 0f;
                    // The player is lined up with the pet using the head bone's world x.
                    GamePlayView.player.position.x = this.position.x - GamePlayView.player.headBone.getWorldX();
                }
                return false;
            }
        } else {
            atWallEdge = true;
            return true;
        }
    }
}
