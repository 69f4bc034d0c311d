/*
 * A moving platform that combines a turning behaviour, chosen by movementMode, with translation
 * along an optional path. It drags a linked collider, and the player standing on it, along with
 * it. Each update records the start position, runs the base update, turns the platform, moves it
 * by the path velocity scaled by depth, and carries the player when the linked collider is
 * flagged. It then re-syncs the linked collider and moves the children. move applies displacement
 * passed down from a parent. Switch events retune speed, angles, direction and target position,
 * and resetObject restores the configured state. A wheel sound per instance is limited by a count
 * shared by the whole class.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MovingPlatform;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.camera.CameraManager;

public class PathPlatform extends MovingPlatform {
    /**
     * The rotation that resetObject restores.
     */
    public float startAngle;
    /**
     * When true, a parent rotation passed to move neither turns this platform nor rotates the
     * carried player.
     */
    public boolean rotationFixed;
    public boolean hasRollingSound;
    /**
     * When true, move ignores parent displacement entirely, including the linked collider and the
     * player.
     */
    public boolean frozen;
    /**
     * The collider dragged by this platform. When set, its extents replace this platform's bounds
     * in moveBy.
     */
    public Collider linkedPlatform;
    public boolean customRender;
    /**
     * Filled from the posX and posY switch values, with y stored negated. resetObject copies it
     * into position.
     */
    public Vector3 targetPosition;
    /**
     * Five floats per vertex, of which drawCustom reads the first two as x and y.
     */
    public float[] vertexData2;
    /**
     * Shared by all instances. A sound starts only while this count is at most 5, so up to six can
     * play at once.
     */
    public static int activeWheelSounds;
    /**
     * The angle the reversing modes turn back toward after reaching targetAngle.
     */
    public int previousTarget;
    public int targetAngle;
    /**
     * Degrees added to rotation per update. Its sign sets the turning direction.
     */
    public float angularVelocity;
    /**
     * Spacing of pause points in degrees. The timer-driven modes pause where the normalized angle
     * is within one step past a multiple of period.
     */
    public float period;
    private float offsetX;
    private float offsetY;
    /**
     * 1 selects updateByPathType, 2 selects updateSweep, and 4 selects faceVelocity when a path
     * exists. Any other case uses updateSimple.
     */
    private int movementMode;
    /**
     * Rotation before this frame's turning step, so rotation minus this value is the turn made
     * during the current update.
     */
    private float startRotation;
    private int pathIndex;
    /**
     * Position at the start of update. Position minus these values gives the frame's total
     * displacement.
     */
    private float lastX2;
    private float lastY2;
    /**
     * 0 picks updateLoop; any other value picks updatePingPong.
     */
    private int pathType;
    /**
     * Created only by setPathType. updateSweep and updateSimple use it without a null check, so
     * setPathType must be called before update for those modes.
     */
    private FrameTimer pathTimer;
    private int maxAngle;
    private boolean hasMaxAngle;
    private SoundEffect rollingSound;

    public PathPlatform() {
        this.velocity = new Vector3();
        this.targetPosition = new Vector3();
        this.typeId = 3326;
    }

    /**
     * Turns the platform toward its travel direction. Example: vx = 1 and vy = 1 give atan 45,
     * negated to -45 because the signs match; vx = -1 and vy = 1 give 45. Zero x velocity gives
     * -90 when vy > 0, and 90 otherwise, which includes standing still.
     */
    private void faceVelocity() {
        float rotfaceVelocity;
        if(velocity.x == 0){
            if(velocity.y>0f) rotfaceVelocity = -90f;
            else rotfaceVelocity = 90f;
        }else {
            rotfaceVelocity = GeometryUtils.atanDegrees(Math.abs(velocity.y / velocity.x));
            if(velocity.x * velocity.y > 0) rotfaceVelocity = - rotfaceVelocity;
            // Example: rotation -170 and target 45 are 215 apart, so the target becomes -315,
            // which is only 145 away.
            if (Math.abs(rotation - rotfaceVelocity) > 180) rotfaceVelocity = rotfaceVelocity - 360;
        }
        // The wheel sound runs whenever the facing target is nonzero, that is, whenever travel is
        // not level.
        if(rotfaceVelocity != 0f) playRollingSound();
        else stopRollingSound();
        // Eases toward the target with a 0.05 factor each update rather than snapping to it.
        rotation = GeometryUtils.interpolate(rotation,rotfaceVelocity,0.05f);
    }

    private void playRollingSound() {
        if (this.hasRollingSound) {// the wheel rolling sound
            // A sound starts only if this instance has one, it is not already playing, the shared
            // count is at most 5, and global sound is on.
            if (rollingSound != null && !rollingSound.playing && activeWheelSounds <= 5 && ThreadUtil.soundEnabled) {
                this.rollingSound.play();
                activeWheelSounds++;
            }
        }
    }

    private void updateSweep() {

        float currentAngle = GeometryUtils.normalizeAngle(rotation);

        // Pause point example: period 90, step 2 and angle 91 give 91 % 90 = 1, which is less than
        // 2. While tick returns false, the platform stays still this update with its sound
        // stopped.
        if (pathTimer.isRunning() && currentAngle % this.period < Math.abs(this.angularVelocity)) {
            this.stopRollingSound();
            if (!pathTimer.tick())
                return;
        }

        playRollingSound();
        rotation += angularVelocity;
        currentAngle = GeometryUtils.normalizeAngle(rotation);

        // Once maxAngle is passed in the direction of travel, rotation snaps to the normalized
        // angle and turning stops.
        if (hasMaxAngle && ((currentAngle <= maxAngle && angularVelocity < 0) || (currentAngle > maxAngle && this.angularVelocity > 0))) {
            this.rotation = currentAngle;
            this.angularVelocity = 0;
        }

        // Turning stops within one step of targetAngle. The check uses the angle after this step.
        if (GeometryUtils.angleDifference(currentAngle, this.targetAngle) < Math.abs(this.angularVelocity)) {
            this.angularVelocity = 0;
        }

    }

    private void stopRollingSound() {
        if (this.rollingSound != null) {
            rollingSound.stop();
            PathPlatform.activeWheelSounds--;
        }

    }

    private void updateByPathType() {
        if (this.pathType != 0) {
            updatePingPong();
        } else {
            updateLoop();
        }
    }

    private void updatePingPong() {
        float normalizedAngle = GeometryUtils.normalizeAngle(rotation);

        if (this.pathTimer.isRunning() && normalizedAngle % this.period < Math.abs(this.angularVelocity)) {
            this.stopRollingSound();
            if (!pathTimer.tick())
                return;
        }

        rotation += angularVelocity;
        normalizedAngle = GeometryUtils.normalizeAngle(rotation);

        playRollingSound();

        // Example: setSweep(0, 90, 3) turns until about 89. The difference of 1 is less than 3, so
        // targetAngle becomes 0, previousTarget becomes 89 and the velocity becomes -3, swinging
        // back toward 0.
        if (GeometryUtils.angleDifference(normalizedAngle, targetAngle) < Math.abs(angularVelocity)) {
            targetAngle = previousTarget;
            previousTarget = (int) normalizedAngle;
            angularVelocity = -angularVelocity;
        }
    }

    /**
     * Reverses like updatePingPong but never consults the timer, so it has no pause points.
     */
    private void updateLoop() {
        rotation += angularVelocity;
        playRollingSound();

        int currentAngle = (int) GeometryUtils.normalizeAngle(rotation);

        // Reverses within one step of targetAngle, so steps that pass over it still turn back.
        if (GeometryUtils.angleDifference(GeometryUtils.normalizeAngle(rotation), targetAngle) < Math.abs(angularVelocity)) {
            targetAngle = previousTarget;
            previousTarget = currentAngle;
            angularVelocity = -angularVelocity;
        }
    }

    private void updateMovement() {
        if (this.path != null) {
            // The path returns this frame's velocity from the position, current velocity, depth
            // and pathIndex. Without a path, the last velocity keeps being applied.
            this.velocity = path.update(position, this.velocity, depth, pathIndex);
        }
        this.applyVelocity();
    }

    private void applyVelocity() {
        // depth acts as the speed, set by setSpeed and by the speed switch. Example: velocity (1,
        // 0) with depth 3 moves the platform 3 along x.
        offsetX = depth * this.velocity.x;
        offsetY = depth * this.velocity.y;
        this.moveBy(offsetX, offsetY);
    }

    private void updateLinkedPlatform() {
        if (linkedPlatform != null) {
            // The flag is set outside this class and cleared here, so each flag carries the player
            // once.
            if (linkedPlatform.flagged) {
                // carry the player along with this platform's movement and rotation
                float targetX = GamePlayView.player.position.x + (this.position.x - lastX2);
                float targetY = GamePlayView.player.position.y + (this.position.y - lastY2) + GamePlayView.player.behaviour.getHeight() / 2;

                float newPlayerX = GeometryUtils.rotatedPointX(position.x, position.y, targetX, targetY, rotation - startRotation);
                float newPlayerY = GeometryUtils.rotatedPointY(position.x, position.y, targetX, targetY, rotation - startRotation) - GamePlayView.player.behaviour.getHeight() / 2;

                GamePlayView.player.setPosition(newPlayerX, newPlayerY);
                linkedPlatform.flagged = false;
            }

        }
    }

    private void moveLinkedPlatform(float offsetX, float offsetY, float offsetAngle) {
        // Probes the collider half a height plus one vertical velocity step from the player. The
        // player is moved only if that collider is the linked one.
        Collider groundLinkedToPlayer = GamePlayView.world.findColliderAt(GamePlayView.player.position.x, GamePlayView.player.position.y + GamePlayView.player.behaviour.getHeight() / 2 + GamePlayView.player.velocity.y);
        if (groundLinkedToPlayer != null) {
            if (linkedPlatform == groundLinkedToPlayer) {
                float rotfaceVelocity = offsetAngle;

                float targetX = GamePlayView.player.position.x + offsetX;
                float targetY = GamePlayView.player.position.y + offsetY + GamePlayView.player.behaviour.getHeight() / 2;
                float targetRotation = rotfaceVelocity;

                float newPlayerX = GeometryUtils.rotatedPointX(position.x, position.y, targetX, targetY, targetRotation);
                float newPlayerY = GeometryUtils.rotatedPointY(position.x, position.y, targetX, targetY, targetRotation) - GamePlayView.player.behaviour.getHeight() / 2;

                GamePlayView.player.setPosition(newPlayerX, newPlayerY);
            }

        }

    }

    private boolean isInsideRect(Bounds bounds) {
        // In these bounds top is less than bottom, so the path's minY is compared with the bottom
        // and its maxY with the top.
        return path.minX < (bounds.getLeft() + bounds.getScaledWidth())
                && path.maxX > bounds.getLeft()
                && path.minY < bounds.getBottom()
                && path.maxY > bounds.getTop();

    }

    private boolean overlapsBounds(Bounds bounds) {
        return leftBound < bounds.getRight()
                && rightBound > bounds.getLeft()
                && topBound < bounds.getBottom()
                && bottomBound > bounds.getTop();
    }

    public static void resetSoundCount() {
        activeWheelSounds = 0;
    }

    private void updateMotion() {
        // Captured before any turning step, for updateLinkedPlatform's rotation delta.
        this.startRotation = this.rotation;

        if (this.movementMode == 1) {
            this.updateByPathType();
        } else if (this.movementMode == 2) {
            this.updateSweep();
        } else if (movementMode == 4 && path != null){
            this.faceVelocity();
        } else {
            this.updateSimple();
        }
        if (this.hasRollingSound) {
        }
    }

    private void updateSimple() {
        float normalizedAngle = GeometryUtils.normalizeAngle(rotation);

        if (this.pathTimer.isRunning() && normalizedAngle % this.period < Math.abs(this.angularVelocity)) {
            this.stopRollingSound();
            if (!pathTimer.tick())
                return;
        }

        this.rotation += angularVelocity;
        this.playRollingSound();
    }

    @Override
    public void update() {
        // Recorded before super.update, so the frame displacement also includes any movement made
        // by the base class.
        this.lastX2 = position.x;
        this.lastY2 = position.y;
        super.update();
        this.saveLastPosition();
        // Turning and translation come first, so carrying the player and syncing the linked
        // collider both use this frame's final position and rotation.
        this.updateMotion();
        this.updateMovement();
        this.updateLinkedPlatform();
        syncLinkedPlatform();
        moveChildren();
    }

    public void setSpeed(float speed) {
        this.depth = speed;
    }

    /**
     * This function is needed to keep the linked platform aligned
     */
    @Override
    public void move(float boundOffsetX, float boundOffsetY, float angle) {
        if(frozen)
            return;
        super.move(boundOffsetX, boundOffsetY, angle);
        this.leftBound += boundOffsetX;
        this.rightBound += boundOffsetX;
        this.topBound += boundOffsetY;
        this.bottomBound += boundOffsetY;

        if (!this.rotationFixed) {
            this.rotation += angle;
        }

        // Needs a parent. Rotating this platform's position about the parent by angle gives the
        // displacement caused by the parent's turn. Example: with an angle of 0 the rotated point
        // equals position, so only the offset remains.
        float newBoundCenterX = GeometryUtils.rotatedPointX(parent.position.x, parent.position.y, this.position.x, this.position.y, angle);
        float newBoundCenterY = GeometryUtils.rotatedPointY(parent.position.x, parent.position.y, this.position.x, this.position.y, angle);


        float deltaNewCenterX = newBoundCenterX - this.position.x;
        float deltaNewCenterY = newBoundCenterY - this.position.y;

        // displacement from the parent's rotation plus the given offset
        float deltaBoundLinkedPlatform_X = deltaNewCenterX + boundOffsetX;
        float deltaBoundLinkedPlatform_Y = deltaNewCenterY + boundOffsetY;

        if (linkedPlatform != null) {
            // The linked collider receives the rotated displacement even when rotationFixed is
            // set. Only the player's rotation then uses 0.
            this.linkedPlatform.move(deltaBoundLinkedPlatform_X, deltaBoundLinkedPlatform_Y);
        }

        moveLinkedPlatform(deltaBoundLinkedPlatform_X, deltaBoundLinkedPlatform_Y, this.rotationFixed? 0: angle);
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        if (!customRender) {
            super.render(spriteBatch, cameraPosition);
        } else {
            drawCustom(spriteBatch, cameraPosition);
        }
        // Drawn after the platform, so the path overlays it.
        if (this.path != null) {
            this.path.draw(spriteBatch, cameraPosition);
        }
    }

    public void setLinkedPlatform(Collider linkedPlatform) {
        this.linkedPlatform = linkedPlatform;
    }

    @Override
    public boolean collidesWith(Bounds rect) {
        // A hit on the parent skips the path check. The platform's own bounds are always tested,
        // and any single hit counts as a collision.
        boolean linkedPlatformCollision = false;
        if (this.parent != null) {
            linkedPlatformCollision = parent.collidesWith(rect);
        }

        boolean insideRect = false;
        if (!linkedPlatformCollision && this.path != null) {
            insideRect = isInsideRect(rect);
        }

        boolean overlap = overlapsBounds(rect);

        return (linkedPlatformCollision || insideRect || overlap);
    }

    public void setPreviousPosition(float x,float y){
        this.lastX2 = x;
        this.lastY2 = y;
    }

    public void setSweep(float previousTargetAngle, float targetAngle, float angularVelocity) {
        this.previousTarget = (int) previousTargetAngle;
        this.targetAngle = (int) targetAngle;
        this.angularVelocity = angularVelocity;
    }
    public void setMode(int mode) {
        this.movementMode = mode;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch source, String key, float value) {
        // Keys are matched ignoring case. A value of -999 means no value for maxAngle,
        // ignoreEnemy, posX, posY and changePos.
        if(key.equalsIgnoreCase("speed")) this.depth = value;
        if(key.equalsIgnoreCase("angularVelocity")) this.angularVelocity = value;
        if(key.equalsIgnoreCase("sweepAngle")) this.targetAngle = (int)value;
        if (key.equalsIgnoreCase("maxAngle") && value != -999) {
            this.hasMaxAngle = true;
            this.maxAngle = (int)value;
            // Setting maxAngle also retargets the sweep to it.
            this.targetAngle = maxAngle;
        }
        if ((key.equalsIgnoreCase("pathDirection")|| key.equalsIgnoreCase("changeDirection"))){
            if (this.velocity != null && this.path != null){
                velocity = path.reverse();
            }
        }

        if (key.equalsIgnoreCase("direction")){
            if (this.velocity != null && this.path != null){
                int direction = (int)value;
                // Values other than 1 and -1 are reported but still passed to the path.
                if (Math.abs(direction) != 1){
                    DebugErrors.reportErrorTo(source.name + " is setting direction of " + this.name + " as " + direction +". Can either be 1 or -1",1);
                }
                this.path.setDirection((int) value);
            }
        }

        if (key.equalsIgnoreCase("ignoreEnemy") && value != -999 && this.linkedPlatform != null) {
            this.linkedPlatform.ignoresEnemy = true;
        }


        if(key.equalsIgnoreCase("posX")) {
            this.persistent = true;
            if(value != -999) {
                // when posY is also set, the posY branch finishes the move
                boolean setFollowingVars = true;
                // When the same source also sets posY, the posY branch saves the position and
                // moves the children instead.
                for(int i = 0;i< source.getActorAttributes().length;i++) {
                    if(source.getActorAttributes()[i].getAttribute().equals("posY")) setFollowingVars = false;
                }
                if(setFollowingVars) this.saveLastPosition();
                this.targetPosition.x = value;
                if(setFollowingVars) {
                    moveChildren();
                    if(this.path != null)
                        this.path.attachWithIndex(this,-1);
                    if(this.linkedPlatform != null && !persistent)
                        syncLinkedPlatform();
                }
            }
        }
        if(key.equalsIgnoreCase("posY")) {
            if(value != -999) {
                this.saveLastPosition();
                // The incoming y value is stored negated.
                this.targetPosition.y = -value;
                moveChildren();
                if(this.path != null)
                    this.path.attachWithIndex(this,-1);
                if(this.linkedPlatform != null && !persistent)
                    syncLinkedPlatform();
            }
        }
        if(this.path != null && key.equalsIgnoreCase("changePos")) {
            if(value != -999) {
                this.saveLastPosition();
                this.path.restore();
                moveChildren();
                if (this.linkedPlatform != null && !persistent)
                    syncLinkedPlatform();
            }
        }
    }

    public void moveBy(float dx, float dy) {
        this.position.x += dx;
        this.position.y += dy;

        // edgeInsets holds offsets in the order left, top, right, bottom.
        this.leftBound = this.position.x + this.edgeInsets[0];
        this.rightBound = this.position.x + this.edgeInsets[2];
        this.topBound = this.position.y + this.edgeInsets[1];
        this.bottomBound = this.position.y + this.edgeInsets[3];

        if (linkedPlatform != null) {
            leftBound = linkedPlatform.minX;
            rightBound = linkedPlatform.maxX;
            topBound = linkedPlatform.minY;
            bottomBound = linkedPlatform.maxY;
        }


    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
        // The timer is built from the same pathType value and started at once.
        this.pathTimer = new FrameTimer(this.pathType);
        this.pathTimer.start();
    }


    @Override
    public boolean isVisibleIn(Bounds bounds) {
        // Visibility uses the collision test, so a platform stays visible while its path or its
        // parent is in view.
        return collidesWith(bounds);
    }

    public void setPathIndex(int pathIndex) {
        this.pathIndex = pathIndex;
    }


    public void drawCustom(PolygonSpriteBatch spriteBatch, Vector3 cameraPosition) {
        // Parallax offset from the camera center, scaled by scrollSpeed unless the axis is locked.
        float ox = (CameraManager.getCenterX() - this.position.x) * (lockX ? 0 : scrollSpeed);
        float oy = (CameraManager.getCenterY() - this.position.y) * (lockY ? 0 : scrollSpeed);
        int length = segments.length;
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < segments[i].vertexCount; j++) {
                // Each vertex is scaled through lerp from 0 by scaleX and scaleY. Every segment
                // reads the same vertexData2.
                segments[i].setVertexX(j, GeometryUtils.lerp(0, vertexData2[j * 5], scaleX));
                segments[i].setVertexY(j, GeometryUtils.lerp(0, vertexData2[j * 5 + 1], scaleY));
            }

            // Scale is passed as 1 because scaling is already baked into the vertices.
            segments[i].draw(spriteBatch,
                    position.x - cameraPosition.x + ox,
                    position.y - cameraPosition.y + oy,
                    position.z,
                    rotation, 1, 1,
                    tintColor[0],
                    tintColor[1],
                    tintColor[2],
                    tintColor[3]
            );
        }
    }


    @Override
    protected void onDisable() {
        // Stops the wheel sound on disable, which also lowers the shared count.
        this.stopRollingSound();
    }


    @Override
    public void resetObject() {
        super.resetObject();
        saveLastPosition();
        rotation = startAngle;
        // The defaults are 0, 360 and 0, so without a configured angularVelocity the platform does
        // not turn. A non-numeric property throws NumberFormatException.
        setSweep(Float.parseFloat(properties.getOrDefault("startAngle", "0")), Float.parseFloat(properties.getOrDefault("destinationAngle", "360")), Float.parseFloat(properties.getOrDefault("angularVelocity", "0")));
        // The platform jumps to targetPosition, and the linked collider is placed at the same
        // point.
        this.position.x = targetPosition.x;
        this.position.y = targetPosition.y;
        if (linkedPlatform != null) {
            linkedPlatform.setPosition(this.position.x, this.position.y);
        }
        if(this.path != null)
            path.attachWithIndex(this,-1);
        moveChildren();

    }

    public void createRollingSound() {
        // The shared map is created on first use. The key includes this instance's string form, so
        // repeated calls reuse one sound per instance.
        if(SoundManager.namedSounds == null)
            SoundManager.namedSounds = new MapWrapper<>();
        SoundEffect existing = SoundManager.namedSounds.get("SoundForDeco" + this);
        if(existing == null) {
            this.rollingSound = new SoundEffect(1, "audio/surrounding/wheel.ogg", -1, 6, 0);
            SoundManager.namedSounds.put("SoundForDeco" + this, this.rollingSound);
        }else rollingSound = existing;
    }

    public void syncLinkedPlatform(){
        try {
            if(linkedPlatform != null) {
                // Moves the linked collider by the frame's displacement, then rotates it around
                // this platform using the current rotation. Exceptions are printed and swallowed,
                // so update carries on.
                linkedPlatform.move(position.x - lastX2, position.y - lastY2);
                linkedPlatform.rotateAround(this.position, rotation);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
