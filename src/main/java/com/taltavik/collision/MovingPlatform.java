/*
 * Draws a platform built from textured polygon meshes and gives it a depth-based parallax shift.
 * The constructor turns raw vertex, index and texture data into one PolygonMesh per segment, sets
 * the box from position plus insets and reads flags from the properties map. render, collidesWith,
 * isVisibleIn and breakApart all compute the same per-axis shift, (reference point − position) ×
 * scrollSpeed, zeroed by lockX or lockY, so drawing, hits and debris agree on where the platform
 * appears.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Debris;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineEffect;
import com.taltavik.newgameproject.camera.CameraManager;

public class MovingPlatform extends GameObject {
    private int alpha;
    public float[] vertexData;

    public int[] tintColor = new int[]{255, 255, 255, 255};
    public boolean lockX, lockY;
    public float[] edgeInsets;
    /**
     * Unwidened box from position plus insets; leftBound and its siblings start equal to these but
     * are widened for depth below.
     */
    float leftEdge, rightEdge, topEdge, bottomEdge;
    public float boundsRadius;
    public PolygonMesh[] segments;
    public boolean moveWithPlayer;
    public float scrollSpeed;

    /**
     * Narrows each index to a short; values outside the short range wrap around.
     */
    private static short[] toShortArray(int[] indices)
    {
        short[] converted = new short[indices.length];
        for (int i = 0; i < indices.length; i++)
        {
            converted[i] = (short)indices[i];
        }

        return converted;
    }

    public MovingPlatform()
    {
        lockX = false;
        lockY = false;
    }

    public MovingPlatform(String name, float[] position, float[] edgeInsets, float[][][] vertData, int[][] indices, float[][][] textureCoords, Bitmap[] bitmap, MapWrapper<String, String> properties, float[] colors)
    {
        this.name = name;
        this.position = new Vector3(position[0], position[1], position[2]);
        this.edgeInsets = edgeInsets;
        // Insets are read as left, top, right and bottom at indices 0, 1, 2 and 3.
        this.leftEdge = leftBound = position[0] + edgeInsets[0];
        this.rightEdge = rightBound = position[0] + edgeInsets[2];
        this.topEdge = topBound = position[1] + edgeInsets[1];
        this.bottomEdge = bottomBound = position[1] + edgeInsets[3];
        this.properties = properties;
        boundsRadius = GeometryUtils.distance(edgeInsets[0], edgeInsets[1], edgeInsets[2], edgeInsets[3]);

        segments = new PolygonMesh[vertData.length];
        for (int i = 0; i < vertData.length; i++)
        {
            // Interleaved layout of 5 floats per vertex: x, y, packed colour, u and v; every
            // vertex gets the same colour.
            float[] data = new float[vertData[i].length * 5];
            int dataIndex = 0;
            for (int j = 0; j < vertData[i].length; j++)
            {
                data[dataIndex++] = vertData[i][j][0];
                data[dataIndex++] = vertData[i][j][1];
                data[dataIndex++] = Color.toFloatBits(colors[0], colors[1], colors[2], colors[3]);
                data[dataIndex++] = textureCoords[i][j][0];
                data[dataIndex++] = textureCoords[i][j][1];
            }
            segments[i] = new PolygonMesh(data, toShortArray(indices[i]), bitmap[i]);
        }
        moveWithPlayer = false;

        // A depth beyond 20 either way turns on moveWithPlayer; the move property then overrides
        // it in either direction, and a moveWithPlayer property forces it on.
        if (Math.abs(position[2]) > 20) {
            moveWithPlayer = true;
        }

        String move = properties.get("move");
        if (move != null) {
            moveWithPlayer = Boolean.parseBoolean(move);
        }

        if (properties.containsKey("moveWithPlayer")) {
            moveWithPlayer = true;
            // Writes into the input array, which the scroll speed and widening below read; the
            // Vector3 built earlier keeps its old z.
            position[2] = Float.parseFloat(properties.get("moveWithPlayer"));
        }

        if (moveWithPlayer) {
            // Example: a depth of 200 gives a scrollSpeed of -0.2.
            scrollSpeed = -position[2] / 1000;
        } else {
            scrollSpeed = 0;
        }



        if (properties.containsKey("breakable"))
        {
            breakable = true;
        }

        if (properties.getOrDefault("lockX", "false").equals("true"))
        {
            lockX = true;
        }

        if (properties.getOrDefault("lockY", "false").equals("true"))
        {
            lockY = true;
        }

        // widen the bounds of depth-scrolled layers so they stay visible while offset
        if (Math.abs(position[2]) <= 1000) {
            // The scale |z| / (1000 − |z|) grows with depth. At |z| 200 it is 0.25, so with a
            // screen width of 800 and a left inset of −100, extraLeft is 0.25 × (1200 + 200) / 2 =
            // 175.
            float extraLeft = (Math.abs(position[2]) / (1000-Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + (2.0f * Math.abs(edgeInsets[0])))) / 2.0f;
            leftBound -= extraLeft;

            float extraRight = (Math.abs(position[2]) / (1000-Math.abs(position[2])) * (GameManager.screenWidth * 1.5f + (2.0f * Math.abs(edgeInsets[2])))) / 2.0f;
            rightBound += extraRight;

            float extraTop = (Math.abs(position[2]) / (1000-Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + (2.0f * Math.abs(edgeInsets[1])))) / 2.0f;
            topBound -= extraTop;

            float extraBottom = Math.abs(position[2]) / (1000-Math.abs(position[2])) * (GameManager.screenHeight * 1.5f + (2.0f * Math.abs(edgeInsets[3])))  / 2.0f;
            bottomBound += extraBottom;
        }

        // Colours arrive in the 0 to 1 range and are stored as 0 to 255 integers, matching the
        // drawing call.
        tintColor = new int[]{(int)(colors[0]*255), (int)(colors[1]*255), (int)(colors[2]*255), (int)(colors[3]*255)};

        if (properties.containsKey("isSpike")) {
            initSpikes(vertData, properties);
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void move(float xDelta, float yDelta, float rotationDelta)
    {
        // The widened bounds and the unwidened edges both shift by the plain deltas, so the gap
        // between them stays the same.
        super.move(xDelta, yDelta, rotationDelta);
        leftBound += xDelta;
        rightBound += xDelta;
        topBound += yDelta;
        bottomBound += yDelta;
        leftEdge += xDelta;
        rightEdge += xDelta;
        topEdge += yDelta;
        bottomEdge += yDelta;
    }

    @Override
    public void onMessage(int messageID, GameObject source)
    {
        switch (messageID)
        {
            // Any other message id is ignored.
            case 607:
                breakApart();
                break;

        }
    }
    @Override
    public void render(PolygonSpriteBatch polyBatch, Vector3 offset) {
        // Once broken apart (collected), the platform is no longer drawn.
        if (collected)
            return;

        // Example: a scrollSpeed of -0.2 with the camera centre 500 units right of the platform
        // shifts the drawing 100 units left.
        final float offsetX =  (CameraManager.getCenterX() - position.x) * (lockX ? 0 : scrollSpeed);
        final float offsetY =  (CameraManager.getCenterY() - position.y) * (lockY ? 0 : scrollSpeed);


        if (DebugManager.decorationTransparent) {
            // Debug transparency replaces the stored alpha with 100 out of 255 for every segment.
            alpha = 100;
        } else {
            alpha = tintColor[3];
        }

        for (int i = 0, caped = segments.length; i < caped; i++)
        {
            Bitmap.drawPolygonMesh(polyBatch, segments[i].vertices, position.x - offset.x + offsetX, position.y - offset.y + offsetY, position.z, rotation, scaleX, scaleY, segments[i].indices, segments[i].texture, tintColor[0], tintColor[1], tintColor[2], alpha);
        }
    }


    public void initSpikes(float[][][] vertices, MapWrapper<String, String> properties) {

        rotation = Float.parseFloat(properties.getOrDefault("rotation", "0"));

        // Sized from the first segment only and indexed by vertex number, so later segments write
        // over the same slots.
        vertexData = new float[vertices[0].length * 5];

        float currentVertexY = 0;

        for (int i = 0; i < segments.length; i++)
        {
            for (int v = 0; v < segments[i].vertexCount; v++)
            {
                float x = segments[i].getVertexX(v);
                float y = segments[i].getVertexY(v);

                // Vertices are rotated in place by the negated angle about the local origin, so
                // the mesh data itself changes.
                segments[i].setVertexX(v, GeometryUtils.rotatedPointX(0,0, x, y, -rotation));
                segments[i].setVertexY(v, GeometryUtils.rotatedPointY(0,0, x, y, -rotation));

                vertexData[v*5] = segments[i].getVertexX(v);
                // Positive y becomes 0 and every other y is doubled; currentVertexY keeps the last
                // negative result found.
                vertexData[v*5+1] = (segments[i].getVertexY(v) > 0) ? 0 : segments[i].getVertexY(v) * 2;
                currentVertexY = (vertexData[v*5+1] < 0) ? vertexData[v*5+1] : currentVertexY;
            }
        }

        // Moves the position half that amount along the rotation: at rotation 0, a vertex at y −20
        // gives −40, which shifts position.y by 20 and x by 0.
        position.y += Math.abs(currentVertexY/2) * GeometryUtils.cosDegrees(rotation);
        position.x += Math.abs(currentVertexY/2) * GeometryUtils.sinDegrees(rotation);

        this.boundsRadius = GeometryUtils.distance(edgeInsets[0], edgeInsets[1], edgeInsets[2], edgeInsets[3]);
    }

    @Override
    public boolean collidesWith(Bounds bounds)
    {
        // The shift here comes from the tested box's centre, not from the camera centre used in
        // render.
        float playerOffsetBatchX = (bounds.getCenterX() - position.x) * (lockX ? 0 : scrollSpeed);
        float playerOffsetBatchY = (bounds.getCenterY() - position.y) * (lockY ? 0 : scrollSpeed);

        return (leftBound + playerOffsetBatchX < bounds.getRight()
                && rightBound + playerOffsetBatchX > bounds.getLeft()
                && topBound + playerOffsetBatchY < bounds.getBottom()
                && bottomBound + playerOffsetBatchY > bounds.getTop());
    }

    public void breakApart()
    {
        if (!collected)
        {
            // Debris spawns where the platform currently appears on screen, parallax shift
            // included.
            float offsetX =  (lockX ? 0 : scrollSpeed) * (CameraManager.getCenterX() - position.x);
            float offsetY =  (lockY ? 0 : scrollSpeed) * (CameraManager.getCenterY() - position.y);
            float[] newPosition = new float[]{position.x + offsetX, position.y + offsetY, position.z};

            Debris debris = new Debris(this, newPosition);
            EntityCreator.addEntity(GamePlayView.world, debris, null);
            // Setting collected makes the guard above block a second break and makes render skip
            // the platform.
            collected = true;
            SoundManager.playSound(AnimationIds.platformBreakSound.intValue());

            // The effect's angle is −90 when the player is to the platform's right and 90
            // otherwise; its drawPriority is set far above counter-assigned values.
            SpineEffect bullet = SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, position, 1, this, false, (GamePlayView.player.position.x) > position.x ? -90 : 90, 2.5f);
            bullet.drawPriority = 9999999;
        }
    }

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        float playerOffsetBatchX = (bounds.getCenterX() - position.x) * (lockX ? 0 : scrollSpeed);
        float playerOffsetBatchY = (bounds.getCenterY() - position.y) * (lockY ? 0 : scrollSpeed);
        // Uses the unwidened edges, while collidesWith uses the widened bounds.
        return (leftEdge + playerOffsetBatchX < bounds.right && rightEdge + playerOffsetBatchX > bounds.left && topEdge + playerOffsetBatchY < bounds.bottom && bottomEdge + playerOffsetBatchY > bounds.top);
    }
}
