/*
 * Runs a bomb drawn with a Spine skeleton that can be thrown, bounce, settle on floors and
 * platforms, and explode. Each update picks facing, snaps to ground, moves sideways unless a wall
 * stops it, applies gravity, snaps to the floor when isActive is off, then updates animator and
 * collider. setVelocity starts a throw with an upward kick and a target horizontal speed; landing
 * while the fly animation plays either bounces or, once bounces run out, starts the explode
 * animation, whose signal calls explode. Free-throw bombs start bouncing with lighter gravity and
 * are removed on reset. Contact handling depends on the other actor's typeId.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.actors.PathPlatform;
import com.taltavik.newgameproject.enemies.BoneBombBoss;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.state.State;

public class ThrowableBomb extends Actor {

    /**
     * velocity.x eases toward this each update through GeometryUtils.interpolate.
     */
    public float targetSpeedX;
    /**
     * facing is 1 or -1; the blast ranges multiply the explosion offsets set in explode.
     */
    private float facing = 1.0f, blastRangeX, blastRangeY;
    public boolean stuck;
    private float speedScale5 = 1.0f;

    int throwPower = 1;
    Vector3 startPos;
    public boolean active;
    /**
     * bounce is allowed while bounceCount ≥ 0 and lowers it by one; from the default 0 the bomb
     * bounces once, and the next bounce call starts the explode animation.
     */
    private int explodeAnim, flyAnim, bounceCount;
    boolean exploded, touchingWall, thrown, freeThrow;
    private boolean bouncing;
    /**
     * Added to velocity.y each update while not solid: 0.5 normally, 0.3 for a free throw until a
     * bouncing landing sets it back to 0.5.
     */
    float gravity11;
    private boolean collected, landedOnce;

    private void resetSpeedScale() {
        speedScale5 = 1;
    }


    /**
     * isFacingLeft acts here as a resting flag: true while resting, false after a throw or
     * explosion, and snapToFloor only bounces while it is false.
     */
    private void playFlyAnim() {
        isFacingLeft = true;
        animator.configure(flyAnim, false, -1);
    }

    private void updateFacing() {
        // While isActive is set the bomb takes the player's facing; otherwise facing follows the
        // sign of velocity.x, with 0 counting as -1.
        if (isActive) {
            facing = PlayerController.facingDirection;
        } else {
            if (velocity.x > 0) {
                facing = 1;
            } else {
                facing = -1;
            }
        }
    }

    public ThrowableBomb(float x, float y, int type, int direction, MapWrapper<String, String> properties) {
        this(x, y, type, false);
        facing = direction;
        // The defaults of "1" override the 0.65 set by the other constructor.
        blastRangeX = Float.parseFloat(properties.getOrDefault("blastRangeX", "1"));
        blastRangeY = Float.parseFloat(properties.getOrDefault("blastRangeY", "1"));
        animator.update();
        behaviour.update();
    }

    public ThrowableBomb(float x, float y, int type, boolean freeThrow) {
        typeId = 495;

        // Assets must be loaded before the SpineActor reads the atlas and data.
        Constants.loadBombAssets();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.bombSpineAtlas, Constants.bombSpineData));
        position = new Vector3(x, y);
        startPos = new Vector3(position.x, position.y);
        zIndex = 3;
        velocity = new Vector3(0, 0);
        setAnimations(type);
        playFlyAnim();
        // Passed to the BoxCollider below; explode later sets rowIndex and colIndex to
        // -600·blastRangeX and -400·blastRangeY, so 0.65 gives -390 and -260.
        rowIndex = -300;
        active = true;
        layer = this;
        blastRangeX = blastRangeY = 0.65f;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.setLayer("throwableObject");
        animator.update();
        behaviour.update();
        this.freeThrow = freeThrow;
        if (freeThrow) {
            // With bounceCount -1, the bounce call below goes straight to the explode animation,
            // and bouncing is set right after.
            bounceCount = -1;
            animator.spineActor.setTimeScale(0.6f);
            bounce();
            bouncing = true;
            gravity11 = 0.3f;
        } else {
            gravity11 = 0.5f;
        }

    }

    private void snapToGround() {
        // Probes at the bomb's center with mask 128; when isActive, surfaces flagged
        // ignoresTopAndSide are skipped.
        Collider surface = GamePlayView.world.findColliderAtMasked(position.x, position.y, 128);
        if (surface != null) {
            if (isActive && surface.ignoresTopAndSide) {
                return;
            }
            velocity.y = 0;
            float edges[] = surface.intersectionPoints(position.x, position.y - animator.getHeight() / 2 - velocity.y);
            // Picks the crossing nearest to y + 2 and places the bomb just past it, rounded up.
            int index = GeometryUtils.nearestIndex(edges, position.y + 2);
            position.y = (float) Math.ceil(edges[index] + 2);
            isSolid = false;
            if (isActive && velocity.y < 0) {
                GamePlayView.player.velocity.y = 1;
            }
        }
    }

    private void bounce() {
        // From bounceCount 0 and throwPower 4: the count drops to -1, velocity.y becomes -3.5 and
        // targetSpeedX 2.
        if (bounceCount >= 0) {
            bouncing = true;
            bounceCount--;
            velocity.y = -3.5f;
            targetSpeedX = throwPower * 0.5f;
        } else {
            animator.configure(explodeAnim, false, 1);
        }
    }

    private int getFlyAnim(int type) {
        int animId = 0;
        switch (type) {
            case 1:
                animId = AnimationIds.BOMB1_FLY;
                break;
            case 2:
                animId = AnimationIds.BOMB2_FLY;
                break;
            case 3:
                animId = AnimationIds.BOMB3_FLY;
                break;
            default:
                animId = AnimationIds.BOMB1_FLY;
                break;
        }
        return animId;
    }

    private void handleCollision(Actor player) {
        float right = behaviour.box.right;
        float left = behaviour.box.left;
        float bottom = behaviour.box.bottom;
        float top = behaviour.box.top;
        // Tests the leading edge: right when facing is 1, left otherwise.
        float x = ((facing != 1)) ? left : right;

        boolean alignedLR = player.behaviour.box.containsPoint(x, position.y);
        boolean alingnedTop = player.behaviour.box.containsPoint(position.x, top);
        boolean alignedBottom = player.behaviour.box.containsPoint(position.x, bottom);

        // The checks form an else-if chain, so a side contact wins over top and bottom.
        if (alignedLR) {
            int dir = (position.x > player.position.x) ? 1 : -1;
            // Pushes the bomb out to the other actor's side: other at x 100 with width 40, bomb
            // width 20 to its right gives px 124 and x 134.
            float px = player.position.x + player.behaviour.getWidth() * 0.6f * dir;
            this.position.x = px + (dir * (behaviour.getWidth() / 2.0f));
            touchingWall = true;
        } else if (alingnedTop) {
            touchingWall = true;
            position.y = player.behaviour.box.bottom - behaviour.getHeight() / 2 + 2;
            // Once bounces are used up the bomb sticks, becomes solid and is added as the other
            // actor's child.
            if (bounceCount < 0) {
                stuck = true;
                isSolid = true;
                player.addChild((GameObject) this);
            }
            if (thrown) {
                bounce();
            }
        } else if (alignedBottom) {
            this.position.y = player.position.y + player.behaviour.getHeight() / 2 + behaviour.getHeight() / 2 + 1;
            velocity.y = 0;
        }
        behaviour.update();
    }

    private int getExplodeAnim(int type) {
        int animId = 0;
        switch (type) {
            case 1:
                animId = AnimationIds.BOMB1_BLAST;
                break;
            case 2:
                animId = AnimationIds.BOMB2_BLAST;
                break;
            case 3:
                animId = AnimationIds.BOMB3_BLAST;
                break;
            default:
                animId = AnimationIds.BOMB1_BLAST;
                break;
        }
        return animId;
    }

    private void setAnimations(int type) {
        flyAnim = getFlyAnim(type);
        explodeAnim = getExplodeAnim(type);
    }

    public void applyGravity() {
        if (!isSolid) {
            // The cap is applied before gravity is added, so velocity.y can reach 8 plus one
            // gravity step, e.g. 8.5.
            if (velocity.y > 8) velocity.y = 8;
            velocity.y += gravity11 * speedScale5;
            position.y += velocity.y * speedScale5;
        }

    }

    public void explode() {

        // exploded makes this run once until resetObject clears it.
        if (!exploded) {
            SoundManager.playSound(AnimationIds.SOUND_BOMB_BLAST);
            active = false;
            velocity.x = 0;
            velocity.y = 0;
            animator.spineActor.setTimeScale(1);
            this.rowIndex = (int) (-600 * blastRangeX);
            this.colIndex = (int) (-400 * blastRangeY);
            exploded = true;
            SpineEffect.create(SpineEffect.blastId, position, 1, this, false, 0, 3);
            isFacingLeft = false;
            // The player is hurt only when the enlarged collider overlaps the player's, the player
            // is on screen and not already hurt.
            if (behaviour.collidesWith(GamePlayView.player.behaviour) && GamePlayView.player.isOnScreen) {
                if (!PlayerController.isHurt) {
                    GamePlayView.player.hurtByEnemy(this);
                }
            }
        }
    }

    /**
     * Returns true when the caller should apply velocity.x this step, and false after snapping
     * against a wall and zeroing speed.
     */
    public boolean moveHorizontally() {


        // Probes ahead by half the width plus this step's speed, on the facing side.
        float x = (behaviour != null) ? position.x + facing * ((animator.getWidth() / 2) + velocity.x) : 0;

        Collider surface = GamePlayView.world.findColliderAtMasked(x, position.y, 128);
        if (surface == null || (isActive && surface.ignoresTopAndSide)) {
            return true;
        }
        if (surface.isEnemyCollider) {
            return true;
        }
        if (exploded) {
            targetSpeedX = 0;
            velocity.x = 0;
            return true;
        } else {
            // When isActive the wall is searched from the player's x, and a player in the
            // pass-through animation is not stopped.
            if (isActive) {
                x = GamePlayView.player.position.x;
                if ((GamePlayView.player.animator.currentAnimation == AnimationIds.PLAYER_PASS_THROUGH)) {
                    return true;
                }
            }
            float obstacles[] = surface.intersectionsAtY(position.y);
            float px = GeometryUtils.nearestValue(obstacles, x);
            // Sets the bomb one unit off the nearest obstacle: obstacle at 200, facing 1 and width
            // 20 give x 189.
            position.x = px - facing * (1 + behaviour.getWidth() * 0.5f);
            if (isActive) {
                GamePlayView.player.velocity.x = 0;
                PlayerController.moveScaleY = 0;
            }
            targetSpeedX = 0;
            velocity.x = 0;
        }
        return false;
    }

    public void snapToFloor() {
        // Probes at the bottom edge; no surface means the bomb is not solid and keeps falling.
        Collider surface = GamePlayView.world.findColliderAtMasked(position.x, position.y + behaviour.getHeight() / 2, 128);
        if (surface == null) {
            isSolid = false;
            return;
        }
        if (surface.isEnemyCollider) {
            return;
        }
        if (exploded) {
            active = false;
            isSolid = true;
            velocity.x = 0;
            targetSpeedX = 0;
        } else {
            // bounce sets bouncing, so a bounce started here takes the else branch below in the
            // same call.
            if (!isFacingLeft && active) {
                if (animator.currentAnimation == flyAnim) {
                    bounce();
                }
            }
            float edges[] = surface.intersectionPoints(position.x, position.y + behaviour.getHeight() / 2);
            int index = GeometryUtils.nearestIndex(edges, position.y + behaviour.getHeight() / 2 + 2);
            position.y = (float) Math.ceil(edges[index] - behaviour.getHeight() / 2);
            // Without a bounce the bomb comes to rest: solid, stopped and flagged as resting.
            if (!bouncing) {
                velocity.x = 0;
                isSolid = true;
                targetSpeedX = 0;
                rowIndex = -300;
                isFacingLeft = true;
            } else {
                // A pending bounce is used up here: velocity.y -5 with normal gravity.
                bouncing = false;
                targetSpeedX = 0;
                velocity.x = 0;
                velocity.y = -5;
                gravity11 = 0.5f;
                speedScale5 = 1;
            }
            attachToTarget(surface);
        }
    }

    /**
     * The collider is updated last so it matches the position after every snap and move in this
     * step.
     */
    @Override
    public void update() {
        updateFacing();
        snapToGround();
        if (moveHorizontally()) {
            velocity.x = GeometryUtils.interpolate(velocity.x, targetSpeedX, 1);
            position.x += (velocity.x * speedScale5);
        }
        applyGravity();

        // Ordinary throws stop bouncing once falling at 2.1 or more; free throws keep the flag
        // until snapToFloor uses it.
        if (bouncing && velocity.y >= 2.1000001f) {
            if (!freeThrow)
                bouncing = false;
        }
        if (!isActive) {
            snapToFloor();
        }
        // Runs once, the first time a free throw starts falling.
        if (freeThrow && velocity.y > 0 && !landedOnce) {
            resetSpeedScale();
            landedOnce = true;
        }
        animator.update();
        if (behaviour != null) behaviour.update();
    }

    @Override
    public void onSignal(int event) {
        // Any signal while the explode animation plays, before the blast, triggers it, so the
        // blast waits for the animation.
        if ((animator.currentAnimation == explodeAnim) && !exploded) {
            explode();
        } else if (exploded) {
        }
    }

    @Override
    public void onSignalValue(int event, float value, String param) {

    }

    @Override
    public void onStateChange(int state, SpineEffect sender) {

    }

    @Override
    public void onStateChangeCount(int playingSkeleton, SpineEffect sender, int loopCount) {
        super.onStateChangeCount(playingSkeleton, sender, loopCount);
        // Sets the collider box to scale 0 and marks the bomb for removal; resetObject sets the
        // scale back to 1.
        behaviour.box.setScale(0);
        markedForRemoval = true;
    }

    @Override
    public void render(PolygonSpriteBatch pbatch, Vector3 offset) {
        if (!exploded)
            SpineActor.drawWithOffset(pbatch, animator.spineActor.skeleton, offset);
        if (behaviour != null) this.behaviour.draw(pbatch, offset);
    }

    public void attachToTarget(Collider surface) {
        // Attaches only when there is no parent or the parent has typeId 313, the typeId
        // PathMover2 gives itself, and the surface is a polygon whose "belongsTo" property names
        // the target.
        if ((parent == null || (parent != null && parent.typeId == 313))
                && surface.isPoly) {
            String belongsTo = surface.properties.get("belongsTo");
            PathPlatform target = (PathPlatform) MapManager.objectsByName.get(belongsTo);
            if (target != null) {
                // Only an object with typeId 3326 takes the bomb as a child.
                if (target.typeId == 3326) {
                    target.addChild(this);
                }
            }
        }
    }

    @Override
    public void takeDamage(GameObject enemy, int bulletAttribute, int bulletType, int windSlashLevel) {

    }

    @Override
    public boolean canInteract(Actor player) {
        // An actor with typeId 496 is hit once and removed after the blast; before it, it gets the
        // contact response unless this bomb is State.activePlayer.
        if (player.typeId == 496) {
            if (exploded) {
                ((EnemySpawner) player).takeHit(1);
                player.markedForRemoval = true;
            } else if (State.activePlayer != this) {
                handleCollision(player);
            }
        } else if (!exploded) {
            // An unexploded bomb blows up on contact with an invulnerable actor while isActive is
            // off, except typeIds 280, 281, 263 and 235, or, after a throw, with a hidden actor
            // other than 235, which first gets message 600.
            if (player.isInvulnerable && !isActive
                    && player.typeId != 280
                    && player.typeId != 281
                    && player.typeId != 263) {
                if (player.typeId != 235) {
                    explode();
                }
            } else if (thrown && player.hidden && player.typeId != 235) {
                player.onMessage(600, this);
                explode();
            }
        } else if (exploded) {
            // After the blast an actor with typeId 100 hurts GamePlayView.player only once,
            // guarded by collected.
            if (player.typeId == 100 && !collected) {
                collected = true;
                GamePlayView.player.hurtByEnemy(this);
            } else if (player.hidden) {
                player.onMessage(600, this);
            }
        }
        // Always false; every effect happens as a side effect above.
        return false;
    }


    @Override
    public void setVelocity(float x, float y, float speed) {
        super.setVelocity(x, y, speed);
        isLocked = true;
        // Example: speed 2 gives targetSpeedX 12, reached by easing from velocity.x 0; throwPower
        // keeps the speed truncated to int.
        this.targetSpeedX = speed * 6;
        velocity.y = -7;
        velocity.x = 0;
        isFacingLeft = false;
        thrown = true;
        rowIndex = 0;
        throwPower = (int) speed;
        animator.spineActor.setTimeScale(1);
        if (freeThrow) {
            // Free throws also store the truncated speed in the static BoneBombBoss.facing2.
            BoneBombBoss.facing2 = (int) speed;
        }
    }

    /**
     * Clears lock, stuck and solid state and restores normal gravity.
     */
    @Override
    public void activate() {
        isLocked = false;
        rowIndex = 0;
        super.activate();
        active = true;
        stuck = false;
        isSolid = false;
        gravity11 = 0.5f;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetObject() {
        // Free-throw bombs are removed instead of being reset.
        if (freeThrow) {
            markedForRemoval = true;
            return;
        }
        super.resetObject();
        this.position.x = startPos.x;
        this.position.y = startPos.y;
        playFlyAnim();
        this.exploded = false;
        this.bouncing = false;
        this.thrown = false;
        this.bounceCount = 0;
        this.stuck = false;
        // Undoes the scale 0 set after the blast effect.
        behaviour.box.setScale(1);
        this.rowIndex = -300;
        this.colIndex = 0;
        active = true;
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Only a resting bomb gets rowIndex -300 back.
        if (isFacingLeft) {
            rowIndex = -300;
        }
        animator.spineActor.setTimeScale(1);
    }
}
