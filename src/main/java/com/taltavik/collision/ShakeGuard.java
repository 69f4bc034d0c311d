/*
 * Static reset clears the stored worker thread and the running flag.
 */
package com.taltavik.collision;

public class ShakeGuard
{
	private static boolean running;
	private static Thread worker;

	public static void reset()
	{
		worker = null;
		running = false;
	}
}
