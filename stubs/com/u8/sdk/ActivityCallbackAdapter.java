package com.u8.sdk;

/** Stand-in for the U8 SDK's Activity-lifecycle callback: does nothing unless a plug-in overrides it. */
public class ActivityCallbackAdapter {
	public void onResume() {
	}

	public void onPause() {
	}
}
