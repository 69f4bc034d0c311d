package com.huawei.android.hms.agent.game.handler;

/** Stand-in for the HMS agent's player-info callback. */
public interface SaveInfoHandler {
	void onResult(int retCode);
}
