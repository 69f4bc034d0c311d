package com.u8.sdk.log;

/** Stand-in for the U8 SDK's logger: writes to Android's log. */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
