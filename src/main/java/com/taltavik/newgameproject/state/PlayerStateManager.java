/*
 * Owns the player's current State and carries out every transition. The constructor binds
 * State.activeState to the player, drops all cached state singletons, enters IdleState and creates
 * the shared jumpTimer. updateState ticks that timer and asks the current state for a successor.
 * The handle* and check* methods react to outside contacts and requests such as targets, springs,
 * swings, switches, cannons, vehicles and exits. Each is guarded by state ids during which the
 * switch is skipped. Every switch goes through changeState. isLocked, isGrounded and jumpTimer are
 * static and cleared by resetFlags.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CountedActivator;
import com.taltavik.newgameproject.FlyingTreasure;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.RotatingCannon;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpringPlayer;
import com.taltavik.newgameproject.SwingObject;
import com.taltavik.newgameproject.hud.GlideHudContainer;

public class PlayerStateManager
{
    /**
     * Set true only by checkLandingState when the player is not solid; cleared by resetFlags.
     */
    public static boolean isLocked;
    public static boolean isGrounded;
    public State currentState;
    /**
     * 0.7-second cooldown between projectile throws in checkAttackState. resetFlags sets it to
     * null, and the constructor creates a new one.
     */
    public static FrameTimer jumpTimer;

    public PlayerStateManager(final PlayerController player) {
        DebugManager.logDevice("initNormal PlayerStateManager");
        // Set first because state code reads State.activeState, including the IdleState entered
        // just below.
        State.activeState = player;
        this.initStates();
        this.initCurrentState();
        PlayerStateManager.jumpTimer = new FrameTimer(0.7f);
    }

    public static void resetFlags() {
        PlayerStateManager.isLocked = false;
        PlayerStateManager.isGrounded = false;
        PlayerStateManager.jumpTimer = null;
    }

    /**
     * Chooses the FlyingTreasure sort from the exit actor's typeId. 280, 263 and 281 each pick
     * randomly from a fixed set, and any other type uses 0. Example: typeId 263 with randomInt(5)
     * returning 3 gives sort 5.
     */
    private void spawnSwitchEffect(final Actor actor) {
        int sort = 2;
        switch (actor.typeId) {
            case 280: {
                int chosenSort = 0;
                switch (PlatformUtils.randomInt(4)) {
                    case 0: {
                        chosenSort = 1;
                        break;
                    }
                    case 1: {
                        chosenSort = 7;
                        break;
                    }
                    case 2: {
                        chosenSort = 8;
                        break;
                    }
                    case 3:
                    default: {
                        chosenSort = 10;
                        break;
                    }
                }
                sort = chosenSort;
                break;
            }
            case 263: {
                int chosenSort = 0;
                switch (PlatformUtils.randomInt(5)) {
                    case 0: {
                        chosenSort = 2;
                        break;
                    }
                    case 1: {
                        chosenSort = 3;
                        break;
                    }
                    case 2: {
                        chosenSort = 8;
                        break;
                    }
                    case 3: {
                        chosenSort = 5;
                        break;
                    }
                    case 4:
                    default: {
                        chosenSort = 9;
                        break;
                    }
                }
                sort = chosenSort;
                break;
            }
            case 281: {
                switch (PlatformUtils.randomInt(4)) {
                    case 0: {
                        sort = 10;
                        break;
                    }
                    case 1: {
                        sort = 0;
                        break;
                    }
                    case 2: {
                        sort = 11;
                        break;
                    }
                    case 3:
                    default: {
                        sort = 7;
                        break;
                    }
                }
                break;
            }
            default: {
                sort = 0;
                break;
            }
        }
        FlyingTreasure.create(actor.position.x, actor.position.y, sort);
    }

    /**
     * Dropping every cached instance makes the next getInstance build a fresh object, so
     * per-instance fields such as FallState2.savedVelocity do not carry over. This runs before
     * initCurrentState so that IdleState.getInstance returns the new object.
     */
    private void initStates() {
        LaunchState.releaseInstance();
        FlyState.releaseInstance();
        GroundState.resetInstance();
        GameOverState.clearInstance();
        FallState.clearInstance();
        LandingState.clearInstance();
        WalkState.clearInstance();
        DashState.clearInstance();
        PowerUpState.clearInstance2();
        HurtState.clearInstance2();
        JumpState.clearInstance2();
        SlideState.clearInstance2();
        AttackState.clearInstance2();
        SkidState.resetInstance();
        FallState2.resetInstance();
        JumpState2.resetInstance();
        GrabState.resetInstance();
        ShootState.resetInstance();
        PrepareState.resetInstance();
        VehicleState.resetInstance();
        BrakeState.resetInstance();
        TurnState.resetInstance();
        IdleState.resetInstance();
        DismountState.resetInstance();
        GrappleState.resetInstance();
        HitState.resetInstance();
        ThrowState.clearInstance();
        RunState.clearInstance();
        ExitState2.clearInstance();
        ExitState.resetInstance();
        EndState.resetInstance();
        WaitState.resetInstance();
    }

    /**
     * Reached from checkAttackState while an actor is carried and the player is not Chingzilla.
     * Switches to HitState unless the current id is 906, 909 or 907.
     */
    private void enterDefaultState() {
        if (this.currentState.stateId != 906 && this.currentState.stateId != 909 && this.currentState.stateId != 907) {
            this.changeState(HitState.getInstance());
        }
    }

    public void handleEvent(final int n) {
        this.currentState.onEvent(n);
    }

    public void handleEventData(final int n, final float n2, final String s) {
        this.currentState.onMessage(n, n2, s);
    }

    /**
     * In GrappleState (911) this only marks the grapple released. Otherwise, unless the id is
     * excluded or a transition state is active, FallState2's statics are set before changeState
     * because FallState2.enter reads them. Coming from 924 makes it a heavy landing. With
     * isBlocked2 the player goes to SkidState instead, and the statics stay set.
     */
    public void handleTarget(final Actor actor) {
        if (this.currentState.stateId == 911) {
            GrappleState.released = true;
        }
        else if (this.currentState.stateId != 922 && this.currentState.stateId != 909 && this.currentState.stateId != 906 && this.currentState.stateId != 915 && this.currentState.stateId != 927 && !this.isTransitionState()) {
            if (this.currentState.stateId == 924) {
                FallState2.isHeavyLanding = true;
            }
            else {
                FallState2.isHeavyLanding = false;
            }
            FallState2.landingEffect = actor;
            if (PlayerController.isBlocked2) {
                this.changeState(SkidState.getInstance());
            }
            else {
                this.changeState(FallState2.getInstance());
            }
        }
    }

    public void handleSpring(final SpringPlayer target) {
        if (this.currentState.stateId != 921) {
            DismountState.setTarget(target);
            this.changeState(DismountState.getInstance());
        }
    }

    public void handleSwing(final SwingObject owner) {
        if (this.currentState.stateId != 911) {
            GrappleState.setOwner(owner);
            this.changeState(GrappleState.getInstance());
        }
    }

    /**
     * grabTarget is assigned after changeState. If the player was already in GrabState, its exit
     * nulls grabTarget, and assigning afterwards keeps the new target.
     */
    public void handleSwitch(final InteractableSwitch grabTarget) {
        this.changeState(GrabState.getInstance());
        GrabState.grabTarget = grabTarget;
    }

    /**
     * Order: old exit, then old onTransitionFrom(new), then new enter with the old id, then the
     * swap. Passing the current state, as handleCollectible does, runs exit and enter on the same
     * object with its own id.
     */
    public void changeState(final State state) {
        this.currentState.exit();
        this.currentState.onTransitionFrom(state);
        state.enter(this.currentState.stateId);
        this.currentState = state;
    }

    public void handleCannon(final RotatingCannon target) {
        if (this.currentState.stateId != 922) {
            LaunchState.setTarget(target);
            this.changeState(LaunchState.getInstance());
        }
    }

    /**
     * The existing state is null on first construction. -1 is passed as the previous id because
     * there is no prior state.
     */
    public void initCurrentState() {
        State.exitActive();
        if (this.currentState != null) {
            this.currentState.exit();
        }
        this.currentState = IdleState.getInstance();
        this.currentState.enter(-1);
    }

    /**
     * Ignored in 909. States 923, 920 and 921 handle the hit themselves without a transition; any
     * other state switches to HurtState with the attacker recorded.
     */
    public void handleAttach(final Actor attacker) {
        if (this.currentState.stateId != 909) {
            if (this.currentState.stateId == 923) {
                FlyState.getInstance().onHit(attacker);
            }
            else if (this.currentState.stateId == 920) {
                GroundState.getInstance().onHit(attacker);
            }
            else if (this.currentState.stateId == 921) {
                DismountState.getInstance().onHit(attacker);
            }
            else {
                HurtState.setAttacker(attacker);
                this.changeState(HurtState.getInstance());
            }
        }
    }

    /**
     * At most one transition per call: the one returned by the current state's next.
     */
    public void updateState() {
        if (PlayerStateManager.jumpTimer.tick()) {
            PlayerStateManager.jumpTimer.stop();
        }
        final State next = this.currentState.next();
        if (next != null) {
            this.changeState(next);
        }
    }

    public void handlePrepare(final Actor pending) {
        if (this.currentState.stateId != AnimationIds.PREPARE_LOCK_STATE && this.currentState.stateId != AnimationIds.PREPARE_LOCK_STATE_ALT && this.currentState.stateId != 909 && this.currentState.stateId != 907) {
            PrepareState.setPending(pending);
            this.changeState(PrepareState.getInstance());
        }
    }

    /**
     * If any CountedActivator is activated, only the first activated contact is handled: hidden
     * when finished, and the loop stops either way. Otherwise, outside the excluded ids and busy
     * animation, with nothing carried or as Chingzilla, the method looks in order for a prepare or
     * vehicle contact, then a player-controlled switch (typeId 310), then tries a throw. A carried
     * actor without Chingzilla goes to enterDefaultState.
     */
    public void checkAttackState() {
        if (CountedActivator.anyActivated) {
            for (int i = 0; i < PlayerController.contactList.size(); ++i) {
                final Actor a = PlayerController.contactList.get(i);
                if (a.isActivated) {
                    final CountedActivator countedActivator = (CountedActivator)a;
                    if (countedActivator.isActivationFinished()) {
                        countedActivator.hideInner();
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.currentState.stateId != 922 && this.currentState.stateId != 923 && this.currentState.stateId != 920 && this.currentState.stateId != 914 && GamePlayView.player.animator.currentAnimation != AnimationIds.ANIM_BUSY && this.currentState.stateId != 911 && this.currentState.stateId != 906 && this.currentState.stateId != 926 && this.currentState.stateId != 916 && !this.isTransitionState()) {
            if (State.activePlayer == null || PlayerController.isChingzilla) {
                for (int j = 0; j < PlayerController.contactList.size(); ++j) {
                    final Actor a2 = PlayerController.contactList.get(j);
                    // The first contact that is facing left or hovering wins and ends the method,
                    // so later contacts are not examined.
                    if (a2.isFacingLeft && !PlayerController.isChingzilla) {
                        this.handlePrepare(a2);
                        return;
                    }
                    if (a2.isHovering && !PlayerController.isChingzilla) {
                        this.handleVehicle(a2);
                        return;
                    }
                }
                for (int k = 0; k < PlayerController.contactList.size(); ++k) {
                    final Actor a3 = PlayerController.contactList.get(k);
                    if (a3.typeId == 310) {
                        final InteractableSwitch interactableSwitch = (InteractableSwitch) a3;
                        if (interactableSwitch.isPlayerControlled()) {
                            // As Chingzilla the switch gets message 604 directly and no state
                            // change happens. Otherwise the player grabs it unless already in
                            // GrabState.
                            if (PlayerController.isChingzilla) {
                                interactableSwitch.onMessage(604, GamePlayView.player);
                                return;
                            }
                            if (!this.isInGrabState()) {
                                if (State.activePlayer != null && State.activePlayer.typeId == 323) {
                                    State.activePlayer.setVelocity(10.0f, -5.0f, PlayerController.facingRight ? 1.0f : -1.0f);
                                }
                                State.exitActive();
                                this.handleSwitch(interactableSwitch);
                                return;
                            }
                        }
                    }
                    else if (a3.isFacingLeft) {
                        return;
                    }
                }
                if (!PlayerController.isChingzilla) {
                    // A direct throw needs no special animation, a state other than 903, 901 or
                    // 913, and the player not stunned. This path returns whether or not a throw
                    // happened.
                    if (!GamePlayView.player.isInSpecialAnim() && this.currentState.stateId != 903 && this.currentState.stateId != 901 && this.currentState.stateId != 913) {
                        final PlayerController player = GamePlayView.player;
                        if (!player.isStunned) {
                            // Example: fruit capacity 3 and the timer idle. The timer starts, the
                            // throw sound plays and a projectile spawns at the player with -7.
                            // Further attempts do nothing until updateState stops the timer.
                            if (FruitManager.getFruitCapacity() > 0 && !PlayerStateManager.jumpTimer.isRunning()) {
                                PlayerStateManager.jumpTimer.start();
                                SoundManager.playSound(AnimationIds.SOUND_THROW);
                                ThrowState.spawnProjectile(GamePlayView.player.position.x, GamePlayView.player.position.y, -7.0f);
                            }
                            return;
                        }
                    }
                    // In the excluded states or animation, ThrowState is tried instead, but only
                    // while the cooldown timer is idle.
                    if (!PlayerStateManager.jumpTimer.isRunning()) {
                        this.checkItemState();
                        return;
                    }
                }
                return;
            }
            this.enterDefaultState();
        }
    }

    /**
     * If already in VehicleState (908), only sets VehicleState.flag. Otherwise records the vehicle
     * and its current animation as the slot before switching.
     */
    public void handleVehicle(final Actor vehicle) {
        if (this.currentState.stateId == 908) {
            VehicleState.flag = true;
        }
        else {
            VehicleState.setVehicle(vehicle);
            VehicleState.slot = vehicle.animator.currentAnimation;
            this.changeState(VehicleState.getInstance());
        }
    }

    public void handleCollectible(final Actor activePlayer) {
        // Pick-up happens only with nothing carried and in RunState or IdleState. Comparing
        // through getInstance creates those singletons if they are missing.
        if (State.activePlayer == null && (this.currentState.stateId == RunState.getInstance().stateId || this.currentState.stateId == IdleState.getInstance().stateId)) {
            State.activePlayer = activePlayer;
            State.activePlayer.activate();
            if (State.activeState.headBone == null) {
                State.activeState.headBone = State.activeState.animator.spineActor.skeleton.findBone("bone39");
            }
            // Re-entering the same state lets its enter see the now non-null activePlayer, as
            // FallState2 and ShootState do when choosing carry animations.
            this.changeState(this.currentState);
            State.activeState.animator.update();
            State.activeState.animator.update();
            State.activeState.animator.update();
            State.updateActive();
        }
    }

    public boolean isInDeathState() {
        return this.currentState != null && this.currentState.stateId == 906;
    }

    public void handleExit(final Actor target) {
        if (this.currentState.stateId != 927) {
            ExitState2.setTarget(target);
            this.changeState(ExitState2.getInstance());
            if (LevelManager.isBonusMode) {
                this.spawnSwitchEffect(target);
            }
        }
    }

    public boolean isInHurtState() {
        return this.currentState != null && this.currentState.stateId == 916;
    }

    public boolean isInWinState() {
        return this.currentState != null && this.currentState.stateId == 924;
    }

    public boolean isInPauseState() {
        return this.currentState != null && this.currentState.stateId == 922;
    }

    public boolean isInGrabState() {
        return this.currentState != null && this.currentState.stateId == 926;
    }

    public boolean isInClimbState() {
        return this.currentState != null && this.currentState.stateId == 914;
    }

    public boolean isInSpecialState() {
        return this.currentState != null && (this.currentState.stateId == 922 || this.currentState.stateId == 920 || this.currentState.stateId == 923);
    }

    public boolean isInMenuState() {
        return this.currentState != null && this.currentState.stateId == 909;
    }

    /**
     * DashState is entered whenever gliding is allowed, except in 914 or 909.
     */
    public void checkPauseRequest() {
        if (this.currentState.stateId != 914 && this.currentState.stateId != 909) {
            if (GlideHudContainer.canGlide()) {
                this.changeState(DashState.getInstance());
            }
        }
    }

    public void checkLandingState() {
        // The else branch is the exact complement: a player who is not solid only sets isLocked
        // and stays in the current state.
        if (State.activeState.isSolid) {
            this.changeState(PowerUpState.getInstance());
        }
        else if (!State.activeState.isSolid) {
            PlayerStateManager.isLocked = true;
        }
    }

    public void checkItemState() {
        if (FruitManager.getFruitCapacity() > 0 && this.currentState.stateId != 906) {
            this.changeState(ThrowState.getInstance());
        }
    }

    /**
     * Each check* below is guarded by one id (916, 928 and 929 respectively), so repeated calls
     * while that id is current do not re-enter the target state.
     */
    public void checkHurtState() {
        if (this.currentState.stateId != 916) {
            this.changeState(GameOverState.getInstance());
        }
    }

    public void checkWinState() {
        if (this.currentState.stateId != 928) {
            this.changeState(ExitState.getInstance());
        }
    }

    public void checkDeathState() {
        if (this.currentState.stateId != 929) {
            this.changeState(EndState.getInstance());
        }
    }

    /**
     * Unlike the isIn* predicates, this does not check currentState for null.
     */
    public boolean isTransitionState() {
        return this.currentState.stateId == 928 || this.currentState.stateId == 929;
    }
}
