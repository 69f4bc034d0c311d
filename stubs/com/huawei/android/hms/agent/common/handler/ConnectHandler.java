package com.huawei.android.hms.agent.common.handler;

/** Stand-in for the HMS agent's connect callback. */
public interface ConnectHandler {
	void onConnect(int rst);
}
