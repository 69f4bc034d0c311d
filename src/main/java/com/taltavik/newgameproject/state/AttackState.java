/*
 * Runs one attack. Entry picks one of three attack animations at random. The end of each
 * animation, reported through onEvent, either chains the start animation into a loop and then an
 * end animation, or sets hitDone. Each frame, next() returns Idle once hitDone is set or an intro
 * or outro flag is on. onMessage plays sounds on animation events, and next() bends arm or weapon
 * bones while the player faces left. exit() stops three sounds and clears hitDone, so the shared
 * singleton starts fresh on its next entry.
 */
package com.taltavik.newgameproject.state;

import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.SceneController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.bitmap.PlatformUtils;

public class AttackState extends State {
    /**
     * One cached instance is reused across attacks; clearInstance drops it so the next getInstance
     * builds a new one.
     */
    private static AttackState instance = null;

    private boolean hitDone;
    private Bone upperArmBone;
    private Bone forearmBone;
    private Bone weaponBone;

    public AttackState() {
        stateId = 913;
        // The bones are looked up once, from activeState's skeleton, so activeState must already
        // be set on the first getInstance call.
        upperArmBone = activeState.animator.spineActor.skeleton.findBone("bone25");
        forearmBone = activeState.animator.spineActor.skeleton.findBone("bone26");
        weaponBone = activeState.animator.spineActor.skeleton.findBone("bone46");
    }

    public static void clearInstance() {
        instance = null;
    }

    public static State getInstance() {
        if (instance == null)
            instance = new AttackState();
        return instance;
    }

    public static void clearInstance2() {
        instance = null;
    }

    @Override
    public void enter(int prevState) {
        // Only the results 0, 1 and 2 configure an animation; any other value would leave the
        // current animation playing.
        int chance = PlatformUtils.randomInt(3);
        if (chance == 0) activeState.animator.configure(AnimationIds.attackStartAnim, false, 1);
        else if (chance == 1) activeState.animator.configure(AnimationIds.attackSwingAnim, false, 1);
        else if (chance == 2) activeState.animator.configure(AnimationIds.attackSlashAnim, false, 1);
    }

    @Override
    public void onMessage(int event, float eventFrame, String event_str) {
        // Events 40, 57 and 58 make sounds only during their own animation, while events 71 and 72
        // below play their sounds during any attack animation.
        if (activeState.animator.currentAnimation == AnimationIds.attackSlashAnim) {
            if (event == 40) {
                SoundManager.playSound(AnimationIds.slashSound.intValue());
            }
        } else if (activeState.animator.currentAnimation == AnimationIds.attackLoopAnim) {
            if (event == 57) {
                SoundManager.playSound(AnimationIds.loopSwingSound.intValue());
            } else if (event == 58) {
                SoundManager.playSound(AnimationIds.loopHitSound.intValue());
            }
        }

        if (event == 71)
            SoundManager.playSound(AnimationIds.swishSound.intValue());
        else if (event == 72)
            SoundManager.playSound(AnimationIds.impactSound.intValue());
    }

    @Override
    public State next() {
        // Math.abs keeps the weapon's Y scale negative on every frame rather than toggling it: 1
        // becomes -1, then -1 stays -1.
        if (!PlayerController.facingRight) {
            if (activeState.animator.currentAnimation == AnimationIds.attackLoopAnim) {
                upperArmBone.setAppliedValid(true);
                forearmBone.setAppliedValid(true);
            } else if (activeState.animator.currentAnimation == AnimationIds.attackSwingAnim || activeState.animator.currentAnimation == AnimationIds.attackSlashAnim) {
                weaponBone.setScaleY(-Math.abs(weaponBone.getScaleY()));
            }
        }
        return chooseNextState();
    }

    @Override
    public void onEvent(int event) {
        // The start animation chains to the loop, then the loop to the end animation, and only the
        // end animation sets hitDone. Swing, slash and the finish event set it directly.
        if (event == AnimationIds.attackFinishAnim) {
            hitDone = true;
        } else if (event == AnimationIds.attackStartAnim) {
            activeState.animator.configure(AnimationIds.attackLoopAnim, false, 10);
        } else if (event == AnimationIds.attackLoopAnim) {
            activeState.animator.configure(AnimationIds.attackEndAnim, false, 1);
        } else if (event == AnimationIds.attackEndAnim) {
            hitDone = true;
        } else if (event == AnimationIds.attackSwingAnim) {
            hitDone = true;
        } else if (event == AnimationIds.attackSlashAnim) {
            hitDone = true;
        }
    }

    @Override
    public void exit() {
        SoundManager.stopSound(AnimationIds.impactSound.intValue());
        SoundManager.stopSound(AnimationIds.loopSwingSound.intValue());
        SoundManager.stopSound(AnimationIds.loopHitSound.intValue());
        hitDone = false;
    }

    public State chooseNextState() {
        // Stays in this state (null) while no hit has finished and neither flag is on. For
        // example, hitDone false with showIntro true still returns Idle at once.
        return !hitDone && !SceneController.showOutro && !SceneController.showIntro ? null : IdleState.getInstance();
    }
}
