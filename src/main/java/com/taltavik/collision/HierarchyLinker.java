/*
 * Resolves each object's parentName through the name map, sets its parent and adds it to that
 * parent's children, keeping both collections in static fields. An unmatched name is logged and
 * leaves parent null.
 */
package com.taltavik.collision;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PendingList;
import com.taltavik.debug.DebugManager;

public class HierarchyLinker {
	public static PendingList<GameObject> objects;
	public static MapWrapper<String ,GameObject> objectsByName;

	public static void linkParents(PendingList<GameObject> objectsList, MapWrapper<String ,GameObject> _objectsByName){
		objects = objectsList;
		objectsByName = _objectsByName;
		for(int i = 0 ; i < objects.size(); i++){
			GameObject gameObject = objects.get(i);
			if(gameObject.parentName != null){
				GameObject parent = objectsByName.get(gameObject.parentName);

				// Skips a match carrying the object's own name, so an object naming itself is not
				// made its own child.
				if(parent != null && parent.name.equals(gameObject.name)){
					continue;
				}

				gameObject.parent = parent;
				if(gameObject.parent != null){
					gameObject.parent.addChild(gameObject);
					DebugManager.logDevice(gameObject + " added as child for " + gameObject.parent);
				}else{
					DebugManager.logLevel("NO PARENT FOUND WITH NAME "+gameObject.parentName, (short) 2);
				}
			}
		}
	}
}
