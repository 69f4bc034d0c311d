package com.draveria.sdk.plugin.apkload.env.api;

/** Stand-in for the plug-in loader's Activity base: a plain Android Activity. */
public abstract class LibActivity extends android.app.Activity {
}
