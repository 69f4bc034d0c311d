/*
 * A projectile flies on a ballistic arc toward where the player stands at launch, then disappears
 * once it lands or touches an actor of type 329. The constructor loads the skeleton, starts the
 * looping fly animation and computes the launch velocity once. updateBehavior then moves x by
 * velocity.x times facing, lets applyGravity advance y, and tilts the sprite along its path. When
 * a collider is found at the projectile's centre, it switches to the land animation, and the land
 * signal in onSignal marks it for removal.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.bitmap.SpineActor;

public class ArcProjectile extends Enemy{
    private float angleOffset;

    public ArcProjectile(float x, float y, int direction, float speed) {
        super(263, -999, 1, -1, -1, 1, -1);
        Constants.initialize();
        position = new Vector3(x, y);
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.ARC_SKELETON_PATH, Constants.ARC_ATLAS_PATH));
        animator.configure(AnimationIds.ARC_FLY, true, -1);
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        isInvulnerable = true;
        activate4();
        facing = direction;
        // A direction of 1 gives 90 and -1 gives -90; this offset is added to the path angle in
        // updateBehavior so the sprite points along its flight.
        angleOffset = direction * 90;
        animator.update();
        isInvulnerable = true;
        // This must run after position is set, because the launch velocity depends on the distance
        // from position to the player.
        repositionPlayer(GamePlayView.player.position.x, GamePlayView.player.position.y);
        bone = animator.spineActor.skeleton.getRootBone();
        // A speed of 1, which EnemyMummy passes, gives a speedScale of 1.8.
        speedScale = 1.8f *speed;
    }

    /**
     * Stores the launch velocity in velocity. theta = atan(40/dx), so dx = 40 gives 45°.
     * Because dx·tanθ = 40, v2 = 0.015·dx²/(40 + dy). For dx = 40 and dy = 0, v2 = 0.6 and v ≈
     * 0.775/0.707 ≈ 1.10.
     */
    private void repositionPlayer(float tx, float ty) {
        float h = 40f;
        float dx = Math.abs(tx - position.x);
        float theta = targetAngle = (float) Math.toDegrees(Math.atan(h / dx));
        double g = 0.015f;
        float dy = Math.abs(ty - position.y);
        float v2 = (float) (g * dx * dx / (dx * GeometryUtils.tanDegrees(theta) + dy));
        float v = 9;
        try {
            v = (float) (1 / GeometryUtils.cosDegrees(theta) * Math.sqrt(v2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the projectile and player share a position, dx and dy are both 0, so v2 is NaN and so
        // is v; the fixed speed of 9 is used instead.
        if (Float.isNaN(v)) {
            v = 9;
        }
        // velocity.x holds only the magnitude, and facing applies the sign when moving. velocity.y
        // starts negative, and applyGravity adds 0.03 per update, so the vertical speed climbs
        // back through zero.
        velocity = new Vector3(GeometryUtils.cosDegrees(theta) * v, -v * GeometryUtils.sinDegrees(theta));
    }


    @Override
    public void updateBehavior() {
        // The collider lookup probes half the collider height below position, so landing is
        // detected at the projectile's centre line.
        if (GamePlayView.world.findColliderAt(position.x, position.y + behaviour.getHeight()/2f) != null) {
            animator.configure(AnimationIds.ARC_LAND, false, 1);
            // The tilt is cleared so the land animation draws level.
            rotation = 0f;
        } else {
            position.x += velocity.x * facing;
            applyGravity();
            // Example: velocity (1, -1) with facing 1 gives atan(1) = 45, plus the offset of 90,
            // so 135. With facing -1 the slope's sign flips and the offset becomes -90, mirroring
            // the tilt.
            rotation = GeometryUtils.atanDegrees(-(velocity.y / velocity.x * facing)) + angleOffset;
        }

        animator.update();
        behaviour.update();
    }

    @Override
    public void applyGravity() {
        velocity.y += 0.03f;
        // Only the vertical step is scaled by timeScale; the horizontal step in updateBehavior is
        // not.
        position.y += velocity.y * timeScale;
    }

    @Override
    public void onSignal(int index) {
        if (index == AnimationIds.ARC_LAND) {
            // Removal waits for the land animation's signal, so the landing plays out before the
            // object goes.
            markedForRemoval = true;
        }
    }

    @Override
    public void onSignalValue(int slot, float val, String type) {
    }

    @Override
    public boolean canHit(Actor other) {
        // Touching a type-329 actor removes the projectile, but it never reports a hit, since the
        // method always returns false.
        if (other.typeId == 329) {
            markedForRemoval = true;
        }
        return false;
    }

    @Override public void deallocate() {}

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);

    }
}
