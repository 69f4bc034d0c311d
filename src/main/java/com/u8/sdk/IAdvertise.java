/*
 * Extends IPlugin and adds only the constant PLUGIN_TYPE, set to 7.
 */
package com.u8.sdk;

public interface IAdvertise extends IPlugin{
	public static final int PLUGIN_TYPE = 7;
}
