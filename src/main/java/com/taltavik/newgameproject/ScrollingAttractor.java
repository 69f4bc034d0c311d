/*
 * Moves a camera target along a path, then gives the camera back to the player. If a "scroll"
 * property is set, update runs updateFollow; otherwise it runs updateIdle. activateAttraction,
 * called from a switch or from a reset, stores the return point, jumps to the camera centre or
 * checkpoint and takes the camera. moveTowards then interpolates by a growing progress value and,
 * when it completes, either re-attaches the path or releases the camera, unfreezes enemies and
 * ends the run. resetChildren sets the flags that the update branches read when the path end is
 * reported, and the static paused2 halts every instance.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Enemy;

public class ScrollingAttractor extends Actor {
	public static boolean paused2 = false;
	private boolean reachedEnd;
	private boolean atTarget;
	private float yOffset;
	public boolean activated;
	public boolean active;
	float progress;
	boolean pathEndHit;
	public float startX, startY;
	private Vector3 startPoint;
	public int scrollMode;
	private boolean keepPosition;
	int moveType;
	private FrameTimer stopTimer;
	FrameTimer startTimer;
	public float scale;
	private boolean followPlayer;

	public ScrollingAttractor() {
		position = new Vector3(0f, 0f);
		velocity = new Vector3(0f, 0f);
	}

	public ScrollingAttractor(float x, float y, MapWrapper<String, String> properties) {
		typeId = 490;
		position = new Vector3(x, y);
		startX = x;
		startY = y;
		velocity = new Vector3(10, 10);
		startPoint = new Vector3(x, y);
		depth = 10f;
		// speed replaces the default of 10, and in scroll mode the scroll value replaces speed in
		// turn.
		depth = Float.parseFloat(properties.getOrDefault("speed", "10"));
		// Scroll mode takes the camera straight away and passes moveType 2 to path.update, while
		// the other mode uses 1 and freezes enemies on activation.
		if (properties.containsKey("scroll")) {
			scrollMode = 1;
			CameraManager.setTarget(this);
			depth = Float.parseFloat(properties.get("scroll"));
			if (properties.containsKey("dontSetToPlayer"))
				keepPosition = true;
			moveType = 2;
		} else {
			scrollMode = 0;
			followPlayer = true;
			moveType = 1;
		}
		// Registers the attractor in the shared persistent list, creating the list on first use.
		register();
		stopTimer = new FrameTimer(Integer.parseInt(properties.getOrDefault("stopTime", "3000")));
		startTimer = new FrameTimer(3f);
		// With no scale property, scale is -1.
		scale = Float.parseFloat(properties.getOrDefault("scale", "-1"));
	}

	@Override
	public void onSignal(int id) {
	}

	@Override
	public void onSignalValue(int id, float value, String value2) {
	}

	public static void resetPause()		{paused2 = false;}

	@Override
	public void onMessage(int type, GameObject sender) {
	}

	@Override
	public boolean canInteract(Actor other) {
		return false;
	}

	@Override
	public void render(PolygonSpriteBatch spriteBatch, Vector3 point) {
		if (DebugManager.enabled) {
			Bitmap.drawRect(spriteBatch, (position.x - point.x), (position.y - point.y), 5f,	5f, 0,	0, 255,255);
			Bitmap.drawStringColored(spriteBatch, " "+active,(position.x - point.x),(position.y - point.y),255,0,0,255);
		}
	}

	@Override
	public void onSwitchEvent(InteractableSwitch sw, String id, float value) {
		if (id.equalsIgnoreCase("activate")) {
			// Activation is ignored while the attractor is already active, so repeated switch
			// pulses do not restart it.
			if (value != 0 && !active) {
				activateAttraction();
				activated = true;
				active = true;
			}
		}
		if(id.equalsIgnoreCase("posX")) 
			startX =  value;
		// The value is negated, so 100 stores -100 as the reset y.
		if(id.equalsIgnoreCase("posY")) 
			startY =  -value;
		// -999 leaves the path direction unchanged.
		if(id.equals("pathwayDirection") && value != -999){
			path.direction =  (int) value;
		}
		
		if(id.equals("ignoreAttractor") && value != 0){
			CameraManager.setTarget(GamePlayView.player);
		}
	}

	@Override
	public boolean containsPoint(Bounds box) {
		return true;
	}

	@Override
	public boolean isVisibleIn(Bounds box) {
		return true;
	}

	@Override
	public void deallocate() {
		// Undoes the suppression and enemy freeze so that removing the attractor mid-run does not
		// leave them set.
		SceneController.unsuppress();
		Enemy.frozen = false;
	}

	private void register() {
		persistent = true;
		if (MapManager.persistentObjects == null)
			MapManager.persistentObjects = new ItemList<>();

		MapManager.persistentObjects.add(this);
	}

	private void resetState() {
		active = false;
		reachedEnd = false;
		pathEndHit = false;
		activated = false;
		atTarget = false;
	}

	private void updateIdle() {
		if (active) {
			// Activated means heading back to startPoint at step 0.03; atTarget means homing on
			// the player at 0.002; otherwise the stop timer must finish before steering resumes.
			if (activated) 
				moveTowards(position, startPoint, 0.03f);
			 else 
				if (atTarget) 
					moveTowards(position, GamePlayView.player.position, 0.002f);
				 else 
					if (stopTimer.tick()) {
						stopTimer.stop();
						reachedEnd = false;
					} else {
						if (!reachedEnd) 
							steer();
					}
			
		}
	}

	private void updateFollow() {
		// startTimer is started by resetObject, and the attractor becomes active when the timer
		// ticks over.
		if (startTimer.isRunning()) {
			if (startTimer.tick()) {
				active = true;
				startTimer.stop();
			}
		}
		if (active) {
			if (activated) {
				if (parent == null) {
					moveTowards(position, startPoint, 0.002f);
				} else {
					// With a parent, the position is interpolated from the player's position to
					// the parent's, not from the attractor's own position.
					moveTowards(GamePlayView.player.position, parent.position, 0.02f);
				}
			} else {
				if (!reachedEnd){
					if (parent == null) {
						steer();
					}
				}
			}
			if (reachedEnd) {
				// yOffset is cleared so that the attractor homes on the player's actual height,
				// unless dontSetToPlayer was given.
				if (!keepPosition) {
					yOffset = 0;
					moveTowards(position, GamePlayView.player.position, 0.002f);
				}
			}
		}
	}

	/**
	 * Sets position to a point the fraction progress of the way from start to target minus
	 * yOffset, and adds delta to progress, or 10 times delta when the two points are under 1 apart
	 * squared. At 0.03 it completes after 34 calls (34 × 0.03 = 1.02); at 0.002 it takes 500. When
	 * start is position itself, each call covers a growing share of the remaining gap.
	 */
	private void moveTowards(Vector3 startPoint2, Vector3 targetPoint, float delta) {
		position.x = GeometryUtils.interpolate(startPoint2.x, targetPoint.x, progress);
		position.y = GeometryUtils.interpolate(startPoint2.y, (targetPoint.y - yOffset), progress);
		if (GeometryUtils.squaredDistance(startPoint2.x, startPoint2.y, targetPoint.x, targetPoint.y - yOffset) < 1) 
			progress += 10 * delta;
		 else 
			progress += delta;
		if (progress > 1) 
			progress = 1;
		if (progress >= 1) {
			// When the run is complete, scroll mode removes the attractor, while the other mode
			// only goes inactive and can be switched on again.
			if (!activated) {
				atTarget = false;
				CameraManager.setTarget(GamePlayView.player);
				SceneController.unsuppress();
				Enemy.frozen = false;
				// Any exception from resetting the camera is only logged.
				try {
					CameraManager.resetCurrent();
				} catch (Exception e) {
					DebugManager.logDevice("CAMERA TARGET REINITIALIZE");
				}
				if (scrollMode == 1) 
					markedForRemoval = true;
				else 
					active = false;
				
			} else {
				// After returning to startPoint the attractor rejoins its path, and progress
				// restarts at 0 for the next approach.
				path.attach(this);
				activated = false;
				progress = 0;
			}
		}
	}

	public void steer() {
		velocity = path.update(position, velocity, depth, moveType);
		position.x += (velocity.x * depth);
		position.y += (velocity.y * depth);
	}

	/**
	 * Saves the current position as the return point, then jumps to the camera centre. During the
	 * reset start delay it jumps to the player's last checkpoint instead.
	 */
	public void activateAttraction() {
		startPoint.x = position.x;
		startPoint.y = position.y;
		progress = 0;
		
		if(!startTimer.isRunning()){
			position.x = CameraManager.getCenterX();
			position.y = CameraManager.getCenterY();
		}else{
			position.x = GamePlayView.player.attachedRope.position.x;
			position.y = GamePlayView.player.attachedRope.position.y;
		}
		
		// The path restarts from index -1.
		if (path != null)
			path.attachWithIndex(this, -1);

		CameraManager.setTarget(this);
		
		if(followPlayer){
			SceneController.suppress();
		}else{
			SceneController.unsuppress();
		}
		// followPlayer is true only in non-scroll mode, so only that mode suppresses the scene and
		// freezes enemies.
		Enemy.frozen = followPlayer;
		
		if (followPlayer)
			SceneController.resetFlags();
		if(parent!= null){
			// The vertical gap to the parent is subtracted from target heights in moveTowards.
			yOffset = Math.abs(startPoint.y - parent.position.y);
		}
	}

	@Override
	public void update() {
		if (!paused2) {
			if (scrollMode == 1)
				updateFollow();
             else 
				updateIdle();
		}
	}

	@Override
	public void resetChildren() {
		DebugManager.logDevice("onPathEndReached   ");
		// This is logged as reaching the path end. In scroll mode both flags are set, so
		// updateFollow heads to the player.
		if (scrollMode == 1) {
			reachedEnd = true;
			atTarget = true;
		} else {
			// In the other mode, the first end hit only starts the stop timer, and the next one
			// sets atTarget so that updateIdle homes on the player.
			if (!pathEndHit) {
				reachedEnd = true;
				stopTimer.start();
				pathEndHit = true;
				reachedEnd = false;
			} else {
				atTarget = true;
			}
		}
	}

	@Override
	public void resetObject() {
		super.resetObject();

		resetState();
		// The reset point may have been changed by the posX and posY switch events.
		position.x = startX;
		position.y =startY;
		if (path != null)
			path.attachWithIndex(this, -1);
		// Scroll mode restarts here only with no parent, a checkpoint reached and its variant not
		// 2. active is set once startTimer ticks.
		if (GamePlayView.player.attachedRope != null && GamePlayView.player.attachedRope.variant != 2 && parent == null && scrollMode == 1) {
			startTimer.start();
			activateAttraction();
			activated = true;
		} else {
			startTimer.stop();
			CameraManager.setTarget(GamePlayView.player);
		}
	}
}
