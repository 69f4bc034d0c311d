package com.u8.sdk;

/** Stand-in for the U8 SDK's plug-in marker type. */
public interface IPlugin {
}
