/*
 * Holds one camera node's settings, parsed from a key=value attribute map whose values are all
 * strings. Numeric fields use -999 to mean "not set". The lock flags use 0 for absent, 1 for
 * "true" and -1 for any other value. merge lays a newer config over this one and copies only the
 * fields that newConfig has set, plus a few that it always copies. drawInfo and toString print the
 * stored values for debugging.
 */
package com.taltavik.newgameproject.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.WatchAnimator;

/**
 * Zoom values are stored as reciprocals of the text, so a "scale=2" attribute is held as 0.5 and
 * drawInfo turns it back into 2 for display.
 */
public class CamConfig {
	public float scaleMax;
	/**
	 * Tri-state: 0 when the attribute is missing, 1 when the text is exactly "true", and -1 for
	 * any other text, including "True".
	 */
	public byte lockScrollX;
	public byte lockScrollY;
	public Vector3 camPosition; // Position of the camera when inside this node
	public float scale; // zoom level
	public float offsetX;
	public float offsetY;
	public float lerp;
	public int scrollFunction;
	/**
	 * Parsed as a float and then truncated, so "2.7" becomes 2.
	 */
	public int maxActivation;
	/**
	 * Only set when a lock is exactly "true": the seconds value is multiplied by 60, so "1.5"
	 * gives 90; otherwise it is 0.
	 */
	public int lockDelay;
	public boolean isBonusArea;
	public boolean keepAlive;
	public boolean isBossArea;
	public WatchAnimator timer;
	public CameraNode exitNode = null;
	/**
	 * Read with Integer.parseInt, so the text must be a whole number; otherwise it stays -999.
	 */
	public int killOutOfScreen = -999;

	public CamConfig(MapWrapper<String, String> attrs, MapWrapper<String, String> data) {
		String value = null;
		if (data.containsKey("scaleMax")) {
			scaleMax = Float.parseFloat(data.get("scaleMax"));

			// Reports the error but keeps going, so a value such as 0.5 is still stored, as 2
			// after the reciprocal below.
			if (scaleMax < 1) {
				DebugErrors.reportError("Scale max cannot be less than 1 for " + attrs.get("name"));
			}
			// Example: "scaleMax=4" is stored as 0.25.
			scaleMax = (1.0f / scaleMax);

		}
		else {
			scaleMax = -999;
		}
		if (data.containsKey("lockScrollX")) {
			value = data.get("lockScrollX");
			lockScrollX = value.equals("true") ? (byte) 1 : (byte) -1;
		}
		else {
			lockScrollX = 0;
		}

		if (data.containsKey("lockScrollY")) {
			value = data.get("lockScrollY");
			lockScrollY = value.equals("true") ? (byte) 1 : (byte) -1;
		}
		else {
			lockScrollY = 0;
		}

		// Compared case-insensitively against CameraNode.scrollModes, and the matching index is
		// stored. If the text is absent or matches no mode, the field stays -999; an unmatched
		// name also reports an error.
		String val = data.get("scrollFunction");
		scrollFunction = -999;
		if (val != null) {
			for (int i = 0; i < CameraNode.scrollModes.length; i++) {
				if (val.equalsIgnoreCase(CameraNode.scrollModes[i])) {
					scrollFunction = i;
					break;
				}
			}
			if (scrollFunction == -999) {
				DebugErrors.reportError("Unrecognized scrollFunction " + val + " for " + attrs.get("name"));
			}
		}

		if (data.containsKey("lerp")) {
			lerp = Float.parseFloat(data.get("lerp"));
		}
		else {
			lerp = -999;
		}

		// When these keys are missing, the default "-999" parses to the same sentinel used by the
		// other fields.
		offsetX = Float.parseFloat(data.getOrDefault("offsetX", "-999"));
		offsetY = Float.parseFloat(data.getOrDefault("offsetY", "-999"));

		if (data.containsKey("scale")) {
			scale = 1.0f / Float.parseFloat(data.get("scale"));
		}
		else {
			scale = -999;
		}

		if (data.containsKey("maxActivation")) {
			maxActivation = (int) Float.parseFloat(data.get("maxActivation"));

		}
		else {
			maxActivation = -999;
		}

		if (lockScrollX == 1 || lockScrollY == 1) {
			if (data.containsKey("lockDelay")) {
				lockDelay = (int) (Float.parseFloat(data.get("lockDelay")) * 60);
			}
			else {
				lockDelay = 0;
			}
		}
		else {
			lockDelay = 0;
		}

		if (data.containsKey("killPlayerWhenOutOfScreen")) {
			killOutOfScreen = Integer.parseInt(data.get("killPlayerWhenOutOfScreen"));
		}
		else {
			killOutOfScreen = -999;
		}

		// Only the presence of the key counts, so "isBonusArea=false" still sets it to true.
		// keepAlive works the same way.
		isBonusArea = data.containsKey("isBonusArea");
		isBossArea = data.containsKey("isBossArea");

		if (data.containsKey("timer")) {
			int time = Integer.parseInt(data.get("timer"));
			timer = new WatchAnimator(time);
		}
		else {
			timer = null;
		}
		keepAlive = data.containsKey("keepAlive");
	}

	/**
	 * Copies only the position, zoom, lock, scroll, lerp, offset and kill fields. maxActivation,
	 * lockDelay, the flags, timer and exitNode keep Java defaults (0, false, null). If reading
	 * config throws a NullPointerException, for example when config is null, fixed defaults
	 * centred on the player's position are used instead.
	 */
	public CamConfig(CamConfig config) {
		try {
			this.camPosition = new Vector3(config.camPosition); // Position of the camera when inside this node
			this.scale = config.scale; // zoom level
			this.scaleMax = config.scaleMax;
			this.lockScrollX = config.lockScrollX;
			this.lockScrollY = config.lockScrollY;
			this.scrollFunction = config.scrollFunction;
			this.lerp = config.lerp;
			this.offsetX = config.offsetX;
			this.offsetY = config.offsetY;
			this.killOutOfScreen = config.killOutOfScreen;

		} catch (NullPointerException e) {
			DebugManager.logDevice("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
			this.camPosition = new Vector3(GamePlayView.player.position); // Position of the camera when inside this node
			this.scale = 1; // zoom level
			this.scaleMax = 1;
			this.lockScrollX = -1;
			this.lockScrollY = -1;
			this.scrollFunction = 1;
			this.lerp = 0.1f;
			this.offsetX = 0.5f;
			this.offsetY = 0.7f;
			this.killOutOfScreen = -999;
		}
	}

	public void drawInfo(PolygonSpriteBatch g, Vector3 off, Vector3 pos) {
		drawInfo(g, off, pos, 255, 0, 0, 255);
	}

	/**
	 * Each field that is set draws one line, moving 12.5 pixels down per line. k only advances for
	 * printed lines, so fields that are not set leave no gaps. The one-colour overload uses opaque
	 * red.
	 */
	public void drawInfo(PolygonSpriteBatch g, Vector3 off, Vector3 pos, int r, int g2, int b, int a) {
		float h = 25 * 0.5f;

		int k = 0;
		if (camPosition != null) {
			Bitmap.drawStringScaledColored(g, "camPosition: " + camPosition, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (scale != -999) {
			Bitmap.drawStringScaledColored(g, "camScale: " + 1 / scale, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (scaleMax != -999) {
			Bitmap.drawStringScaledColored(g, "scaleMax: " + (1.0f / scaleMax), pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (lockScrollX != 0) {
			Bitmap.drawStringScaledColored(g, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (lockScrollY != 0) {
			Bitmap.drawStringScaledColored(g, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (scrollFunction != -999) {
			// Safe to index here because the constructor only stores a valid index or -999.
			Bitmap.drawStringScaledColored(g, "scrollFunction: " + CameraNode.scrollModes[scrollFunction], pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (lerp != -999) {
			Bitmap.drawStringScaledColored(g, "lerp: " + lerp, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (offsetX != -999) {
			Bitmap.drawStringScaledColored(g, "camOffsetX: " + offsetX, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (offsetY != -999) {
			Bitmap.drawStringScaledColored(g, "camOffsetY: " + offsetY, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (maxActivation != -999) {
			Bitmap.drawStringScaledColored(g, "maxActivation: " + maxActivation, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}
		if (killOutOfScreen != -999) {
			Bitmap.drawStringScaledColored(g, "killPlayerWhenOutOfScreen: " + killOutOfScreen, pos.x - off.x, pos.y - off.y + (k++) * h, r, g2, b, a, 0.5f);
		}

	}

	/**
	 * Fields in newConfig that hold a sentinel leave this config's value unchanged. A non-null
	 * camPosition is copied component by component into the existing vector, so this.camPosition
	 * must already be non-null.
	 */
	public void merge(CamConfig newConfig) {
		if (newConfig == null)
			DebugErrors.reportError("newConfig is null");
		if (newConfig.camPosition != null) {
			camPosition.x = newConfig.camPosition.x;
			camPosition.y = newConfig.camPosition.y;
			camPosition.z = newConfig.camPosition.z;
		}
		if (newConfig.scale != -999)
			this.scale = newConfig.scale;
		if (newConfig.scaleMax != -999)
			this.scaleMax = newConfig.scaleMax;
		else
			scaleMax = scale;
		if (newConfig.lockScrollX != 0)
			this.lockScrollX = newConfig.lockScrollX;
		if (newConfig.lockScrollY != 0)
			this.lockScrollY = newConfig.lockScrollY;
		if (newConfig.scrollFunction != -999)
			this.scrollFunction = newConfig.scrollFunction;
		if (newConfig.lerp != -999)
			this.lerp = newConfig.lerp;
		if (newConfig.offsetX != -999)
			this.offsetX = newConfig.offsetX;
		if (newConfig.offsetY != -999)
			this.offsetY = newConfig.offsetY;
		// These fields are copied whether or not they hold a sentinel, so a newer config without
		// them resets them, for example maxActivation back to -999. timer and keepAlive are not
		// merged.
		this.lockDelay = newConfig.lockDelay;
		this.maxActivation = newConfig.maxActivation;
		this.killOutOfScreen = newConfig.killOutOfScreen;
		this.isBonusArea = newConfig.isBonusArea;
		this.isBossArea = newConfig.isBossArea;
		this.exitNode = newConfig.exitNode;
	}

	@Override
	public String toString() {
		// Prints raw stored values, so scale and scaleMax appear as reciprocals, unlike drawInfo.
		return "camPosition:" + camPosition + "\n" + "camScale:" + scale + "\n" + "scaleMax:" + scaleMax + "\n" + "lockX:" + lockScrollX + "\n" + "lockY:" + lockScrollY + "\n" + "scrollFunction:" + scrollFunction + "\n"
				+ "lerp:" + lerp + "\n" + "camOffsetX:" + offsetX + "\n" + "camOffsetY:" + offsetY;

	}

}
