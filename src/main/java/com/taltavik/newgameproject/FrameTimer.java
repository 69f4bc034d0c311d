/*
 * Frame counter at a fixed 60 frames per second. tick advances only while running and returns true
 * once the count exceeds the duration, then restarts from zero, so a 0.3 s timer (18 frames) fires
 * on every 19th tick. start and stop both reset the count.
 */
package com.taltavik.newgameproject;

public class FrameTimer
{
	private float duration;
	private int frame;

	private boolean running;

	public FrameTimer(float duration)
	{
		setDuration(duration);
	}


	public static float framesToSeconds(int frames)
	{
		return frames / 60.0f;
	}



	private void setDuration(float durationInSeconds)
	{

		// Stored in frames and may be fractional: 0.25 s gives 15.
		duration = 60.0f * durationInSeconds;
		resetFrame();
	}

	private void resetFrame()
	{
		frame = 0;
	}

	public void setDurationSeconds(float durationInSeconds)
	{
		setDuration(durationInSeconds);
	}

	public boolean tick()
	{

		if (running)
		{

			frame += 1;
			// Strictly greater, so the timer fires one tick after the duration is reached.
			if (frame > duration)
			{

				resetFrame();
				return true;
			}
		}

		return false;
	}

	public void start()
	{

		running = true;
		resetFrame();
	}

	public void stop()
	{

		running = false;
		resetFrame();
	}

	public boolean isActive()
	{

		return isRunning();
	}

	public int getFrame()
	{

		return frame;
	}

	public float getElapsedSeconds()
	{

		return frame / 60.0f;
	}

	public boolean isRunning()
	{

		return running;
	}

	public float getDurationSeconds()
	{

		return duration / 60.0f;
	}

	public float getDuration()
	{

		return duration;
	}
}
