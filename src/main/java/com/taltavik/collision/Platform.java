/*
 * Draws a fixed sprite that shifts with depth-based parallax, and answers collision, visibility
 * and breaking requests for it. The constructor derives the parallax factor from depth, rotates
 * the sprite's four corners into an axis-aligned box, and widens the inherited bounds by a
 * depth-dependent margin. The caller's position array is kept as position2: update copies the
 * Vector3 position into it, and render, collidesWith, isVisibleIn and breakApart read it. Message
 * 607 calls breakApart, which spawns debris, hides the platform, plays a sound and starts an
 * effect.
 */
package com.taltavik.collision;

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

public class Platform extends GameObject {

    public Bitmap sprite;
    private float width, height;
    /**
     * The caller's array itself, not a copy, so writes made by update show up in it.
     */
    public float[] position2;
    public float[] scale;
    /**
     * Tint channels scaled from 0–1 to 0–255 and truncated; 0.5 becomes 127.
     */
    public int[] tint2;
    /**
     * Rotated extents without the parallax margin; isVisibleIn tests against these.
     */
    float left, right, bottom, top;
    private float parallaxFactor;
    /**
     * Set from the lockX and lockY properties; a locked axis multiplies its parallax by zero
     * wherever parallax is computed.
     */
    private final boolean lockedX;
    private final boolean lockedY;

    public Platform(String name, Bitmap sprite, float[] position, float rotation, float[] scale, float[] color, MapWrapper<String, String> properties) {
        this.name = name;
        this.sprite = sprite;
        this.position = new Vector3(position[0], position[1], position[2]);
        this.position2 = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tint2 = new int[]{(int) (color[0] * 255), (int) (color[1] * 255), (int) (color[2] * 255), (int) (color[3] * 255)};

        this.width = sprite.width();
        this.height = sprite.height();

        // Half the sprite size times the absolute scale, so a negative (mirrored) scale still
        // gives a positive extent; x 50, width 100, scale -2 gives left -50 and right 150.
        leftBound = left = position[0] - (width / 2) * Math.abs(scale[0]);
        rightBound = right = position[0] + (width / 2) * Math.abs(scale[0]);
        topBound = bottom = position[1] - (height / 2) * Math.abs(scale[1]);
        bottomBound = top = position[1] + (height / 2) * Math.abs(scale[1]);


        // A depth up to 20 counts as no parallax. Depth 200 gives parallaxFactor -0.2, so with the camera
        // 100 to the right the sprite moves 20 to the left.
        if (Math.abs(position[2]) > 20) {
            //parallax factor derived from depth
            parallaxFactor = -position[2] / 1000;
        } else {
            parallaxFactor = 0;
        }
        // Only the exact string true locks an axis; any other value or a missing key leaves it
        // free.
        lockedX = properties.getOrDefault("lockX", "false").equals("true") ? true : false;
        lockedY = properties.getOrDefault("lockY", "false").equals("true") ? true : false;
        // The key's presence alone marks the platform breakable; its value is not read.
        if (properties.containsKey("breakable")) {
            breakable = true;
        }
        this.properties = properties;


        // Only the magnitude of rotation is used, negated, so rotations of 30 and -30 give the
        // same corners.
        float toRadians = -Math.abs((float) rotation);
        //rotate the four corners around the position
        Vector3 a = new Vector3(this.rightBound, this.topBound);
        Vector3 b = new Vector3(this.leftBound, this.topBound);
        Vector3 c = new Vector3(this.rightBound, this.bottomBound);
        Vector3 d = new Vector3(this.leftBound, this.bottomBound);
        // Each rotated coordinate goes to tmp first because rotatedPointY still needs the
        // unrotated x of the same corner.
        Vector3 tmp = new Vector3();

        tmp.x = GeometryUtils.rotatedPointX(position[0], position[1], a.x, a.y, toRadians);
        tmp.y = GeometryUtils.rotatedPointY(position[0], position[1], a.x, a.y, toRadians);

        a.x = tmp.x;
        a.y = tmp.y;

        tmp.x = GeometryUtils.rotatedPointX(position[0], position[1], d.x, d.y, toRadians);
        tmp.y = GeometryUtils.rotatedPointY(position[0], position[1], d.x, d.y, toRadians);
        d.x = tmp.x;
        d.y = tmp.y;

        tmp.x = GeometryUtils.rotatedPointX(position[0], position[1], b.x, b.y, toRadians);
        tmp.y = GeometryUtils.rotatedPointY(position[0], position[1], b.x, b.y, toRadians);
        b.x = tmp.x;
        b.y = tmp.y;

        tmp.x = GeometryUtils.rotatedPointX(position[0], position[1], c.x, c.y, toRadians);
        tmp.y = GeometryUtils.rotatedPointY(position[0], position[1], c.x, c.y, toRadians);
        c.x = tmp.x;
        c.y = tmp.y;

        float[] bds = {-1, -1, -1, -1};
        // The rotated corners become the enclosing axis-aligned box, in the order left, right,
        // smaller y, larger y.
        computeBounds(bds, new Vector3[]{a, d, b, c});
        leftBound = bds[0];
        rightBound = bds[1];
        topBound = bds[2];
        bottomBound = bds[3];

        // bottom takes the smaller y and top the larger, which is what the comparisons in
        // isVisibleIn expect.
        left = leftBound;
        right = rightBound;
        top = bottomBound;
        bottom = topBound;

        // Each side grows by depth/(1000 - depth) times half of 1.5 screens plus the sprite size;
        // depth 500 gives a factor of 1. Depths beyond 1000 get no margin.
        if (Math.abs(position[2]) <= 1000) {
            //expand on the edges due to parallax
            leftBound -= (Math.abs(position[2]) / (1000 - Math.abs(position[2]))) * ((1.5f * GameManager.screenWidth + width) / 2);
            rightBound += (Math.abs(position[2]) / (1000 - Math.abs(position[2]))) * ((1.5f * GameManager.screenWidth + width) / 2);

            topBound -= (Math.abs(position[2]) / (1000 - Math.abs(position[2]))) * ((1.5f * GameManager.screenHeight + height) / 2);
            bottomBound += (Math.abs(position[2]) / (1000 - Math.abs(position[2]))) * ((1.5f * GameManager.screenHeight + height) / 2);
        }
    }

    /**
     * Seeds min and max from the first point, so the caller's placeholder values are always
     * overwritten, then keeps the extremes of x and y over all points; the list must hold at least
     * one point.
     */
    private void computeBounds(float[] bounds, Vector3[] list) {
        bounds[0] = list[0].x;
        bounds[1] = list[0].x;
        bounds[2] = list[0].y;
        bounds[3] = list[0].y;

        for (int i = 0; i < list.length; i++) {
            if (list[i].x < bounds[0]) {
                bounds[0] = list[i].x;
            }
            if (list[i].x > bounds[1]) {
                bounds[1] = list[i].x;
            }
            if (list[i].y < bounds[2]) {
                bounds[2] = list[i].y;
            }
            if (list[i].y > bounds[3]) {
                bounds[3] = list[i].y;
            }
        }
    }

    @Override
    public void update() {
        // Keeps the shared array in step with the Vector3 each frame, since drawing and collision
        // read only the array.
        position2[0] = position.x;
        position2[1] = position.y;
        position2[2] = position.z;
    }

    @Override
    public void onSignal(int signalId) {

    }


    @Override
    public void onSignalValue(int signalId, float value, String text) {

    }

    @Override
    public void onMessage(int signalId, GameObject sender) {
        switch (signalId) {
            // Only message 607 has an effect; all others are ignored.
            case 607:
                breakApart();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {
        if (hidden) {
            return;
        }
        // Parallax follows the camera centre at draw time, so the sprite moves as the camera does.
        float parallaxX = (CameraManager.getCenterX() - position2[0]) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (CameraManager.getCenterY() - position2[1]) * (lockedY ? 0 : parallaxFactor);
        //we want this to operate on a sprite that is centered
        int alpha = DebugManager.decorationTransparent ? 100 : tint2[3];
        // In debug decoration mode alpha is forced to 100 while the tint colour stays. Subtracting
        // half the size turns the centre position into the draw corner, with the origin at the
        // sprite centre for rotation and scale; positions are truncated to whole pixels.
        Bitmap.drawBitmapFull(batch, sprite, (int) (parallaxX + (position2[0] - width / 2 - offset.x)), (int) (parallaxY + (position2[1] - height / 2 - offset.y)),
                -1, -1, -1, -1, tint2[0], tint2[1], tint2[2], alpha, width / 2, height / 2, rotation, scale[0], scale[1]);

        renderDebugEdges(batch, offset);
    }

    @Override
    public boolean collidesWith(Bounds otherBox) {
        //if parallax is enabled then we need to move both objects differently
        float parallaxX = (otherBox.getCenterX() - position2[0]) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (otherBox.getCenterY() - position2[1]) * (lockedY ? 0 : parallaxFactor);
        // The other box's centre takes the camera's place in the parallax shift. Overlap uses the
        // unscaled, unrotated sprite size, and the strict comparisons mean boxes that only touch
        // do not collide.
        return position2[0] - width / 2 + parallaxX < otherBox.right && position2[0] + width / 2 + parallaxX > otherBox.left &&
                position2[1] - height / 2 + parallaxY < otherBox.bottom && position2[1] + height / 2 + parallaxY > otherBox.top;
    }

    public void breakApart() {
        // A hidden platform is skipped, so a second 607 message does nothing.
        if (hidden) {
            return;
        }
        float parallaxX = (CameraManager.getCenterX() - position2[0]) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (CameraManager.getCenterY() - position2[1]) * (lockedY ? 0 : parallaxFactor);
        // Debris starts where the sprite currently appears, parallax included, at the platform's
        // depth.
        float x = position2[0] + parallaxX;
        float y = position2[1] + parallaxY;
        float z = position2[2];
        Debris debris = new Debris(this, new float[]{x, y, z});
        EntityCreator.addEntity(GamePlayView.world, debris, null);
        hidden = true;
        SoundManager.playSound(AnimationIds.PLATFORM_BREAK);
        //spawn the break effect
        SpineEffect spineBreak = SpineEffect.create(SpineEffect.jumpOverCrusherSmackId, new Vector3(position2[0], position2[1]), 1, this, false, GamePlayView.player.position.x > position2[0] ? -90 : 90, 2.5f);
        // The effect angle is -90 when the player is to the right of the platform and 90
        // otherwise; drawPriority is set right after creation.
        spineBreak.drawPriority = 9999999;
    }

    @Override
    public boolean isVisibleIn(Bounds otherBox) {
        //check the sides of the screen and see if we are between the edges
        float parallaxX = (otherBox.getCenterX() - position2[0]) * (lockedX ? 0 : parallaxFactor);
        // Unlike the stored bounds, this test uses the rotated extents without the margin, shifted
        // by parallax measured from the box centre.
        float parallaxY = (otherBox.getCenterY() - position2[1]) * (lockedY ? 0 : parallaxFactor);

        //check the min and max point projections of the object against the bounds rectangle

        return left + parallaxX < otherBox.right && right + parallaxX > otherBox.left && bottom + parallaxY < otherBox.bottom && top + parallaxY > otherBox.top;
    }
}
