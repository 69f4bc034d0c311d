/*
 * A lazily created singleton that reads two IDs from SDKParams and starts the tracking Agent with
 * them, after reporting the current channel.
 */
package com.u8.sdk;

import com.draveria.ygcv.tracking.Agent;
import com.draveria.ygcv.tracking.Elm;
import com.u8.sdk.log.Log;

public class UUAdvertiseSDK{
	private static UUAdvertiseSDK instance = null;
	
	public static UUAdvertiseSDK getInstance(){
		if (instance == null) {
			instance = new UUAdvertiseSDK();
		}
		
		return instance;
	}
	
	public void initSDK(SDKParams params) {
		try{
			Log.d("U8SDK", "UUAdvertiseSDK init begin:");
			String APP_ID = params.getString("UU_APP_ID");
			String Token_ID = params.getString("UU_Token_ID");

			// The current channel, converted to a String, is reported before initWithIds is
			// called; any exception in these steps is only printed.
			Elm elm = new Elm();
			elm.mChannelID = "" + U8SDK.getInstance().getCurrChannel();
			Agent.reportElm(U8SDK.getInstance().getContext(), elm);
			
			Agent.initWithIds(U8SDK.getInstance().getContext(), APP_ID, Token_ID);
			Log.d("U8SDK", "UUAdvertiseSDK init end");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
