/*
 * Bundles two Spine bar actors and a collider-drawn background so a screen can advance both bars
 * with updateBars and draw bars, then background, with drawBars; all three fields must be set
 * first, and signals are ignored.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.Vector3;

public class PetEffectLayer implements ActorListener {
	SpineActor firstBar;
	SpineActor secondBar;
	SkeletonCollider barBackground;

	public void updateBars(){
		firstBar.update();
		secondBar.update();
	}

	@Override
	public void onSignal(int signal) {

	}

	@Override
	public void onSignalValue(int signal, float value, String value2) {

	}

	public void drawBars(PolygonSpriteBatch batch) {
		SpineActor.draw(batch, firstBar.skeleton);
		SpineActor.draw(batch, secondBar.skeleton);
		barBackground.draw(batch, Vector3.ZERO);
	}
}
