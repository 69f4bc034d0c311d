/*
 * Defines a camera region whose bounds come from a config string offset by the node's position,
 * and which drives the shared camera held in CameraManager once active. With no previous node,
 * activate builds the shared config and camera rect; otherwise it merges its config into the
 * shared one and takes over zoom, last rect and offsets from the previous node. Each update reads
 * the shared config, camera rect, last rect and target position from CameraManager, computes a
 * scroll target, eases zoom, then holds an anchored rect, runs a transition from a saved rect, or
 * lerps from the last rect. While the player is in a node it also applies scroll locks and anchors
 * and writes the result back to the last rect. update relies on activate having created
 * CameraManager.overrideConfig and camRect first.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.state.PlayerController;

/**
 * Class that allows the camera to be moved to a position when
 * the camera or player collides with the node's bounds
 */
public class CameraNode {
    /**
     * Listed in the same order as the scrollFunction values that updateScroll dispatches on: 0
     * runs scrollOnGround, 1 runs scrollAlways.
     */
    public static final String[] scrollModes = {"scrollOnGround", "scrollAlways"};
    /**
     * The float cast happens before the division so the ratio keeps its fraction; an 800x450
     * screen gives about 1.78 here, where integer division would give 1.
     */
    public static final float aspectRatio = (float) GameManager.screenWidth / GameManager.screenHeight;
    /**
     * Static, so one transition progress is shared by every node; startTransition and snapshot
     * reset it to 0 and lerpCameraRect eases it toward 1.
     */
    static float transition;
    /**
     * 0 means camera-rect overlap; every other value (1 to 5) is tested in isInside as the player
     * point lying inside the bounds.
     */
    public int activateMode;
    public Bounds bounds;
    public CamConfig config;
    public int depth = 500;
    public Vector3 origin;
    public String name;
    public boolean linked;
    /**
     * Refreshed from CameraManager.overrideConfig on each update, so it is the merged shared
     * config, while config stays this node's own values.
     */
    public CamConfig settings;
    /**
     * Point the camera is centred on after the scroll function runs; it starts each update at the
     * current camera centre.
     */
    protected Vector3 targetPoint;
    protected boolean transitioning;
    /**
     * When set, activate starts a transition even if config has no camPosition.
     */
    protected boolean forceSnap;
    /**
     * Counts activations; compared with config.maxActivation in attachTo and detachFrom, and reset
     * only by clearLock on keepAlive nodes.
     */
    protected int lockCountdown = 0;
    protected Bounds camera;
    /**
     * Offsets from focus point
     */
    float offsetX;
    float offsetY;
    /**
     * fixed scale that this camera should have
     */
    float zoom;
    /**
     * -1 means no anchor; otherwise it names the edge of the last rect that stays fixed while the
     * rect grows toward the focus point.
     */
    private int lockSide = -1; //0:top, 1:right, 2:bottom, 3:left,
    private Bounds target;
    private Vector3 focusPoint;
    private Vector3 drawPoint = new Vector3();
    private float lockAnchor;
    /**
     * Start rect of the current transition; lerpCameraRect interpolates from it to the node's
     * camera rect.
     */
    private Bounds savedRect;



    public CameraNode(String rName, Vector3 pos, MapWrapper<String, String> primaryCfg, MapWrapper<String, String> secondaryCfg) {
        // The array holds left, top, right, bottom relative to pos; [0,0,200,100] at pos (50,20)
        // gives left 50, top 20, right 250, bottom 120, so Bounds(50,20,200,100).
        float[] rect = GeometryUtils.parseFloatArray(primaryCfg.get("bounds"));

        int left = (int) (rect[0] + pos.x), top = (int) (rect[1] + pos.y);
        int right = (int) (rect[2] + pos.x), bottom = (int) (rect[3] + pos.y);
        this.bounds = new Bounds(left, top, right - left, bottom - top);
        this.config = new CamConfig(primaryCfg, secondaryCfg);
        this.config.camPosition = null;
        // A missing key or an unrecognised value both end up as mode 1, the player-point test.
        String activateBy = secondaryCfg.getOrDefault("activateBy", "playerCollision");
        if (activateBy.equals("cameraCollision")) {
            activateMode = 0;
        } else if (activateBy.equals("playerCollision")) {
            activateMode = 1;
        } else if (activateBy.equals("cameraTopCollision")) {
            activateMode = 4;
        } else if (activateBy.equals("cameraRightCollision")) {
            activateMode = 3;
        } else if (activateBy.equals("cameraBottomCollision")) {
            activateMode = 5;
        } else if (activateBy.equals("cameraLeftCollision")) {
            activateMode = 2;
        } else {
            activateMode = 1;
        }

        origin = pos;
        targetPoint = new Vector3();
        name = rName;
    }

    /**
     * Counts down the lock delay, then keeps the camera at the last position on locked axes
     */
    private void updateLock() {
        // lockDelay lives on the shared settings, so it is used up one step per call; only once it
        // reaches 0 do locked axes copy the last rect's position.
        if (settings.lockDelay > 0) {
            settings.lockDelay--;
        } else {
            if (settings.lockScrollX == 1)
                camera.setBaseX(target.getScaledLeft());
            if (settings.lockScrollY == 1)
                camera.setBaseY(target.getScaledTop());
        }
    }

    /**
     * Tells if the camera should stay at the anchored rect
     */
    private boolean isAnchorEngaged() {
        // Engaged only when scaleMax differs from scale; it checks whether the focus, plus a 50
        // margin, lies farther from the pinned edge than the view spans at scaleMax. E.g.
        // screenHeight 450 and scaleMax 0.5 give 900; bottom pinned at 1000 with focus y 40 gives
        // 1010 > 900, so engaged.
        if (lockSide != -1 && settings.scaleMax != settings.scale) {
            if (lockSide == 2) {
                return (target.getBottom() - focusPoint.y + 50) > (GameManager.screenHeight / settings.scaleMax);
            } else if (lockSide == 0) {
                return (focusPoint.y - target.getTop() + 50) > (GameManager.screenHeight / settings.scaleMax);
            } else if ((lockSide == 1)) {
                return (target.getRight() - focusPoint.x + 50) > (GameManager.screenWidth / settings.scaleMax);
            } else if (lockSide == 3) {
                return (focusPoint.x - target.getLeft() + 50) > (GameManager.screenWidth / settings.scaleMax);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves the camera from the saved rect toward this node's camera rect
     */
    private void lerpCameraRect() {
        // View width at the node's scale; the height follows from aspectRatio so the rect keeps
        // the screen's shape.
        float scl = GameManager.screenWidth / settings.scale;
        float sclH = scl / aspectRatio;
        Bounds lockRect = new Bounds(settings.camPosition.x, settings.camPosition.y, scl, sclH);
        //On axes whose scroll isn't locked (lockScrollX != 1 is true for -1 and 0)
        //keep the camera's current position in lockRect.
        if (!CameraManager.editorMode) {
            if (settings.lockScrollX != 1)
                lockRect.setBaseX(camera.getScaledLeft());
            if (settings.lockScrollY != 1)
                lockRect.setBaseY(camera.getScaledTop());
        } else {
            focusPoint.x = lockRect.getCenterX();
            focusPoint.y = lockRect.getCenterY();
        }
        // transition is only eased toward 1, so it stops within 0.02 of it; the flag is cleared
        // before this call's interpolation, so the frame is still applied.
        if (Math.abs(transition - 1) < 0.02f) {
            transitioning = false;
        }
        camera.setBaseX(GeometryUtils.interpolate(savedRect.getScaledLeft(), lockRect.getScaledLeft(), transition));
        camera.setBaseY(GeometryUtils.interpolate(savedRect.getScaledTop(), lockRect.getScaledTop(), transition));
        camera.setBaseWidth(GeometryUtils.interpolate(savedRect.getScaledWidth(), lockRect.getScaledWidth(), transition));
        camera.setBaseHeight(GeometryUtils.interpolate(savedRect.getScaledHeight(), lockRect.getScaledHeight(), transition));
        transition = GeometryUtils.interpolate(transition, 1, 0.03f);
        // Storing the result as the last rect makes the next frame continue from here, and setting
        // zoom to scale lets update skip its zoom easing.
        target.copyFrom(camera);
        zoom = settings.scale;
    }

    /**
     * corrects camera rect if it's beyond max zoom range and sets anchors
     */
    private void updateAnchor() {
        //move up
        if (settings.scaleMax != -999 && settings.lockDelay <= 0) {
            // Works on a copy that is committed only if the grown rect still stays within the zoom
            // range.
            Bounds lockRect = camera.copy();
            if (settings.lockScrollY == 1) {
                // Focus within 50 of the top: the rect grows upward with the bottom pinned. Camera
                // top 100, bottom 550, focus y 120 gives height 480 and top 70, with the width
                // following aspectRatio.
                if (focusPoint.y < (camera.getScaledTop() + 50)) {
                    lockRect.setBaseHeight(camera.getBottom() - focusPoint.y + 50);
                    lockRect.setBaseWidth(aspectRatio * lockRect.getScaledHeight());
                    lockRect.setBaseY(focusPoint.y - 50);
                    lockSide = 2;
                    lockAnchor = camera.getBottom();
                }
                //move down
                else if (focusPoint.y > (camera.getBottom() - 50)) {
                    // Focus within 50 of the bottom: the height stretches downward from the
                    // unchanged top, so the top stays pinned.
                    lockRect.setBaseHeight(focusPoint.y + 50 - lockRect.getTop());
                    lockRect.setBaseWidth(aspectRatio * lockRect.getScaledHeight());
                    lockSide = 0;
                    lockAnchor = camera.getTop();
                }
            }
            if (settings.lockScrollX == 1) {
                //move right
                if (focusPoint.x < (camera.getLeft() + 50)) {
                    // Focus within 50 of the left edge: the width grows leftward with the right
                    // edge pinned, and the height follows the aspect ratio.
                    lockRect.setBaseWidth(camera.getRight() - focusPoint.x + 50);
                    lockRect.setBaseHeight(lockRect.getScaledWidth() / aspectRatio);
                    lockRect.setBaseX(focusPoint.x - 50);
                    lockSide = 1;
                    lockAnchor = camera.getRight();
                }
                //move left
                else if (focusPoint.x > (camera.getRight() - 50)) {
                    lockRect.setBaseWidth(focusPoint.x + 50 - lockRect.getLeft());
                    lockRect.setBaseHeight(lockRect.getScaledWidth() / aspectRatio);
                    lockSide = 3;
                    lockAnchor = camera.getLeft();
                }
            }

            // This local zoom shadows the field; a larger value means a narrower rect, so the
            // grown rect is kept only while it is narrower than the view at scaleMax.
            float zoom = GameManager.screenWidth / lockRect.getScaledWidth();
            if (zoom > settings.scaleMax) {
                camera.copyFrom(lockRect);
            }
            // A zoom equal to scale means the rect never grew, so the anchor is released.
            if (Math.abs(zoom - settings.scale) < 0.001f)
                lockSide = -1;
            // Both axes set to -1, or no scaleMax (-999), never keep an anchor.
            if ((settings.lockScrollX == -1 && settings.lockScrollY == -1) || settings.scaleMax == -999)
                lockSide = -1;
        }
    }

    /**
     * Vertical follow happens only while the player is solid; otherwise targetPoint.y keeps the
     * current camera centre and the camera does not move vertically.
     */
    private void scrollOnGround() {
        updateHorizontalOffset();
        if (GamePlayView.player.isSolid)
            updateVerticalOffset();

        camera.setBaseX(targetPoint.x - camera.getScaledWidth() / 2);
        camera.setBaseY(targetPoint.y - camera.getScaledHeight() / 2);
    }

    private void updateHorizontalOffset() {
        // The offset applies only to a target whose typeId is 100 that is not falling or is in hit
        // stun; in every other case it resets to zero.
        if (CameraManager.target != null && CameraManager.target.typeId == 100 && (!GamePlayView.player.isFalling() || GamePlayView.player.isInHitStun())) {
            // settings.offsetX of 0.5 gives no push, and 0.3 pushes 20% of the camera width ahead;
            // the sign is flipped when facing left.
            float pushAmount = camera.getScaledWidth() * (0.5f - settings.offsetX);
            if (!PlayerController.facingRight)
                pushAmount = -pushAmount;

            // The offset eases toward pushAmount only while velocity.x is above 2; otherwise it
            // keeps its previous value.
            if (GamePlayView.player.velocity.x > 2)
                offsetX = GeometryUtils.interpolate(offsetX, pushAmount, 0.02f);
        } else {
            offsetX = 0;
        }
        targetPoint.x = focusPoint.x + offsetX;
    }

    private void updateVerticalOffset() {
        // Unlike offsetX this is recomputed outright on every call instead of eased, and 0.5 gives
        // no vertical shift.
        offsetY = camera.getScaledHeight() * (0.5f - settings.offsetY);
        // No null check is made here, so CameraManager.target must be set before this runs.
        if (CameraManager.target.typeId == 100)
            targetPoint.y = focusPoint.y + offsetY;
        else
            targetPoint.y = focusPoint.y;
    }

    /**
     * These references must be refreshed before updateScroll, because every helper reads the
     * fields rather than CameraManager.
     */
    public void update() {
        settings = CameraManager.overrideConfig;
        camera = CameraManager.camRect;
        target = CameraManager.lastRect;
        focusPoint = CameraManager.target.position;
        updateScroll();
        // While zoom differs from scale, the size is taken from a zoom partway toward scale; the
        // field itself snaps only within 0.001, and it is recomputed below when the player is in a
        // node.
        if (zoom == settings.scale) {
            camera.setBaseWidth(GameManager.screenWidth / settings.scale);
            camera.setBaseHeight(GameManager.screenHeight / settings.scale);
        } else {
            camera.setBaseWidth(GameManager.screenWidth / GeometryUtils.interpolate(zoom, settings.scale, 0.3f));
            camera.setBaseHeight(GameManager.screenHeight / GeometryUtils.interpolate(zoom, settings.scale, 0.3f));
            zoom = (Math.abs(zoom - settings.scale) < 0.001f) ? settings.scale : zoom;
        }
        // An engaged anchor, a transition and a plain lerp are exclusive; the transition returns
        // early, skipping locks and anchors for that frame.
        if (isAnchorEngaged()) {
            camera.setBaseWidth(target.getScaledWidth());
            camera.setBaseHeight(target.getScaledHeight());
            camera.copyFrom(target);
        } else if (transitioning) {
            lerpCameraRect();
            return;
        } else {
            // Blends the last rect with the newly computed one by settings.lerp, which smooths the
            // movement between frames.
            camera.setBaseX(GeometryUtils.interpolate(target.getScaledLeft(), camera.getScaledLeft(), settings.lerp));
            camera.setBaseY(GeometryUtils.interpolate(target.getScaledTop(), camera.getScaledTop(), settings.lerp));
            camera.setBaseWidth(GeometryUtils.interpolate(target.getScaledWidth(), camera.getScaledWidth(), settings.lerp));
            camera.setBaseHeight(GeometryUtils.interpolate(target.getScaledHeight(), camera.getScaledHeight(), settings.lerp));
        }
        if (CameraManager.playerInNode) {
            if (settings.lockScrollX == 1 || settings.lockScrollY == 1)
                updateLock();
            // Re-pins the anchored edge to the last rect's edge, so growth from the steps above
            // does not shift that edge.
            if (lockSide != -1) {
                switch (lockSide) {
                    case 0:
                        camera.setBaseY(target.getScaledTop());
                        break;
                    case 1:
                        camera.setBaseX(target.getRight() - camera.getScaledWidth());
                        break;
                    case 2:
                        camera.setBaseY(target.getBottom() - camera.getScaledHeight());
                        break;
                    case 3:
                        camera.setBaseX(target.getScaledLeft());
                        break;
                }
            }
            updateAnchor();
            // Saved as the base for next frame's lerp and anchor checks.
            target.copyFrom(camera);
            zoom = GameManager.screenWidth / camera.getScaledWidth();
            // Clamped from below at scaleMax, so zoom never reports a wider view than the maximum.
            zoom = (zoom < settings.scaleMax) ? settings.scaleMax : zoom;
        }
    }

    /**
     * Debug label at fixed screen positions for the pinned edge; -1 draws nothing.
     */
    public void drawAnchors(PolygonSpriteBatch ctx) {
        switch (lockSide) {
            case 0:
                Bitmap.drawStringInts(ctx, "ANCHORED",350, 0, 255, 0, 0, 150);
                break;
            case 1:
                Bitmap.drawStringRotated(ctx, "ANCHORED",800f, 200f, 255, 0, 0, 150, 1f, 0f, 0f, 270f);
                break;
            case 2:
                Bitmap.drawStringInts(ctx, "ANCHORED",350, 450, 255, 0, 0, 150);
                break;
            case 3:
                Bitmap.drawStringRotated(ctx, "ANCHORED",0f, 200f, 255, 0, 0, 150, 1f, 0f, 0f, 90f);
                break;
        }

    }

    /**
     * offset converts world coordinates to screen; the current node is drawn green and all others
     * gray.
     */
    public void draw(PolygonSpriteBatch ctx, Vector3 offset) {
        try {
            if (CameraManager.currentNode.equals(this)) // green
                Bitmap.drawRect(ctx, bounds.getScaledLeft() - offset.x, bounds.getScaledTop() - offset.y, bounds.getScaledWidth(), bounds.getScaledHeight(), 0, 255, 0, 150);
            else // gray
                Bitmap.drawRect(ctx, bounds.getScaledLeft() - offset.x, bounds.getScaledTop() - offset.y, bounds.getScaledWidth(), bounds.getScaledHeight(), 128, 128, 128, 100);

            drawPoint.x = bounds.getLeft();
            drawPoint.y = bounds.getTop();

            config.drawInfo(ctx, offset, drawPoint);

            if (CameraManager.currentNode.equals(this))
                if ((settings.lockScrollX == 1 || settings.lockScrollY == 1) && settings.lockDelay > 0)
                    Bitmap.drawStringColored(ctx, "Locking in " + settings.lockDelay / 60, bounds.getScaledLeft() - offset.x, origin.y - offset.y, 255, 255, 255, 255);
        } catch (Exception ex) {
            // Any exception in this debug drawing, for example settings not yet set before the
            // first update, is logged instead of passed to the caller.
            DebugManager.logDevice("Exception in CamNode paint :)");
        }
    }

    /**
     * Simple cinematic Camera transition support
     *
     * @param start Position and size attributes to start with.
     */
    public void startTransition(Bounds start) {
        // savedRect keeps the passed reference, so activate passes a copy to keep the start rect
        // fixed while the camera moves.
        transitioning = true;
        transition = 0;
        savedRect = start;
    }

    /**
     * Returns if the node is intersecting with the camera or player rect or point
     *
     * @param camRect   CameraRect
     * @param vec2Point Vector for player point
     * @return boolean
     */
    public boolean isInside(Bounds camRect, Vector3 vec2Point) {
        // Strict comparisons in both tests, so rects or points that only touch the edges do not
        // count as inside.
        if (activateMode == 0) {
           return (camRect.getLeft() < bounds.getRight() && camRect.getRight() > bounds.getLeft() &&
                    camRect.getTop() < bounds.getBottom() && camRect.getBottom() > bounds.getTop());
        } else {
            return (vec2Point.x > bounds.getLeft() && vec2Point.x < bounds.getRight() &&
                    vec2Point.y > bounds.getTop() && vec2Point.y < bounds.getBottom());
        }
    }

    /**
     * Activating secondary node
     *
     * @param Node Node which is calling this secondary Node
     */
    public void attachTo(CameraNode Node) {
        // linked is set even when the attach is refused.
        linked = true;
        // Attaches only to another node that allows it, and only while the activation count is
        // under maxActivation, where -999 means unlimited; the caller's detachFrom runs first and
        // may remove the caller from CameraManager.
        if (!Node.equals(this) && Node.canAttach())
            if (config.maxActivation == -999 || lockCountdown < config.maxActivation) {
                Node.detachFrom(this);
                activate(Node);
            }

    }

    /**
     * Always true here; subclasses can override it to refuse attachment.
     */
    public boolean canAttach() {
        return true;
    }

    /**
     * Activates this node as the prime node, or as a secondary node taking over from another node
     *
     * @param primaryCfg node that was active before, or null for the prime node
     */
    public void activate(CameraNode primaryCfg) {
        // The prime node builds a fresh shared config copy and a camera rect at camPosition, sized
        // by the config scale.
        if (primaryCfg == null) {
            //This should be primaryNode
            if (!validatePrimeNode())
                DebugErrors.reportError(name + " should be primeNode!!!");
            CameraManager.overrideConfig = new CamConfig(config);
            CameraManager.camRect = new Bounds(CameraManager.overrideConfig.camPosition.x, CameraManager.overrideConfig.camPosition.y,
                    GameManager.screenWidth / CameraManager.overrideConfig.scale,
                    GameManager.screenHeight / CameraManager.overrideConfig.scale
            );
            transitioning = (config.camPosition != null);
        } else {
            // A secondary node carries over zoom, last rect and offsets from the previous node, so
            // the camera continues from where it was.
            CameraManager.overrideConfig.merge(config);
            zoom = primaryCfg.zoom;
            CameraManager.setCurrentNode(this);
            transitioning = (config.camPosition != null);
            target = primaryCfg.target;
            offsetX = primaryCfg.offsetX;
            offsetY = primaryCfg.offsetY;
        }
        // Starts from a copy of the current camera rect so later camera changes do not alter the
        // start of the transition.
        if (transitioning || forceSnap)
            startTransition(CameraManager.camRect.copy());
        lockCountdown++;
    }

    public void onStart() {

    }

    /**
     * called by linked Node when leaving an activator
     */
    public void detachFrom(CameraNode activeNode) {
        // Removes the node only when it has an activation cap, has reached it and is not
        // keepAlive.
        if (config.maxActivation != -999 && lockCountdown >= config.maxActivation && !config.keepAlive) {
            CameraManager.removeNode(this);
        }
    }

    /**
     * Resets the linked flag.
     */
    public void deactivate() {
        linked = false;
    }

    public void updateScroll() {
        // Starting from the camera centre means any axis the scroll function leaves unset keeps
        // the camera where it is.
        targetPoint.x = GeometryUtils.average(camera.getLeft(), camera.getRight());
        targetPoint.y = GeometryUtils.average(camera.getTop(), camera.getBottom());
        switch (settings.scrollFunction) {
            case 0:
                scrollOnGround();
                break;
            case 1:
                scrollAlways();
                break;
            default:
                DebugStats.putDebugValue("CameraController", "Scroll function is absent for CamNode " + name);
                DebugManager.logDevice("Scroll function is absent for CamNode " + name);
                break;
        }
    }

    /**
     * Follows the focus point with both offsets applied
     */
    protected void scrollAlways() {
        updateHorizontalOffset();
        updateVerticalOffset();
        camera.setBaseX(targetPoint.x - camera.getScaledWidth() / 2);
        camera.setBaseY(targetPoint.y - camera.getScaledHeight() / 2);
    }

    public boolean validatePrimeNode() {
        // Collects every missing field: -999 marks numbers that were not set, and 0 marks unset
        // lockScroll values, whose valid values are -1 and 1.
        String error = "";
        if (config.camPosition == null)
            error += "[*]Cam Rect is missing\n";
        if (config.offsetX == -999f)
            error += "[*]offsetX is missing\n";
        if (config.offsetY == -999f)
            error += "[*]offsetY is missing\n";
        if (config.lockScrollX == 0)
            error += "[*]lockScrollX is missing\n";
        if (config.lockScrollY == 0)
            error += "[*]lockScrollY is missing\n";
        if (config.scrollFunction == -999)
            error += "[*]scrollFunction is missing\n";
        if (config.lerp == -999f)
            error += "[*]lerp is missing\n";

        if (error.equals("")) {
            return true;
        } else {
            DebugManager.logDevice("CamNode " + name + " is not primeNode for following reasons\n" + error);
            return false;
        }
    }

    /**
     * Like startTransition, but starts from a copy of the current camera, so it needs camera set
     * by an earlier update.
     */
    public void snapshot() {
        transitioning = true;
        transition = 0;
        savedRect = camera.copy();
    }

    /**
     * Only keepAlive nodes get their activation count reset, which lets them be activated again
     * past maxActivation.
     */
    public void clearLock() {
        if (config.keepAlive)
            lockCountdown = 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
