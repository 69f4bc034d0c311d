/*
 * Holds named collision layers, each given the next index in registration order, a debug color and
 * a row and column in a symmetric 0/1 matrix saying which layer pairs may collide. initLayers
 * registers the fixed layers and pairs and must run before any layer lookup or collider
 * construction. checkCollisions walks the spatial grid cells listed in MapManager.touchIndexes,
 * tests every pair of objects within a cell whose layers are enabled, and tells both sides through
 * canInteract; checkTriggers separately tests each cell's dynamic items against the player's
 * bounds.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.state.PlayerController;

public class CollisionLayers {
	private static MapWrapper<String , Integer> layerIndexByName = new MapWrapper<>();
	private static MapWrapper<Integer , Color> layerColorByIndex = new MapWrapper<>();
	private static MapWrapper<Integer , String> layerNameByIndex = new MapWrapper<>();

	private static int[][] collisionMatrix = new int[0][0];

	public static int getLayerIndex(String name){
		Integer index = layerIndexByName.get(name);
		// An unknown name is logged and falls back to defaultLayer's index.
		if(index == null){
			DebugManager.logLevel("No Layer Found With Name " + name + " setting to Default", (short) 2);
			index = layerIndexByName.get("defaultLayer");
		}
		return index;
	}

	public static Color getLayerColor(int index){
		Color color = layerColorByIndex.get(index);
		// Unknown indices draw in black.
		if(color == null){
			DebugManager.logLevel("No Layer Found With index " + index + " setting to Default", (short) 2);
			color = Color.BLACK;
		}
		return color;
	}
	public  static void initLayers(){
		// Registration order fixes the indices: defaultLayer is 0, playerLayer 1, up to
		// springLayer 8.
		addLayer("defaultLayer", Color.RED);
		addLayer("playerLayer", Color.OLIVE);
		addLayer("pickUpLayer", Color.GREEN);
		addLayer("enemyLayer", Color.BLUE);
		addLayer("interactableLayer", Color.GOLD);
		addLayer("layerPlatform", Color.NAVY);
		addLayer("layerSpike", Color.DARK_GRAY);
		addLayer("throwableObject", Color.MAGENTA);
		addLayer("springLayer", Color.LIME);

		// Pairs are mirrored, so a layer listed as a partner here need not repeat the pair in its
		// own call; for example enemyLayer hits playerLayer through this line.
		enableCollision("playerLayer", "playerLayer", "pickUpLayer", "enemyLayer", "interactableLayer", "defaultLayer", "layerPlatform", "layerSpike", "springLayer" );
		enableCollision("defaultLayer", "defaultLayer", "playerLayer", "pickUpLayer", "enemyLayer", "interactableLayer");
		enableCollision("enemyLayer", "layerPlatform");
		enableCollision("throwableObject", "throwableObject" , "enemyLayer", "playerLayer", "layerPlatform", "layerSpike");
		enableCollision("interactableLayer", "interactableLayer");

	}

	public static void addLayer(String name, Color color ){
		// A duplicate name is ignored, keeping the first index and color.
		if(layerIndexByName.containsKey(name)){
			DebugManager.logLevel(name +"already exists unable to create new one", (short) 2);
			return;
		}
		// Using the matrix size as the new index keeps indices contiguous from 0.
		int myIndex = collisionMatrix.length;

		layerIndexByName.put(name, myIndex);
		layerColorByIndex.put(myIndex, color);
		layerNameByIndex.put(myIndex, name);
		// Resize your collision matrix to hold the new layer
		int[][] newMatrix = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];

		// Copy existing collision data
		for (int i = 0; i < collisionMatrix.length; i++) {
			// The added row and column stay 0, so a new layer collides with nothing until
			// enableCollision pairs it.
			for (int j = 0; j < collisionMatrix.length; j++) {
				newMatrix[i][j] = collisionMatrix[i][j];
			}
		}

		// Replace the old matrix with the resized one
		collisionMatrix = newMatrix;
	}

	public static void enableCollision(String layerName, String ...otherLayers){
		Integer myIndex = layerIndexByName.get(layerName);
		if(myIndex == null){
			// Both names must already be registered via addLayer; an unknown one throws rather
			// than falling back.
			throw new RuntimeException("CollisionManager : Layer With Name " + layerName + " does not exists");
		}
		for(int i = 0 ; i < otherLayers.length ; i ++){
			String otherLayerName = otherLayers[i];
			Integer otherIndex = layerIndexByName.get(otherLayerName);
			if(otherIndex == null){
				throw new RuntimeException("CollisionManager : Layer With Name " + otherLayerName + " does not exists");
			}
			collisionMatrix[myIndex][otherIndex] = 1;
			collisionMatrix[otherIndex][myIndex] = 1; // Mirror the relationship
		}
	}

	/**
	 * Scratch state reused by both check methods instead of per-call locals.
	 */
	private static Object[] keys;
	private static Actor hitA;
	private static Actor hitB;
	private static int[] activeLayers;
	private static MapWrapper<Object, GameObject> entriesByKey = new MapWrapper<>();
	static int collisionCount = 0;

	public static void checkCollisions(){
		long startTime = System.nanoTime();
		collisionCount = 0;
		MapManager world = GamePlayView.world;
		activeLayers = MapManager.touchIndexes;
		for(int i = 0 ; i < activeLayers.length ; i ++){
			// Indices outside the grid's cell array are skipped.
			if(activeLayers[i] < 0 || activeLayers[i] > world.spatialGrid.cells.length-1){
				continue;
			}
			GridCell cell = world.spatialGrid.getCell(activeLayers[i]);
			entriesByKey = cell.getItemMap();
			keys = entriesByKey.keys();
			for(int j = 0 ; j < keys.length ; j ++){
				hitA = entriesByKey.get(keys[j]).layer;
				if(hitA.behaviour == null){
					continue;
				}
				// Starting at j+1 tests each unordered pair in a cell once.
				for(int k = j+1 ; k < keys.length ; k ++){
					hitB = entriesByKey.get(keys[k]).layer;
					if(hitB.behaviour == null){
						continue;
					}
					// hitA's behaviour can be cleared by an interaction in an earlier k iteration,
					// which ends its pairing.
					if(hitA.behaviour == null){
						break;
					}
					if(collisionMatrix[hitA.behaviour.layerIndex][hitB.behaviour.layerIndex] == 1){
						// Counts pairs whose layers are enabled, not actual hits.
						collisionCount ++;
						if(hitA.behaviour.collidesWith(hitB.behaviour)){
							hitA.canInteract(hitB);
                    // placed here because hitA might get destroyed
							if(hitA.behaviour != null && hitB.behaviour != null){
								hitB.canInteract(hitA);
							}
						}
					}
				}
			}
		}
		DebugStats.putPixelValue("collisionCount", collisionCount);
		// Elapsed nanoseconds divided by 1000 give microseconds.
		DebugStats.putPixelValue("collisionTime us", (System.nanoTime()- startTime) / 1000L);
	}


	public static void checkTriggers(){
		collisionCount = 0;
		MapManager world = GamePlayView.world;
		activeLayers = MapManager.touchIndexes;
		for(int i = 0 ; i < activeLayers.length ; i ++){
			if(activeLayers[i] < 0 || activeLayers[i] > world.spatialGrid.cells.length-1){
				continue;
			}
			GridCell cell = world.spatialGrid.getCell(activeLayers[i]);
			GameObject[] objectsL = cell.getDynamicItems();
			for(int j = 0 ; j < objectsL.length ; j ++){
				GameObject t = objectsL[j];

				PlayerController hitB = GamePlayView.player;
				// These bounds treat top as the smaller y value, so topBound < bottomBound is the
				// vertical overlap test.
				if(t.leftBound < hitB.rightBound && t.rightBound > hitB.leftBound && t.topBound < hitB.bottomBound && t.bottomBound > hitB.topBound){
					t.onMessage(607, hitB);
				}
			}
		}
		DebugStats.putDebugValue("collisionCount", collisionCount);
	}
}
