/*
 * Bridges the shared game code to Android by implementing PlatformApi, with most calls posted to
 * the UI thread. It shows text-input and button dialogs, and the entered text or the pressed
 * button index goes back to GameApp.instance. It also checks attached input devices and reads app
 * metadata and sound lengths. Purchases, login, exit and extra data go through the U8Platform
 * singleton. Every method uses the static appContext stored by the constructor, and reset() needs
 * putValue() to have stored the game view first.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformApi;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.GameManager;
import com.taltavik.riextensions.utilities.DeviceUtils;
import com.taltavik.riextensions.utilities.Log2;
import com.u8.sdk.PayParams;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8Platform;

import java.io.IOException;

public class AndroidPlatform implements PlatformApi
{
	/**
	 * Static, so the last constructed instance sets it for all callers; several methods cast it to
	 * Activity.
	 */
	public static Context appContext;
	private View gameView;
	/**
	 * The context must be an Activity, or the cast below throws ClassCastException.
	 */
	public AndroidPlatform(Context context)
	{
		appContext = context;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Pixel size of the default display at construction time; rotation later does not update
		// these.
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

	/**
	 * Resolves the application label from its string resource id.
	 */
	public String getName()
	{
		int id=appContext.getApplicationInfo().labelRes;
		return (String)appContext.getString(id);
	}
	/**
	 * Returns the package versionCode as text, e.g. "12", or "-1" when the package lookup throws.
	 */
	public String getLabel()
	{
		int version  = -1;
		try
		{
			version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		}
		catch ( Exception e)
		{
			
		}		
		return ( "" + version); 
		
	}
	/**
	 * Clears the previous answer before the dialog is posted, so stale text is never read while
	 * the new dialog is open.
	 */
	public void openFile(String message)
	{
		inputConfirmed=false;
		inputText=null;
		((Activity)appContext).runOnUiThread(new Runnable() 
		{
		      public void run() 
		      {
		    	  showDialog(message);      
		      }
		});
	}
	/**
	 * selectedIndex is reset on the UI thread just before the dialog is built.
	 */
	public void showAlert(final String title,final String message, final String[] buttons)
	{
		((Activity)appContext).runOnUiThread(new Runnable() 
		{
		      public void run() 
		      {
		    	  selectedIndex = -1;
		    	  show(title,message,buttons);      
		      }
		});
	}
	/**
	 * Must run on the UI thread, which openFile ensures through runOnUiThread.
	 */
	private void showDialog(final String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage(message);        		        			
		final EditText text = new EditText(appContext);
		// Caps typed input at 15 characters.
		InputFilter LengthFilter = new InputFilter.LengthFilter(15);
		text.setFilters(new InputFilter[] {LengthFilter});
		alertDialogBuilder.setView(text);
		
		// With no cancel path, the Ok button is the only way out, so the game always gets a
		// message.
		alertDialogBuilder.setCancelable(false);
		
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) 
			{
				inputText = text.getText().toString();
				inputConfirmed = true;  
				// Blank or whitespace-only input such as "   " goes to the game as null, other
				// text goes as typed.
				if(inputText!=null && inputText.trim().equals(""))
				{
					GameApp.instance.sendGameMessage(null);
				}
				else
				{
					GameApp.instance.sendGameMessage(inputText);
				}
			}
		});
		alertDialogBuilder.show ();
	}
	
	/**
	 * An actual instance of the dialog class to have a reference for later.
	 */
	ButtonDialog dialog;
	
	/**
	 * Text entered in the input dialog.
	 */
	String inputText="";
	/**
	 * Set true only when Ok is pressed in the input dialog.
	 */
	boolean inputConfirmed;
	/**
	 * Total width of the screen in pixel.
	 */
	int screenWidth;
	
	/**
	 * Total height of the screen in pixel.
	 */
	int screenHeight;
	
	@Override
	public void setPosition(int x, int y){}
	
	/**
	 * The object must be the game's View; reset() invalidates it later.
	 */
	@Override
	public void putValue(Object obj) 
	{
		gameView = (View)obj;
	}
	
	/**
	 * Only logs; the value and key are ignored.
	 */
	@Override
	public void putKeyValue(Object value, String key)
	{
		Log2.log("sendInputToProcess currently not supported on Android");
	}

	/**
	 * Only logs and always returns null.
	 */
	@Override
	public Object getValue(String key)
	{
		Log2.log("runExternalProcess currently not supported on Android");
		return null;
	}
	
	/**
	 * Scans every input device and writes the shared GameManager.isPaused flag for each one,
	 * setting it true for an alphabetic hardware keyboard, then returns that flag.
	 */
	@Override
	public boolean isBusy()
	{
		int[] devicesIds = InputDevice.getDeviceIds();
		for (int devicesId : devicesIds) {
		    InputDevice device = InputDevice.getDevice(devicesId);
		    // Alphabetic hardware keyboard
		    if ((device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
		    {
		        GameManager.isPaused = true;
		    }
		    else
		    {
		        GameManager.isPaused = false;
		    }
		}
		return GameManager.isPaused;
		
	}

	/**
	 * Called on the UI thread from showAlert; the ButtonDialog reports the pressed index itself.
	 */
	private void show(String title,final String message, String[] buttonLabels)
	{
		/**
		 * Create one button slot per label given by the caller.
		 */
		this.dialogButtons = new Button[buttonLabels.length];
		dialog = new ButtonDialog(appContext, title, message, buttonLabels);
		
		/**
		 * Set that the dialog can't be dismissed through a back button.
		 */
		dialog.setCancelable(false);

		// Any exception from showing the dialog is only printed, so the caller is not told that
		// nothing appeared.
		try
		{
			 dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Buttons of the current alert dialog.
	 */
	Button[] dialogButtons;

	/**
	 * Selected index of the pressed button.
	 */
	static int selectedIndex = -1;

	public void setFlag(String flagId, boolean state){}

	/**
	 * Opens a send chooser with a subject built as name, " v", versionCode, e.g. "App v12 Android
	 * Feedback".
	 */
	public void flush()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@gamestudio.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, getName() + " v" +getLabel()+ " Android Feedback");
		appContext.startActivity(intent);
	}

	/**
	 * Opens the store listing for this package through an ACTION_VIEW intent.
	 */
	public void close()
	{
		appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ appContext.getApplicationContext().getPackageName())));
	}
	/**
	 * The product id is stored in AndroidLauncher.userId before startPayment runs, because
	 * startPayment reads it from there rather than taking a parameter.
	 */
	public void removeKey(String productId)
	{
		final String[] id = {productId};
		DeviceUtils.runOnUiThread(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AndroidLauncher.userId = id[0];
				startPayment();
			}
		}));
	}
	
	/**
	 * Returns the device model string from Build.MODEL.
	 */
	public String getStatus()
	{
		String model = android.os.Build.MODEL;
		return	model;
	}

	public void pauseService()
	{
	}

	public void resumeService()
	{
	}

	/**
	 * Invalidates the stored game view on the UI thread so it is redrawn.
	 */
	public void reset()
	{
		DeviceUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gameView.invalidate();
			}
		});
	}
	
	/**
	 * True as soon as any device reports joystick or gamepad source bits, e.g. a controller whose
	 * sources include SOURCE_GAMEPAD; false with no such device.
	 */
	public boolean isReady()
	{
		  boolean value = false;
		  int[] devicesIds = InputDevice.getDeviceIds();
		  for (int devicesId : devicesIds) {
			    InputDevice device = InputDevice.getDevice(devicesId);
			    int sources = device.getSources();
			    
			    if (((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)|| ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)) {
			      value = true;
			      break;
			    }
			  }
		  return value;
	}
	
	/**
	 * Normalises the asset path by dropping one leading slash and adding ".ogg" unless it already
	 * ends in "ogg", so "/sfx/jump" becomes "sfx/jump.ogg".
	 */
	public int getSoundDuration(String relativeFileURL)
	{
		String gUrl = relativeFileURL;
		if(relativeFileURL.startsWith("/"))gUrl=relativeFileURL.substring(1);
		if(!gUrl.endsWith("ogg"))gUrl=gUrl+".ogg";
		// Stays -1 when the asset cannot be opened.
		int duration = -1;
		AssetFileDescriptor fd;
		try
		{
			fd = appContext.getAssets().openFd(gUrl);
			// Offset and length bound the clip inside the packed asset file, which the retriever
			// needs to read only that sound.
			long start = fd.getStartOffset();
			long end = fd.getLength();
	    	MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
	    	metaRetriver.setDataSource(fd.getFileDescriptor(),start,end);
	    	// The retriever reports duration in milliseconds as text.
	    	duration = Integer.parseInt(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}
		catch(IOException e) 
		{
			e.printStackTrace();
		}
		return duration;
	}
	
  /**
   * Starts a U8Platform login with the activity, handed to DeviceUtils.runOnUiThread.
   */
  public void clearAll()
  {
	 DeviceUtils.runOnUiThread(new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				U8Platform.getInstance().login((Activity)appContext);	
			}
		}));
  }
  
  /**
   * Asks U8Platform to exit; if it hands exit back to the game, a two-button confirm dialog is
   * shown whose one runnable calls PlatformUtils.flushLogs.
   */
  public void startService()
  {
   U8Platform.getInstance().exitSDK(new U8ExitListener() 
	{
			@Override
			public void onGameExit() 
			{
				PlatformUtils.showDialogWithCallbacks(1, "Barren Lab", "Do you want to exit the lab?", new String[]{"Yes", "No"}, new Runnable[]{new Runnable()
				{
					@Override
					public void run() 
					{
						PlatformUtils.flushLogs();
					}
				  }});
			}
	});
  }
  
  /**
   * Submits a fixed set of role and server values; the timestamps are seconds since the epoch,
   * from milliseconds divided by 1000.
   */
  public void stopService()
  {
	  UserExtraData data = new UserExtraData();
	  data.setDataType(3);
	  data.setMoneyNum(100);
	  data.setRoleCreateTime(System.currentTimeMillis()/1000);
	  data.setRoleID("role_100");
	  data.setRoleName("test_112");
	  data.setRoleLevel("10");
	  data.setRoleLevelUpTime(System.currentTimeMillis()/1000);
	  data.setServerID(10);
	  data.setServerName("server_10");
	  U8Platform.getInstance().submitExtraData(data);
	  
  }
  
  /**
   * Builds the payment request for the product id held in AndroidLauncher.userId and sends it
   * through U8Platform.
   */
  public void startPayment()
  {
	  PayParams params = new PayParams();
      // userId must be non-null, since switching on a null String throws NullPointerException.
      switch (AndroidLauncher.userId) 
      {
          case "candy_pack_1": 
              params.setPrice(3);
              params.setProductId("candy_pack_1");
              params.setProductName("一把糖果");  
              params.setProductDesc("获得5000颗糖果");   
              break;
          case "candy_pack_2": 
              params.setPrice(6);
              params.setProductId("candy_pack_2");
              params.setProductName("一盒糖果");  
              params.setProductDesc("获得15000颗糖果");   
              break;
          case "candy_pack_3": 
              params.setPrice(8);
              params.setProductId("candy_pack_3");
              params.setProductName("一堆糖果");  
              params.setProductDesc("获得25000颗糖果");   
              break;
          case "candy_pack_4": 
              params.setPrice(12);
              params.setProductId("candy_pack_4");
              params.setProductName("一箱糖果");  
              params.setProductDesc("获得50000颗糖果");   
              break; 
          case "candy_pack_5": 
              params.setPrice(25);
              params.setProductId("candy_pack_5");
              params.setProductName("一车糖果");  
              params.setProductDesc("获得125000颗糖果");   
              break;
          case "candy_pack_6": 
              params.setPrice(60);
              params.setProductId("candy_pack_6");
              params.setProductName("糖果卡车");  
              params.setProductDesc("获得300000颗糖果");   
              break;
          case "candy_pack_7": 
              params.setPrice(108);
              params.setProductId("candy_pack_7");
              params.setProductName("糖果商店");  
              params.setProductDesc("获得500000颗糖果");   
              break;  
          case "candy_pack_8": 
              params.setPrice(208);
              params.setProductId("candy_pack_8");
              params.setProductName("糖果商城");  
              params.setProductDesc("获得1000000颗糖果");   
              break;
          case "combo_pack_1": 
              params.setPrice(6);
              params.setProductId("combo_pack_1");
              params.setProductName("新手礼包");  
              params.setProductDesc("获得安吉拉+5条额外生命+慢跑帽+9000颗糖果");   
              break;
          case "combo_pack_2": 
              params.setPrice(8);
              params.setProductId("combo_pack_2");
              params.setProductName("冒险家礼包");  
              params.setProductDesc("获得安吉拉+泡泡鲁+10条命+无限武器+比杜帽+王冠帽+17000颗糖果");   
              break;
          case "combo_pack_3": 
              params.setPrice(25);
              params.setProductId("combo_pack_3");
              params.setProductName("大师礼包");  
              params.setProductDesc("获得彩虹波+邦尼兔+三段跳+无限武器+无限生命+维京帽+印第安帽+慢跑帽+投掷+奖励计时器+头目冲刺+85000颗糖果");   
              break;
          case "quick_candy_pack": 
              params.setPrice(1);
              params.setProductId("quick_candy_pack");
              params.setProductName("Key Card");  
              params.setProductDesc("1 Key Card");   
              break;
          case "triple_jump":
              params.setPrice(3);
              params.setProductId("triple_jump");
              params.setProductName("三段跳");  
              params.setProductDesc("可以跳三次");   
              break;
          case "skin_angela":
              params.setPrice(3);
              params.setProductId("skin_angela");
              params.setProductName("安吉拉");  
              params.setProductDesc("扮演安吉拉");   
              break;
          case "skin_bunny":
              params.setPrice(3);
              params.setProductId("skin_bunny");
              params.setProductName("邦尼兔");  
              params.setProductDesc("扮演邦尼兔");   
              break;
          case "skin_rainboo":
              params.setPrice(6);
              params.setProductId("skin_rainboo");
              params.setProductName("彩虹波");  
              params.setProductDesc("扮演彩虹波");   
              break;
          case "unlimited_lives":
              params.setPrice(6);
              params.setProductId("unlimited_lives");
              params.setProductName("无限生命");  
              params.setProductDesc("给你无限的生命");   
              break;
          case "double_candies": 
              params.setPrice(3);
              params.setProductId("double_candies");
              params.setProductName("双倍糖果");  
              params.setProductDesc("获得双倍糖果");   
              break;
          case "remove_ads": 
              params.setPrice(1);
              params.setProductId("remove_ads");
              params.setProductName("Remove Ads");  
              params.setProductDesc("1 Key Card");   
              break;
      }
      
      // These fields are set the same way for every product after the switch.
      params.setBuyNum(1); 
      params.setCoinNum(100);
      // Current time in milliseconds as text, so two orders placed in different milliseconds get
      // different extension values.
      params.setExtension(System.currentTimeMillis()+"");
      params.setRoleId("1");
      params.setRoleLevel(1);
      params.setRoleName("jack");
      params.setServerId("10");
      params.setServerName("Test1");
      params.setVip("vip1");
      params.setPayNotifyUrl("http://www.game.com/pay/callback");
      U8Platform.getInstance().pay((Activity)appContext, params);
  }

}
