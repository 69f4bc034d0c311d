package com.u8.sdk;

/** Stand-in for the U8 SDK's listener: what the channel plug-in reports reaches the game here. */
public interface IU8SDKListener {
	/** Result codes as HuaWeiSDK reports them: 1 init success, 2 init failed, 5 login failed, 10 paid, 11 and 34 not paid, 0 no network. */
	void onResult(int code, String msg);

	void onLoginResult(String result);

	void onSwitchAccount();
}
