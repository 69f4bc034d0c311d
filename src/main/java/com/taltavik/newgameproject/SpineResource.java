/*
 * Groups a Spine skeleton's data, its texture atlas and a name in one mutable holder.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;

public class SpineResource {
    public SkeletonData skeletonData;
    public TextureAtlas atlas;
    public String name;

    public void setName(String name) {
        this.name = name;
    }
}
