package com.u8.sdk;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/** Stand-in for the U8 SDK's channel settings: key/value pairs read from a properties file in assets. */
public class SDKParams {
	private final Properties values;

	public SDKParams(Properties values) {
		this.values = values;
	}

	/** A missing file gives empty settings. */
	static SDKParams load(Context context, String assetName) {
		Properties values = new Properties();
		try (InputStream in = context.getAssets().open(assetName)) {
			values.load(new java.io.InputStreamReader(in, "UTF-8"));
		} catch (Exception e) {
			com.u8.sdk.log.Log.d("U8SDK", "no " + assetName + ": " + e);
		}
		return new SDKParams(values);
	}

	public String getString(String key) {
		return values.getProperty(key);
	}

	public int getInt(String key) {
		String value = values.getProperty(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
