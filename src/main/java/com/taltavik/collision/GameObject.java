/*
 * Base class for scene objects, holding a position, bounds, a parent/child tree and lifecycle
 * hooks. Each final method (initialize, start, enable, disable, destroy, draw, handleSwitchEvent)
 * does its shared work and then calls a protected hook for subclasses. Movement flows down the
 * tree: move saves the old position, applies the deltas, reindexes the object in the world's
 * spatial grid and passes the resulting displacement to every child. The children and childNames
 * lists are created together and edited in step.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.PathFollower;
import com.taltavik.newgameproject.SpineEffect;

public abstract class GameObject implements ActorListener
{
    public float depth;
    public float scaleX = 1;
    public float rotation = 0;
    public float scaleY = 1;
    public float alphaScale = 1;
    public Color tint;
    public PathFollower path;
    public MapWrapper<String, String> properties = new MapWrapper<String, String>();
    public GameObject parent;
    public ItemList<GameObject> children;
    public String parentName, resolvedParentName;
    public ItemList<String> childNames;
    /**
     * Snapshot taken by saveLastPosition; moveChildren measures the displacement against it.
     */
    public float lastX, lastY, lastRotation;
    public boolean breakable, collected, persistent;
    public int spriteIndex = 1;
    public boolean queued;
    public boolean hidden;
    public boolean paused;
    public int[] slotIndices;
    public boolean enabled;
    public int zIndex;
    public static int instanceCount = 0;
    public boolean snapToEdge;
    /**
     * Box edges in world units; isVisibleIn compares top with the other box's bottom, so top is
     * the lower y value.
     */
    public float leftBound, rightBound, bottomBound, topBound;


    public int typeId;
    public String name;
    public Actor layer;
    public boolean markedForRemoval;
    public boolean addedToWorld;
    public Vector3 position;
    public Vector3 velocity;
    public int drawPriority;

    public GameObject()
    {
        // Each new object takes the current counter and raises it by 2, so the first three get 0,
        // 2 and 4. This leaves odd values free for DrawOrderManager to place an object directly
        // before or after another.
        drawPriority = instanceCount;
        instanceCount += 2;
    }

    public abstract void update();

    /**
     * Takes effect only when initialize has set snapToEdge from the snapToEdge property; otherwise
     * the call is ignored.
     */
    public void setPosition(float x, float y)
    {
        if (snapToEdge) {
            position.x = x;
            position.y = y;
        }
    }

    /**
     * Requires a parent, whose position is the pivot for rotationDelta.
     */
    public void move(float xDelta, float yDelta, float rotationDelta)
    {
        saveLastPosition();
        position.x += xDelta;
        position.y += yDelta;

        float newRotatedX = GeometryUtils.rotatedPointX(parent.position.x, parent.position.y, position.x, position.y, rotationDelta);
        float newRotatedY = GeometryUtils.rotatedPointY(parent.position.x, parent.position.y, position.x, position.y, rotationDelta);

        // Adding the gap between the rotated and unrotated point leaves position equal to the
        // point rotated about the parent.
        float differenceX = newRotatedX - position.x;
        float differenceY = newRotatedY - position.y;

        position.x += differenceX;
        position.y += differenceY;

        if (GamePlayView.world != null && this.layer != null) {
            GamePlayView.world.spatialGrid.indexItem(this);
        }

        // Runs after this object's own position is final, so children follow by the full
        // displacement since saveLastPosition.
        moveChildren();
    }

    @Override
    public void onSignal(int signal) {
    }

    @Override
    public void onSignalValue(int signal, float value, String payload) {

    }

    public void onMessage(int message, GameObject source) {

    }

    public void onStateChange(int state, SpineEffect spine) {

    }

    public void onStateChangeCount(int state, SpineEffect spine, int count) {

    }

    public void onPathCreated(PathFollower path) {
        DebugManager.logDevice("Created Path with name " + path.name);
    }

    public void renderOverlay(PolygonSpriteBatch batch) {

    }
    public abstract void render(PolygonSpriteBatch polyBatch, Vector3 zero);

    /**
     * Refuses a child that already sits above this object in its parent chain, which would form a
     * loop. A child that has another parent is detached from it first, so it is never listed under
     * two parents.
     */
    public void addChild(GameObject child)
    {
        if (!isAncestor(child))
        {
            if (children == null)
            {
                children = new ItemList<>();
                childNames = new ItemList<>();
            }

            if (child.parent != null)
            {
                child.removeFromParent();
            }

            children.add(child);
            childNames.add(child.name);
            child.parent = this;
            child.parentName = this.name;
        }
    }

    public void readParent(MapWrapper<String, String> properties)
    {
        if (properties.containsKey("parent"))
        {
            parentName = properties.get("parent");
            resolvedParentName = parentName;
        }
    }

    /**
     * The child's parent link is cleared even when this object holds no children list.
     */
    public void removeChild(GameObject child)
    {
        if (children != null) {
            children.remove(child);
            childNames.remove(child.name);
        }

        child.parent = null;
        child.parentName = null;
    }

    public final void handleSwitchEvent(InteractableSwitch sw, String attribute, float value)
    {
        if (attribute.equalsIgnoreCase("positionX"))
        {
            position.x = value;
        }
        else if (attribute.equalsIgnoreCase("positionY"))
        {
            // The incoming value is negated before it is stored as position.y.
            position.y = -value;
        }
        else if (attribute.equalsIgnoreCase("reset")) {
            // A reset value of -999 returns before both the reset and onSwitchEvent.
            if (value == -999)
                return;

            resetObject();

            // A queued object is also unflagged and taken out of MapManager.persistentObjects
            // after the reset.
            if (queued)
            {
                queued = false;
                MapManager.persistentObjects.remove(this);
            }
        }
        onSwitchEvent(sw, attribute, value);
    }

    protected void onSwitchEvent(InteractableSwitch sw, String attr, float value)
    {
        DebugManager.logLevel("===", (short) 2);
        DebugManager.logLevel("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        DebugManager.logLevel("Switch: " + sw + ", Attribute: " + attr + ", value: " + value, (short) 2);
        DebugManager.logLevel("===", (short) 2);
    }

    /**
     * The base versions of collidesWith and containsPoint report a hit for any bounds;
     * MovingPlatform overrides collidesWith with a box test.
     */
    public boolean collidesWith(Bounds b)
    {
        return true;
    }

    public boolean containsPoint(Bounds b)
    {
        return true;
    }

    public final void draw(PolygonSpriteBatch batch, Vector3 offset)
    {
        renderSelf(batch, offset);
    }

    protected void renderSelf(PolygonSpriteBatch batch, Vector3 offset) {

    }

    public boolean isVisibleIn(Bounds bounds)
    {
        // Strict overlap test, so boxes that only touch along an edge do not count. A box with
        // right edge 10 against a view whose left edge is 10 fails, because 10 > 10 is false.
        return leftBound < bounds.right && rightBound > bounds.left && topBound < bounds.bottom && bottomBound > bounds.top;
    }

    /**
     * Returns true when the given object is found anywhere above this one, walking up one parent
     * at a time.
     */
    public boolean isAncestor(GameObject child)
    {
        if (this.parent == null)
        {
            return false;
        }
        else if (this.parent.equals(child))
        {
            DebugManager.logLevel("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        else
        {
            return this.parent.isAncestor(child);
        }
    }

    public final void initialize()
    {
        if (properties.containsKey("snapToEdge"))
        {
            snapToEdge = true;
        }
        // Every object leaves initialization disabled; enable must be called to turn it on.
        this.enabled = false;
        onInitialize();
    }

    protected void onInitialize()
    {

    }

    public final void start()
    {
        onStart();
    }

    protected void onStart()
    {

    }

    public void renderDebugPosition(PolygonSpriteBatch polyBatch, Vector3 offset) {
        if (DebugManager.enabled) {
            Bitmap.drawAtOffset(polyBatch, position, offset);
        }
    }

    public final void enable()
    {
       this.enabled = true;
       onEnable();
    }

    protected void onEnable()
    {}

    public void renderDebugEdges(PolygonSpriteBatch polyBatch, Vector3 offset)
    {
        if (DebugManager.showGrid)
        {
            // Screen coordinates are world edges minus the camera offset, with one colour per
            // edge: yellow left, orange right, turquoise top, blue bottom.
            Bitmap.drawLine(polyBatch, leftBound - offset.x, topBound - offset.y, leftBound - offset.x, bottomBound - offset.y, 3,  255, 255, 0, 255);
            Bitmap.drawLine(polyBatch, rightBound - offset.x, topBound - offset.y, rightBound - offset.x, bottomBound - offset.y, 3,  255, 150, 0, 255);
            Bitmap.drawLine(polyBatch, rightBound - offset.x, topBound - offset.y, leftBound - offset.x, topBound - offset.y, 3,  64, 224, 208, 255);
            Bitmap.drawLine(polyBatch, rightBound - offset.x, bottomBound - offset.y, leftBound - offset.x, bottomBound - offset.y, 3,  0, 0, 255, 255);
        }
    }

    public final void disable() {
        this.enabled = false;
        onDisable();
    }

    protected void onDisable()
    {}

    public void renderDebugLinks(PolygonSpriteBatch polyBatch, Vector3 offset) {
        if (children != null)
        {
            for (int i = 0; i < children.size(); i++) {
                GameObject child = children.get(i);

                // Each link is drawn in two halves that meet at the midpoint, green leaving this
                // object and orange entering the child, so the line reads from parent to child.
                float midX = (position.x + child.position.x) / 2;
                float midY = (position.y + child.position.y) / 2;

                Bitmap.drawLine(polyBatch, position.x - offset.x, position.y - offset.y, midX - offset.x, midY - offset.y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(polyBatch, midX - offset.x, midY - offset.y, child.position.x - offset.x, child.position.y - offset.y, 3, 255, 165, 0, 255);
            }
        }
    }

    public final void destroy()
    {
        onDestroy();
    }

    protected void onDestroy()
    {}

    public boolean isEnabled()
    {
        return enabled;
    }


    public void saveLastPosition()
    {
        lastX = position.x;
        lastY = position.y;
        lastRotation = rotation;
    }

    public void moveChildren() {
        if (children != null) {
            // Displacement since the last snapshot; each child receives it as its own move deltas
            // and passes it on to its own children in turn.
            float xDiff = position.x - lastX;
            float yDiff = position.y - lastY;
            float rotationDiff = rotation - lastRotation;

            for (int i = 0; i < children.size(); i++) {
                children.get(i).move(xDiff, yDiff, rotationDiff);
            }
        }
    }

    public void destroyTree() {
        if (children != null) {

            for (int i = 0; i < children.size(); i++) {
                // Children with typeId 310 are only detached and survive; all others are flagged
                // markedForRemoval. Both lists are then dropped entirely, and finally this object
                // leaves its own parent.
                if (children.get(i).typeId == 310) {
                    children.get(i).parent = null;
                    children.get(i).parentName = null;
                } else {
                    children.get(i).markedForRemoval = true;
                }
            }
            children.clear();
            childNames.clear();
            children = null;
            childNames = null;
        }

        removeFromParent();
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public void resetChildren() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).resetChildren();
            }
        }
    }

    public void onPause() {

    }

    public void removeChildren() {
        if (children != null) {
            // Walks backwards because each removeFromParent deletes the child from this same list;
            // walking forwards would skip entries.
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).removeFromParent();
            }
            children.clear();
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public void resetObject() {
        DebugManager.logDevice("Resetting " + name);
        // Requires GamePlayView.world to be set. Each cached object that is also animated is
        // removed from the animated and object lists, the render layers and its parent.
        // cachedObjects itself is not edited, so the loop index stays valid.
        if ((GamePlayView.world.cachedObjects != null)) {
            for (int i = 0; i < GamePlayView.world.cachedObjects.size(); i++) {
                if (GamePlayView.world.animatedObjects.contains((Actor) GamePlayView.world.cachedObjects.get(i))) {
                    GamePlayView.world.animatedObjects.remove((Actor) GamePlayView.world.cachedObjects.get(i));
                    GamePlayView.world.objects.remove(GamePlayView.world.cachedObjects.get(i));
                    GamePlayView.removeFromLayers(GamePlayView.world.cachedObjects.get(i));
                    GamePlayView.world.cachedObjects.get(i).removeFromParent();
                }
            }
        }
    }
}
