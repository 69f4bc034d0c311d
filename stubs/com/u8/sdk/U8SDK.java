package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.log.Log;

/**
 * Stand-in for the U8 channel SDK's core: it holds the game's Activity and the channel's settings,
 * hands the game's calls to the channel plug-in this project holds (HuaWeiSDK) and passes the
 * plug-in's results back to the listener the game registered.
 */
public class U8SDK {
	private static U8SDK instance;

	private Activity context;
	private SDKParams params = new SDKParams(new java.util.Properties());
	private IU8SDKListener listener;
	private ActivityCallbackAdapter activityCallback;
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	/**
	 * Reads the channel's settings (assets/developer_config.properties) and starts the plug-ins:
	 * the channel's and the advertising tracker's.
	 */
	public void init(Activity activity, IU8SDKListener listener) {
		this.context = activity;
		this.listener = listener;
		this.params = SDKParams.load(activity, "developer_config.properties");
		HuaWeiSDK.getInstance().initSDK(params);
		UUAdvertiseSDK.getInstance().initSDK(params);
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity activity) {
		this.context = activity;
	}

	public Application getApplication() {
		return context.getApplication();
	}

	public int getCurrChannel() {
		return params.getInt("U8_Channel");
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void runOnMainThread(Runnable runnable) {
		mainThreadHandler.post(runnable);
	}

	public void onResult(int code, String msg) {
		Log.d("U8SDK", "onResult " + code + ": " + msg);
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(String result) {
		Log.d("U8SDK", "onLoginResult " + result);
		if (listener != null) {
			listener.onLoginResult(result);
		}
	}

	public void onSwitchAccount() {
		if (listener != null) {
			listener.onSwitchAccount();
		}
	}

	/** The Activity's lifecycle, handed on to the plug-in's callback. */
	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}
}
