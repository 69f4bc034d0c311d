/*
 * Wraps HMSAgent for a U8SDK channel: it reads app, merchant and signing parameters, connects to
 * HMS, logs the player in, forwards role data and builds signed payment and order-check requests.
 * The SDKState field moves forward from StateDefault through StateIniting and StateInited to
 * StateLogin and StateLogined, and each entry point compares its ordinal to decide whether to run.
 * A login() made before initialisation finishes sets loginAfterInit and starts initSDK, and the
 * connect callback calls login() once the state reaches StateInited. Outcomes reach the game
 * through U8SDK.onResult, onLoginResult and onSwitchAccount, with a numeric code for each case.
 */
package com.u8.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.json.JSONObject;

public class HuaWeiSDK{
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static HuaWeiSDK instance = null;
	
	/**
	 * Filled by parseSDKParams; payID becomes merchantId and privateKey signs both request types,
	 * so these must be parsed before pay or checkFailedOrder builds a request.
	 */
	private String appID;
	private String payID;
	private String privateKey;
	private String compName;
	/**
	 * Starts at StateDefault; failures during init or connect put it back there so that a later
	 * call can retry.
	 */
	private SDKState state = SDKState.StateDefault;
	
	/**
	 * Set when login() arrives before init completes; it is cleared and acted on in the connect
	 * success branch.
	 */
	private boolean loginAfterInit = false;
	
	private HuaWeiSDK(){
	}
	
	public static HuaWeiSDK getInstance(){
		if (instance == null) {
			instance = new HuaWeiSDK();
		}
		
		return instance;
	}
	
	private void parseSDKParams(SDKParams params) {
		appID = params.getString("HuaWei_AppID");
		payID = params.getString("HuaWei_CPID");
		privateKey = params.getString("HuaWei_PrivateKey");
		compName = params.getString("HuaWei_CompanyName");
	}
	
	/**
	 * Initialises HMSAgent with the Application only; the connection and the state machine start
	 * later in initSDK.
	 */
	public void initSDKInApplication(){
		try {
			HMSAgent.init(U8SDK.getInstance().getApplication());
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
		
	/**
	 * Parsing failures are only printed here; initSDK() reports its own failures with code 2.
	 */
	public void initSDK(SDKParams params){
		try {
			parseSDKParams(params);
			initSDK();
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	private void initSDK(){
		try{
			// Any state from StateIniting onward blocks a second init, so a repeated login() while
			// connecting only leaves loginAfterInit set.
			if (this.state.ordinal() >= SDKState.StateIniting.ordinal()) {
				Log.w("U8SDK", "already inited or initing. just igore");
				return;
			}
			state = SDKState.StateIniting;
						
			// Shows the HMS floating window while the activity is resumed and hides it while it is
			// paused.
			U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

				@Override
				public void onResume() {
					try{
						HMSAgent.Game.showFloatWindow(U8SDK.getInstance().getContext());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onPause(){
					try{
						HMSAgent.Game.hideFloatWindow(U8SDK.getInstance().getContext());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
						
			connect();
		}catch(Exception e){
			// Rolling back to StateDefault lets the next login() or initSDK() try again.
			state = SDKState.StateDefault;
			e.printStackTrace();
			U8SDK.getInstance().onResult(2, "init failed."+e.getMessage());
		}
	}
	
	private void connect(){
		Log.d("U8SDK", "begin connect...");
		HMSAgent.connect(U8SDK.getInstance().getContext(), new ConnectHandler() {

			@Override
			public void onConnect(final int rst) {
				Log.d("U8SDK", "connect result:"+rst);
				// The connect result arrives on an HMS callback, so state changes and follow-up
				// calls are moved to the main thread.
				U8SDK.getInstance().runOnMainThread(new Runnable(){

					@Override
					public void run() {
						switch(rst){
						case 0:
							Log.d("SDK", "connect success. call check update.");
							HMSAgent.checkUpdate(U8SDK.getInstance().getContext(), new CheckUpdateHandler(){
								@Override
								public void onResult(int rst) {
									Log.d("U8SDK", "huawei checkupdate success. rst:"+rst);
								}
							});
							
							U8SDK.getInstance().onResult(1, "init success");
							
							// Set before the deferred login so that login() passes its ordinal
							// check instead of deferring again and calling initSDK, which would
							// return early.
							state = SDKState.StateInited;
							
							if(loginAfterInit){
								loginAfterInit = false;
								login();
							}
							break;
						case 13:
							// user canceled the connection: try again
							state = SDKState.StateDefault;
							Log.d("U8SDK", "connected failed. user canceled");
							connect();
							break;
						// Any other code ends init with result 2; loginAfterInit stays set, so the
						// next successful init will still log in.
						default:
							state = SDKState.StateDefault;
							U8SDK.getInstance().onResult(2, "init failed");
							break;
						}
					}
				});
			}
		});
	}
	
	
	public void login() {
		// Before StateInited the request is deferred: the flag is set, init starts, and login runs
		// from the connect callback.
		if(this.state.ordinal()<SDKState.StateInited.ordinal()){
			loginAfterInit = true;
			initSDK();
			return;
		}
		
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		
		try{			
			// StateLogin is set before the HMS call so that an exception thrown by it can roll
			// back to StateInited and report code 5.
			this.state = SDKState.StateLogin;
			loginSDK();
		}catch(Exception e){
			this.state = SDKState.StateInited;
			e.printStackTrace();
			U8SDK.getInstance().onResult(5, "login failed. exception:"+e.getMessage());
		}
	}
	
	private void loginSDK(){
		// The callback decides the outcome: success with a user, one of the listed retry codes, or
		// any other failure reported as code 5.
		HMSAgent.Game.login(new LoginHandler() {
			
			@Override
			public void onResult(int retCode, GameUserData user) {
				Log.w("U8SDK", "login sdk result. game login: onResult: retCode=" + retCode);
				if (retCode == 0 && user != null) {
					
					Log.w("U8SDK", "game login: onResult: retCode=" + retCode + "  user=" + user.getDisplayName() + "|" + user.getPlayerId() + "|" + user.getIsAuth() + "|"
							+ user.getPlayerLevel());
					
					U8SDK.getInstance().runOnMainThread(new Runnable(){

						@Override
						public void run() {
							HMSAgent.Game.showFloatWindow(U8SDK.getInstance().getContext());
						}
					});
					
					// Only an authenticated user (isAuth equal to 1) moves the state to
					// StateLogined and reaches onLoginResult; playerId is the only value taken
					// from the user, and the other three keys are fixed strings.
					if (user.getIsAuth() != null && user.getIsAuth() == 1) {
                      	state = SDKState.StateLogined;
                      	String playerId = user.getPlayerId();
                      	try{
                      		JSONObject json = new JSONObject();
                      		json.put("ts", "none");
                      		json.put("playerId", playerId);
                      		json.put("accessToken", "none");
    						json.put("nickName", "none");
                      		U8SDK.getInstance().onLoginResult(json.toString());
                      	}catch(Exception e){
                      		U8SDK.getInstance().onResult(5, "login failed");
                      		e.printStackTrace();
                      	}
					}
				} else if (retCode == 7014 || retCode == 7008 || retCode == 7003 || retCode == 7004) {
					// For these four codes, login is retried by another loginSDK call 800 ms later
					// on the main looper, with no retry counter.
					Log.d("U8SDK", "now to relogin....");
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){

						@Override
						public void run() {
							Log.d("U8SDK", "huawei login again");
							loginSDK();
						}
					}, 800);
				} else {
					Log.d("U8SDK", "login failed. game login: onResult: retCode=" + retCode);
					U8SDK.getInstance().onResult(5, "login failed");
				}
			}

			// An account change reported by HMS is passed straight to U8SDK as a switch-account
			// event.
			@Override
			public void onChange() {
				Log.d("U8SDK", "huawei sdk onChange...");

				U8SDK.getInstance().onSwitchAccount();
			}
		}, 1);
	}
	
	/**
	 * True only in StateLogined, the last constant.
	 */
	public boolean isLogined(){
		return state.ordinal()>=SDKState.StateLogined.ordinal();
	}
	
	public void sendExtraData(UserExtraData data){
		// Extra data of type 1 is dropped; every other type is copied into a GamePlayerInfo and
		// saved, and the result is only logged.
		if(data.getDataType() == 1){
			return;
		}
		
		GamePlayerInfo gpi = new GamePlayerInfo();
		gpi.area = data.getServerName();
		gpi.rank = data.getRoleLevel();
		gpi.role = data.getRoleName();
		gpi.sociaty = data.getPartyName();
		HMSAgent.Game.savePlayerInfo(gpi,new SaveInfoHandler(){

			@Override
			public void onResult(int retCode) {
				Log.d("U8SDK", "game savePlayerInfo: onResult=" + retCode);
			}
			
        });
	}
	
	/**
	 * Queries the order by its ID and maps the reply: 0 gives 50; -1005, 30002 or 30005 give 52;
	 * any other code, or an exception while building or sending, gives 51, always with the order
	 * ID as the message.
	 */
	public void checkFailedOrder(final PayParams order){
		try {
			OrderRequest req = createOrderCheckReq(order);
			HMSAgent.Pay.getOrderDetail(req, new GetOrderHandler(){

				@Override
				public void onResult(int retCode, OrderResult orderRst) {
					Log.d("U8SDK", "check order pay code:" + retCode);
					
					if(retCode == 0){
						U8SDK.getInstance().onResult(50, order.getOrderID());
					}else if(retCode == -1005 || retCode == 30002 || retCode == 30005){
						U8SDK.getInstance().onResult(52, order.getOrderID());
					}else{
						U8SDK.getInstance().onResult(51, order.getOrderID());
					}
				}
				
			});
		} catch (Exception e) {
			U8SDK.getInstance().onResult(51, order.getOrderID());
			e.printStackTrace();
		}
	}
	
	public void pay(final PayParams params){
		// The network check comes first, so no signed request is built while offline; the result
		// in that case is code 0.
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		
		try {
			PayReq payReq = createPayReq(params);
			HMSAgent.Pay.pay(payReq, new PayHandler() {
				
				@Override
				public void onResult(int retCode, PayResultInfo payInfo) {
					Log.d("U8SDK", "pay code:" + retCode);
					
					// Success needs both code 0 and a non-null payInfo; the same three codes as in
					// checkFailedOrder give 34 here, and all others give 11.
					if(retCode == 0 && payInfo != null){
						U8SDK.getInstance().onResult(10, "pay success");
					}else if(retCode == -1005 || retCode == 30002 || retCode == 30005){
						U8SDK.getInstance().onResult(34, "pay failed");
					}else{
						U8SDK.getInstance().onResult(11, "pay failed");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			U8SDK.getInstance().onResult(11, "pay failed.exception:"+e.getMessage());
		}
	}
		
	private PayReq createPayReq(PayParams data) {
		PayReq payReq = new PayReq();

		// Appends a fixed suffix to the price, e.g. a price of 6 gives "6.00".
		String amount = data.getPrice()+".00";
		
		payReq.productName = data.getProductName();
		payReq.productDesc = data.getProductDesc();
		payReq.merchantId = payID;
		payReq.applicationID = appID;
		payReq.amount = amount;
		payReq.requestId = data.getOrderID();
		payReq.country = "CN";
		payReq.currency = "CNY";
		payReq.sdkChannel = 1;
		payReq.urlVer = "2";
		payReq.merchantName = compName;
		payReq.serviceCatalog = "X6";
		payReq.extReserved = "V2";
		
		// The signature is computed last from the request object, so every field it covers must be
		// assigned above.
		payReq.sign = PaySignUtil.calculateSignString(payReq, privateKey);
		return payReq;
	}
	
	private OrderRequest createOrderCheckReq(PayParams data){
        OrderRequest payReq = new OrderRequest();
        payReq.merchantId=payID;
        payReq.requestId=data.getOrderID();
        payReq.keyType="1";
        // The current time in milliseconds as a decimal string.
        payReq.time=System.currentTimeMillis()+"";
        //获取签名串
        payReq.sign = PaySignUtil.calculateSignString(payReq, privateKey);
        return payReq;
}
	
	/**
	 * Declaration order is the progression compared by ordinal in initSDK, login and isLogined;
	 * reordering the constants changes those checks.
	 */
	enum SDKState{
		StateDefault,
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined,
	}

}
