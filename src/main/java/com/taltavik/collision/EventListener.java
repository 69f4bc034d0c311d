/*
 * Callback set for map events: an action on a game object, string-parameter signals with or
 * without extra data, and collider events.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.MapWrapper;

public interface EventListener
{
    void onAction(final MapManager map, final GameObject object);
    
    void onSignal(final MapManager map, final MapWrapper<String, String> params);
    
    void onSignalData(final MapManager map, final MapWrapper<String, String> params, final Object data);
    
    void onEntityEvent(final Collider collider, final MapWrapper<String, String> params);
}
