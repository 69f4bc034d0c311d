/*
 * Tests collisions against a Spine skeleton through the polygons of its bounding-box attachments,
 * held in a SkeletonBounds that update refreshes. Against another skeleton collider it rejects on
 * the enclosing boxes, then looks for crossing edges, then for a vertex of either polygon set
 * inside the other; against a box it tests the four box sides and corners, and a circle is passed
 * back to the circle's collider. Further queries return where polygon edges cross a vertical or
 * horizontal line and which attachment contains a point. The four Vector3 fields are scratch
 * endpoints overwritten by every edge test.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.debug.DebugManager;

/**
 * Collider built from the bounding box attachments of a skeleton.
 * The skeleton bounds supply the polygons, so they are used to store the vertices.
 */
public class SkeletonCollider extends ColliderBase {
    /**
     * Shared with whoever draws it; update moves it for a moment but always puts its position
     * back.
     */
    Skeleton skeleton;
    private Vector3 segStart = new Vector3();
    private Vector3 segEnd = new Vector3();
    private Vector3 edgeStart = new Vector3();
    private Vector3 edgeEnd = new Vector3();
    /**
     * Polygons and enclosing box from the last update; every query reads these, so they reflect
     * the pose at that time.
     */
    SkeletonBounds bounds = new SkeletonBounds();

    public SkeletonCollider(Skeleton skeleton) {
        this.skeleton = skeleton;
        // Making polygon non-null is what collidesWith checks to choose the polygon path for this
        // collider.
        polygon = this;
        // Bounds are filled now so queries work before the first update call.
        update();
    }

    @Override
    public void update() {
        // A skeleton is bounded where it is drawn (SpineActor.drawWithOffset), at its x and y,
        // then posed again where it was posed (a game object's at the origin).
        float x = skeleton.getX(), y = skeleton.getY();
        float posedX = SpineActor.posedX(skeleton), posedY = SpineActor.posedY(skeleton);
        boolean moved = x != posedX || y != posedY;
        // The world transform is rebuilt at the draw position only when it differs from the posed
        // one, so the unmoved case costs just one bounds update.
        if (moved) skeleton.updateWorldTransform();
        // true makes SkeletonBounds also compute the min and max corners used by the aabb tests
        // and the getters.
        bounds.update(skeleton, true);
        if (moved) {
            // Restoring rebuilds the transform at the posed position and then sets x and y back,
            // leaving the world transform as it was posed.
            skeleton.setPosition(posedX, posedY);
            skeleton.updateWorldTransform();
            skeleton.setPosition(x, y);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch batch, Vector3 offset) {
        if (DebugManager.showCollisions) {
            Array<FloatArray> polys = bounds.getPolygons();
            for (int i = 0; i < polys.size; i++) {
                FloatArray poly = polys.get(i);
                // The vertex count is half the float count of each polygon.
                Bitmap.drawOutline(batch, poly.items, 1, poly.size / 2, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -offset.x, -offset.y);
            }
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The cheap box test rejects most points before each polygon is tested; a point inside any
        // polygon counts.
        if (!bounds.aabbContainsPoint(x, y)) {
            return false;
        }
        return bounds.containsPoint(x, y) != null;
    }

    @Override
    public boolean collidesWith(ColliderBase otherPolygon) {
        // A non-null polygon is taken to mean a SkeletonCollider, as the cast below requires.
        if (otherPolygon.polygon != null) {
            //bounding boxes must overlap first
            if (!bounds.aabbIntersectsSkeleton(((SkeletonCollider) otherPolygon).bounds)) {
                return false;
            }

            //check polygon vs polygon
            Array<FloatArray> otherPolys = otherPolygon.polygon.bounds.getPolygons();
            Array<FloatArray> thisPolys = bounds.getPolygons();


            for (int p = 0; p < thisPolys.size; p++) {
                float[] thisVertices = thisPolys.get(p).items;
                int thisSize = thisPolys.get(p).size;
                for (int pp = 0; pp < otherPolys.size; pp++) {
                    float[] polyVert = otherPolys.get(pp).items;
                    int polySize = otherPolys.get(pp).size;
                    // Every edge of each polygon is tested against every edge of each other
                    // polygon; the modulo wraps the last vertex to the first, so with size 8 and i
                    // 6 the edge runs from floats 6,7 to 0,1.
                    for (int i = 0; i < thisSize; i += 2) {
                        segStart.x = thisVertices[i];
                        segStart.y = thisVertices[i + 1];
                        segEnd.x = thisVertices[(i + 2) % thisSize];
                        segEnd.y = thisVertices[(i + 3) % thisSize];
                        for (int v = 0; v < polySize; v += 2) {
                            edgeStart.x = polyVert[v];
                            edgeStart.y = polyVert[v + 1];
                            edgeEnd.x = polyVert[(v + 2) % polySize];
                            edgeEnd.y = polyVert[(v + 3) % polySize];
                            if (GeometryUtils.segmentsIntersect(segStart, segEnd, edgeStart, edgeEnd)) {
                                return true;
                            }
                        }
                    }
                }
            }
            //if there are no collisions first test to see if one is contained within the other
            for (int p = 0; p < otherPolys.size; p++) {
                float[] polyVert = otherPolys.get(p).items;
                int polySize = otherPolys.get(p).size;
                for (int i = 0; i < polySize; i += 2) {
                    if (containsPoint(polyVert[i], polyVert[i + 1])) {
                        return true;
                    }
                }
            }
            for (int p = 0; p < thisPolys.size; p++) {
                float[] thisVertices = thisPolys.get(p).items;
                int thisSize = thisPolys.get(p).size;
                for (int i = 0; i < thisSize; i += 2) {
                    if (otherPolygon.polygon.containsPoint(thisVertices[i], thisVertices[i + 1])) {
                        return true;
                    }
                }
            }
            return false; //no collisions :(

        } else if (otherPolygon.box != null) {
            //bounding boxes must overlap first
            BoxCollider box = otherPolygon.box;

            // These rejects treat box.top as the smaller y and box.bottom as the larger.
            if (box.left > bounds.getMaxX()) return false;
            if (box.right < bounds.getMinX()) return false;
            if (box.bottom > bounds.getMaxY()) return false;
            if (box.top < bounds.getMinY()) return false;

            //check polygon vs edges of box
            Array<FloatArray> polys = bounds.getPolygons();
            for (int p = 0; p < polys.size; p++) {
                float[] verts = polys.get(p).items;
                int size = polys.get(p).size;
                // Each polygon edge is tested in turn against the four box sides, rebuilt one at a
                // time into the scratch edge.
                for (int v = 0; v < size; v += 2) {
                    segStart.x = verts[v];
                    segStart.y = verts[v + 1];
                    segEnd.x = verts[(v + 2) % size];
                    segEnd.y = verts[(v + 3) % size];
                    //test polygon vs each line in the box
                    edgeStart.x = box.left;
                    edgeStart.y = box.bottom;
                    edgeEnd.x = box.left;
                    edgeEnd.y = box.top; //left
                    if (GeometryUtils.segmentsIntersect(segStart, segEnd, edgeStart, edgeEnd)) {
                        return true;
                    }
                    edgeStart.x = box.right;
                    edgeStart.y = box.bottom;
                    edgeEnd.x = box.right;
                    edgeEnd.y = box.top;//right
                    if (GeometryUtils.segmentsIntersect(segStart, segEnd, edgeStart, edgeEnd)) {
                        return true;
                    }
                    edgeStart.x = box.left;
                    edgeStart.y = box.bottom;
                    edgeEnd.x = box.right;
                    edgeEnd.y = box.bottom;//bottom
                    if (GeometryUtils.segmentsIntersect(segStart, segEnd, edgeStart, edgeEnd)) {
                        return true;
                    }
                    edgeStart.x = box.left;
                    edgeStart.y = box.top;
                    edgeEnd.x = box.right;
                    edgeEnd.y = box.top; //top
                    if (GeometryUtils.segmentsIntersect(segStart, segEnd, edgeStart, edgeEnd)) {
                        return true;
                    }
                }
            }
            // check box corners inside polygon
            if (containsPoint(box.left, box.top)) {
                return true;
            }
            // With no crossing edges the box can still lie wholly inside a polygon, which any
            // corner found inside detects.
            if (containsPoint(box.left, box.bottom)) {
                return true;
            }
            if (containsPoint(box.right, box.top)) {
                return true;
            }
            if (containsPoint(box.right, box.bottom)) {
                return true;
            }
            return false;
        } else if (otherPolygon.circle != null) {
            // Circle tests are handed to the other collider with this as the argument.
            return otherPolygon.collidesWith(this);
        }
        // A collider with no polygon, box or circle never collides.
        return false;
    }

    //given an x coord, returns up to four y values where the polygon edges cross it
    public float[] yIntersections(float x) {
        // Unused slots stay Float.MAX_VALUE; values come in edge order across all polygons,
        // unsorted.
        float[] intersections = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int idx = 0;
        Array<FloatArray> polys = bounds.getPolygons();
        for (int p = 0; p < polys.size; p++) {
            float[] verts = polys.get(p).items;
            int size = polys.get(p).size;
            for (int i = 0; i < size && idx < intersections.length; i += 2) {
                float x1 = verts[i];
                float y1 = verts[i + 1];
                float x2 = verts[(i + 2) >= size ? (i + 2) - size : (i + 2)];
                float y2 = verts[(i + 3) >= size ? (i + 3) - size : (i + 3)];

                // Strict comparisons skip vertical edges, so the slope never divides by zero, and
                // skip an edge whose endpoint lies exactly on x. Edge (0,0)-(10,20) at x 5 gives y
                // 10.
                if ((x1 < x && x2 > x) || (x1 > x && x2 < x)) {
                    intersections[idx++] = y1 + (x - x1) * ((y2 - y1) / (x2 - x1));
                }
            }
        }
        // The inner loops stop once four slots are filled, so further crossings are dropped; the
        // log also fires when exactly four exist.
        if (idx == intersections.length) {
            DebugManager.logLevel("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        // null, not an array of MAX_VALUE, when no edge crosses.
        if (idx == 0) return null;
        return intersections;
    }

    @Override
    public float getWidth() {
        // Size of the enclosing box computed by the last update.
        return bounds.getWidth();
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    public float getMinY() {
        return bounds.getMinY();
    }

    public float getMaxY() {
        return bounds.getMaxY();
    }

    public float getMinX() {
        return bounds.getMinX();
    }

    public float getMaxX() {
        return bounds.getMaxX();
    }

    /**
     * Mirror of yIntersections for a horizontal line at y, returning up to four x values. Edge
     * (0,0)-(10,20) at y 10 gives 5. A vertical edge gives an infinite slope, so the division
     * yields 0 and the result is x1: edge (3,0)-(3,10) at y 5 gives 3.
     */
    public float[] xIntersections(float y) {
        float[] intersections = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int idx = 0;
        Array<FloatArray> polys = bounds.getPolygons();
        for (int p = 0; p < polys.size; p++) {
            float[] verts = polys.get(p).items;
            int size = polys.get(p).size;
            for (int i = 0; i < size && idx < intersections.length; i += 2) {
                float x1 = verts[i];
                float y1 = verts[i + 1];
                float x2 = verts[(i + 2) >= size ? (i + 2) - size : (i + 2)];
                float y2 = verts[(i + 3) >= size ? (i + 3) - size : (i + 3)];
                if ((y1 < y && y2 > y) || (y1 > y && y2 < y)) {
                    intersections[idx++] = x1 + (y - y1) / ((y2 - y1) / (x2 - x1));
                }
            }
        }
        if (idx == intersections.length) {
            DebugManager.logLevel("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (idx == 0) return null;
        return intersections;
    }

    /**
     * Returns the name of the attachment SkeletonBounds reports at the point, or an empty string,
     * never null, when the point is outside every polygon.
     */
    public String attachmentNameAt(float x, float y) {
        if (bounds.aabbContainsPoint(x, y)) {
            BoundingBoxAttachment attachment = bounds.containsPoint(x, y);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return "";
    }
}
