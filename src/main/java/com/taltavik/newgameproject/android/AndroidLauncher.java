/*
 * Sets up the Android Activity: the extension modules and the channel SDK start before the game
 * view exists, then GameApp is built with an AndroidPlatform and the view is handed to that
 * platform. A successful payment answer from the SDK is passed to ShopManager on libGDX's render
 * thread. The lifecycle callbacks forward start, resume, pause and stop to the extensions and the
 * SDK.
 */
package com.taltavik.newgameproject.android;

import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.bitmap.GameApp;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.billing.PurchaseInfo;
import com.taltavik.riextensions.utilities.EventParams;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.platform.U8Platform;

/**
 * The launcher Activity: starts the extension modules and the channel SDK, then runs GameApp on
 * libGDX's Android backend with an AndroidPlatform for this Activity.
 */
public class AndroidLauncher extends AndroidApplication
{
	/**
	 * The product of the payment in progress: AndroidPlatform.removeKey sets it, startPayment and
	 * the payment's answer read it.
	 */
	public static String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExtensionManager.init(this, new EventParams(), this);
		U8Platform.getInstance().init(this, new IU8SDKListener()
		{
			@Override
			public void onResult(int code, String msg)
			{
				// 10 is the channel's "paid"; every other answer leaves the purchase undone.
				if (code == 10)
				{
					// Copied into a local before posting, so the runnable uses the product that
					// was pending when the answer arrived, even if userId changes before it runs.
					final String productId = userId;
					Gdx.app.postRunnable(() -> ShopManager.onPurchaseSuccess(productId, new PurchaseInfo(productId), true));
				}
			}

			@Override
			public void onLoginResult(String result)
			{
			}

			@Override
			public void onSwitchAccount()
			{
			}
		});
		AndroidPlatform platform = new AndroidPlatform(this);
		View view = initializeForView(new GameApp(platform), new AndroidApplicationConfiguration());
		// The view exists only after initializeForView, so the platform can receive it no earlier
		// than here.
		platform.putValue(view);
		setContentView(view);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ExtensionManager.notifyStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ExtensionManager.notifyResume(this);
		U8SDK.getInstance().onResume();
	}

	@Override
	protected void onPause()
	{
		// Extensions and SDK are paused before super.onPause, the reverse of onResume, which
		// resumes them after super.onResume.
		ExtensionManager.notifyPause(this);
		U8SDK.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		ExtensionManager.notifyStop();
		super.onStop();
	}
}
