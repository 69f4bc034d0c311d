/*
 * Breakable block that carries or blocks other actors. It takes a hit from a mounted, grounded
 * type 100 actor and from a dying JumpingEnemy (type 235), and it dies with an ice-wall-break
 * effect once its hit count runs out. canInteract also resolves contact for hidden on-screen
 * actors and for type 308 PlayerActors. It either seats them on the collider's box.bottom edge as
 * children or pushes them out to one side. box.bottom serves as the surface actors stand on, and
 * box.top as the underside.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.ColliderBase;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.MovingPlatform;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.JumpingEnemy;
import com.taltavik.newgameproject.state.PlayerController;

public class EnemySpawner extends Actor {
    /**
     * Starts at one, so a single takeHit(1) destroys the spawner; larger hits that drive it below
     * zero also trigger die.
     */
    int hitsLeft = 1;
    public MovingPlatform animation;

    public void takeHit(int hits) {
        this.hitsLeft -= hits;
        if (hitsLeft <= 0) {
            this.die();
        }
    }

    private void snapOnTop(Actor other, ColliderBase collider) {
        if (!other.hidden) {
            // Places the actor's lower edge 2 units into the collider: box.bottom 100 and height
            // 40 give y = 82 and a lower edge at 102. Hidden actors read their height through the
            // Enemy cast, but the formula is the same.
            other.position.y = (collider.box.bottom - (other.behaviour.getHeight() / 2.0f)) + 2.0f;
            return;
        }
        Enemy enemy = (Enemy) other;
        other.position.y = (collider.box.bottom - (enemy.behaviour.getHeight() / 2.0f)) + 2.0f;
    }

    public EnemySpawner(String name, float x, float y) {
        this.typeId = 496;
        this.name = name;
        this.position = new Vector3(x, y);
        this.animator = new FrameAnimation(this);
        this.animator.setItems(new Bitmap[]{Constants.enemySpawnerBitmap}, 100);
        this.behaviour = new BoxCollider(this, colIndex, rowIndex);
    }

    public void die() {
        SpineEffect.create(SpineEffect.iceWallBreakId, position.x, position.y, 1, this, false, 0.0f, 1.2f);
        markedForRemoval = true;
    }

    @Override
    public void update() {
        this.behaviour.update();
        removeChildren();
    }

    @Override
    public void onSignal(int type) {
        if (type == AnimationIds.enemySpawnerBreak) {
            // Unlike die, this signal removes the spawner without spawning the break effect.
            markedForRemoval = true;
        }
    }

    @Override
    public void onSignalValue(int id, float extra, String val) {
    }

    @Override
    public void onMessage(int type, GameObject sender) {
    }

    @Override
    public void render(PolygonSpriteBatch graphics, Vector3 cameraOffset) {
        // Without a MovingPlatform, the current animator frame is drawn centred on position at
        // unit scale; otherwise that platform draws itself.
        if (animation == null) {
            Bitmap.drawBitmapTransformed(graphics, this.animator.cells[this.animator.currentAnimation][this.animator.currentFrame].region, (int) (this.position.x - cameraOffset.x - (this.animator.getWidth() / 2)), (int) (this.position.y - cameraOffset.y - (this.animator.getHeight() / 2)), this.animator.getWidth() / 2, this.animator.getHeight() / 2, this.rotation, 1.0f, 1.0f);
        } else {
            this.animation.render(graphics, cameraOffset);
        }
        this.behaviour.draw(graphics, cameraOffset);
        renderDebugEdges(graphics, cameraOffset);
    }


    @Override
    public boolean canInteract(Actor other) {
        if (other.typeId == 100 && PlayerController.isOnMount() && GamePlayView.player.isGrounded2) {
            takeHit(1);
            return true;
        }

        if (other.typeId == 235 && (((JumpingEnemy) other).dying)) {
            takeHit(1);
            return true;
        }
        // Only hidden actors that are on screen, or any type 308 actor, are resolved here;
        // everything else falls through to return false.
        if ((other.hidden && other.isOnScreen) || other.typeId == 308) {
            // Counts as arriving from above when the actor's lower edge is less than 15 units past
            // the standing surface: with a surface at 100, a lower edge of up to 114.9 is
            // accepted.
            if (other.position.y + (other.behaviour.getHeight() / 2.0f) < this.behaviour.box.bottom + 15.0f && (other.isOnScreen || other.isFacingLeft || other.typeId == 308)) {
                // Coming from above: carry it on top
                addChild(other);
                other.isSolid = true;
                if (other.typeId == 308) {
                    ((PlayerActor) other).canBounce = false;
                }
                snapOnTop(other, this.behaviour);
            } else if (other.hidden) {
                // Every hidden actor reaching this point is read as an Enemy. Facing -1 places it
                // half its width right of the box, any other facing places it half its width left,
                // and it is stopped from walking forward.
                Enemy enemy = (Enemy) other;
                if (enemy.facing == -1) {
                    enemy.position.x = this.behaviour.box.right + (enemy.animator.getWidth() * 0.5f);
                } else {
                    enemy.position.x = this.behaviour.box.left - (enemy.animator.getWidth() * 0.5f);
                }
                enemy.canMoveForward = false;
            } else {
                if (other.position.y - (other.behaviour.getHeight() / 2.0f) > this.behaviour.box.top + 15.0f) {
                }
                // A player with negative velocity.y is placed 10 units clear of the underside with
                // velocity.y set to -1, and the sideways push below is skipped.
                if (other.velocity.y < 0.0f) {
                    other.position.y = this.behaviour.box.top + (other.behaviour.getHeight() / 2.0f) + 10.0f;
                    other.velocity.y = -1.0f;
                    other.behaviour.update();
                    return false;
                }
                // Only type 308 actors that are not hidden reach this point, which is why this
                // cast holds.
                PlayerActor player = (PlayerActor) other;
                player.atWallEdge = false;
                if (player.facingDirection == -1) {
                    player.position.x = this.behaviour.box.right + (player.animator.getWidth() * 0.5f);
                } else {
                    player.position.x = this.behaviour.box.left - (player.animator.getWidth() * 0.5f);
                }
                // The player is turned around and its horizontal speed is cut to a quarter, so 8
                // becomes 2.
                player.facingDirection = -player.facingDirection;
                player.velocity.x = player.velocity.x / 4.0f;
                player.behaviour.update();
            }
        }
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void destroyTree() {
        if (this.children != null) {
            // Walking from the end keeps the remaining indices valid if removeFromParent takes the
            // child out of this list. Hidden children are detached and survive; the rest are
            // marked for removal.
            for (int i = this.children.size() - 1; i >= 0; i--) {
                GameObject child = this.children.get(i);
                if (child.hidden) {
                    child.removeFromParent();
                } else {
                    child.markedForRemoval = true;
                }
            }
            this.children.clear();
            this.childNames.clear();
            this.children = null;
            this.childNames = null;
        }
        removeFromParent();
    }

    @Override
    public void onPause() {
        if (this.animator == null) {
            return;
        }
        this.leftBound = this.behaviour.box.left;
        this.rightBound = this.behaviour.box.right;
        // topBound takes box.bottom and bottomBound takes box.top, matching the standing-surface
        // convention used in canInteract.
        this.topBound = this.behaviour.box.bottom;
        this.bottomBound = this.behaviour.box.top;
    }
}
