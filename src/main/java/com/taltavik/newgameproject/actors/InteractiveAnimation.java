/*
 * Builds a placed spine animation from a supplied resource, with optional depth parallax and a
 * sound played on any signal. When marked clickable, it also gets a hit-test collider and is
 * registered with one of the level-select screens. The constructor reads its settings from the
 * property map and computes scaled bounds and a parallax factor from position[2]. Render positions
 * the skeleton from its base and the camera, and every frameRate renders it runs applyTransform;
 * clickable instances advance through update instead. collidesWith and isVisibleIn shift the
 * stored box by the same parallax offset, measured against the queried bounds' center.
 */
package com.taltavik.newgameproject.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpineResource;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.levelselect.LevelSelect;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen3;

public class InteractiveAnimation extends GameObject {
    /**
     * Counts renders since applyTransform last ran and is reset to 0 when it reaches frameRate.
     */
    int frameCounter = 0;
    private Vector3 basePosition;

    public SpineResource animationData;
    public SkeletonEntity animation;

    private boolean lockX;
    private boolean lockY;

    boolean clickable;

    String soundPath;
    SoundEffect sound;

    private float spriteWidth;
    private float spriteHeight;

    float boundsLeft;
    float boundsRight;
    float boundsBottom;
    float boundsTop;

    int frameRate;

    private float parallaxFactor;

    private SkeletonCollider clickBox;

    public InteractiveAnimation(String name, SpineResource animationData, float[] position, float rotation, float[] scale, float[] pointTint, MapWrapper<String, String> properties) {
        this.name = name;
        this.position = new Vector3(position[0], position[1]);
        basePosition = new Vector3(this.position);
        this.animationData = animationData;
        try {
            this.animation = new SkeletonEntity(this, new SpineActor(this, animationData.atlas, animationData.skeletonData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        scaleX = Math.abs(scale[0]);
        scaleY = Math.abs(scale[1]);

        this.rotation = rotation;

        lockX = properties.getOrDefault("lockX", "false").equals("true");
        lockY = properties.getOrDefault("lockY", "false").equals("true");
        // isClickable goes through Boolean.parseBoolean, so "true" in any letter case counts,
        // while lockX and lockY need the exact lowercase text.
        clickable = Boolean.parseBoolean(properties.getOrDefault("isClickable", "false"));
        if (pointTint != null) {
            tint = new Color(pointTint[0], pointTint[1], pointTint[2], pointTint[2]);
        }

        // The named animation is tried first. If it throws IllegalArgumentException, "default" is
        // tried, and if that also fails the first exception is printed.
        String animName = properties.getOrDefault("animToSet", "default");
        try {
            animation.configure(PlatformUtils.hashAndStore(animName), false, -1);
        } catch (IllegalArgumentException e) {
            try {
                animation.configure(PlatformUtils.hashAndStore("default"), false, -1);
            } catch (IllegalArgumentException e1) {
                e.printStackTrace();
            }

        }

        // A soundPath of "bell" resolves to audio/animated/bell.ogg. Sounds are cached by that
        // full path in SoundManager.namedSounds, so instances naming the same file share one
        // SoundEffect; the map is created on first use.
        if (properties.containsKey("soundPath")) {

            soundPath = "audio/animated/" + properties.get("soundPath") + ".ogg";

            if (SoundManager.namedSounds == null) SoundManager.namedSounds = new MapWrapper<>();
            sound = SoundManager.namedSounds.get(soundPath);

            if (sound == null) {
                try {
                    sound = new SoundEffect(1, soundPath, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The entry is stored even if loading threw; it then holds null, and a later
                // instance with the same path tries loading again.
                SoundManager.namedSounds.put(soundPath, sound);
            }


        }

        // getWidth and getHeight serve as the sprite's width and height.
        spriteWidth = animation.getWidth();
        spriteHeight = animation.getHeight();

        // The bounds use half the sprite size times the absolute scale: a 200-wide sprite at x =
        // 500 with scale 2 spans 300 to 700.
        boundsLeft = position[0] - spriteWidth / 2 * Math.abs(scale[0]);
        leftBound = boundsLeft;

        boundsRight = position[0] + spriteWidth / 2 * Math.abs(scale[0]);
        rightBound = boundsRight;

        boundsBottom = position[1] - spriteHeight / 2 * Math.abs(scale[1]);
        // topBound takes the lower y edge and bottomBound the upper one, matching Bounds, where
        // collidesWith treats top as the smaller coordinate.
        topBound = boundsBottom;

        boundsTop = position[1] + spriteHeight / 2 * Math.abs(scale[1]);
        bottomBound = boundsTop;

        // This always reads four entries, so pointTint must be non-null with four values at this
        // point.
        tint = new Color(pointTint[0], pointTint[1], pointTint[2], pointTint[3]);

        // moveWithPlayer writes the depth into the caller's array. Only the widening and
        // parallaxFactor below read it, since this.position was built from x and y alone.
        if (properties.containsKey("moveWithPlayer")) {
            position[2] = Float.parseFloat(properties.get("moveWithPlayer"));
        }

        if (properties.containsKey("frameRate")) {
            frameRate = Integer.parseInt(properties.get("frameRate"));
        } else frameRate = 1;

        //Classic Parallax.
        if (Math.abs(position[2]) <= 1000f) {
            // Same widening as the plants, using the scaled sprite size. At z = 500 each side
            // grows by (1.5 * screenWidth + width * scaleX) / 2.
            leftBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (1.5f * GameManager.screenWidth + animation.getWidth() * this.scaleX) / 2;
            rightBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (1.5f * GameManager.screenWidth + animation.getWidth() * this.scaleX) / 2;
            topBound -= Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (1.5f * GameManager.screenHeight + animation.getHeight() * this.scaleY) / 2;
            bottomBound += Math.abs(position[2]) / (1000 - Math.abs(position[2])) * (1.5f * GameManager.screenHeight + animation.getHeight() * this.scaleY) / 2;
        }


        // |z| up to 20 gives a factor of 0; otherwise the factor is -z / 1000.
        if (Math.abs(position[2]) > 20)
            this.parallaxFactor = -position[2] / 1000;
        else this.parallaxFactor = 0;

        if (clickable) {
            clickBox = new SkeletonCollider(animation.spineActor.skeleton);

            // ThreadUtil.retryCount selects the screen that registers this instance: 3 adds it to
            // LevelSelect, 1 to LevelSelectScreen as an overlay, and 2 to LevelSelectScreen3 as a
            // hotspot. Any other value registers it nowhere.
            if (com.taltavik.newgameproject.ThreadUtil.retryCount == 3)
                LevelSelect.addObject(this);
            else if (com.taltavik.newgameproject.ThreadUtil.retryCount == 1)
                LevelSelectScreen.addOverlay(this);
            else if (com.taltavik.newgameproject.ThreadUtil.retryCount == 2)
                LevelSelectScreen3.addHotspot(this);

        }
    }

    /**
     * Writes scale and rotation onto the root bone and advances the spine actor. Render calls this
     * once every frameRate renders, so with frameRate 3 it runs on renders 3, 6, 9 and so on.
     */
    private void applyTransform() {
        if (clickable) {
            return;
        }

        animation.spineActor.skeleton.getRootBone().setScaleX( scaleX);
        animation.spineActor.skeleton.getRootBone().setScaleY( scaleY);
        animation.spineActor.skeleton.getRootBone().setRotation(rotation);
        animation.spineActor.update();
    }

    @Override
    public void update() {
        // Only clickable instances advance here, together with their click collider; all others
        // advance only through applyTransform.
        if (clickable) {
            animation.update();

            if (clickBox != null) {
                clickBox.update();
            }
        }
    }

    @Override
    public void onSignalValue(int id, float value, String stringValue) {
        // Any signal plays the sound when one loaded and sound is enabled; the id and the values
        // are ignored.
        if (sound != null && com.taltavik.newgameproject.ThreadUtil.soundEnabled)
            sound.play();
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 cameraPosition) {
        if(hidden)
            return;
        // The skeleton is moved directly, and position keeps its placed value.
        float diffX = ( CameraManager.getCenterX() - basePosition.x );
        float diffY = ( CameraManager.getCenterY() - basePosition.y );

        float newX = basePosition.x + (lockX ? 0 : parallaxFactor) * diffX;
        float newY = basePosition.y + (lockY ? 0 : parallaxFactor) * diffY;

        animation.spineActor.skeleton.setX(newX);
        animation.spineActor.skeleton.setY(newY);

        frameCounter++;
        if (frameCounter == frameRate) {
            frameCounter = 0;
            applyTransform();
        }


        SpineActor.drawWithOffset(batch, animation.spineActor.skeleton, cameraPosition);
        // The tint is set after drawing, so it shows from the next draw onward.
        if (tint != null) animation.spineActor.skeleton.setColor(tint);
        renderDebugEdges(batch, cameraPosition);
    }

    /**
     * Needs clickBox, which exists only for clickable instances. Returns true when the attachment
     * under (x, y) is named boundingbox in any letter case.
     */
    public boolean hasBoundingBox(int x, int y) {
        return clickBox.attachmentNameAt(x, y).equalsIgnoreCase("boundingbox");
    }


    @Override
    public boolean collidesWith(Bounds bounds) {
        float diffX = ( bounds.getCenterX() - basePosition.x );
        float diffY = ( bounds.getCenterY() - basePosition.y );

        float newX = (lockX ? 0 : parallaxFactor) * diffX;
        float newY = (lockY ? 0 : parallaxFactor) * diffY;

        // Overlap test on the unscaled sprite size around basePosition, shifted by the parallax
        // offset. It fails when one edge lies past the other box's opposite edge.
        return !(basePosition.x - spriteWidth / 2 + newX >= bounds.right || newX + (basePosition.x + spriteWidth / 2) <= bounds.left ||
                basePosition.y - spriteHeight / 2 + newY >= bounds.bottom || basePosition.y + spriteHeight / 2 + newY <= bounds.top);
    }

    @Override
    public boolean containsPoint(Bounds bounds) {
        // Every bounds is reported as containing this object.
        return true;
    }

    @Override
    public boolean isVisibleIn(Bounds bounds) {
        float diffX = ( bounds.getCenterX() - basePosition.x );
        float diffY = ( bounds.getCenterY() - basePosition.y );

        float newX = (lockX ? 0 : parallaxFactor) * diffX;
        float newY = (lockY ? 0 : parallaxFactor) * diffY;

        // Applies the same parallax shift as collidesWith, but to the scaled bounds stored by the
        // constructor.
        return !(boundsLeft + newX >= bounds.right || newX + boundsRight <= bounds.left ||
                boundsBottom + newY >= bounds.bottom || boundsTop + newY <= bounds.top);
    }

    @Override
    public void onPause() {
        // Resets the four bounds to the scaled sprite box around position, without the depth
        // widening.
        leftBound = position.x - this.animation.getWidth() * this.scaleX / 2;
        rightBound = position.x + this.animation.getWidth() * this.scaleX / 2;
        topBound = position.y - this.animation.getHeight() * this.scaleY / 2;
        bottomBound = position.y + this.animation.getHeight() * this.scaleY / 2;
    }
}
