package com.draveria.ygcv.tracking;

/** Stand-in for the tracking SDK's channel report. */
public class Elm {
	public String mChannelID;
}
