/*
 * Handles taking damage. Entry subtracts the attacker's zIndex from health, or 1 with no attacker.
 * On the ground it also turns the player by the attacker's side and sets a knockback speed of 5.
 * It then releases any held player and plays the air or ground hurt animation. In the air, frames
 * run the MoveState step; on the ground they only slide the player by the knockback. The state
 * ends after the first animation event, going to Fall in the air or to Idle on the ground or when
 * stunned.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.collision.GeometryUtils;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SoundManager;

public class HurtState extends MoveState {
    private static HurtState instance = null;
    private boolean stunned;

    /**
     * Set through setAttacker before entry; exit clears it so a later hurt without an attacker
     * costs 1 health.
     */
    public com.taltavik.collision.Actor attacker;

    private HurtState() {
        stateId = 909;
    }

    public static void setAttacker(com.taltavik.collision.Actor attacker) {
        HurtState.getInstance().attacker = attacker;
    }

    public static void clearInstance() {
        instance = null;
    }

    public static HurtState getInstance() {
        if (instance == null)
            instance = new HurtState();

        return instance;
    }

    public static void clearInstance2() {
        instance = null;
    }

    private void playHurtAnim() {
        if (!activeState.isSolid) {
            if (activeState.health > 0) SoundManager.playSound(AnimationIds.hurtSound.intValue());
            activeState.animator.configure(AnimationIds.hurtAirAnim, false, 1);
        } else {
            if (activeState.health > 0) SoundManager.playSound(AnimationIds.hurtSound.intValue());
            activeState.animator.configure(AnimationIds.hurtGroundAnim, false, 1);
        }
    }

    private void applyKnockback() {
        activeState.velocity.x = GeometryUtils.zeroIfSmall(activeState.velocity.x, 0.05f);
        activeState.position.x += activeState.velocity.x * PlayerController.facingDirection;
    }

    @Override
    public void enter(int prevState) {
        if (attacker != null) {
            if (activeState.isSolid) {
                // A player at x 50 hit by an attacker at x 30 gets facingDirection 1 and
                // facingRight false; ties give -1.
                PlayerController.facingDirection = activeState.position.x > attacker.position.x ? 1 : -1;
                PlayerController.facingRight = PlayerController.facingDirection == -1;
            }
            com.taltavik.debug.DebugStats.addMessage("hurt by " + attacker + " for " + attacker.zIndex, 5000);
            activeState.health -= attacker.zIndex;
        } else activeState.health--;

        // Only on the ground; applyKnockback then moves position.x by velocity.x times
        // facingDirection on every frame.
        if (activeState.isSolid)
            activeState.velocity.x = 5f;
        if (activePlayer != null) {
            activePlayer.isActive = false;
            activePlayer.velocity.y = -7f;
        }
        exitActive();
        playHurtAnim();
        PlayerController.resetCombo();
    }

    @Override
    public State next() {
        State next;
        // In the air the MoveState step can pick a state and leave early. On the ground that step
        // is skipped and only the knockback applies.
        if (!activeState.isSolid) {
            next = super.next();
            if (next != null)
                return next;
        } else applyKnockback();
        next = chooseNextState();
        return next;
    }

    @Override
    public void onEvent(int event) {
        // Any event sets this flag, and chooseNextState returns null until it is set.
        stunned = true;
    }

    @Override
    public void exit() {
        stunned = false;
        PlayerController.hitSpringTrigger = false;
        attacker = null;
    }

    public State chooseNextState() {
        return !stunned ? null :
                PlayerController.isStunned ? IdleState.getInstance() :
                        !activeState.isSolid ? FallState.getInstance() : IdleState.getInstance();
    }

    @Override
    public void handleInput() {
        // Input is read only in the air, so a grounded hurt cannot be steered.
        if (!activeState.isSolid)
            super.handleInput();
    }
}
