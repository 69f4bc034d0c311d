/*
 * Drives a bat enemy whose behaviour is chosen by the spawn variant stored in auxCounter: 0 stays
 * on the ground in its idle clip, 1 flies while turning to the player, and 2 flies until the
 * player is within its horizontal bounds and close enough vertically, then strikes. Each frame
 * updateBehavior moves the bat according to its variant and state, then advances the animator and
 * collider. onSignal receives finished clips and picks the next one, so the variant 2 strike loop
 * is a chain of fly and strike clips. A value signal with id 10 sends message 603 to the player
 * when the player is in range.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GamePlayView;

public class Bat extends Enemy {
    /**
     * Set for variant 2 by playVariant and at the end of each fly clip, and cleared when a strike
     * starts, so one fly clip yields at most one strike.
     */
    private boolean attacking;

    public Bat(float x, float y, int variant) {
        super(257, 3, 1, AnimationIds.BAT_DIE, AnimationIds.BAT_HURT, AnimationIds.BAT_ATTACK, AnimationIds.BAT_DEAD);
        auxCounter = variant;
        this.animator = new SkeletonEntity(this, new SpineActor(this, Constants.BAT_SKELETON, Constants.BAT_ATLAS));
        playVariant(auxCounter);
        this.bone = animator.spineActor.skeleton.getRootBone();
        this.rowIndex = 0;
        this.colIndex = 0;
        this.behaviour = new BoxCollider(this, rowIndex, colIndex);
        this.behaviour.setLayer("enemyLayer");
        // initFromSpawn receives the clip that playVariant just configured, so playVariant has to
        // run before it.
        this.initFromSpawn(animator.currentAnimation, x, y);
        resetState();
        initMixes();
        DebugManager.logLevel("Enemy Bat Created", (short) 1);
    }
    public Bat(float x, float y, int variant, MapWrapper<String, String> properties) {
        this(x, y, variant);
        applyProperties(properties);
        resetState();
        behaviour.setLayer("enemyLayer");
    }

    private void initMixes() {
        // Crossfades from hurt back to fly, which is the clip playVariant restarts after a hurt
        // clip for variants 1 and 2.
        animator.spineActor.setMix(AnimationIds.BAT_HURT, AnimationIds.BAT_FLY, 0.005f);
    }

    private void updateAttack() {
        applyGravity();
        snapToGround();
        // Strikes only when armed and the player is in range. Invulnerability lasts until the next
        // fly clip finishes, where onSignal clears it.
        if(attacking && isPlayerInRange()) {
            attacking = false;
            isInvulnerable = true;
            animator.configure(AnimationIds.BAT_STRIKE, true, 1);
        }
        // Turns only while flying, so the bat keeps its direction through a strike.
        if(animator.currentAnimation == AnimationIds.BAT_FLY) {
            faceTowardsPlayer();
        }
    }

    private boolean isPlayerInRange() {
        // True when the player's bottomBound is at least the bat's y minus one and a half animator
        // heights, and the player's x lies between leftBound and rightBound; with y 400 and height
        // 40 the bottom must be at least 340.
        return (GamePlayView.player.bottomBound >= this.position.y - animator.getHeight()*1.5f) &&
               (GamePlayView.player.position.x >= leftBound && GamePlayView.player.position.x <= rightBound);
    }

    /**
     * Any variant other than 0, 1 or 2 configures nothing, leaving the current clip in place.
     */
    private void playVariant(int variant) {
        if(variant == 0 ) {
            animator.configure(AnimationIds.BAT_IDLE, true, -1);
        }
        else if(variant == 1) {
            animator.configure(AnimationIds.BAT_FLY, true, -1);
        }
        else if(variant == 2) {
            attacking = true;
            animator.configure(AnimationIds.BAT_FLY, true, 1);
        }
    }

    @Override
    public void updateBehavior() {
        // Variant movement runs only on screen and when not blocked. Variants 0 and 1 move only
        // while their base clip is current, so they skip movement during hurt and other clips.
        if(isOnScreen && !isBlocked) {
            if(auxCounter == 0 && animator.currentAnimation == AnimationIds.BAT_IDLE)
                updateGroundState();
            else if(auxCounter == 1 && animator.currentAnimation == AnimationIds.BAT_FLY) {
                applyGravity();
                snapToGround();
                faceTowardsPlayer();
            }
            else if(auxCounter == 2)
                updateAttack();
        }
        else if(isBlocked) {
            // A blocked bat is moved as a thrown one; an off-screen bat that is not blocked only
            // falls and recoils.
            updateWhileThrown();
        }
        else {
            applyGravity();
            applyHurtRecoil();
        }

        // The animator and collider update on every frame, whichever branch ran above.
        animator.update();
        behaviour.update();
    }

    @Override
    public void onSignal(int id) {
        // Hurt Or Attack Cycle finished
        if(id == hurtAnim || id == attackAnim) {
            // A finished hurt or attack clip returns to the variant's base clip; for variant 2
            // this also re-arms the strike.
            playVariant(auxCounter);
        }
        else if(id == idleAnim) { // Death
            playIdleAnim();
        } else if(id == AnimationIds.BAT_FLY) {
            // The end of each fly clip re-arms the strike, ends invulnerability and starts another
            // single fly clip.
            attacking = true;
            isInvulnerable = false;
            animator.configure(AnimationIds.BAT_FLY, true, 1);
        } else if(id == AnimationIds.BAT_STRIKE) {
            animator.configure(AnimationIds.BAT_FLY, true, 1);
        }
    }

    @Override
    public void onSignalValue(int id, float value, String valueType) {
        // Only id 10 is handled. The range test is repeated here, so the player is messaged only
        // if still in range when the signal arrives.
        if(id == 10) {
            if(isPlayerInRange()) {
                GamePlayView.player.onMessage(603, this);
            }
        }
    }

    @Override
    public boolean canHit(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, cameraPosition);
        // The tint is applied after the skeleton is drawn, so it shows from the next draw onward.
        if (tint != null) {
            animator.spineActor.skeleton.setColor(tint);
        }
        behaviour.draw(spriteBatch, cameraPosition);
        renderDebugEdges(spriteBatch,cameraPosition);
    }
}
