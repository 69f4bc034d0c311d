/*
 * Keeps the level's camera nodes in static state and turns them into the viewport offset and zoom
 * each update. Level loading fills the node list and name map through the add methods and
 * assignRects. start then activates the first node. Each update picks the node that contains the
 * target, lets that node adjust camRect, and derives cameraOffset and zoom from the centre and
 * width of camRect. If start fails, or the free scroller is active, the camera simply centres on
 * the target with an 800x480 rect. The list, the name map, currentNode, camRect, lastRect and
 * target are shared by all methods, so nodes must be added before start, and start must succeed
 * before node-based updates.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.CameraController;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;
import com.taltavik.debug.DebugStats;
import com.taltavik.debug.FreeScrollerPanel;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;

public class CameraManager {
	/**
	 * Toggled by key 104 in onKey. While it is off, applyZoomKey forces showRect off on every
	 * update.
	 */
	public static boolean debugEnabled = false;
	/**
	 * updateViewport and isScrollLockedX dereference this without a null check, so it must be set
	 * before they are called.
	 */
	protected static CamConfig overrideConfig = null;
	protected static CameraNode currentNode = null;
	/**
	 * The camera's world rectangle. lastRect holds a copy of it from before the current node's
	 * update.
	 */
	static Bounds camRect;
	static Bounds lastRect;
	static GameObject target;
	/**
	 * List order matters: start activates index 0, findNodeAt returns the first match, and the
	 * update scans attach in this order.
	 */
	static ItemList<CameraNode> nodes;
	public static MapWrapper<String, CameraNode> nodesByName;
	public static float crosshairSize = 0;
	public static boolean playerInNode = false;
	public static MapManager viewport;

	public static boolean editorMode = false;
	public static CamConfig defaultConfig = null;
	private static boolean showRect = false;
	private static boolean active = false;
	private static boolean paused = false;
	/**
	 * Holds the key currently held down; onKeyReleased clears it. applyZoomKey reads it on every
	 * update, so holding a zoom key keeps zooming.
	 */
	public static int pendingKey = -1;

	/**
	 * Returns the first node, in list order, that accepts the point against camRect, or null when
	 * none does. nodes must have been created.
	 */
	public static CameraNode findNodeAt(float x, float y) {
		Vector3 camPosition = new Vector3(x, y);
		int i;

		CameraNode node;
		for (i = 0; i < nodes.size(); i++) {
			node = nodes.get(i);
			if (node.isInside(camRect, camPosition)) {
				return node;
			}
		}

		return null;
	}

	public static CameraNode addNode(float[] position, MapWrapper<String, String> attrs) {
		if (nodes == null) {
			nodes = new ItemList<>();
		}
		String name = attrs.get("name");
		// The "attributes" text is split into ';'-separated key=value pairs, so
		// "lerp=0.2;lockScrollX=true" gives two entries.
		String[] str = GeometryUtils.splitString(attrs.get("attributes"), ";");
		MapWrapper<String, String> data = GeometryUtils.parseKeyValues(str, "=");
		CameraNode node = new CameraNode(name, new Vector3(position[0], position[1], position[2]), attrs, data);
		nodes.add(node);

		if (nodesByName == null) {
			nodesByName = new MapWrapper<>();
		}
		// A repeated name replaces the map entry, but both nodes stay in the list.
		nodesByName.put(name, node);
		if (data.containsKey("belongsTo")) {
			// Only an error report: the plain node is still added and returned.
			DebugErrors.reportError("Only teleport node can become exit node. " + node.name + " is not a teleportnode");
		}
		return node;
	}

	/**
	 * Clears flags and the name map but keeps nodes, camRect, lastRect and target.
	 */
	public static void reset() {
		debugEnabled = false;
		showRect = false;
		overrideConfig = null;
		currentNode = null;
		nodesByName = new MapWrapper<>();
		crosshairSize = 0;
		playerInNode = false;
		active = false;
		viewport = null;
		editorMode = false;
		defaultConfig = null;
		paused = false;
	}

	public static void onKey(int key) {
		// Key 104 toggles the debug overlay, key 105 forces debug on and toggles the rect outline,
		// and any other code is held as pendingKey.
		switch (key) {
		case 104: {

			debugEnabled = !debugEnabled;
			break;
		}
		case 105: {
			debugEnabled = true;
			showRect = !showRect;
			break;
		}

		default:
			pendingKey = key;
			break;
		}
	}

	public static void handleInput(int eventType, float x, int y) {
		// Starts a shake and a vibration only when no shake is already running.
		if (!CameraController.shaking) {
			GameManager.stateMachine.shake(eventType, x, y);
			PlatformUtils.vibrate(eventType);
		}
	}

	public static void drawDebug(PolygonSpriteBatch spriteBatch) {
		if (currentNode != null) {
			// A node at depth 501 draws its anchors even without debug. With debug on, they are
			// drawn again below.
			if (currentNode.depth == 501) {
				currentNode.drawAnchors(spriteBatch);
			}
		}
		if (debugEnabled) {

			Bitmap.drawStringInts(spriteBatch, "Current Scale:" + (1f / GameManager.stateMachine.zoom), 0, 450, 66, 133, 244, 255);

			if (currentNode != null) {
				currentNode.drawAnchors(spriteBatch);
			}
			if (overrideConfig != null) {
				Bitmap.drawRect(spriteBatch, 0, 0, 200, 150, 195, 195, 195, 200);
				overrideConfig.drawInfo(spriteBatch, new Vector3(0f, 0f), new Vector3(0f, 0f), 211, 0, 234, 200);
			}
		}
	}



	public static void render(PolygonSpriteBatch spriteBatch, Vector3 cameraOffset) {
		if (!active) {
			// When inactive, only the rect outline can be drawn; crosshairSize is used as its line
			// thickness.
			if (showRect)
				Bitmap.drawRectOutlineAt(spriteBatch, camRect.getScaledLeft() - cameraOffset.x, camRect.getScaledTop() - cameraOffset.y, camRect.getScaledWidth(), camRect.getScaledHeight(), 0, 0, 255, 255, (int) crosshairSize);
			return;
		}

		if (debugEnabled) {
			for (int i = 0; i < nodes.size(); i++) {
				nodes.get(i).draw(spriteBatch, cameraOffset);
			}

		}
		if (showRect)
			Bitmap.drawRectOutlineAt(spriteBatch, camRect.getScaledLeft() - cameraOffset.x, camRect.getScaledTop() - cameraOffset.y, camRect.getScaledWidth(), camRect.getScaledHeight(), 0, 0, 255, 255, (int) crosshairSize);

	}

	public static void start(MapManager viewport) {
		CameraManager.viewport = viewport;
		editorMode = false;
		// Any exception, such as an empty or missing list, leaves the manager inactive with an
		// 800x480 rect at the viewport's offset. update then just follows the target. active and
		// paused change only on success.
		try {
			currentNode = nodes.get(0);
			currentNode.activate(null);
			lastRect = camRect.copy();
			target = GamePlayView.player;
		} catch (Exception e) {
			DebugManager.logDevice("CAUGHT EXCEPTION");
			e.printStackTrace();
			active = false;
			camRect = new Bounds(viewport.cameraOffset.x, viewport.cameraOffset.y, 800f, 480f);
			return;
		}

		paused = false;
		active = true;
	}

	public static void alignTo(Bounds bounds) {
		// Writes the camera rect into the given bounds, not the other way round.
		bounds.copyFrom(camRect);
	}

	public static void setTarget(GameObject target) {
		CameraManager.target = target;
	}

	public static void refresh(CameraNode inNode) {
		// Runs a full update first, then reactivates the current node and takes a fresh copy of
		// the rect.
		update();
		if (currentNode != null)
			currentNode.activate(null);
		if (camRect != null)
			lastRect = camRect.copy();

	}

	public static void assignExit(String areaName, CamNodeFixed node) {
		// areaName must already be in nodesByName. A second assignment is reported but still
		// replaces the first.
		CameraNode areaNode = nodesByName.get(areaName);
		if (areaNode.config.exitNode != null) {
			DebugErrors.reportError(areaNode.name + " already has exit node (" + areaNode.config.exitNode.name + ") assigned. Cannot assign " + node.name);
		}
		areaNode.config.exitNode = node;
		DebugManager.logDevice(node.name + " assigned to " + areaNode.name + " as exit node");
	}

	public static boolean canHandle(int id, int x, int y) {
		return false;
	}

	/**
	 * Same parsing as addNode, but the node is inserted at index 0, so start activates it and
	 * findNodeAt checks it first.
	 */
	public static CameraNode addNodeFirst(float[] pos, MapWrapper<String, String> attr) {
		if (nodes == null) {
			nodes = new ItemList<>();
		}
		String name = attr.get("name");
		String[] str = GeometryUtils.splitString(attr.get("attributes"), ";");
		MapWrapper<String, String> data = GeometryUtils.parseKeyValues(str, "=");

		CameraNode node = new CameraNode(name, new Vector3(pos[0], pos[1], pos[2]), attr, data);

		nodes.insert(0, node);

		if (nodesByName == null) {
			nodesByName = new MapWrapper<>();
		}
		nodesByName.put(name, node);
		if (data.containsKey("belongsTo")) {
			DebugErrors.reportError("Only teleport node can become exit node. " + node.name + " is not a teleportnode");
		}
		return node;
	}

	public static void release() {
		// Only the name map is dropped; the list is kept, so start reactivates its first node.
		if (nodesByName != null) {
			nodesByName.clear();
			nodesByName = null;
		}
		start(GamePlayView.world);
	}

	public static void onKeyReleased(int key) {
		if (key == pendingKey)
			pendingKey = -1;
	}

	/**
	 * Needs overrideConfig, currentNode, viewport, camRect and lastRect to be non-null. Example:
	 * with a screen width of 800 and bounds 400 wide starting at x 100, the zoom becomes 2 and the
	 * x offset becomes 100 + 200 - 400 = -100.
	 */
	public static void updateViewport(Bounds bounds) {
		camRect.copyFrom(bounds);
		lastRect.copyFrom(bounds);

		overrideConfig.scale = GameManager.screenWidth / bounds.getScaledWidth();
		currentNode.zoom = overrideConfig.scale;
		viewport.cameraOffset.x = (int) (bounds.getScaledLeft() + bounds.getScaledWidth() / 2.0f - GameManager.screenWidth / 2);
		viewport.cameraOffset.y = (int) (bounds.getScaledTop() + bounds.getScaledHeight() / 2.0f - GameManager.screenHeight / 2);
		float scale = GameManager.screenWidth / bounds.getScaledWidth();
		GameManager.stateMachine.setZoom(scale);
	}

	public static void setCurrentNode(CameraNode node) {
		currentNode = node;

	}

	public static void update() {

		DebugStats.putPixelValue("cam scale", GameManager.stateMachine.zoom);
		if (paused)
			return;
		// Zoom keys apply before any node logic, so the zoom they set is overwritten below unless
		// showRect is on.
		applyZoomKey();

		if (!editorMode) {
			// True when the target sits at the player's XY, which covers the usual case where the
			// target is the player.
			playerInNode = target != null && GamePlayView.player.position.isSameXY(target.position);
		} else {
			playerInNode = false;
		}
		if (!active || FreeScrollerPanel.active2) {
			if (target == null)
				target = GamePlayView.player;
			GamePlayView.world.cameraOffset.x = (int) (target.position.x - GameManager.screenWidth / 2);
			GamePlayView.world.cameraOffset.y = (int) (target.position.y - GameManager.screenHeight / 2);
			// The rect is rebuilt at 800x480 on every call, so it follows the target and ignores
			// zoom.
			camRect = new Bounds(GamePlayView.world.cameraOffset.x, GamePlayView.world.cameraOffset.y, 800f, 480f);
		}

		else {
			if (!editorMode) {
				updateNodesFree();
			} else {
				updateNodesLocked();
			}

			// Taken before currentNode.update, so lastRect holds the rect as it was before the
			// node adjusts it this frame.
			lastRect.copyFrom(camRect);
			currentNode.update();

			if (!showRect) {
				// Centres the view on camRect. The zoom is the screen width over the rect width,
				// for example 800 / 1600 = 0.5.
				viewport.cameraOffset.x = (int) (camRect.getScaledLeft() + camRect.getScaledWidth() / 2.0f - GameManager.screenWidth / 2);
				viewport.cameraOffset.y = (int) (camRect.getScaledTop() + camRect.getScaledHeight() / 2.0f - GameManager.screenHeight / 2);
				float scale = GameManager.screenWidth / camRect.getScaledWidth();
				GameManager.stateMachine.setZoom(scale);
			} else {
				// With the outline showing, the view follows the target and keeps the zoom from
				// applyZoomKey, so the node's rect is drawn over a freely zoomed view.
				viewport.cameraOffset.x = (int) (target.position.x - GameManager.screenWidth / 2);
				viewport.cameraOffset.y = (int) (target.position.y - GameManager.screenHeight / 2);
			}

		}

	}

	public static void removeNode(CameraNode node) {
		DebugManager.logDevice("Removing CamNode : " + node.name);
		// Removes the node only from the list; nodesByName still maps its name.
		nodes.remove(node);
	}

	public static void assignRects(float[] pos, MapWrapper<String, String> attr) {
		String all = attr.get("attributes");
		String[] kv = GeometryUtils.splitString(all, ";");

		MapWrapper<String, String> data = GeometryUtils.parseKeyValues(kv, "=");
		// "belongsTo" must be present, since a missing value makes the split below fail. It lists
		// comma-separated node names.
		String target = data.get("belongsTo");
		String rectName = attr.get("name");
		String[] areas = target.split(",");
		if (editorMode) {
			int epi = LevelManager.getEpisode();
			String level = LevelManager.getFirstPlayableLevel().getName();
			String store = Storage.read(AnimationIds.forEpisode(epi), level);
			// In editor mode, only the first named area counts, and only when the stored value for
			// this episode and level equals it. The rect then goes to LevelSelectScreen.mapLayer
			// rather than to a named node.
			if (store.equals(areas[0])) {
				CameraNode node = LevelSelectScreen.mapLayer;
				float[] bounds = GeometryUtils.parseFloatArray(attr.get("bounds"));
				int left = (int) (bounds[0] + pos[0]);
				int top = (int) (bounds[1] + pos[1]);
				int right = (int) (pos[0] + bounds[2]);
				int bottom = (int) (bounds[3] + pos[1]);

				float scale = (float) GameManager.screenWidth / (right - left);
				node.config.scale = scale;

				if (node.config.camPosition != null) {
					DebugErrors.reportError(node.name + " already has it's Rect assigned. Cannot assign " + rectName);
				}
				DebugManager.logDevice(rectName + "Assigned to " + node.name);

				node.config.camPosition = new Vector3(left, top, pos[2]);
			}

		} else {
			for (String area : areas) {
				CameraNode node = nodesByName.get(area);
				if (node == null) {
					DebugErrors.reportError("Unable to find parentNode for " + rectName);
				}
				// Bounds are offsets from pos, so with pos x 100 and bounds [0, 0, 1600, 900] the
				// rect spans x 100 to 1700. The zoom becomes screenWidth / 1600, and camPosition
				// is the top-left corner.
				float[] bounds = GeometryUtils.parseFloatArray(attr.get("bounds"));
				int left = (int) (bounds[0] + pos[0]);
				int top = (int) (bounds[1] + pos[1]);
				int right = (int) (bounds[2] + pos[0]);
				int bottom = (int) (bounds[3] + pos[1]);
				int posX = left;
				int posY = top;

				int width = right - left;
				float scale = (float) GameManager.screenWidth / width;
				node.config.scale = scale;

				if (node.config.camPosition != null) {
					DebugErrors.reportError(node.name + " already has it's Rect assigned. Cannot assign " + rectName);
				}
				DebugManager.logDevice(rectName + "Assigned to " + node.name);

				node.config.camPosition = new Vector3(posX, posY, pos[2]);
			}
		}

	}

	public static GameObject getTarget() {
		return target;
	}

	public static CamNodeFixed addConfigNode(float[] pos, MapWrapper<String, String> attrs) {
		if (nodes == null) {
			nodes = new ItemList<>();
		}
		String name = attrs.get("name");
		String[] str = GeometryUtils.splitString(attrs.get("attributes"), ";");
		MapWrapper<String, String> data = GeometryUtils.parseKeyValues(str, "=");
		CamNodeFixed node = new CamNodeFixed(name, new Vector3(pos[0], pos[1], pos[2]), attrs, data);
		nodes.add(node);

		if (nodesByName == null) {
			nodesByName = new MapWrapper<>();
		}
		nodesByName.put(name, node);
		// belongsTo makes this node the exit of the named area, so that area must have been added
		// first.
		if (data.containsKey("belongsTo")) {

			assignExit(data.get("belongsTo"), node);
		}
		return node;
	}

	public static CameraNode addCamNode(float[] pos, MapWrapper<String, String> attr) {
		if (nodes == null) {
			nodes = new ItemList<>();
		}
		String name = attr.get("name");
		String[] str = GeometryUtils.splitString(attr.get("attributes"), ";");
		MapWrapper<String, String> data = GeometryUtils.parseKeyValues(str, "=");

		CamNodeFixed node = new CamNodeFixed(name, new Vector3(pos[0], pos[1], pos[2]), attr, data);

		nodes.add(node);

		if (nodesByName == null) {
			nodesByName = new MapWrapper<>();
		}
		nodesByName.put(name, node);
		// The last node added this way becomes the map layer that the editor branch of assignRects
		// writes into.
		LevelSelectScreen.mapLayer = node;
		return node;
	}

	public static void resetCurrent() {
		currentNode.snapshot();
	}

	/**
	 * Replaces the list and map with empty ones and leaves camRect, lastRect and target untouched.
	 */
	public static void clearAll() {

		nodes = new ItemList<>();
		nodesByName = (new MapWrapper<>());
		editorMode = false;
		currentNode = null;

	}

	public static CameraNode getCurrentNode() {

		return currentNode;

	}

	public static float getCenterX() {

		return (camRect.left + camRect.right) / 2;
	}

	public static float getCenterY() {

		return (camRect.top + camRect.bottom) / 2;
	}

	public static float getLeft() {
		return camRect.left;
	}

	public static float getBottom() {
		return camRect.top;
	}

	public static float getWidth() {
		return camRect.getScaledWidth();
	}

	public static float getHeight() {
		return camRect.getScaledHeight();
	}

	public static float getRight() {
		// Uses the scaled width, so the result follows the rect's scale.
		return getLeft() + getWidth();
	}

	public static float getTop() {
		return camRect.bottom;
	}

	public static int getExitDelay() {
		// Returns killOutOfScreen from the current node's settings, or -999 when there is no node
		// or no settings.
		return currentNode != null && currentNode.settings != null ? currentNode.settings.killOutOfScreen : -999;
	}

	public static void pause() {
		paused = true;
	}

	public static void resume() {
		paused = false;
	}

	public static boolean isBonusArea() {
		return (currentNode != null && currentNode.config.isBonusArea);
	}

	public static void triggerExit() {
		if (currentNode.config.exitNode == null) {
			DebugErrors.reportError("Bonus area teleportNode " + currentNode.name + " has no exit node assigned");
		}
		// The exit node is activated with the current node passed in as the previous one.
		currentNode.config.exitNode.activate(currentNode);

	}

	public static boolean isScrollLockedX() {
		// Only the value 1 counts as locked; both -1 and 0 return false.
		return overrideConfig.lockScrollX == 1 ? true : false;

	}

	public static void updateNodes() {
		for (int i = 0; i < nodes.size(); i++) {
			nodes.get(i).clearLock();
		}
	}

	private static void applyZoomKey() {
		if (!debugEnabled) {
			showRect = false;
		}
		// Example: zoom 0.5 gives a thickness of 4, while any zoom above 2 truncates to 0.
		CameraManager.crosshairSize = (int) (2 / GameManager.stateMachine.zoom);
		if (CameraManager.pendingKey != -1) {
			float scale = GameManager.stateMachine.zoom;
			switch (pendingKey) {
			// Keys 107 and 108 scale the zoom by 0.99 and 1.01 on each update while held, and show
			// the outline. The visible rect is rescaled whenever any key is pending.
			case 107:
				showRect = true;
				GameManager.stateMachine.setZoom(scale * 0.99f);
				break;
			case 108:
				showRect = true;
				GameManager.stateMachine.setZoom(scale * 1.01f);
				break;
			}
			GamePlayView.world.visibleRect.setScale(GameManager.stateMachine.zoom, GameManager.stateMachine.zoom);
		}
	}

	/**
	 * The current node is kept while the target stays inside it. Otherwise it may be released, and
	 * every node containing the player gets attachTo, in list order.
	 */
	private static void updateNodesFree() {
		if (nodes == null)
			return;
		// The stay-inside test uses target, but the scan below tests the player's position.
		if (currentNode.isInside(camRect, target.position)) {
			currentNode.onStart();
		}
		else {
			if (currentNode.linked)
				currentNode.deactivate();
			for (int i = 0; i < nodes.size(); i++) {
				CameraNode node = nodes.get(i);
				if (node.isInside(camRect, GamePlayView.player.position)) {
					node.attachTo(currentNode);
				}
			}
		}
	}

	private static void updateNodesLocked() {
		if (nodes == null)
			return;
		// Unlike the free version, the deactivate check and the full scan run on every call, even
		// when the target stays inside the current node.
		if (currentNode.isInside(camRect, target.position))
			currentNode.onStart();
		if (currentNode.linked)
			currentNode.deactivate();
		for (int i = 0; i < nodes.size(); i++) {
			CameraNode node = nodes.get(i);
			if (node.isInside(camRect, target.position)) {
				node.attachTo(currentNode);
			}
		}
	}

}
