package com.u8.sdk.platform;

import android.app.Activity;

import com.u8.sdk.HuaWeiSDK;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

import java.util.UUID;

/** Stand-in for the U8 SDK's facade: the game's calls, handed on to the channel plug-in (HuaWeiSDK) on the UI thread. */
public class U8Platform {
	private static U8Platform instance;

	public static U8Platform getInstance() {
		if (instance == null) {
			instance = new U8Platform();
		}
		return instance;
	}

	public void init(final Activity activity, final IU8SDKListener listener) {
		activity.runOnUiThread(() -> U8SDK.getInstance().init(activity, listener));
	}

	public void login(final Activity activity) {
		U8SDK.getInstance().setContext(activity);
		activity.runOnUiThread(() -> HuaWeiSDK.getInstance().login());
	}

	/** The order id is made here, as the U8 server would before the channel is asked to pay. */
	public void pay(final Activity activity, final PayParams params) {
		U8SDK.getInstance().setContext(activity);
		params.setOrderID(UUID.randomUUID().toString());
		activity.runOnUiThread(() -> HuaWeiSDK.getInstance().pay(params));
	}

	/** The channel shows no exit screen of its own, so the exit goes back to the game. */
	public void exitSDK(final U8ExitListener listener) {
		U8SDK.getInstance().runOnMainThread(listener::onGameExit);
	}

	public void submitExtraData(final UserExtraData data) {
		U8SDK.getInstance().runOnMainThread(() -> HuaWeiSDK.getInstance().sendExtraData(data));
	}
}
