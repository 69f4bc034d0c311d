package com.draveria.ygcv.tracking;

import android.content.Context;
import android.util.Log;

/** Stand-in for the tracking SDK, whose server is not to be had here: reports go to the device log. */
public class Agent {
	public static void reportElm(Context context, Elm elm) {
		Log.d("Agent", "channel " + elm.mChannelID);
	}

	public static void initWithIds(Context context, String appId, String tokenId) {
		Log.d("Agent", "init " + appId);
	}
}
