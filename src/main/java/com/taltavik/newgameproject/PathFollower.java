/*
 * Moves a game object along a polyline of points loaded from map data, stepping from point to
 * point and handing back a velocity vector each frame. The map constructor builds a template path
 * with per-edge speeds. attachToPaths copies that template once per named owner, and
 * attachWithIndex picks the starting segment from the owner's properties. Each update either holds
 * the agent while the stop timer runs or calls updateLinear or updateLerp, which snap the agent
 * onto a reached point and call advance to choose the next pair of indices. previousIndex and
 * currentIndex mark the segment being travelled, and segmentSpeeds is looked up by the lower of
 * the two.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class PathFollower {
    /**
     * The sign says whether currentIndex moves up or down the points array.
     */
    public int direction = 1;
    /**
     * World-space bounding box: the path's bounds offset by its position.
     */
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    public MapWrapper<String, String> attributes;
    /**
     * Speed of each segment, looked up by the lower of the segment's two point indices; every
     * entry is 1.0 when the attributes give no speed list.
     */
    public float[] segmentSpeeds;
    public String name;
    private boolean lerp;
    private float lerpStep;
    /**
     * World-space path points. The copy constructor assigns the same array, so all copies of a
     * template share these points.
     */
    public float[][] points;
    /**
     * previousIndex is the point just reached and currentIndex is the point being headed for; they
     * are equal after mode 2 stops at an end.
     */
    public int previousIndex;
    public int currentIndex;
    /**
     * Starting indices recorded by attachWithIndex, used by restore and resetIndices.
     */
    public int savedPreviousIndex;
    public int savedCurrentIndex;
    public boolean isLooped;
    public boolean paused;
    public Vector3 lastPosition;
    public Vector3 previousPosition;
    public GameObject agent;

    public float speedFactor;
    /**
     * Heading toward currentIndex in lerp mode; updateVelocity multiplies it by scale each frame.
     */
    Vector3 velocity;
    /**
     * Target that scale eases toward in lerp mode.
     */
    public float speed;
    /**
     * Set by advance when it passes a path end, so updateLerp keeps the speed advance chose for
     * one step.
     */
    boolean wrapped;
    /**
     * Current speed multiplier for the active segment; it also sizes the arrival radius in the
     * update methods.
     */
    public float scale;
    public float time;
    public boolean stopOnPathEnd;
    public boolean orientToPath;

    /**
     * Holds the agent at a path end when stopOnPathEnd is set; update checks it before moving.
     */
    FrameTimer stopTimer;

    private int frameCounter;

    /**
     * Builds the template path from map strings, triangulating vertices and edges into points plus
     * the index order used to look up segment speeds. lerp and orientToPath turn on whenever their
     * keys are present, whatever their values.
     */
    public PathFollower(MapWrapper<String, String> map) {
        float[] position = GeometryUtils.parseFloatArray(map.get("position"));
        float[][] vertices = GeometryUtils.parseVectors(GeometryUtils.splitString(map.get("vertices"), "),("));
        float[][] edges = GeometryUtils.parseVectors(GeometryUtils.splitString(map.get("edges"), "),("));
        MapWrapper<String, String> attr = GeometryUtils.parseKeyValues(GeometryUtils.splitString(map.get("attributes"), ";"), "=");
        MapWrapper<Object, Object> outline = GeometryUtils.triangulateOutline(vertices, edges);
        float[][] verts = (float[][]) outline.get("verts");
        int[] indices = (int[]) outline.get("indices");
        float[] bounds = GeometryUtils.parseFloatArray(map.get("bounds"));
        this.minX = position[0] + bounds[0];
        this.minY = position[1] + bounds[1];
        this.maxX = position[0] + bounds[2];
        this.maxY = position[1] + bounds[3];
        this.attributes = attr;
        segmentSpeeds = buildSegmentSpeeds(map, indices);
        this.name = map.get("name");
        if (attr.containsKey("isLerp")) this.lerp = true;
        if (attr.containsKey("orientToPath")) this.orientToPath = true;
        this.lerpStep = Float.parseFloat(attr.getOrDefault("lerpStep", "0.05"));
        // Offsets each point by the object position in place, turning local coordinates into world
        // ones.
        for (int i = 0; i < verts.length; i++) {
            verts[i][0] += position[0];
            verts[i][1] += position[1];
            verts[i][2] += position[2];
        }
        points = verts;
    }

    /**
     * Makes a per-agent instance: indices, flags and speeds are copied, segmentSpeeds into a new
     * array, while points and the two position vectors are the same objects as in the source.
     * Attributes, name and stopOnPathEnd are not carried over, and the stop timer starts at 2.0
     * until attachWithIndex replaces it.
     */
    public PathFollower(PathFollower path) {
        this.minX = path.minX;
        this.maxX = path.maxX;
        this.maxY = path.maxY;
        this.minY = path.minY;
        this.points = path.points;
        this.segmentSpeeds = new float[path.segmentSpeeds.length];
        for (int i = 0; i < this.segmentSpeeds.length; i++) {
            this.segmentSpeeds[i] = path.segmentSpeeds[i];
        }
        this.previousIndex = path.previousIndex;
        this.currentIndex = path.currentIndex;
        this.savedPreviousIndex = path.savedPreviousIndex;
        this.savedCurrentIndex = path.savedCurrentIndex;
        this.direction = path.direction;
        this.isLooped = path.isLooped;
        this.paused = path.paused;
        this.lastPosition = path.lastPosition;
        this.previousPosition = path.previousPosition;
        this.agent = path.agent;
        this.speedFactor = path.speedFactor;
        this.scale = path.scale;
        this.time = path.time;
        this.lerp = path.lerp;
        this.lerpStep = path.lerpStep;
        this.orientToPath = path.orientToPath;
        this.stopTimer = new FrameTimer(2.0f);
    }

    /**
     * Returns the unit direction from point toward the current target, scaled by the segment
     * speed, and stores that speed in scale.
     */
    private Vector3 positionAt(Vector3 point) {
        scale = segmentSpeeds[Math.min(previousIndex, currentIndex)];
        Vector3 vector3 = GeometryUtils.unitDirection(point.x, point.y, points[currentIndex][0], points[currentIndex][1]);
        vector3.x = scale * vector3.x;
        vector3.y = scale * vector3.y;

        return vector3;
    }

    /**
     * Eases scale toward speed using lerpStep, then writes scale times velocity into the caller's
     * vector, so movement ramps across frames instead of jumping to a new segment speed.
     */
    private void updateVelocity(Vector3 vector3, int direction) {
        scale = GeometryUtils.lerp(scale, speed, lerpStep);
        vector3.x = scale * this.velocity.x;
        vector3.y = scale * this.velocity.y;
    }

    /**
     * belongsTo is a comma-separated list of object names. Names not found in
     * MapManager.objectsByName are skipped, and paths without belongsTo are ignored.
     */
    public static void attachToPaths(MapWrapper<String, PathFollower> paths) {
        Object[] pathKeys = paths.keys();
        for (int j = 0; j < pathKeys.length; j++) {
            PathFollower path = paths.get((String) pathKeys[j]);
            String belongsToList = path.attributes.get("belongsTo");
            if (belongsToList == null) continue;
            String[] belongsTo = belongsToList.split(",");
            for (int k = 0; k < belongsTo.length; k++) {
                GameObject gameObject = MapManager.objectsByName.get(belongsTo[k]);
                if (gameObject != null) {
                    PathFollower pathInstance = new PathFollower(path);
                    gameObject.path = pathInstance;
                    // Runs before agent is set, which works because attachWithIndex only touches
                    // the object passed to it.
                    pathInstance.attachWithIndex(gameObject, -1);
                    pathInstance.agent = gameObject;
                    gameObject.onPathCreated(pathInstance);
                }
            }
        }
    }

    /**
     * Entry i of the result is the speed of the edge joining indices[i] and indices[i+1], and the
     * speed list is in edge order, so it is remapped through mapIndicesToEdges. With edges
     * (1,2),(0,1), indices 0,1,2 and speed=4,7, the result is 7,4.
     */
    private static float[] buildSegmentSpeeds(MapWrapper<String, String> map, int[] vertices) {
        int[] affectedEdgeIndices = mapIndicesToEdges(vertices, GeometryUtils.parseVectors(GeometryUtils.splitString(map.get("edges"), "),(")));
        float[] speeds = parseSpeeds(map);
        float[] returnValue = new float[affectedEdgeIndices.length];
        if (speeds != null) {
            for (int i = 0; i < returnValue.length; i++) {
                returnValue[i] = speeds[affectedEdgeIndices[i]];
            }
        } else {
            for (int i = 0; i < returnValue.length; i++) {
                returnValue[i] = 1.0f;
            }
        }
        return returnValue;
    }

    /**
     * For each consecutive pair of indices, finds the edge joining them in either orientation and
     * records that edge's position in the edges list. If several edges match, the last one wins;
     * entries with no match stay 0.
     */
    private static int[] mapIndicesToEdges(int[] vertices, float[][] edges) {
        int[] affectedEdgeIndices = new int[edges.length];
        for (int i = 0; i < vertices.length - 1; i++) {
            for (int j = 0; j < edges.length; j++) {
                if ((edges[j][0] == vertices[i] && edges[j][1] == vertices[i + 1]) || (edges[j][1] == vertices[i] && edges[j][0] == vertices[i + 1])) {
                    affectedEdgeIndices[i] = j;
                }
            }
        }
        return affectedEdgeIndices;
    }

    // Mode 0 wraps around, mode 1 turns back at the ends, mode 2 stops at the ends (returns false).
    private boolean advance(int mode) {
        // Each case sets currentIndex, previousIndex and direction for the next segment and calls
        // handlePathEnd when an end is passed.
        switch (mode) {
            case 0:
                // Java's % keeps the sign, so stepping back from 0 gives -1, which is caught
                // below. Stepping forward from the last point gives 0, and that wrap is caught
                // through previousIndex instead: with four points, direction 1 and currentIndex 3,
                // currentIndex becomes 0 and previousIndex (0-1)%4 = -1 becomes 3.
                currentIndex = (currentIndex + direction) % points.length;
                if (currentIndex < 0) {
                    currentIndex = points.length - 1;
                    handlePathEnd();
                    wrapped = true;
                    speed = segmentSpeeds[points.length - 2];
                }
                previousIndex = (currentIndex - direction) % points.length;
                if (previousIndex < 0) {
                    previousIndex = points.length - 1;
                    handlePathEnd();
                    wrapped = true;
                    speed = segmentSpeeds[points.length - 2];
                }
                break;
            case 1:
                // With four points, direction 1, previousIndex 2 and currentIndex 3: currentIndex
                // becomes 4, direction turns to -1, currentIndex becomes 2, and previousIndex is
                // then set to (2+1)%4 = 3, sending the agent back from 3 to 2.
                currentIndex += direction;
                if (currentIndex >= points.length || currentIndex < 0) {
                    direction = -direction;
                    int tempIndex = currentIndex;
                    currentIndex = previousIndex;
                    previousIndex = tempIndex;
                    handlePathEnd();
                    // Takes the segment between the new target and the end just left,
                    // segmentSpeeds[2] in the example above.
                    speed = segmentSpeeds[Math.min(currentIndex, currentIndex - direction)];
                    wrapped = true;
                }
                previousIndex = (currentIndex - direction) % points.length;
                break;
            case 2:
                // Past either end, both indices collapse onto one point and false is returned, so
                // the caller zeroes its vector.
                currentIndex += direction;
                previousIndex = currentIndex - direction;
                if (currentIndex < 0) {
                    previousIndex = currentIndex = 0;
                    handlePathEnd();
                    speed = segmentSpeeds[points.length - 2];
                    wrapped = true;
                    return false;
                }
                if (currentIndex >= points.length) {
                    // With four points, stepping past index 3 leaves both indices at 2.
                    previousIndex = currentIndex = points.length - 2;
                    handlePathEnd();
                    speed = segmentSpeeds[points.length - 2];
                    wrapped = true;
                    return false;
                }
                break;
        }
        return true;
    }

    private static float[] parseSpeeds(MapWrapper<String, String> map) {
        MapWrapper<String, String> attributes = GeometryUtils.parseKeyValues(GeometryUtils.splitString(map.get("attributes"), ";"), "=");
        String speeds = attributes.get("speed");
        if (speeds == null) return null;
        return GeometryUtils.parseFloats(GeometryUtils.splitString(speeds, ","));
    }

    /**
     * Runs on each pass of a path end: resets the agent's children and, when stopOnPathEnd is set,
     * starts the pause that update checks.
     */
    private void handlePathEnd() {
        agent.resetChildren();
        if (stopOnPathEnd) stopTimer.start();
    }

    /**
     * Turns the agent around by swapping the two indices; when they are equal, as after a mode 2
     * stop, previousIndex becomes the last point instead. Returns the direction from the new
     * previous point to the new target, scaled by that segment's speed.
     */
    public Vector3 reverse() {
        int temp = currentIndex;
        this.direction = -this.direction;
        if (currentIndex == previousIndex) previousIndex = points.length - 1;
        else {
            currentIndex = previousIndex;
            previousIndex = temp;
        }
        Vector3 vector3 = GeometryUtils.directionBetween(new Vector3(points[previousIndex][0], points[previousIndex][1]), new Vector3(points[currentIndex][0], points[currentIndex][1]));
        vector3.x = segmentSpeeds[Math.min(previousIndex, currentIndex)] * vector3.x;
        vector3.y = segmentSpeeds[Math.min(previousIndex, currentIndex)] * vector3.y;
        return vector3;
    }

    /**
     * margin times the segment speed gives the arrival radius, and mode is the end behaviour
     * passed to advance. While the stop timer is running but not active the agent gets
     * Vector3.ZERO; the first call once it is active stops the timer and heads toward the current
     * target again.
     */
    public Vector3 update(Vector3 point, Vector3 result, float margin, int mode) {
        if (stopTimer.isRunning() && !stopTimer.isActive()) return Vector3.ZERO;

        if (stopTimer.isRunning()) {
            stopTimer.stop();
            result = positionAt(point);
            return result;
        }

        if (!lerp) return updateLinear(point, result, margin, mode);
        else return updateLerp(point, result, margin, mode);
    }

    /**
     * Does the same index swap as reverse, but only when the direction changes, and it updates the
     * agent through syncAgent instead of returning a vector.
     */
    public void setDirection(int direction) {
        if (direction != this.direction) {
            int tempIndex = currentIndex;
            this.direction = direction;
            if (currentIndex == previousIndex) previousIndex = points.length - 1;
            else {
                currentIndex = previousIndex;
                previousIndex = tempIndex;
            }
            syncAgent();
        }
    }

    /**
     * Debug drawing relative to point, shown only with DebugManager.showCollisions. Faster
     * segments get brighter red and green: speed 1 gives 110 and speed 5 gives 150.
     */
    public void draw(PolygonSpriteBatch batch, Vector3 point) {
        if (DebugManager.showCollisions) {
            if (isLooped) {
                // Looped paths also draw the closing segment from the last point back to the
                // first, colored by segmentSpeeds[0].
                for (int i = 0; i < points.length; i++) {
                    Bitmap.drawLine(batch, (points[i][0] - point.x), (points[i][1] - point.y), (points[(i + 1) % points.length][0] - point.x), (points[(i + 1) % points.length][1] - point.y), 3,
                            (int) (100 + 10 * segmentSpeeds[Math.min(i, (i + 1) % points.length)]),
                            (int) (100 + 10 * segmentSpeeds[Math.min(i, (i + 1) % points.length)]),
                            0, 255);
                }
            } else {
                for (int i = 0; i < points.length - 1; i++) {
                    Bitmap.drawLine(batch, (points[i][0] - point.x), (points[i][1] - point.y), (points[(i + 1) % points.length][0] - point.x), (points[(i + 1) % points.length][1] - point.y), 3,
                            (int) (100 + 10 * segmentSpeeds[Math.min(i, (i + 1) % points.length)]),
                            (int) (100 + 10 * segmentSpeeds[Math.min(i, (i + 1) % points.length)]),
                            0, 255);
                }
            }
        }
    }

    public void attach(GameObject gameObject) {
        attachWithIndex(gameObject, -1);
    }

    /**
     * index is the point to start from, or any negative value for the point nearest the object's
     * position. The value of the stopOnPathEnd property is the pause length given to FrameTimer.
     */
    public void attachWithIndex(GameObject object, int index) {
        if (object.properties != null) {
            if (object.properties.containsKey("direction")) {
                // Any non-negative number gives 1, so "0" means forward.
                this.direction = Float.parseFloat(object.properties.get("direction")) >= 0 ? 1 : -1;
            }
            if (object.properties.containsKey("isLooped")) {
                this.isLooped = true;
            }
            if (object.properties.containsKey("stopOnPathEnd")) {
                this.stopOnPathEnd = true;
                this.stopTimer = new FrameTimer(Float.parseFloat(object.properties.get("stopOnPathEnd")));
            }

            if (object.typeId == 304) {
                // Halves the pause for objects of this type id, including the default 2.0 timer
                // when stopOnPathEnd is absent.
                stopTimer.setDurationSeconds(stopTimer.getDurationSeconds() / 2);
            }
        }
        if (index < 0) previousIndex = GeometryUtils.nearestPointIndex(points, object.position);
        else previousIndex = index;
        currentIndex = previousIndex + direction;
        // On an open path, a start at an end that direction would leave flips the direction:
        // previousIndex 0 with direction -1 becomes direction 1 and currentIndex 1. A looped path
        // wraps to the other end instead.
        if (currentIndex < 0) {
            if (isLooped) currentIndex = points.length - 1;
            else {
                direction = -direction;
                currentIndex = previousIndex + direction;
            }
        }
        if (currentIndex >= points.length) {
            if (isLooped) currentIndex = (previousIndex + direction) % points.length;
            else {
                direction = -direction;
                currentIndex = previousIndex + direction;
            }
        }

        savedPreviousIndex = previousIndex;
        savedCurrentIndex = currentIndex;
        // Points from the object's own position, not from the start point, toward the target, so
        // an object placed off the path first moves onto it.
        object.velocity = GeometryUtils.directionBetween(object.position, new Vector3(points[currentIndex][0], points[currentIndex][1]));
        // Lerp mode sets the speed target to the starting segment's speed and leaves the start
        // vector unscaled.
        if (lerp) {
            this.speed = segmentSpeeds[Math.min(previousIndex, currentIndex)];
        } else if (previousIndex > 0 && currentIndex > 0) {
            object.velocity.x = segmentSpeeds[Math.min(previousIndex, currentIndex)] * object.velocity.x;
            object.velocity.y = segmentSpeeds[Math.min(previousIndex, currentIndex)] * object.velocity.y;
        } else {
            object.velocity.x = segmentSpeeds[0] * object.velocity.x;
            object.velocity.y = segmentSpeeds[0] * object.velocity.y;
        }
        // These are fresh vectors holding copies, so later changes to velocity don't alter
        // velocity or the saved positions.
        this.velocity = new Vector3();
        this.velocity.y = object.velocity.y;
        this.velocity.x = object.velocity.x;
        this.lastPosition = new Vector3();
        this.lastPosition.x = object.velocity.x;
        this.lastPosition.y = object.velocity.y;
        this.previousPosition = new Vector3();
        this.previousPosition.x = this.lastPosition.x;
        this.previousPosition.y = this.lastPosition.y;
    }

    /**
     * Returns the caller's vector unchanged until point is within margin times the segment speed
     * of the target, compared as squared distances: margin 2 and speed 3 give 36. On arrival the
     * agent snaps onto the target, the indices advance, and a new heading is returned, or zero
     * when mode 2 hits an end.
     */
    Vector3 updateLinear(Vector3 point, Vector3 vector3, float margin, int mode) {
        float x = (point.x - points[currentIndex][0]) * (point.x - points[currentIndex][0]);
        float y = (point.y - points[currentIndex][1]) * (point.y - points[currentIndex][1]);

        scale = segmentSpeeds[Math.min(previousIndex, currentIndex)];
        if (x + y <= margin * margin * scale * scale) {
            agent.setPosition(points[currentIndex][0], points[currentIndex][1]);
            if (advance(mode))
                vector3 = positionAt(point);
            else {
                vector3.x = 0;
                vector3.y = 0;
            }
        }
        return vector3;
    }

    /**
     * Puts the agent back on the saved start point and saved segment, then recomputes its
     * velocity.
     */
    public void restore() {
        agent.position.x = points[savedPreviousIndex][0];
        agent.position.y = points[savedPreviousIndex][1];
        previousIndex = savedPreviousIndex;
        currentIndex = savedCurrentIndex;
        syncAgent();
    }

    /**
     * Works like updateLinear, but the arrival radius uses the current eased scale rather than the
     * segment speed, and the returned vector is rebuilt every frame from velocity and scale.
     */
    Vector3 updateLerp(Vector3 point, Vector3 vector3, float margin, int mode) {
        float x = point.x - points[currentIndex][0];
        x *= x;
        float y = point.y - points[currentIndex][1];
        y *= y;

        if (x + y <= margin * margin * scale * scale) {
            agent.setPosition(points[currentIndex][0], points[currentIndex][1]);
            if (advance(mode)) {
                // After a wrap, advance has already set speed for the new segment, so that value
                // is kept for this step and the flag is cleared.
                if (!wrapped) {
                    speed = segmentSpeeds[Math.min(previousIndex, currentIndex)];
                } else wrapped = false;
                velocity = GeometryUtils.unitDirection(point.x, point.y, points[currentIndex][0], points[currentIndex][1]);
            } else {
                velocity.x = 0;
                velocity.y = 0;
            }
            updateVelocity(vector3, frameCounter);
        } else updateVelocity(vector3, frameCounter);
        return vector3;
    }

    /**
     * Restores only the saved indices; unlike restore, it neither moves the agent nor updates its
     * velocity.
     */
    public void resetIndices() {
        previousIndex = savedPreviousIndex;
        currentIndex = savedCurrentIndex;
    }

    /**
     * Points the agent's velocity from where it stands toward the current target and scales it by
     * the segment speed; setDirection and restore call this after changing indices.
     */
    public void syncAgent() {
        agent.velocity = GeometryUtils.directionBetween(agent.position, new Vector3(points[currentIndex][0], points[currentIndex][1]));
        if (previousIndex > 0 && currentIndex > 0) {
            agent.velocity.x = segmentSpeeds[Math.min(previousIndex, currentIndex)] * agent.velocity.x;
            agent.velocity.y = segmentSpeeds[Math.min(previousIndex, currentIndex)] * agent.velocity.y;
        } else {
            agent.velocity.x = segmentSpeeds[0] * agent.velocity.x;
            agent.velocity.y = segmentSpeeds[0] * agent.velocity.y;
        }
    }
}
