/*
 * Drives a skeleton-animated cannon that turns a rotation bone, aims at a target angle, fires
 * through an aim-then-fire animation sequence, and can ride a path or fall under gravity. Each
 * update() eases the angle (toward targetAngle while firing, back to rotationAmount while
 * returning), then runs type-specific turning or path steering, gravity and ground snapping, and
 * finally refreshes skeleton and collider. aimAtTarget starts the aim animation, and onSignal
 * reacts to the end events of the aim and fire animations by setting the firing and returning
 * flags that updateRotation reads. cannonType selects which of these branches run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.Collider;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.overlay.CannonEffects;
import com.taltavik.newgameproject.state.PlatformState;

public class RotatingCannon extends Actor {
	private Bone rootBone;
	private int destAngle;
	private float targetAngle;
	private float startAngle;
	private float rotationAmount;
	private float gravityOffTime;
	private boolean firing;
	private boolean disabled;
	private boolean aimed;
	private boolean aiming;
	private boolean returning;
	private float deltaX;
	private float deltaY;
	private boolean hasCollision;
	private int moveMode;
	public float currentAngle;
	public boolean decoration;
	public boolean hasFireAngle;
	float lastX4;
	float lastY3;
	public boolean movingAlongPath;
	boolean clampAngle;
	float maxAngle;
	float minAngle;
	private Bone rotationBone;

	private float angularVelocity = 0.5f;
	private float fireVelocity = 15f;
	private float scaleFactor3 = 1.0f;
	public int cannonType;
	public Bone pivotBone;
	private float collisionHeight;
	private Vector3 initialPosition;

	/**
	 * Order matters here: initAnimation creates the animator, so bone lookups, the
	 * SkeletonCollider and parseSettings all come after it. The second animator and collider
	 * update applies the bone scale set from collScaleX/collScaleY.
	 */
	public RotatingCannon(String name, float x, float y, MapWrapper<String, String> properties, int type, Color tint) {
		this.name = name;
		typeId = 309;
		this.cannonType = type;
		SoundManager.loadCannonSounds();
		position = new Vector3(x, y);
		setTint(tint);
		initAnimation(type);
		pivotBone = animator.spineActor.skeleton.findBone("bone");
		velocity = new Vector3(0, 0);
		behaviour = new SkeletonCollider(animator.spineActor.skeleton);
		animator.update();
		behaviour.update();
		// Read after one skeleton and collider update so the height comes from the posed skeleton;
		// snapToGround uses it for its probe point and resting offset.
		collisionHeight = behaviour.getHeight();
		this.properties = properties;
		loadBones();
		parseSettings(properties, type);
		animator.update();
		behaviour.update();
		// Every slot gets the copied tint except those whose slot data name exactly matches one of
		// these strings.
		tintSlotsExcept(new String[] { "a", " toonCloud", " toonCloud2", " toonCloud3", " toonCloud4", " toonCloud5", " toonCloud6", " toonCloud7" });
		// Kept apart from position so resetObject can return a path-following cannon to its spawn
		// point.
		initialPosition = new Vector3(x, y);
	}

	/**
	 * Orders the two angles into a range, e.g. start 300 and dest 30 give min 30 and max 300.
	 */
	private void setAngleBounds() {
		if (startAngle < destAngle) {
			maxAngle = destAngle;
			minAngle = startAngle;
		} else {
			minAngle = destAngle;
			maxAngle = startAngle;
		}
	}

	/**
	 * Keeps the range width and moves it to end at the old minimum: min 30, max 300 gives width
	 * 270, max 30 and min -240.
	 */
	private void swapAngleBounds() {
		float temp = Math.abs(maxAngle - minAngle);
		maxAngle = minAngle;
		minAngle -= temp;
	}

	/**
	 * While the hold animation plays and no target is aimed, the effect is started on every call;
	 * once endActive is set the cannon fires from here.
	 */
	private void updateInput() {
		if (animator.currentAnimation == AnimationIds.aimHoldAnim && !aimed)
			CannonEffects.startEffect();
		if (SceneController.endActive)
			if (animator.currentAnimation == AnimationIds.aimHoldAnim && !aimed) {
				fire();
			}
		// Type 4 turns only while aiming and while an intro or outro flag is set, at three times
		// angularVelocity, and is clamped only when destinationAngle was given.
		if (cannonType == 4) {
			if (SceneController.showOutro)
				if (aiming)
					currentAngle += angularVelocity * 3;
			if (SceneController.showIntro)
				if (aiming)
					currentAngle -= angularVelocity * 3;
			if (clampAngle)
				currentAngle = GeometryUtils.clamp(minAngle, maxAngle, currentAngle);
		} else if (!PlatformState.pending) {
			if (cannonType != 4) {
				if(!hasFireAngle) rotate();
			}
		}
	}

	/**
	 * The path returns a new velocity for the given moveMode; depth scales it into the per-frame
	 * step, which is also kept in deltaX and deltaY.
	 */
	private void steerMovement() {
		velocity = path.update(position, velocity, depth, moveMode);
		deltaX = (velocity.x * depth);
		deltaY = (velocity.y * depth);
		position.x += deltaX;
		position.y += deltaY;
	}

	/**
	 * finishAim runs only while firing, and the returning ease moves 10% of the remaining gap to
	 * rotationAmount per frame. The bone is set on every call, so angle changes from rotate() or
	 * updateInput also reach the skeleton.
	 */
	private void updateRotation() {
		if (firing)
			finishAim();
		else if (returning) {
			currentAngle = GeometryUtils.interpolate(currentAngle, rotationAmount, 0.1f);
		}
		rotationBone.setRotation(currentAngle);
	}

	private void steerAlongPath() {
		// Uses mode 2 no matter which moveMode the pathType property chose.
		velocity = path.update(position, velocity, depth, 2);
		deltaX = (velocity.x * depth);
		deltaY = (velocity.y * depth);
		position.x += deltaX;
		position.y += deltaY;
	}

	/**
	 * The fire animation plays once; its end arrives as onSignal(fireAnim), which restores the
	 * idle pose and clears the flags.
	 */
	private void fire() {
		aiming = false;
		animator.configure(AnimationIds.fireAnim, false, 1);
		DrawOrderManager.queueDrawOrderChange(this, GamePlayView.player, 1);
		aimed = false;
	}

	private void updateBarrelTransform() {
		// Without collision the skeleton is updated from a position shifted by 30 on both axes.
		if (!hasCollision) {
			position.x += 30;
			position.y += 30;
		}
		// These stored values include the +30 shift when there is no collision, and
		// getBarrelPosition adds pivot bone offsets to them.
		lastX4 = position.x;
		lastY3 = position.y;
		animator.update();
		if (behaviour != null)
			behaviour.update();
		if (!hasCollision) {
			position.x -= 30;
			position.y -= 30;
		}
	}

	/**
	 * Types 0 to 4 read the two angles with Integer.parseInt, so a decimal value such as "12.5"
	 * throws NumberFormatException.
	 */
	private void parseSettings(MapWrapper<String, String> props, int type) {
		if (type == 3 || type == 2 || type == 1 || type == 0 || type == 4) {
			destAngle = Integer.parseInt(props.getOrDefault("destinationAngle", "0"));
			startAngle = currentAngle = Integer.parseInt(props.getOrDefault("startAngle", "0"));

			// Type 4 with a destination gets a clamped range from normalized angles; every other
			// case reads movementSpeed into depth and angularVelocity.
			if (type == 4 && props.containsKey("destinationAngle")) {
				clampAngle = true;
				startAngle = normalizeAngle(startAngle);
				destAngle = (int) normalizeAngle(destAngle);
				setAngleBounds();
				if (props.containsKey("reverse")) {
					swapAngleBounds();
				}
			} else {
				depth = Float.parseFloat(props.getOrDefault("movementSpeed", "2"));
				angularVelocity = Float.parseFloat(props.getOrDefault("angularVelocity", "0"));
			}
		}

		// The collision scale is applied to the bone named bone13.
		float collScaleX = Float.parseFloat(props.getOrDefault("collScaleX", "1"));
		float collScaleY = Float.parseFloat(props.getOrDefault("collScaleY", "1"));

		animator.spineActor.skeleton.findBone("bone13").setScale(collScaleX, collScaleY);

		float scaleSpeed = Float.parseFloat(props.getOrDefault("scaleSpeed", "1"));
		if (props.containsKey("decoration"))
			decoration = true;

		if (props.containsKey("fireVelocity")) {
			fireVelocity = Float.parseFloat(props.get("fireVelocity"));
		}
		if (props.containsKey("gravityOffDuration")) {
			gravityOffTime = Float.parseFloat(props.get("gravityOffDuration"));
		}
		if (props.containsKey("rotation")) {
			// The sign is dropped, so "-45" gives 45 for both the current angle and the angle the
			// returning ease heads for.
			rotationAmount = currentAngle = Math.abs(Float.parseFloat(props.get("rotation")));
			// With no fireAngle, the default string is built from rotationAmount, so 45 gives a
			// target of 45.
			targetAngle = Float.parseFloat(props.getOrDefault("fireAngle", "" + rotationAmount)); // Defaults to the rotation amount.

			if (props.containsKey("fireAngle"))
				hasFireAngle = true;
		}

		// "pingPong" maps to 1 and "looped" to 0; anything else, including the default "loop",
		// maps to 2.
		String mode = props.getOrDefault("pathType", "loop");
		if (mode.equalsIgnoreCase("pingPong"))
			setMoveMode(1);
		else if (mode.equalsIgnoreCase("looped"))
			setMoveMode(0);
		else
			setMoveMode(2);
	}

	private void initAnimation(int type) {
		animator = new SkeletonEntity(this, new SpineActor(this, Constants.cannonAtlas, Constants.cannonSkeleton));
		DebugManager.logDevice(this.name + " setCannonAnimation : " + type);
		playCannonAnimation(type);
	}

	/**
	 * Types 0, 1 and 4 start in idleAnim and types 2, 3 and 5 in idleAltAnim; any other type gets
	 * no starting animation here.
	 */
	private void playCannonAnimation(int type) {
		switch (type) {
		case 0:
		case 1:
		case 4:
			animator.configure(AnimationIds.idleAnim, false, -1);
			break;
		case 2:
		case 3:
		case 5:
			animator.configure(AnimationIds.idleAltAnim, false, -1);
			break;
		}
	}

	/**
	 * Falling speed grows by 0.5 per frame and is capped at 8, so from rest it reaches the cap
	 * after 16 frames.
	 */
	public void applyGravity() {
		if (!isSolid) {
			velocity.y += 0.5;
			if (velocity.y > 8)
				velocity.y = 8;
			position.y += velocity.y;
		}
	}

	public void snapToGround() {
		// Probes half the collider height below the position, plus this frame's fall.
		Collider collidedWith = GamePlayView.world.findColliderAt(position.x, (position.y + (collisionHeight / 2) + velocity.y));
		// Secret-area colliders do not count as ground, so the cannon keeps falling through them.
		if (collidedWith != null && !collidedWith.isSecretArea) {
			float collidedY = 0;
			float[] xx = collidedWith.intersectionPoints(position.x, (position.y + (collisionHeight / 2) + velocity.y));
			int nearestIndex = 0;
			// Chooses, among the returned intersection heights, the one closest to position.y plus
			// animator height plus velocity.y.
			for (int i = 1; i < xx.length; i++)
				if (Math.abs(position.y + animator.getHeight() + velocity.y - xx[nearestIndex]) > Math
						.abs(position.y + animator.getHeight() + velocity.y - xx[i]))
					nearestIndex = i;
			collidedY = xx[nearestIndex];

			// Rests the cannon 30% of its collision height above the hit point, rounded up to a
			// whole unit.
			position.y = (float) Math.ceil((collidedY - (collisionHeight * 0.3f)));
			isSolid = true;
		} else
			isSolid = false;
	}

	/**
	 * Sweeps by angularVelocity and reverses when the normalized angle exactly equals destAngle.
	 * For example, start 0, dest 90 and speed 0.5 reach 90 after 180 frames, after which dest
	 * becomes 0 and the speed -0.5.
	 */
	public void rotate() {
		if (!isDisabled()) {
			currentAngle += angularVelocity;
			currentAngle = GeometryUtils.normalizeAngle(currentAngle);
			if (currentAngle == destAngle) {
				destAngle = (int) startAngle;
				startAngle = currentAngle;
				angularVelocity = -angularVelocity;
			}
		}
	}

	protected void finishAim() {
		// Within 2 degrees of the target while aimed, types 2, 3 and 5 only start the effect and
		// fire once endActive is set, whereas the other types fire at once.
		if (Math.abs(currentAngle - targetAngle) <= 2 && !isDisabled() && aimed) {
			if (cannonType == 5) {
				CannonEffects.startEffect();
				if (SceneController.endActive)
					fire();
			} else {
				if (cannonType == 2 || cannonType == 3) {
					CannonEffects.startEffect();
					if (SceneController.endActive)
						fire();
				} else {
					fire();
				}
			}
		}
		// Runs on every call even after firing, so the barrel keeps closing in on targetAngle.
		currentAngle = approachAngle(targetAngle);
	}

	/**
	 * Must run before update(): rotationBone is what updateRotation turns, and rootBone is the
	 * aiming origin in aimAtTarget.
	 */
	public void loadBones() {
		rotationBone = animator.spineActor.skeleton.findBone("rotatar");
		rootBone = animator.spineActor.skeleton.getRootBone();
	}

	@Override
	public void update() {
		saveLastPosition();
		updateRotation();
		// A type 1 cannon moving along a path steers here; types 0, 1 and 5 never run updateInput.
		if (cannonType == 1 && path != null && movingAlongPath)
			steerAlongPath();
		else if (cannonType != 0 && cannonType != 1 && cannonType != 5)
			updateInput();
		// Gravity and ground snapping need collision and a collider, and pause while firing so the
		// cannon stays put.
		if (hasCollision && behaviour != null && !firing) {
			applyGravity();
			snapToGround();
		}
		updateBarrelTransform();
		moveChildren();
		// Type 0 is excluded, and so is a type 1 cannon already moved by steerAlongPath, so the
		// path step is never applied twice in one frame.
		if (path != null && cannonType != 0 && !(cannonType == 1 && movingAlongPath))
			steerMovement();
	}

	@Override
	public void onSignal(int id) {
		// At the end of the aim animation, an aimed cannon of type 0, 2, 3 or 5 holds and sets
		// firing, which makes updateRotation call finishAim. Unaimed types 2 and 3 just hold, and
		// unaimed types 0 and 5 fire at once.
		if (id == AnimationIds.aimAnim) {
			if (cannonType == 0 || cannonType == 5 || cannonType == 2 || cannonType == 3) {
				if (aimed) {
					animator.configure(AnimationIds.aimHoldAnim, true, -1);
					firing = true;
				} else if (cannonType == 2 || cannonType == 3) {
					animator.configure(AnimationIds.aimHoldAnim, true, -1);
				} else {
					fire();
				}
			} else
				animator.configure(AnimationIds.aimHoldAnim, true, -1);
		} else if (id == AnimationIds.fireAnim) {
			CannonEffects.stopEffect();
			aimed = false;
			if (cannonType == 0 || cannonType == 2 || cannonType == 3) {
				animator.configure(AnimationIds.idleAnim, true, -1);
				returning = true;
				firing = false;
			} else
				animator.configure(AnimationIds.idleAltAnim, true, -1);
			if (cannonType == 5) {
				returning = true;
				firing = false;
			}
		}
	}

	@Override
	public void onSignalValue(int id, float value, String value2) {
		// Any value signal is treated as a landing, whatever its id.
		isGrounded = true;
		SoundManager.playSound(AnimationIds.landSound.intValue());
	}

	@Override
	public boolean canInteract(Actor other) {
		return false;
	}

	public void setTint(Color tint) {		this.tint = new Color(tint);	}

	public boolean isDisabled() {return disabled;}

	public float getCurrentAngle() {return currentAngle;	}

	public float getFireVelocity() {return fireVelocity;	}

	/**
	 * Builds a new vector each call from the position stored in updateBarrelTransform plus the
	 * pivot bone's world offset.
	 */
	public Vector3 getBarrelPosition() {
		Vector3 result = new Vector3();
		result.x = this.lastX4 + this.pivotBone.getWorldX();
		result.y = this.lastY3 + this.pivotBone.getWorldY();
		return result;
	}

	public float getScaleFactor() {return scaleFactor3;}
	
	/**
	 * Types 0 and 5 with a path aim at the path point after savedPreviousIndex in the current
	 * direction, measured from the root bone's world position.
	 */
	public void aimAtTarget() {
		if (path != null && (cannonType == 0 || cannonType == 5)) {
			Vector3 targetPoint = new Vector3(path.points[path.savedPreviousIndex + path.direction][0], path.points[path.savedPreviousIndex + path.direction][1]);
			targetAngle = (float) GeometryUtils.negAngleBetween(new Vector3(this.position.x + rootBone.getWorldX(), this.position.y + rootBone.getWorldY()), targetPoint);
			targetAngle = GeometryUtils.normalizeAngle(targetAngle);
			DebugManager.logDevice("targetAngle = " + targetAngle);
			aimed = true;
		}
		// Types 2 and 3 aim only when a fireAngle was configured, and then use that parsed angle.
		if (cannonType == 2 || cannonType == 3) {
			if (hasFireAngle) {
				aimed = true;
				// A gap over 180 shifts the target by 360 toward the current angle: current 10 and
				// target 350 give -10, so the turn is 20 degrees.
				if (targetAngle - currentAngle > 180) {
					targetAngle -= 360;
				} else if (currentAngle - targetAngle > 180) {
					targetAngle += 360;
				}
			}
		}
		// Every call starts the aim animation once, even when nothing was aimed; its end is
		// handled in onSignal.
		aiming = true;
		animator.configure(AnimationIds.aimAnim, true, 1);
		SceneController.resetFlags();
	}

	public float getGravityOffTime() {return gravityOffTime;}

	/**
	 * Only lifts negative angles: -90 becomes 270, while 400 stays 400.
	 */
	public float normalizeAngle(float angle) {
		while (angle < 0)
			angle += 360;
		return angle;
	}

	/**
	 * A zero target goes through zeroIfSmall instead of interpolate, with the same 0.08 factor.
	 */
	public float approachAngle(float target) {return target == 0 ? GeometryUtils.zeroIfSmall(currentAngle, 0.08f * 1) : GeometryUtils.interpolate(currentAngle, target, 0.08f * 1);}

	public void setMoveMode(int mode) {this.moveMode = mode;}

	@Override
	public void render(PolygonSpriteBatch spriteBatch, Vector3 point) {
		SpineActor.drawWithOffset(spriteBatch, animator.spineActor.skeleton, point);
		if (behaviour != null)
			behaviour.draw(spriteBatch, point);
		if (path != null)
			path.draw(spriteBatch, point);
	}

	/**
	 * Slot names are compared exactly and case-sensitively, so a name must match an entry
	 * character for character to be skipped.
	 */
	public void tintSlotsExcept(String[] slotNames) {
		Array<Slot> slots = animator.spineActor.skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			Slot slot = slots.get(i);
			String boneName = slot.getData().getName();
			boolean shouldSkip = false;

			for (int j = 0; j < slotNames.length; j++) {
				if (boneName.equals(slotNames[j])) {
					shouldSkip = true;
					break;
				}
			}

			if (!shouldSkip)
				slot.getColor().set(tint);
		}
	}

	@Override
	public void onSwitchEvent(InteractableSwitch sw, String id, float value) {
		// A zero value drops the collider, which turns off gravity and ground snapping in update
		// and the collider drawing in render; any other value builds a BoxCollider.
		if (id.equalsIgnoreCase("activate")) {
			if (value == 0)
				behaviour = null;
			else
				behaviour = new BoxCollider(this, rowIndex, colIndex);
		}
		// depth is the speed multiplier used by both path steering methods.
		if (id.equalsIgnoreCase("speed")) 			depth = value;
	}

	@Override
	public void deallocate() {
	}

	@Override
	protected void onInitialize() {
	}

	@Override
	protected void onStart() {
	}

	@Override
	protected void onEnable() {
	}

	@Override
	protected void onDisable() {
	}

	@Override
	protected void onDestroy() {
	}

	@Override
	public void resetObject() {
		super.resetObject();
		if (this.path != null) {
			this.position.x = initialPosition.x;
			this.position.y = initialPosition.y;
			this.path.attachWithIndex(this, -1);
		}
	}
}
