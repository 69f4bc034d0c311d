/*
 * Gives game actors shared collision, damage and launch behaviour on top of GameObject. Collision
 * tests combine the parent's test, the path's box and the actor's own bounds, which onPause
 * recomputes from the animator's size and scale. Damage lowers health and either replays an
 * animator state or calls onDeath. A breakable actor is launched once by onStart2, which sets its
 * velocity, gravity and fall cap. integrateMotion then advances it on each call using those
 * per-actor values.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Debris;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundIds;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;

public abstract class Actor extends GameObject implements ActorListener {
    public static int STATE_IDLE = 1;

    public static int STATE_ACTIVE = 2;

    public static int STATE_DEAD = 3;

    public static int STATE_HIT = 4;

    public SceneLayer animator;

    public ColliderBase behaviour;

    public int health;
    public float friction = 0.75f;
    int timer = 0;

    public Actor() {
        layer = this;
    }

    /**
     * Probes downward from y in steps of 30 (up to 150) for colliders under xA and xB
     * and returns the negated angle between the two found surfaces, or defValue if none is found.
     */
    public float calculateSeparation(float xA, float xB, float y, float defValue) {
        Collider colA = null;
        float yA = y;
        // A collider is used only if it is found 30 to 150 below y. The probe at y+180 leaves the
        // loop before its result is read.
        do {
            if (colA != null) {

                // Surface A's height is the intersection of colA at xA that lies nearest the probe
                // height yA.
                float aDist = GeometryUtils.nearestValue(colA.intersectionsAtX(xA), yA);
                Collider colB = null;
                float yB = y;
                do {
                    if (colB != null) {
                        float dif = aDist - GeometryUtils.nearestValue(colB.intersectionsAtX(xB), yB);
                        float ang;
                        float dx = xA - xB;
                        // If xA equals xB, no angle is formed and defValue comes back unchanged.
                        // Example: aDist 100 and bDist 110 give dif -10, so the sign step makes
                        // -ang and the negation returns +ang.
                        if (dx != 0.0) {
                            ang = GeometryUtils.angleOf(Math.abs(dx), Math.abs(dif));
                            defValue = dif < 0 ? -ang : ang;
                            defValue = -defValue;
                        }
                        return defValue;
                    }
                    yB += 30;
                    colB = GamePlayView.world.findColliderAt(xB, yB);
                } while (!(yB - y > 150));
                return defValue;
            }
            yA += 30;
            colA = GamePlayView.world.findColliderAt(xA, yA);
        } while (!(yA - y > 150));
        return defValue;
    }

    @Override
    public void move(float vx, float vy, float t) {

        super.move(vx, vy, t);
        // This runs after the base move, so the behaviour works on whatever state super.move
        // leaves.
        if (behaviour != null) {
            behaviour.update();
        }
    }

    public void drawLabel(PolygonSpriteBatch batch, String name, int dy, Vector3 color) {
        Bitmap.drawStringAt(batch, name, position.x, position.y + dy, color);
    }

    /**
     * Health is logged before the hit. Example: from health 10, points 4 leaves 6 and plays
     * animator state method_id; a further 6 leaves 0, which already counts as death. Every later
     * hit calls onDeath again. A hit that leaves health above zero needs animator set, since it is
     * not null-checked here.
     */
    public void takeDamage(GameObject source, int points, int method_id, int val) {
        DebugManager.logDevice("HP " + health);
        health -= points;
        if (health > 0) {
            animator.configure(method_id, false, 1);
        } else {
            onDeath();
        }
    }

    @Override
    public boolean collidesWith(Bounds box) {

        boolean collidesWithParent = false;
        // A parent with typeId 496 is never asked, so only this actor's path box and bounds
        // decide.
        if (parent != null && parent.typeId != 496)
        {
            collidesWithParent = parent.collidesWith(box);
        }
        // The path box is tested only when the parent did not collide and a path exists.
        // containsPoint runs only when both earlier tests are false.
        boolean sidesOverlapsP = collidesWithParent ? false : (path != null ? overlapsBox(box) : false);
        return collidesWithParent || sidesOverlapsP || containsPoint(box);
    }

    public abstract boolean canInteract(Actor actor);

    public void onDeath() {
    }

    public void setVelocity(float x, float y, float t) {
        // Only x is scaled by t: setVelocity(2, 3, 0.5) gives velocity (1, 3).
        velocity.x = x * t;
        velocity.y = y;
    }

    @Override
    public boolean containsPoint(Bounds box) {
        // Strict comparisons mean touching edges do not count: rightBound 10 against box.left 10
        // gives false. Top values are smaller than bottom values, as onPause sets them.
        return leftBound < box.right
                && rightBound > box.left
                && topBound < box.bottom
                && bottomBound > box.top;
    }

    protected boolean overlapsBox(Bounds box) {
        // Same strict test as containsPoint, but on the path's extents. collidesWith checks path
        // for null before calling this.
        return path.minX < box.right
                && path.maxX > box.left
                && path.minY < box.bottom
                && path.maxY > box.top;
    }

    public abstract void deallocate();

    @Override
    public void onPause() {
        if (animator != null)
        {
            try{
            // The bounds are centred on position: width 40, scaleX 0.5 and x 100 give left 90 and
            // right 110. If a getter throws part way, the bounds already assigned keep their new
            // values and the rest keep their old ones.
            leftBound = position.x - (animator.getWidth() * scaleX) / 2;
            rightBound = position.x + (animator.getWidth() * scaleX) / 2;
            topBound = position.y - (animator.getHeight() * scaleY) / 2;
            bottomBound = position.y + (animator.getHeight() * scaleY) / 2;
            }catch(Exception e){
                DebugManager.logDevice("ID ................ " + typeId);
                e.printStackTrace();
            }
        }
    }
    public int rowIndex,colIndex;
    public boolean isBlocked,isHovering,isSolid,isFacingLeft,isActive,isOnScreen,isInvulnerable;

    public void deactivate() {
        isActive = false;
    }

    public void activate() {
        isActive = true;
        // The actor is detached from its parent before its draw order change is queued relative to
        // the player.
        removeFromParent();
        DrawOrderManager.queueDrawOrderChange(this, GamePlayView.player, -1);
    }

    public void onReset() {
    }
    public boolean isGrounded,isLocked,isFlipped,isVisible,isTriggered,isActivated,launched;


    public float speedScale = 1.0f;

    public float scaleFactor = 1.0f;

    public void onStart2() {
        // launched makes this a one-time launch per actor, and an actor that is not breakable
        // never launches.
        if (!breakable || launched) {


            return;
        }

        // velocity is created only if missing, because integrateMotion relies on it.
        if (velocity == null) {
            velocity = new Vector3();
        }
        launched = true;
        // The effect angle is -90 when the player is to the right of the actor and 90 otherwise,
        // including when their x values are equal.
        SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position, 1, this, false, GamePlayView.player.position.x > position.x ? -90f : 90f, 2f).drawPriority = 9999999;
        SoundManager.playSound(SoundIds.actorLaunch.intValue());

        velocity.y = Debris.randomJumpSpeed();
        velocity.x = Debris.randomSpeedX();
        maxFallSpeed = 4.0f;
        gravity = 0.1f;
        // When randomInt(2) gives 0, a second profile replaces the speeds, fall cap and gravity
        // and sets drawPriority one above the player's.
        if (PlatformUtils.randomInt(2) == 0) {
            drawPriority = GamePlayView.player.drawPriority + 1;
            velocity.y = Debris.randomTurnRate();
            velocity.x = Debris.randomSpreadSpeed();
            maxFallSpeed = 9.0f;
            gravity = 1.0f;
        }
        // Only hidden children get message 602, with this actor as sender.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).hidden) {
                    children.get(i).onMessage(602, this);

                }
            }
        }


    }

    /**
     * Uses velocity, so onStart2 must have run first.
     */
    public void integrateMotion() {
        // Gravity is added before the cap, so velocity.y never exceeds maxFallSpeed after this
        // step.
        velocity.y += gravity;
        if (velocity.y > maxFallSpeed) {
            velocity.y = maxFallSpeed;
        }
        position.y += velocity.y;
        float prev = position.x;
        position.x += velocity.x;
        // Rotation grows by the x step: velocity.x of 3 adds 3 to rotation.
        rotation -= prev - position.x;
        // speedScale rises 0.009 per call while drawPriority is above the player's and falls
        // otherwise. It is floored at 0 with no upper cap, so from 1.0 it reaches 0 on the 112th
        // falling call.
        speedScale += (drawPriority > GamePlayView.player.drawPriority ? 1 : -1) * 0.009f;
        if (speedScale < 0.0f) {
            speedScale = 0.0f;
        }
        if (animator != null && animator.spineActor != null) {
            animator.spineActor.skeleton.getRootBone().setScale(speedScale);
        }
    }

    /**
     * Per actor, so each launch sets gravity and fall-speed cap for that actor only.
     */
    private float maxFallSpeed;
    private float gravity;

}
