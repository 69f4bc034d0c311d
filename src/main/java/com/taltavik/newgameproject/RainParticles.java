/*
 * Animates a fixed set of 25 rain drops in world coordinates around the camera and draws each one
 * scaled by its speed. updateParticles must run each frame before drawParticles. It copies the
 * world's camera offset, starts the effect only once that offset's y is non-zero, and then moves
 * and wraps every drop. drawParticles does nothing until the effect has started, and it turns each
 * drop back into screen space by subtracting the camera offset.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Vector3;

public class RainParticles {
	private Vector3 []positions;
	private float []speeds;
	private boolean active;
	/**
	 * Copied from the world's camera offset on each update, so the random and wrap bounds below
	 * are the camera rectangle shifted into world space.
	 */
	private Vector3 cameraOffset=new Vector3();
	private void initParticles(){
		positions=new Vector3[25];
		speeds=new float[25];
		for(int i=0;i<positions.length;i++){
			positions[i]=new Vector3();
			positions[i].x=randomX();
			positions[i].y=randomY();
			speeds[i]=randomSpeed();
		}
	}
	private float randomSpeed(){
		// Gives tenths starting at 0.1. The same value sets both the fall rate and the draw scale,
		// so slower drops are drawn smaller.
		return PlatformUtils.randomIntRange(1, 10)/10.0f;
	}
	private float randomY(){
		return PlatformUtils.randomIntRange((int)(GamePlayView.world.cameraRect.getTop()+cameraOffset.y),(int)(GamePlayView.world.cameraRect.getBottom()+cameraOffset.y));
	}
	private float randomX(){
		return PlatformUtils.randomIntRange((int)(GamePlayView.world.cameraRect.getLeft()+cameraOffset.x),(int)(GamePlayView.world.cameraRect.getRight()+cameraOffset.x));
	}
	public void updateParticles(){
		cameraOffset.x=GamePlayView.world.cameraOffset.x;
		cameraOffset.y=GamePlayView.world.cameraOffset.y;
		if (!active){
			if (GamePlayView.world.cameraOffset.y==0) return;
			active=true;
			initParticles();
		}
		for(int i=0;i<positions.length;i++){
			positions[i].x+=-1;
			// Each update moves a drop one unit left and 3 times its speed down; a drop with speed
			// 0.5 moves 1.5 units per update.
			positions[i].y+=3.0f*speeds[i];
			// wrap drops that leave the visible area back to the opposite edge
			if (positions[i].y>GamePlayView.world.cameraRect.getBottom()+cameraOffset.y){
				positions[i].x=randomX();
				positions[i].y=GamePlayView.world.cameraRect.getTop()+cameraOffset.y;
				speeds[i]=randomSpeed();
			}else if (positions[i].y<GamePlayView.world.cameraRect.getTop()+cameraOffset.y){
				positions[i].x=randomX();
				speeds[i]=randomSpeed();
				positions[i].y=GamePlayView.world.cameraRect.getBottom()+cameraOffset.y;
			}
			// Adding the bitmap width keeps a drop in place until it has fully left past the left
			// edge, and only then does it reappear at the right.
			if (positions[i].x+Constants.rainDropBitmap.width()<GamePlayView.world.cameraRect.getLeft()+cameraOffset.x){
				positions[i].x=GamePlayView.world.cameraRect.getRight()+cameraOffset.x;
			}else if (positions[i].x>GamePlayView.world.cameraRect.getRight()+cameraOffset.x){
				positions[i].x=GamePlayView.world.cameraRect.getLeft()+cameraOffset.x-Constants.rainDropBitmap.width();
			}
		}
	}
	public void drawParticles(PolygonSpriteBatch polygonSpriteBatch){
		if (!active) return;
		for(int i=0;i<positions.length;i++){
			Bitmap.drawBitmapTransformed(polygonSpriteBatch, Constants.rainDropBitmap,(int)(positions[i].x-GamePlayView.world.cameraOffset.x),(int)(positions[i].y-GamePlayView.world.cameraOffset.y),0,0,0,speeds[i],speeds[i]);
		}
	}
	public void deallocate(){
		positions=null;
		speeds=null;
	}
	public RainParticles() {
	}
}
