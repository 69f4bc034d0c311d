/*
 * Holds a static actor cache and pool, which clear drops by nulling both.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.ItemList;

public class ActorRegistry {

    public static ItemList<Actor> actorCache;
    public static MessageQueue actorPool;

    public static void clear(){
        actorCache = null;
        actorPool = null;
    }


}
