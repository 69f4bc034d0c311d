/*
 * Moves an actor with no sprite of its own along a path, or sideways at a fixed speed, while
 * rotating it and moving its children. Its box is kept as offsets from position in localBounds and
 * recomputed into world bounds after every move; the anonymous animator only reports that box's
 * size. Each update saves the last position, moves by path or by moveChild, rotates, then moves
 * children. With moveChild it marks all children for removal once it is more than a tenth of the
 * world's scaled width past either world edge, and it marks itself for removal when its child list
 * exists but is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.SceneLayer;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;

public class PathMover2 extends Actor {
    /**
     * When true, collidesWith tests containsPoint on the other bounds instead of the base overlap
     * test.
     */
    public boolean customCollision;
    public float scale, initialAngularVelocity;
    /**
     * 1 reverses at each sweepAngle boundary and 2 stops there; 3 and the default 0 match neither
     * check, so rotation is never limited.
     */
    private int rotationType;
    /**
     * Stays 0 when no sweepAngle property is given; rotation % 0 is NaN for floats, the comparison
     * is then false, and no reverse or stop happens.
     */
    private float sweepAngle;
    public int direction, mode;
    private boolean moveChild;
    /**
     * Offsets from position in the order left, top, right, bottom.
     */
    float angularVelocity = 0, localBounds[] = new float[4];
    public Vector3 startPos;

    /**
     * Sets only scale and position; velocity, bounds and behaviour stay unset.
     */
    public PathMover2(float x, float y) {
        scale = 1;
        position = new Vector3(x, y);
    }


    public PathMover2(float x, float y, float[] bounds, MapWrapper<String, String> properties) {
        scale = 1;
        typeId = 313;
        position = new Vector3(x, y);
        startPos = new Vector3(position.x, position.y);
        velocity = new Vector3();

        // Adding the same position to both sides means comparing these world values is the same as
        // comparing the raw offsets.
        rightBound = position.x + bounds[2];
        leftBound = position.x + bounds[0];
        bottomBound = position.y + bounds[3];
        topBound = position.y + bounds[1];

        if (rightBound < leftBound) {
            float temp = bounds[0];
            bounds[0] = bounds[2];
            bounds[2] = temp;
        }
        if (topBound > bottomBound) {
            float temp = bounds[1];
            bounds[1] = bounds[3];
            bounds[3] = temp;
        }

        // Recomputed after the swaps so leftBound ≤ rightBound and topBound ≤ bottomBound.
        rightBound = position.x + bounds[2];
        leftBound = position.x + bounds[0];
        bottomBound = position.y + bounds[3];
        topBound = position.y + bounds[1];

        localBounds = bounds;
        // Direction is fixed once, toward the player's side: player at x 500 and mover at 300 give
        // 1, moving right. GamePlayView.player must already exist.
        if (GamePlayView.player.position.x > position.x) {
            direction = 1;
        } else {
            direction = -1;
        }

        applyPathType(properties);

        this.properties = properties;
        // Reports the size of the bounds box, truncated to int, so anything asking the animator
        // for a size gets the collision box.
        animator = new SceneLayer() {
            @Override
            public void update() {
            }

            @Override
            public void configure(int animId, boolean flipX, int frameSkip) {
            }

            @Override
            public int getWidth() {
                return (int) PathMover2.this.getWidth();
            }

            @Override
            public int getHeight() {
                return (int) PathMover2.this.getHeight();
            }

            @Override
            public void deallocate() {
            }
        };
        // Must follow the velocity assignment, because it writes velocity.x.
        loadProperties(properties);
        // Built after loadProperties and the bounds, then updated once so it starts in place.
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.update();
        DebugManager.logDevice("Empty Object Created");
    }

    private void recomputeBounds() {
        rightBound = position.x + localBounds[2];
        leftBound = position.x + localBounds[0];
        bottomBound = position.y + localBounds[3];
        topBound = position.y + localBounds[1];
    }

    /**
     * Each failure is logged and the loop goes on to the next child instead of stopping.
     */
    private void markChildrenDead() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                try {
                    children.get(i).markedForRemoval = true;
                } catch (Exception e) {
                    if (children != null) {
                        DebugManager.logDevice("childrenList" + children);
                    } else {
                        DebugManager.logDevice("Nulllllllllllllllllll");
                    }
                    if (childNames.get(i) != null) {
                        DebugManager.logDevice("i" + i + "childer " + (String) childNames.get(i));
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateRotation() {
        // Java's % keeps the sign of the dividend, so a negative angular velocity gives angles
        // between -360 and 0.
        rotation = (rotation + angularVelocity) % 360;
        if (rotationType == 1) reverseRotation();
        else if (rotationType == 2) stopRotation();
    }

    private void stopRotation() {
        // Stops once the angle is within one step of a multiple of sweepAngle: sweepAngle 90,
        // speed 4 and angle 92 give 2 < 4, so it stops.
        if (Math.abs(rotation % sweepAngle) < Math.abs(angularVelocity)) angularVelocity = 0;
    }

    private void reverseRotation() {
        // With sweepAngle 90 and speed 4 the sign flips at 92 and the angle runs back down,
        // flipping again near 0; the next angle after a flip, 88, leaves remainder 88, so it does
        // not flip twice.
        if (Math.abs(rotation % sweepAngle) < Math.abs(angularVelocity)) angularVelocity = -angularVelocity;
    }

    private void applyPathType(MapWrapper<String, String> properties) {
        // "loop" and any unknown value leave mode untouched.
        String pathType = properties.getOrDefault("pathType", "loop");

        if (pathType.equalsIgnoreCase("pingPong")) {
            setMode(1);
        } else if (pathType.equalsIgnoreCase("once")) {
            setMode(2);
        }
    }

    public void updatePosition() {
        // velocity holds the per-step velocity from the path, scaled by depth, which is the
        // speed. For example, velocity x 1.5 with scale 1 and depth 2 moves 3 units.
        velocity = path.update(position, velocity, depth, mode);
        position.x += velocity.x * scale * depth;
        position.y += velocity.y * scale * depth;
        // Keeps the collision box on the moved position.
        recomputeBounds();
    }

    float getWidth() {
        return Math.abs(leftBound - rightBound);
    }

    float getHeight() {
        return Math.abs(topBound - bottomBound);
    }

    @Override
    public void update() {
        // Saved before any movement so the last position is the one from before this step.
        saveLastPosition();

        // A path takes precedence; moveChild movement only runs without one.
        if (path != null) {
            updatePosition();
        } else if (moveChild) {
            // velocity.x holds the moveChild value. Movement follows the direction chosen at
            // creation.
            position.x += direction * velocity.x * scale;
            recomputeBounds();
            // The margin is 10% of the scaled width: left edge 0 and width 1000 trigger at x ≤
            // -100.
            if (position.x <= GamePlayView.world.worldRect.getLeft() - GamePlayView.world.worldRect.getScaledWidth() * 0.1f)
                markChildrenDead();
            else if (position.x >= GamePlayView.world.worldRect.getRight() + GamePlayView.world.worldRect.getScaledWidth() * 0.1f)
                markChildrenDead();
        }

        // Rotation advances in every mode, including when the mover neither follows a path nor
        // uses moveChild.
        updateRotation();
        moveChildren();

        // A null child list never triggers this; only an existing, empty one does.
        if (children != null && children.size() == 0) markedForRemoval = true;
    }

    @Override
    public void onSignal(int event) {
    }

    @Override
    public void onSignalValue(int event, float value, String param) {
    }

    @Override
    public void render(PolygonSpriteBatch pbatch, Vector3 offset) {
        if (DebugManager.enabled) {
            Bitmap.drawLine(pbatch, leftBound - offset.x, topBound - offset.y, leftBound - offset.x, bottomBound - offset.y, 3, 0xFF, 0x00, 0xFF, 0xFF);
            Bitmap.drawLine(pbatch, rightBound - offset.x, topBound - offset.y, rightBound - offset.x, bottomBound - offset.y, 3, 0xFF, 0x00, 0xFF, 0xFF);
            Bitmap.drawLine(pbatch, rightBound - offset.x, topBound - offset.y, leftBound - offset.x, topBound - offset.y, 3, 0xFF, 0x00, 0xFF, 0xFF);
            Bitmap.drawLine(pbatch, rightBound - offset.x, bottomBound - offset.y, leftBound - offset.x, bottomBound - offset.y, 3, 0xFF, 0x00, 0xFF, 0xFF);
            Bitmap.drawStringColored(pbatch, "" + rotation, position.x - offset.x - Bitmap.measureText("" + rotation) / 2, position.y - offset.y + Bitmap.getFontCapHeight() / 2, 0xFF, 0x00, 0xFF, 0xFF);
            if (children != null)
                Bitmap.drawStringColored(pbatch, "" + children.size(), position.x - offset.x - Bitmap.measureText("" + children.size()) / 2, position.y - offset.y - Bitmap.getFontCapHeight(), 0xFF, 0x00, 0xFF, 0xFF);

        }
        if (path != null) {
            path.draw(pbatch, offset);
        }
        renderDebugEdges(pbatch, offset);
    }

    @Override
    public boolean collidesWith(Bounds other) {
        return (customCollision) ? containsPoint(other) : super.collidesWith(other);
    }

    @Override
    public boolean canInteract(Actor player) {
        return false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * movementSpeed and moveChild both write depth and velocity.x. moveChild is read last, so
     * it wins when both are present.
     */
    public void loadProperties(MapWrapper<String, String> properties) {
        // Default speed factor when neither movementSpeed nor moveChild is given.
        depth = 1;
        if (properties.containsKey("angularVelocity")) {
            angularVelocity = Float.parseFloat(properties.get("angularVelocity"));
            initialAngularVelocity = angularVelocity;
        }
        if (properties.containsKey("movementSpeed")) {
            depth = Float.parseFloat(properties.get("movementSpeed"));
            velocity.x = depth;
        }
        if (properties.containsKey("isLooped")) {
        }
        if (properties.containsKey("rotationType")) {
            String type = properties.get("rotationType");
            // Any other string leaves rotationType as it was.
            if (type.equalsIgnoreCase("loop")) rotationType = 3;
            else if (type.equalsIgnoreCase("pingPong")) rotationType = 1;
            else if (type.equalsIgnoreCase("once")) rotationType = 2;
        }
        if (properties.containsKey("sweepAngle")) {
            // Parsed as a float, so a value like "45.5" is accepted.
            sweepAngle = Float.parseFloat(properties.get("sweepAngle"));
        }
        if (properties.containsKey("moveChild")) {
            depth = Float.parseFloat(properties.get("moveChild"));
            velocity.x = depth;
            moveChild = true;
        }
    }

    @Override

    public void onSwitchEvent(InteractableSwitch source, String param, float relay) {
        // Changes the path speed only; the moveChild step reads velocity.x, not depth, so it is
        // not affected.
        if (param.equalsIgnoreCase("speed")) depth = relay;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onPause() {
        recomputeBounds();
    }

    @Override
    public void resetObject() {
        // Restores start position, initial angular velocity and zero rotation while direction,
        // depth and velocity keep their current values, then reattaches the mover to its path with
        // index -1.
        super.resetObject();
        position.x = startPos.x;
        position.y = startPos.y;
        angularVelocity = initialAngularVelocity;
        rotation = 0;
        if (path != null) path.attachWithIndex(this, -1);
    }
}
