/*
 * Runs a helper actor that waits near the player until an actor with typeId 100 touches it, then
 * follows the player for a timed power-up. While idle, update turns it toward the player and
 * starts blinking once the 12 s idle timer passes 10 s. It marks itself for removal when that
 * timer fires. A touch runs onHit and then activatePower, which switches music, sets the player's
 * control lock to hatType and starts the duration timer. After that, update trails the player and
 * drifts off diagonally for the final seconds until deactivatePower removes it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.state.PlayerController;

public class Companion extends Actor {

	public static boolean isCompanionActive;
	FrameTimer idleTimer = new FrameTimer(12f);

	private int facingDir = 1;
	private int hatType;
	private FrameTimer durationTimer;
	/**
	 * Static, so each new Companion overwrites it in its constructor: the power time, in ms, after
	 * which the companion stops following.
	 */
	private static int timeoutMs = 16000;

	private boolean isWaiting;         // blinking phase before the companion disappears
	private FrameTimer waitTimer;      // length of the blinking phase
	private FrameTimer blinkTimer;     // toggles visibility while blinking
	private boolean isHidden;
	
	/**
	 * Counted as 16 ms per update rather than measured, so 16000 ms is reached after 1000 updates.
	 */
	private int elapsedMs;

	private boolean powerActive;

	public Companion(float x, float y, int hatType) {

		typeId = 102;
		position = new Vector3(x, y);

		animator = new SkeletonEntity(this, new SpineActor(this, Constants.companionAtlas, Constants.companionSkeleton));

		this.hatType = hatType;

		animator.configure(AnimationIds.idleAnim, false, -1);
         if (GamePlayView.player.position.x > position.x) {
           facingDir = 1;
        } else {
            facingDir = -1;
        }

         // speedScale becomes the root bone's scale on every update, so hatType 2 draws the
         // companion larger; for example, a scale of 1.0 becomes 1.23.
         if(hatType==2) speedScale=1.23f*speedScale;
		durationTimer = new FrameTimer(AnimationIds.durationSeconds);
		// Following ends 4 s before the duration timer fires; with durationSeconds 20 this gives
		// 16000 ms, leaving 4 s of diagonal drift.
		timeoutMs=(AnimationIds.durationSeconds-4)*1000;
		DebugManager.logDevice(AnimationIds.durationSeconds+"");
		behaviour = new BoxCollider(this);

		applyInitialPose();
		initTimers();
		layer = this;
	}
	public static void resetCompanionFlag() {
		isCompanionActive = false;
	}
	
	private void applyInitialPose() {
		// A near-zero mix time makes the idle-to-active switch in onHit almost instant.
		animator.spineActor.setMix(AnimationIds.idleAnim, AnimationIds.activeAnim, 0.002f);
	}

	// Faces the player while idle
	private void updateFacing() {
		if (GamePlayView.player.position.x < position.x) {
			animator.spineActor.skeleton.setFlipX(true);
		} else {
			animator.spineActor.skeleton.setFlipX(false);
		}
	}
	
	/**
	 * Guarded because update calls this on every idle frame after 10 s; without the check the
	 * timers would restart each frame.
	 */
	private void startWait() {
		if (!isWaiting) {
			isWaiting = true;

			waitTimer.start();
			blinkTimer.start();
		}
	}
	private void initTimers() {
		isWaiting = false;
		waitTimer = new FrameTimer(2.0f);
		blinkTimer = new FrameTimer(0.15f);
		idleTimer.start();
	}
	private void updateBlink() {
		if (blinkTimer.tick()) {
			isHidden = !isHidden;
		}

		if (waitTimer.tick()) {
			isWaiting = false;
			blinkTimer.stop();
			waitTimer.stop();
			isHidden = false;
		}
	}
	/**
	 * The target sits 70 units behind the player's facing side and 70 less in y; for example, a
	 * player at (500,300) facing right gives (430,230), which the companion eases toward with
	 * factor 0.1.
	 */
	private void followPlayer() {
		if (powerActive && !isCompanionActive) {
            isCompanionActive = true;
        }

         final int forward = PlayerController.facingRight ? 1 : -1;

     final float targetX = GamePlayView.player.position.x - forward * 70;
         final float targetY = GamePlayView.player.position.y - 70;

  position.x = GeometryUtils.interpolate(position.x, targetX, 0.1f);
        position.y = GeometryUtils.interpolate(position.y, targetY, 0.1f);

        facingDir = (GamePlayView.player.position.x > position.x) ? 1 : -1;
    }

	/**
	 * Each update adds 0.4% of the screen size per axis; for example, 1280×720 gives +5.12 in x
	 * and −2.88 in y.
	 */
	private void moveStraight(){
        facingDir = 1;
        position.x += GameManager.screenWidth * 0.004f;
        position.y -= GameManager.screenHeight * 0.004f;
    }

	/**
	 * The powerActive guard stops a second hit from restarting the timer, zeroing elapsedMs or
	 * adding another 0.03 to the scale.
	 */
	public void activatePower() {
		if (!powerActive) {
			isHidden = false;

			blinkTimer.stop();
			waitTimer.stop();
			if (hatType == 1){
				MusicManager.playIfChanged(1);
			}else {
				MusicManager.playIfChanged(2);
			}
			PlayerController.controlLock = hatType;
			isCompanionActive = true;
			powerActive = true;
			durationTimer.start();
			elapsedMs = 0;

			speedScale+=0.03f;
				
		}
	}
	public void deactivatePower() {
		PlayerController.controlLock = 0;			
		powerActive = false;

		if(!GamePlayView.restartRequested) MusicManager.playIfChanged(6);
		markedForRemoval = true;
	}


	@Override
	public void update() {
		
		// Past timeoutMs the companion drifts; otherwise player state 916 or the mount animation
		// ends the power, and in any other case it follows.
		if (powerActive) {

			if (durationTimer.tick()) {
				deactivatePower();
			}

			elapsedMs += 16;
			if(elapsedMs > timeoutMs) {
				moveStraight();
			} else if (GamePlayView.player.stateMachine != null && GamePlayView.player.stateMachine.currentState.stateId == 916) {
				deactivatePower();
			}else if (PlayerController.isOnMount() && GamePlayView.player.animator.currentAnimation == AnimationIds.mountAnim) {
				deactivatePower();
				
			} else {

                followPlayer();
            }
			animator.spineActor.skeleton.setFlipX(facingDir == -1);
		} else {
			if (idleTimer.tick()) {
				markedForRemoval = true;
			}

			// 10 s plus the 2 s waitTimer matches the 12 s idle timer, so blinking fills the idle
			// phase's last 2 s.
			if (idleTimer.getElapsedSeconds() >= 10) {
				startWait();
			}

			if (isWaiting) {
                updateBlink();
            }

			updateFacing();

		}
		animator.spineActor.skeleton.getRootBone().setScale(speedScale);
		animator.update();
		behaviour.update();
	}

	@Override
	public void onSignal(int i) {
	}

	@Override
	public void onSignalValue(int i, float f, String s) {

	}

	@Override
	public void render(PolygonSpriteBatch polygonSpriteBatch, Vector3 cameraPosition) {
		if (!isHidden) {
			SpineActor.drawWithOffset(polygonSpriteBatch, animator.spineActor.skeleton, cameraPosition);
			behaviour.draw(polygonSpriteBatch, cameraPosition);
		}
	}

	@Override
	public void deallocate() {

	}

	@Override
	public boolean collidesWith(Bounds other) {
		return true;
	}

	@Override
	public boolean canInteract(Actor other) {
		// Returns false on every path, including after a typeId 100 hit.
		if (other.typeId == 100) {
			onHit(hatType);
		}
		return false;
	}

	public void onHit(int id) {
		isCompanionActive = false;
		animator.configure(AnimationIds.activeAnim, false, -1);
		activatePower();
		
	}
}
