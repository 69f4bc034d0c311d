package com.u8.sdk.platform;

/** Stand-in for the U8 SDK's exit callback: called when the channel leaves the exit to the game. */
public interface U8ExitListener {
	void onGameExit();
}
