/*
 * A cloud enemy that never takes damage; it drifts in, then patrols a band left of the paint
 * rectangle while dropping hazards or candy. While entering, updateBehavior moves it left until it
 * passes a threshold. After that it eases toward the camera's upper area and alternates a move
 * timer (30) with a pause timer (5), and each finished pause picks a new speed from 1 to 3.
 * Animation end signals in onSignal drive the attack cycle: after idle, canChasePlayer picks drop
 * A or drop B, and after either drop it returns to idle. Event values in onSignalValue spawn a
 * DropEnemy at the fire bone or two candy bursts at the spawn bone.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.CandyPickup2;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.RandomPool;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.state.PlayerController;

public class CloudEnemy extends Enemy {
    /**
     * True until x first passes paintRect.left minus 30% of the scaled width; resetObject decides
     * it again from whether the player hangs on a rope.
     */
    boolean entering = true;
    RandomPool pattern;
    Bone spawnBone;
    Bone fireBone;
    FrameTimer moveTimer;
    FrameTimer pauseTimer;

    private float turnX;

    float heightOffset;
    public CloudEnemy(float x, float y) {

        super(262, 999, 1, -1, -1, -1, -1);
        position = new Vector3(x, y);
        velocity = new Vector3();
        depth = 1f;
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.CLOUD_SKELETON, Constants.CLOUD_ATLAS));
        colIndex=0;
        rowIndex=0;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        animator.configure(AnimationIds.CLOUD_IDLE, false, 1);
        isInvulnerable = true;
        // Holds five 1s and two 0s; canChasePlayer maps a 1 to drop A and a 0 to drop B.
        pattern = new RandomPool<>(new Integer[]{1,1,1,0,1,1,0});
        initFromSpawn(animator.currentAnimation, x, y);
        // Bone world coordinates are added to position, so spawnBone anchors candy bursts and
        // their effect, and fireBone anchors each DropEnemy.
        spawnBone = animator.spineActor.skeleton.findBone("bone31");
        fireBone = animator.spineActor.skeleton.findBone("bone38");
        DebugManager.logLevel("Enemy Cloud Created", (short) 1);

        moveTimer = new FrameTimer(30);
        pauseTimer = new FrameTimer(5);
        turnX = position.x + 200;

        // The move timer starts here, so the first update after entering already moves the cloud.
        moveTimer.start();

        // The candy theme uses the "cloud1" attachment on the "cloud" slot; all other themes use
        // "cloud".
        if(LevelManager.getCurrentLevel().getTheme() == Level.LevelTheme.CANDY) {
            animator.spineActor.skeleton.setAttachment("cloud", "cloud1");
        }
        else {
            animator.spineActor.skeleton.setAttachment("cloud", "cloud");
        }
        this.hidden = false;
        this.paused =false;

        // The vertical gap to the player at creation; resetObject reuses it to put the cloud
        // heightOffset above the player's y.
        heightOffset = Math.abs(GamePlayView.player.position.y - y);
    }

    public CloudEnemy(float x, float y, MapWrapper<String, String> props) {
        this(x, y);
        applyProperties(props);
        behaviour.setLayer("enemyLayer");
        // resetState runs after the properties are applied and shrinks the collision box to zero.
        resetState();

    }

    private void canChasePlayer() {
        // The pool is used as a raw type, so the drawn element is read back through toString and
        // parseInt.
        int value = Integer.parseInt(pattern.takeRandom().toString());
        if (value == 1){
            animator.configure(AnimationIds.CLOUD_DROP_A, false, 1);
        }
        else{
            animator.configure(AnimationIds.CLOUD_DROP_B, false, 1);
        }

    }

    private void dropEnemy() {
        DropEnemy enemy = new DropEnemy(position.x +fireBone.getWorldX() , position.y+fireBone.getWorldY());
        // The spawned object acts as its own layer; spawnBurst and DropEnemy.convertToDrop do the
        // same for their pickups.
        enemy.layer = enemy;
        GamePlayView.world.objects.add(enemy);
        GamePlayView.world.animatedObjects.add(enemy);
        SoundManager.playSound(AnimationIds.CLOUD_DROP_SOUND);

    }
    private void spawnBurst(int dx,int count) {
        // Callers pass randomInt(5) - 1, so count + 1 hands the pickup the plain randomInt(5)
        // result, and dx sets its side.
        CandyPickup2 pickup2 = new CandyPickup2(position.x + spawnBone.getWorldX(), position.y + spawnBone.getWorldY(), count+1, true, dx);
        pickup2.layer = pickup2;
        GamePlayView.world.objects.add(pickup2);
        GamePlayView.world.animatedObjects.add(pickup2);

        SpineEffect.create(SpineEffect.cloudId, position.x + spawnBone.getWorldX()  , position.y + spawnBone.getWorldY() , 1, this, false, 0f, 2.5f, 255, 215, 0, 255);
    }
    @Override
    public void updateBehavior() {
        // While entering, the cloud only moves left by velocity.x. Example: left 1000 and scaled
        // width 800 give a threshold of 760, and entering ends once x < 760.
        if (entering) {
            position.x -= velocity.x;
            if (position.x < MapManager.paintRect.left - MapManager.paintRect.getScaledWidth()*0.3f) {
                entering = false;
            }
        } else

            {

                // Moves y a tenth of the way toward a target just below the camera offset (an
                // eighth of the animation height below it).
                position.y = GeometryUtils.interpolate(position.y,GamePlayView.world.cameraOffset.y -animator.getHeight()/8, 0.1f);
        // move left/right for a few seconds
            if(moveTimer.isRunning()) {
                position.x += velocity.x * facing;
            }

            // When the move timer fires and the cloud is within one step (velocity.x) of the
            // player's x, drop A starts, unless drop B is already playing. Movement then stops and
            // the pause begins.
            if(moveTimer.isActive()) {
                // active
                if(Math.abs(position.x - GamePlayView.player.position.x) < velocity.x) {
                    if (!(animator.currentAnimation == AnimationIds.CLOUD_DROP_B)) {
                        animator.configure(AnimationIds.CLOUD_DROP_A, false, 1);
                    }
                }
                moveTimer.stop();
                // start pause
                pauseTimer.start();
            }
            // pause for few seconds
            else if (pauseTimer.isActive()){
                float speedFactor = PlatformUtils.randomFloatRange(1, 3);
                velocity.x = speedFactor;

                // start move
                moveTimer.start();
                pauseTimer.stop();
            }

            // Follows the player's scroll at half the player's x speed, signed by the player's
            // facing direction.
            position.x += GamePlayView.player.velocity.x * 0.5f * PlayerController.facingDirection;
            // Keeps x inside the band from left − 0.7·width to left − 0.3·width, pinning x to the
            // edge and reversing facing when it crosses one. Example: left 1000 and width 800 give
            // a band of 440 to 760.
            if (position.x < MapManager.paintRect.left - MapManager.paintRect.getScaledWidth()*0.7f) {
                facing = -facing;
                position.x = MapManager.paintRect.left - MapManager.paintRect.getScaledWidth()*0.7f;
            }
            else if (position.x > MapManager.paintRect.left - MapManager.paintRect.getScaledWidth()*0.3f){
                facing = -facing;
                position.x = MapManager.paintRect.left - MapManager.paintRect.getScaledWidth()*0.3f;
            }
        }
        animator.update();
        behaviour.update();
    }
    @Override
    public void resetState() {
        super.resetState();
        // With the box scaled to 0 after the base reset, the cloud has no hit area; canHit and
        // takeDamage also do nothing.
        behaviour.box.setScale(0);
    }

    @Override
    public void onSignal(int signalId) {
        // While entering, any signal replays idle, so no drop can start before the cloud settles.
        if(entering){
            animator.configure(AnimationIds.CLOUD_IDLE, true, 1);
        }
        else if (signalId ==  AnimationIds.CLOUD_IDLE) {
           canChasePlayer();
        }
        else if (signalId == AnimationIds.CLOUD_DROP_A || signalId == AnimationIds.CLOUD_DROP_B) {
            animator.configure(AnimationIds.CLOUD_IDLE, true, 1);
        }
    }

    @Override
    public void onSignalValue(int data, float value, String message) {
        // Event 20 plays the strike sound and event 10 spawns the DropEnemy, but only during drop
        // A. During drop B, event 9 bursts candy to both sides.
        if(animator.currentAnimation == AnimationIds.CLOUD_DROP_A) {
            if (data == 20) {
                // cloud strike
                SoundManager.playSound(AnimationIds.CLOUD_HIT_SOUND);
            } else if (data == 10) {
                dropEnemy();
                // drop enemy
            }
        }
        else if (animator.currentAnimation == AnimationIds.CLOUD_DROP_B) {
            if (data == 9) {
                spawnBurst(1, PlatformUtils.randomInt(5) - 1);
                spawnBurst(-1, PlatformUtils.randomInt(5) - 1);
                SoundManager.playSound(AnimationIds.CLOUD_BURST_SOUND);
            }
        }
    }
    @Override
    public void takeDamage(GameObject attacker, int damage, int requiredAnim, int state) {

    }
    @Override
    public boolean canHit(Actor actor) {
        return false;
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch pbs, Vector3 cameraPos) {
        // Draws the current horizontal speed as text at the cloud's position.
        Bitmap.drawStringAtOffset(pbs, "v " + velocity.x, position, cameraPos);
    }
    @Override
    public void deallocate() {
    }
    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPos) {
        SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, cameraPos);
        behaviour.draw(polygonSpriteBatch, cameraPos);
        renderDebugEdges(polygonSpriteBatch, cameraPos);
    }

    @Override
    public void resetObject() {
        super.resetObject();
        // If the player is on a rope, the cloud skips its entry and reappears at the player's x,
        // heightOffset above the player.
        if(GamePlayView.player.attachedRope != null) {
            entering = false;
            this.position.x = GamePlayView.player.position.x;
            this.position.y = GamePlayView.player.position.y - heightOffset;
        }
        else {
            entering = true;
        }
    }
}
