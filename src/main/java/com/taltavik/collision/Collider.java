/*
 * A polygon collider built from map data. The constructor reads the name and property map into
 * boolean flags, a flags bitmask and terrain speeds, and stores the vertices twice: once as an
 * unrotated base set and once as the working set. Vertices stay in local space; every query adds
 * position[0]/position[1] to them and compares against the world-space box minX..maxY, which move,
 * setPosition, setRotation and recalcBounds keep in step. collidesWith checks a cheap bounds
 * overlap before the exact edge-crossing and containment tests. The scanline queries return
 * fixed-size arrays padded with Float.MAX_VALUE.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SecretAreaTimer;
import com.taltavik.newgameproject.SnakeCollider;

import java.util.Locale;

public class Collider extends ColliderBase {

    /**
     * Static counter shared by every instance; each constructor takes the current value and
     * increments it, so ids start at 1.
     */
    public static int instanceCount = 1;
    /**
     * Scratch vectors reused by the intersection tests to avoid allocation. Nested calls such as
     * intersectsSegment overwrite edgeStart and edgeEnd, so callers must not rely on their
     * contents afterwards.
     */
    Vector3 edgeStart = new Vector3();
    Vector3 edgeEnd = new Vector3();
    Vector3 segStart = new Vector3();
    Vector3 segEnd = new Vector3();
    /**
     * Only read by draw as the target for attached-point markers.
     */
    Vector3 anchor = new Vector3();
    /**
     * Offset applied by the most recent move or setPosition call.
     */
    public float deltaX;
    public float deltaY;
    public float rotation;
    public MapWrapper<String, String> properties;
    public int instanceId;
    public boolean ignoresShadow;
    public SnakeCollider parent;
    public boolean flagged;
    private float priority;
    public boolean dontPatrol;
    public int[] linkedIds;
    public int damage;
    public boolean ignoresEnemy;
    public boolean ignoresPlayer;
    /**
     * Bitmask built in the constructor, with one bit per collider kind or ignore property (for
     * example 2 for death, 8 for hurt, 0x800 for secret area).
     */
    public int flags;
    public boolean isMud;
    public float iceSlipSpeed;
    public boolean isDeath;
    public boolean isHurt;
    public boolean isEnemyCollider;
    public boolean isPoly;
    public boolean isBoulder;
    public float slideSpeed;
    public float climbSpeed;
    public boolean isSecretArea;
    public String secretOwner;
    public boolean tooManySides;
    public boolean ignoresTopAndSide;
    /**
     * World-space axis-aligned bounds. Every overlap and containment test rejects against these
     * first, so they must be updated whenever position or vertices change.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    /**
     * World-space points that move and rotate with the collider; setRotation empties this list
     * after rotating them.
     */
    private ItemList<Vector3> attachedPoints = new ItemList<>();
    /**
     * Holds the array passed to the constructor itself, so writes here are seen by anyone else
     * holding that array.
     */
    public float[] position;
    /**
     * Local-space vertices after the current rotation, derived from baseVertices.
     */
    public Vector3[] vertices;
    /**
     * Unrotated local vertices. setRotation always starts from these, so repeated rotations do not
     * accumulate rounding error.
     */
    private Vector3[] baseVertices;
    public String name;
    /**
     * World point that rotateAround orbits around the caller's pivot to place position.
     */
    private Vector3 pivot;
    private Actor body;
    public float offsetY;
    public float offsetX;
    public boolean enabled;

    /**
     * The bounds are taken as given rather than computed from vp, so callers must pass values
     * consistent with pos and the vertices. Each row of vp needs at least two entries (x, y).
     */
    public Collider(String name, float[] pos, float[][] vp, float minX, float maxX, float minY, float maxY, MapWrapper<String, String> p) {
        instanceId = instanceCount++;
        this.name = name;
        position = pos;
        // A separate copy of the starting position, so move and setPosition shift it explicitly.
        pivot = new Vector3(pos[0], pos[1]);
        vertices = new Vector3[vp.length];
        baseVertices = new Vector3[vertices.length];
        properties = p;
        if (properties != null) {
            String terrainType = properties.get("terrainType");
            // Only the mudSwap terrain type sets a field here.
            if ("mudSwap".equalsIgnoreCase(terrainType)) {
                isMud = true;
            } else if ("zoomController".equalsIgnoreCase(terrainType)) {
            }
            // Name checks form an else-if chain, so the first match wins: a name containing both
            // colliderSecretArea and deathCollider becomes only a secret area.
            if (this.name.contains("colliderSecretArea")) {
                isSecretArea = true;
                this.secretOwner = properties.get("belongsTo");
                flags |= 0x800;
            } else if (this.name.contains("deathCollider")) {
                isDeath = true;
                ignoresShadow = true;
                flags |= 2;
            } else if (this.name.contains("polyCollider")) {
                isPoly = true;
                flags |= 0x40;
            } else if (this.name.contains("hurtCollider")) {
                isHurt = true;
                flags |= 8;
                // Integer.parseInt throws NumberFormatException if the damage property is not an
                // integer; it defaults to 1 when the property is absent.
                damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
            } else if (this.name.contains("bossCollider") || this.name.contains("fishCollider")) {
                isEnemyCollider = true;
            }
            // Checked outside the chain and case-insensitively, so a boulder can also be death,
            // hurt or poly.
            if (this.name.toUpperCase(Locale.ENGLISH).contains("BOULDERCOLLIDER")) {
                isBoulder = true;
                flags |= 4;
            }
            if ("sliding".equalsIgnoreCase(terrainType)) {
                DebugManager.logDevice("terrain type sliding");
                // Defaults are 6 and 1. A non-zero slideSpeed also selects the yellow outline in
                // draw.
                slideSpeed = Float.parseFloat(properties.getOrDefault("slideSpeed", "6"));
                climbSpeed = Float.parseFloat(properties.getOrDefault("climbSpeed", "1"));
            }
            if ("iceSlip".equalsIgnoreCase(terrainType)) {
                DebugManager.logDevice("terrain type sliding");
                iceSlipSpeed = Float.parseFloat(properties.getOrDefault("iceSlipSpeed", "0.03"));
            }
            // These checks test only for the key's presence, so any value, even "false", turns the
            // flag on.
            if (properties.containsKey("ignoreTopAndSideCollision")) {
                ignoresTopAndSide = true;
            }
            if (properties.containsKey("ignoreEnemy")) {
                ignoresEnemy = true;
                flags |= 0x80;
            }
            if (properties.containsKey("ignorePlayer")) {
                ignoresPlayer = true;
                flags |= 0x100;
            }
            if (properties.containsKey("ignoreShadow")) {
                ignoresShadow = true;
                flags |= 0x200;
            }
            if (properties.containsKey("dontPatrol")) {
                dontPatrol = true;
                flags |= 0x400;
            }
            if (properties.containsKey("ignoreEnemySide")) {
                flags |= 0x1000;
            }
            if (properties.containsKey("priority")) {
                // Float.parseFloat throws NumberFormatException on a non-numeric priority value.
                setPriority(Float.parseFloat(properties.getOrDefault("priority", "0")));
            }
        }
        // Each vertex is copied into two independent Vector3s, so rotating vertices never changes
        // baseVertices.
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector3(vp[i][0], vp[i][1]);
            baseVertices[i] = new Vector3(vp[i][0], vp[i][1]);
        }
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Registers this object in the base class's circle slot; collidesWith on another collider
        // finds Colliders through that slot.
        circle = this;
        DebugManager.logDevice("Collider " + this.name + " " + pos[0] + " " + pos[1] + " ID = " + instanceId);
    }

    /**
     * Strict comparisons, so boxes that only touch do not overlap: maxX 10 against another minX 10
     * gives false.
     */
    private boolean boundsOverlap(Collider circle2) {
        return minX < circle2.maxX && maxX > circle2.minX && minY < circle2.maxY && maxY > circle2.minY;
    }

    @Override
    public void update() {
        // The translation must come first: rotateAround then overwrites position with the pivot
        // rotated about the body and rotates the vertices to the body's angle.
        setPosition(body.position.x, body.position.y);
        rotateAround(body.position, body.rotation);
    }

    @Override
    public void draw(PolygonSpriteBatch g, Vector3 cameraPos) {
        // The color is chosen by the first matching case in this order: ignoresEnemy green,
        // ignoresPlayer blue, death black, secret or sliding yellow, otherwise red.
        if (DebugManager.showCollisions) {
            if (ignoresEnemy) {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 0, 255, 0, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            } else if (ignoresPlayer) {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 0, 0, 255, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            } else if (isDeath) {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 0, 0, 0, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            } else if (isSecretArea) {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 255, 255, 0, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            } else if (slideSpeed != 0) {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 255, 255, 0, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            } else {
                Bitmap.drawOutlinePoints(g, vertices, 2, vertices.length, 255, 0, 0, 255, position[0] + -cameraPos.x, position[1] + -cameraPos.y, true);
            }
            Bitmap.drawOffset(g, pivot.x, pivot.y, cameraPos);
        }
        if (DebugManager.enabled) {
            if (tooManySides) {
                Bitmap.drawStringColored(g, "This Collider has too many sides", position[0] - cameraPos.x, 30 + (position[1] - cameraPos.y), 255, 0, 0, 255);
            }
        }
        for (int i = 0; i < attachedPoints.size(); i++) {
            Vector3 v = attachedPoints.get(i);
            Bitmap.draw(g, anchor.x - cameraPos.x, anchor.y - cameraPos.y);
        }
    }

    /**
     * Places position at this collider's pivot rotated about the given point by angle. setRotation
     * then sets the vertices to the absolute angle, not an increment.
     */
    public void rotateAround(Vector3 pivot, float angle) {
        // The X and Y of the rotated point come from two separate GeometryUtils calls on the same
        // inputs.
        float x = GeometryUtils.rotatedPointX(pivot.x, pivot.y, this.pivot.x, this.pivot.y, angle);
        float y = GeometryUtils.rotatedPointY(pivot.x, pivot.y, this.pivot.x, this.pivot.y, angle);
        position[0] = x;
        position[1] = y;
        setRotation(angle);
    }

    public void attachPoint(GameObject parent, Vector3 position) {
        attachedPoints.add(position);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return containsPoint2(x, y);
    }

    /**
     * segmentCrossesBounds is a cheap bounding-box filter; the exact per-edge test runs only when
     * the segment's line can reach the box.
     */
    public boolean intersectsSegment(float x1, float y1, float x2, float y2) {
        boolean collides = false;
        if (segmentCrossesBounds(x1, y1, x2, y2)) {
            edgeStart.setXY(x1, y1);
            edgeEnd.setXY(x2, y2);
            collides = segmentIntersects(edgeStart, edgeEnd);
        }
        return collides;
    }

    /**
     * Tests segment a-b against each polygon edge, from vertex j to vertex (j+1) mod n, so the
     * last vertex closes back to the first. A new pair of vectors is allocated per edge, and the
     * loop stops at the first crossing.
     */
    public boolean segmentIntersects(Vector3 a, Vector3 b) {
        boolean collides = false;
        for (int j = 0; j < vertices.length; j++) {
            if (GeometryUtils.segmentsIntersect(a, b, new Vector3(vertices[j].x + position[0], vertices[j].y + position[1]), new Vector3(vertices[(j + 1) % vertices.length].x + position[0], vertices[(j + 1) % vertices.length].y + position[1]))) {
                collides = true;
                break;
            }
        }
        return collides;
    }

    @Override
    public boolean collidesWith(ColliderBase other) {
        boolean collides = false;
        // Each branch first tests whether edges cross, then whether vertices lie inside. A shape
        // wholly inside this one crosses no edge and is caught only by the containment pass.
        if (other.polygon != null) {
            Array polygons = other.polygon.bounds.getPolygons();
            int polyCount = vertices.length;
            for (int i = 0; i < polygons.size; i++) {
                // The backing items array of each FloatArray is read as flat x,y pairs. The (k+2)
                // and (k+3) modulo indices wrap the last pair back to the first to close the
                // outline.
                float[] poly2 = ((FloatArray) polygons.get(i)).items;
                for (int j = 0; j < polyCount; j++) {
                    edgeStart.x = vertices[j].x + position[0];
                    edgeStart.y = vertices[j].y + position[1];
                    edgeEnd.x = vertices[(j + 1) % polyCount].x + position[0];
                    edgeEnd.y = vertices[(j + 1) % polyCount].y + position[1];
                    for (int k = 0; k < poly2.length; k += 2) {
                        segStart.x = poly2[k];
                        segStart.y = poly2[k + 1];
                        segEnd.x = poly2[(k + 2) % poly2.length];
                        segEnd.y = poly2[(k + 3) % poly2.length];
                        if (GeometryUtils.segmentsIntersect(edgeStart, edgeEnd, segStart, segEnd)) {
                            collides = true;
                            return collides;
                        }
                    }
                }
            }
            for (int i = 0; i < polygons.size; i++) {
                float[] poly2 = ((FloatArray) polygons.get(i)).items;
                for (int j = 0; j < poly2.length; j += 2) {
                    // Only the other polygon's points are tested against this collider, not this
                    // collider's vertices against the other polygon.
                    if (containsPoint(poly2[j], poly2[j + 1])) {
                        collides = true;
                        return collides;
                    }
                }
            }
        } else if (other.circle != null) {
            // Uses the strict bounds overlap before the edge tests, which cost up to n times m
            // segment checks.
            if (boundsOverlap(other.circle)) {
                // A Collider reaches this branch through its circle slot, which the constructor
                // sets to itself.
                Collider collider = other.circle;
                int polyCount = vertices.length;
                Vector3[] vertices2 = collider.vertices;
                int polyCount2 = vertices2.length;
                for (int j = 0; j < polyCount; j++) {
                    edgeStart.x = vertices[j].x + position[0];
                    edgeStart.y = vertices[j].y + position[1];
                    edgeEnd.x = vertices[(j + 1) % polyCount].x + position[0];
                    edgeEnd.y = vertices[(j + 1) % polyCount].y + position[1];
                    for (int k = 0; k < polyCount2; k++) {
                        segStart.x = vertices2[k].x + collider.position[0];
                        segStart.y = vertices2[k].y + collider.position[1];
                        segEnd.x = vertices2[(k + 1) % polyCount2].x + collider.position[0];
                        segEnd.y = vertices2[(k + 1) % polyCount2].y + collider.position[1];
                        if (GeometryUtils.segmentsIntersect(edgeStart, edgeEnd, segStart, segEnd)) {
                            collides = true;
                            return collides;
                        }
                    }
                }
                for (int j = 0; j < polyCount2; j++) {
                    if (containsPoint(vertices2[j].x + collider.position[0], vertices2[j].y + collider.position[1])) {
                        collides = true;
                        return collides;
                    }
                }
            }
        } else if (other.box != null) {
            BoxCollider b2 = other.box;
            // Inclusive comparisons here, unlike boundsOverlap, so a box touching the bounds still
            // goes on to the exact tests.
            if (b2.left <= maxX && b2.right >= minX && b2.bottom <= maxY && b2.top >= minY) {
                // The four box corners are staged in the scratch vectors, counter-clockwise from
                // bottom-left.
                edgeStart.setXY(b2.left, b2.bottom);
                edgeEnd.setXY(b2.right, b2.bottom);
                segStart.setXY(b2.right, b2.top);
                segEnd.setXY(b2.left, b2.top);
                // Java evaluates the arguments before intersectsSegment overwrites edgeStart and
                // edgeEnd. Because a passing call can leave edgeStart holding another corner, the
                // closing edge uses b2.left and b2.bottom directly.
                if (intersectsSegment(edgeStart.x, edgeStart.y, edgeEnd.x, edgeEnd.y)) {
                    collides = true;
                } else if (intersectsSegment(edgeEnd.x, edgeEnd.y, segStart.x, segStart.y)) {
                    collides = true;
                } else if (intersectsSegment(segStart.x, segStart.y, segEnd.x, segEnd.y)) {
                    collides = true;
                } else if (intersectsSegment(segEnd.x, segEnd.y, b2.left, b2.bottom)) {
                    collides = true;
                } else if (containsPoint(b2.left, b2.top)) {
                    collides = true;
                } else if (containsPoint(b2.left, b2.bottom)) {
                    collides = true;
                } else if (containsPoint(b2.right, b2.top)) {
                    collides = true;
                } else if (containsPoint(b2.right, b2.bottom)) {
                    collides = true;
                }
            }
        }
        return collides;
    }

    /**
     * Finds the world y where the vertical line at x crosses each edge, keeping up to 8 values in
     * vertex order, unsorted, with Float.MAX_VALUE in unused slots.
     */
    public float[] intersectionsAtX(float x) {
        int polygonCount = vertices.length;
        float[] intersects = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int intersectIdx = 0;
        for (int k = 0; k < polygonCount && intersectIdx < intersects.length; k++) {
            Vector3 segP1 = vertices[k];
            Vector3 segP2 = vertices[(k + 1) % vertices.length];
            // Edges must strictly straddle x, so vertical edges and vertices exactly on x are
            // skipped, and the divisor on the next line is never zero.
            if (segP1.x + position[0] < x && segP2.x + position[0] > x || segP1.x + position[0] > x && segP2.x + position[0] < x) {
                float lineSlopeT = (segP2.y - segP1.y) / (segP2.x - segP1.x);
                float overlapY = lineSlopeT * (x - segP1.x - position[0]);
                // Example: local edge (0,0) to (10,5), position (100,200), x = 104. The slope is
                // 0.5, overlapY = 0.5 * (104 - 0 - 100) = 2, so the result is 0 + 2 + 200 = 202.
                intersects[intersectIdx++] = segP1.y + overlapY + position[1];
            }
        }
        // When all 8 slots are filled the loop stops early, so any further crossings are dropped
        // and only this log records it.
        if (intersectIdx == intersects.length) {
            DebugManager.logLevel(name + ": CANT FIND MORE THAN " + intersects.length + " INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return intersects;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    /**
     * The strict bounds check rejects points exactly on the bounding box before the polygon test,
     * which receives the local vertices plus the position offset.
     */
    public boolean containsPoint2(float x, float y) {
        if (x > minX && x < maxX && y > minY && y < maxY) {
            return GeometryUtils.pointInPolygon(x, y, vertices, position[0], position[1]);
        } else {
            return false;
        }
    }

    /**
     * Returns false at once when both endpoints lie beyond the same side of the box. Otherwise it
     * tests the infinite line through the points against each side, so it can report true for a
     * segment that stops short; intersectsSegment's edge test decides the final result.
     */
    public boolean segmentCrossesBounds(float x1, float y1, float x2, float y2) {
        boolean collides = false;
        float l = minX;
        float b = minY;
        float r = maxX;
        float t = maxY;
        if (x1 <= l && x2 <= l) {
        } else if (y1 <= b && y2 <= b) {
        } else if (x1 >= r && x2 >= r) {
        } else if (y1 >= t && y2 >= t) {
        } else {
            // A vertical segment gives an infinite m. Example: box 0..10 by 0..10, segment (5,-5)
            // to (5,15). Then left and right come out infinite and fail, while bottom = (0 + 5) /
            // Infinity + 5 = 5 lies inside, so the result is true.
            float m = (y2 - y1) / (x2 - x1);
            float left = (l - x1) * m + y1;
            if (left > b && left < t) {
                collides = true;
            } else {
                float right = (r - x1) * m + y1;
                if (right > b && right < t) {
                    collides = true;
                } else {
                    float bottom = (b - y1) / m + x1;
                    if (bottom > l && bottom < r) {
                        collides = true;
                    } else {
                        float top = (t - y1) / m + x1;
                        if (top > l && top < r) {
                            collides = true;
                        }
                    }
                }
            }
        }
        return collides;
    }

    /**
     * Like intersectionsAtX, but stores (y, angle in degrees) pairs, up to 8 pairs in 16 slots.
     * Two slots are written per hit and the length is even, so a pair is never split.
     */
    public float[] slopeAnglesAtX(float x) {
        int polygonCount = vertices.length;
        float[] intersects = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int intersectIdx = 0;
        for (int k = 0; k < polygonCount && intersectIdx < intersects.length; k++) {
            Vector3 segP1 = vertices[k];
            Vector3 segP2 = vertices[(k + 1) % vertices.length];
            if (segP1.x + position[0] < x && segP2.x + position[0] > x || segP1.x + position[0] > x && segP2.x + position[0] < x) {
                float lineSlopeT = (segP2.y - segP1.y) / (segP2.x - segP1.x);
                float overlapY = lineSlopeT * (x - segP1.x - position[0]);
                intersects[intersectIdx++] = segP1.y + overlapY + position[1];
                if (Float.isInfinite(lineSlopeT)) {
                    intersects[intersectIdx++] = 90;
                } else {
                    // The angle comes from atanDegrees of the absolute slope and is negated for a
                    // falling edge, so a slope of -1 gives the negative of atanDegrees(1).
                    float val = lineSlopeT >= 0 ? GeometryUtils.atanDegrees(Math.abs(lineSlopeT)) : -GeometryUtils.atanDegrees(Math.abs(lineSlopeT));
                    intersects[intersectIdx++] = val;
                }
            }
        }
        if (intersectIdx == intersects.length) {
            DebugManager.logLevel(name + ": CANT FIND MORE THAN " + intersects.length / 2 + " INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return intersects;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    /**
     * Finds the world x where the horizontal line at y crosses each edge, with up to 8 values.
     * Strict straddling skips horizontal edges, so lineSlopeT is never zero.
     */
    public float[] intersectionsAtY(float y) {
        int polygonCount = vertices.length;
        float[] intersects = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int intersectIdx = 0;
        for (int k = 0; k < polygonCount && intersectIdx < intersects.length; k++) {
            Vector3 segP1 = vertices[k];
            Vector3 segP2 = vertices[(k + 1) % vertices.length];
            if (segP1.y + position[1] < y && segP2.y + position[1] > y || segP1.y + position[1] > y && segP2.y + position[1] < y) {
                float lineSlopeT = (segP2.y - segP1.y) / (segP2.x - segP1.x);
                // For a vertical edge the slope is infinite, so overlapX is 0 and the result is
                // the edge's own x. Example: edge (10,0) to (10,20) at y = 5 gives 5 / Infinity =
                // 0, so x = 10.
                float overlapX = (y - segP1.y - position[1]) / lineSlopeT;
                intersects[intersectIdx++] = segP1.x + overlapX + position[0];
            }
        }
        if (intersectIdx == intersects.length) {
            DebugManager.logLevel(name + ": CANT FIND MORE THAN " + intersects.length + " INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return intersects;
    }

    /**
     * The y argument is ignored; the result is the same as intersectionsAtX(x).
     */
    public float[] intersectionPoints(float x, float y) {
        return intersectionsAtX(x);
    }

    /**
     * The owner is looked up by the name from the belongsTo property. A missing owner throws, and
     * an owner that is not a SecretAreaTimer makes the cast throw ClassCastException.
     */
    public void linkSecretArea() {
        if (isSecretArea) {
            GameObject owner = MapManager.objectsByName.get(this.secretOwner);
            if (owner == null) {
                throw new RuntimeException(this.name + " has been marked as secret and needs to belong to a decoration of sub-type secretArea");
            }
            ((SecretAreaTimer) owner).timerStarted = true;
        }
    }

    /**
     * Returns (x, angle) pairs for the horizontal line at y. Vertical edges can reach here and
     * yield 90 whether the edge runs up or down, since both +Infinity and -Infinity pass
     * isInfinite.
     */
    public float[] slopeAnglesAtY(float y) {
        int polygonCount = vertices.length;
        float[] intersects = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int intersectIdx = 0;
        for (int k = 0; k < polygonCount && intersectIdx < intersects.length; k++) {
            Vector3 segP1 = vertices[k];
            Vector3 segP2 = vertices[(k + 1) % vertices.length];
            if (segP1.y + position[1] < y && segP2.y + position[1] > y || segP1.y + position[1] > y && segP2.y + position[1] < y) {
                float lineSlopeT = (segP2.y - segP1.y) / (segP2.x - segP1.x);

                float overlapX = (y - segP1.y - position[1]) / lineSlopeT;
                intersects[intersectIdx++] = segP1.x + overlapX + position[0];
                if (Float.isInfinite(lineSlopeT)) {
                    intersects[intersectIdx++] = 90;
                } else {
                	// Multiplying by signum gives the same signed angle as the ternary form in
                	// slopeAnglesAtX.
                	float f = GeometryUtils.atanDegrees(Math.abs(lineSlopeT)) * Math.signum(lineSlopeT);
                    intersects[intersectIdx++] =f;
                }
            }
        }
        if (intersectIdx == intersects.length) {
            DebugManager.logLevel(name + ": CANT FIND MORE THAN " + intersects.length / 2 + " INTERSECTION POINTS!!!!!", (short) 2);
        }
        return intersects;
    }

    /**
     * Relative move. The collider is first removed from every grid cell listed in linkedIds by
     * instanceId, then reinserted after the bounds are shifted. linkedIds must be non-null. The
     * vertices stay local and are not shifted, and attached points are not moved here, unlike in
     * setPosition.
     */
    public void move(float x, float y) {
        for (int i = 0; i < linkedIds.length; i++) {
            GamePlayView.world.spatialGrid.getCell(linkedIds[i]).getEntityMap().remove(Integer.valueOf(instanceId));
        }
        position[0] += x;
        position[1] += y;
        pivot.x += x;
        pivot.y += y;
        minX += x;
        maxX += x;
        minY += y;
        maxY += y;
        deltaX = x;
        deltaY = y;
        GamePlayView.world.spatialGrid.insertObject(this);
    }

    /**
     * Rebuilds the world bounds from the current rotated vertices plus position, then reinserts
     * into the spatial grid when a world exists.
     */
    public void recalcBounds() {
        minX = vertices[0].x;
        maxX = vertices[0].x;
        minY = vertices[0].y;
        maxY = vertices[0].y;
        for (int i = 0; i < vertices.length; i++) {
            // The else-if is enough because min and max start equal at vertex 0, so no single
            // vertex can be both below min and above max.
            if (minX > vertices[i].x) {
                minX = vertices[i].x;
            } else if (maxX < vertices[i].x) {
                maxX = vertices[i].x;
            }
            if (minY > vertices[i].y) {
                minY = vertices[i].y;
            } else if (maxY < vertices[i].y) {
                maxY = vertices[i].y;
            }
        }
        minX += position[0];
        maxX += position[0];
        minY += position[1];
        maxY += position[1];
        if (GamePlayView.world != null) {
            GamePlayView.world.spatialGrid.insertObject(this);
        }
    }
    public void setRotation(float degrees) {
        // Rotate base vertices around the local origin by the requested angle, output into vertices
        GeometryUtils.rotatePointsOrigin(baseVertices, degrees, vertices);
    
        // Rotate attached points around the collider position by the requested angle
        for (int i = 0; i < attachedPoints.size(); i++) {
            // Each attached point is rotated by the full angle about the current position, and the
            // list is cleared right after. Points attached before this call are therefore rotated
            // once and are then no longer moved or drawn.
            Vector3 point = attachedPoints.get(i);
            float rx = GeometryUtils.rotatedPointX(position[0], position[1], point.x, point.y, degrees);
            float ry = GeometryUtils.rotatedPointY(position[0], position[1], point.x, point.y, degrees);
            point.x = rx;
            point.y = ry;
        }
        attachedPoints.clear();
    
        // Recompute the AABB (local-space bounds + collider position)
        float minXVal = vertices[0].x;
        float maxXVal = minXVal;
        float minYVal = vertices[0].y;
        float maxYVal = minYVal;
        for (int i = 1; i < vertices.length; i++) {
            minXVal = Math.min(minXVal, vertices[i].x);
            maxXVal = Math.max(maxXVal, vertices[i].x);
            minYVal = Math.min(minYVal, vertices[i].y);
            maxYVal = Math.max(maxYVal, vertices[i].y);
        }
        // The bounds are rebuilt here but the spatial grid is not updated, unlike in recalcBounds
        // and move.
        minX = position[0] + minXVal;
        maxX = position[0] + maxXVal;
        minY = position[1] + minYVal;
        maxY = position[1] + maxYVal;
    }

    /**
     * Absolute move that shifts the pivot, bounds and attached points by the difference. Example:
     * position (100,50) moved to (110,45) gives a delta of (10,-5). The spatial grid is not
     * updated.
     */
    public void setPosition(float x, float y) {
        float oldX = position[0];
        float oldY = position[1];
        position[0] = x;
        position[1] = y;
        // These locals shadow the fields of the same name, which is why the stores below go
        // through this.
        float deltaX = position[0] - oldX;
        float deltaY = position[1] - oldY;
        pivot.x += deltaX;
        pivot.y += deltaY;
        minX += deltaX;
        maxX += deltaX;
        minY += deltaY;
        maxY += deltaY;
        for (int i = 0; i < attachedPoints.size(); i++) {
            Vector3 current = attachedPoints.get(i);
            current.x += deltaX;
            current.y += deltaY;
        }
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }
	@Override
	public String toString() {
		return name;
	}
}
