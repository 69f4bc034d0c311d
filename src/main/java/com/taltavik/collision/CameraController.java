/*
 * Keeps a y-down world camera and a UI camera, each in a stretch viewport of the game's screen
 * size, and changes only the world camera after construction. Zoom and pan update that camera at
 * once, and offset holds the running sum of all pans. Shake starts a background thread that calls
 * pan with an alternating, fading vertical shift and then pans back by the total. The static flag
 * stops a second shake from starting while one runs.
 */
package com.taltavik.collision;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.taltavik.bitmap.PlatformUtils;

public class CameraController
{
	public static boolean shaking;
	public Vector3 offset;
	public float zoom;
	public float tilt;
	public OrthographicCamera worldCamera;
	public OrthographicCamera uiCamera;
	public StretchViewport worldViewport;
	public StretchViewport uiViewport;

	public CameraController()
	{
		this.offset = new Vector3();
		zoom = 1;
		tilt = 0;
	
		// Both cameras and viewports are sized GameManager.screenWidth by GameManager.screenHeight.
		worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
		// Passing true puts the origin at the top left with y pointing down.
		worldCamera.setToOrtho(true);
		worldCamera.near=-1000;
		worldCamera.far=1000;
		uiCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
		uiCamera.setToOrtho(true);
		worldViewport=new StretchViewport(GameManager.screenWidth, GameManager.screenHeight,worldCamera);
		uiViewport=new StretchViewport(GameManager.screenWidth, GameManager.screenHeight,uiCamera);
		worldCamera.update(false);
	}

	public void setZoom(float z)
	{
		zoom = z;
		// The camera zoom is the inverse of the stored factor, so setZoom(2) gives a camera zoom
		// of 0.5 and the world appears twice as large.
		worldCamera.zoom = 1 / z;
		worldCamera.update(false);
	}
	
	public void pan(float x, float y)
	{

		offset.x += x;
		offset.y += y;
		worldCamera.translate(x, y);
		worldCamera.update(false);
			
	}
	
	public void shake(final int duration,final float intensity,final int frequency)
	{
		
			if (!shaking)
			{
				shaking = true;
				new Thread()
				{
					@Override
					public void run()
					{
						long start = PlatformUtils.currentTimeMillis();
						int direction = -1;

						float shiftY;

						float afterStrength;

						int currentTime;

						// total offset applied so far, undone at the end
						float totalShift = -intensity / 2 + 0;

						// Starting half an intensity up centres the alternating shifts on the
						// original position, and that half is already counted in totalShift so the
						// final pan removes it.
						pan(0, -intensity / 2);
						PlatformUtils.sleep(50);
						
						while ((currentTime = (int) (PlatformUtils.currentTimeMillis() - start)) < duration)
						{
							afterStrength = GeometryUtils.interpolate(intensity, 0.0f,
									(float) currentTime / duration);

							direction *= -1;
							// The amplitude fades linearly from intensity to 0 over duration,
							// flips sign each step and is rounded to two decimals; with intensity
							// 10 and duration 1000, a step at 500 ms shifts by about 5.
							shiftY = Math.round((afterStrength * direction) * 100) / 100f;
							totalShift += shiftY;
							pan(0, shiftY);
							PlatformUtils.sleep(frequency);
						}
						
						pan(0, -totalShift);
						shaking = false;
					}
				}.start();
			}
		

	}

}
