/*
 * Builds a scene actor that plays a Spine skeleton animation, set up from the attributes and
 * bounds strings in its extra map. Atlases are cached by path in one of three screen-owned caches,
 * chosen by ThreadUtil.retryCount, so actors with the same skeleton folder share one atlas. After
 * construction the actor only advances and draws its animation, ignores signals and refuses
 * interaction with other actors.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.bitmap.Bitmap;

public class SpineActor extends Actor {
    public String value;

    public static TextureAtlas loadAtlas(String path) {
        TextureAtlas atlas;
        // retryCount 2 uses LevelSelectScreen3.atlasCache, 1 uses LevelSelectScreen.atlases, and
        // any other value uses LevelSelect.atlasCache. Each cache loads a path only on the first
        // request for it.
        if (com.taltavik.newgameproject.ThreadUtil.retryCount != 2) {

            if (com.taltavik.newgameproject.ThreadUtil.retryCount != 1) {
                if (LevelSelect.atlasCache.containsKey(path)) {
                    atlas = LevelSelect.atlasCache.get(path);
                } else {
                    atlas = Bitmap.loadAtlas(path);
                    LevelSelect.atlasCache.put(path, atlas);
                }
            } else {

                if (LevelSelectScreen.atlases.containsKey(path)) {
                    atlas = LevelSelectScreen.atlases.get(path);
                } else {
                    atlas = Bitmap.loadAtlas(path);
                    LevelSelectScreen.atlases.put(path, atlas);
                }
            }
        } else {

            if (!LevelSelectScreen3.atlasCache.containsKey(path)) {
                atlas = Bitmap.loadAtlas(path);
                LevelSelectScreen3.atlasCache.put(path, atlas);
            } else {
                atlas = LevelSelectScreen3.atlasCache.get(path);
            }
        }
        return atlas;

    }

    public SpineActor(String name, float[] pos, float[] params, MapWrapper<String, String> extra) {

        this.name = name;
        position = new Vector3(pos[0], pos[1], pos[2]);

        // The attributes entry is split on ';' into pairs with '=' between key and value. value,
        // skeleton and animation are read from it.
        MapWrapper<String, String> attrs = GeometryUtils.parseKeyValues(GeometryUtils.splitString(extra.get("attributes"), ";"), "=");

        value = attrs.get("value");
        String obj = attrs.get("skeleton");
        String anim = attrs.get("animation");

        DebugManager.logDevice("........... " + name);
        // Backslashes become forward slashes so the path works with Gdx.files.internal and with
        // the lastIndexOf("/") retry below.
        obj = obj.replace('\\', '/');
        TextureAtlas textureAtlas = loadAtlas(obj + "/skeleton.atlas");
        SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
        // params[0] scales the skeleton as it is read, so it has to be set before
        // readSkeletonData.
        skeletonBinary.setScale(params[0]);

        SkeletonData skeletonData = null;
        try {
            skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal(obj + "/skeleton.skel"));
        } catch (Exception e) {
            // retry with the skeleton file one folder up
            try {
                // For "Anim/Hero/idle" the retry reads "Anim/Hero/skeleton.skel", still with the
                // atlas from the first folder. A path without "/" makes substring throw; the inner
                // catch reports that and leaves skeletonData null.
                obj = obj.substring(0, obj.lastIndexOf("/"));
                skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal(obj + "/skeleton.skel"));
            } catch (Exception e1) {
                DebugErrors.reportError("Exception encountered while loading " + obj + "/skeleton.skel");
            }
        }
        animator = new SkeletonEntity(this, new com.taltavik.bitmap.SpineActor(this, textureAtlas, skeletonData));

        try {
            // If the named animation cannot be set up, "stand" is used instead, and a failure
            // there is not caught.
            animator.configure(PlatformUtils.hashAndStore(anim), false, -1);
        } catch (Exception e) {
            animator.configure(PlatformUtils.hashAndStore("stand"), false, -1);
        }

        float[] bounds = GeometryUtils.parseFloatArray(extra.get("bounds"));

        // Bounds are offsets from the actor's position, cut to int. For example, bounds [-10, -20,
        // 10, 0] at (100, 200) give left 90, top 180, right 110 and bottom 200.
        leftBound = (int) (bounds[0] + pos[0]);
        topBound = (int) (bounds[1] + pos[1]);
        rightBound = (int) (bounds[2] + pos[0]);
        bottomBound = (int) (bounds[3] + pos[1]);

    }

    @Override
    public void update() {
        animator.update();
    }

    @Override
    public void onSignal(int index) {

    }

    @Override
    public void onSignalValue(int index, float value, String name) {
    }

    @Override
    public void render(PolygonSpriteBatch wb, Vector3 parentOffset) {
        com.taltavik.bitmap.SpineActor.drawWithOffset(wb, animator.spineActor.skeleton, parentOffset);
    }

    @Override
    public boolean collidesWith(Bounds region) {

        return true;
    }

    @Override
    public boolean canInteract(Actor other) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {

    }
}
