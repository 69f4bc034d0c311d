package com.draveria.sdk.plugin.apkload.env.api;

/** Stand-in for the plug-in loader's Service base: a plain Android Service. */
public abstract class LibService extends android.app.Service {
}
