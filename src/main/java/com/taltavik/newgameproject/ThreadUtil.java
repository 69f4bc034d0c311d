/*
 * Holds the game's shared flags, sounds, fonts and skin/hat tables, and routes every screen change
 * and rewarded-video request. startGame runs the boot order: it registers a listener instance for
 * ad callbacks, then calls setInstance to load assets and the id tables. Next it applies premium
 * price cuts, enables or disables ads, caches ad slots and store product records, and finally
 * opens the splash screen. showScreen deallocates the current canvas, may show an interstitial,
 * then calls loadScreen to build the next canvas from a numeric id. Ad download callbacks are
 * forwarded to whatever canvas is current.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.PurchaseManager;
import com.taltavik.bitmap.SoundEffect;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.CollisionLayers;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.PromoAnimation;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.HatAttachments.HatType;
import com.taltavik.newgameproject.levelclear.GameOverScreen2;
import com.taltavik.newgameproject.levelclear.PauseScreen2;
import com.taltavik.newgameproject.levelselect.CreditsScreen;
import com.taltavik.newgameproject.levelselect.CreditsScreen2;
import com.taltavik.newgameproject.levelselect.EpisodeSelect;
import com.taltavik.newgameproject.levelselect.HelpScreen;
import com.taltavik.newgameproject.levelselect.LevelSelect;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen2;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen3;
import com.taltavik.newgameproject.levelselect.MainMenuView;
import com.taltavik.newgameproject.levelselect.SplashScreen;
import com.taltavik.newgameproject.levelselect.TreasureChest;
import com.taltavik.newgameproject.store.StoreScreen;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.newgameproject.state.PlayerController.CharacterSkin;
import com.taltavik.riextensions.admanager.AdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.Product;
import com.taltavik.riextensions.iap.Service;
import com.taltavik.riextensions.utilities.DeviceUtils;

import java.io.IOException;

/**
 * Global game state, ad listener and screen switching. Almost everything is static, so it is
 * shared by every instance created in setInstance and startGame().
 */
public class ThreadUtil implements AdListener {

	/**
	 * Picks LevelSelectScreen2 over LevelSelectScreen for screen 505.
	 */
	public static boolean useAltScreen = false;
	
	public static Bitmap loadingBackground;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean vibrationEnabled = true;
	private static ThreadUtil instance;
	public static boolean startAdShown = false;
	public static boolean endAdShown = false;
	/**
	 * Defaults 50 and -1 are restored by resetState; onAdDownloadFailed also sets adErrorState
	 * back to -1.
	 */
	public static int screenAfterAd = 50;
	public static int adErrorState = -1;
	/**
	 * The reward egg for the request in progress; failure branches of showAd finish it and null
	 * it, while a shown video leaves it set.
	 */
	private static AdRewardEgg pendingAd;
	public static boolean adShown;

	public static BitmapFontRenderer hudFont;

	public static BitmapFontRenderer clearedScreenFont;

	public static SoundEffect pickupSound;

	public static boolean isIapScreen;
	public static boolean isFirstRun = true;
	public static SoundEffect clickSound;
	public static SoundEffect insufficientSound;
	public static boolean isAdFree = false;

	public static boolean isStartupDone = false;
	public static boolean isPremium = false;
	public static boolean iapCachingStarted = false;
	public static boolean adsDisabled;
	public static int retryCount;
	public static MapWrapper<Integer,CharacterSkin> skinMap;
	public static MapWrapper<Integer,HatType> hatMap;
	/**
	 * Replaces the stored instance, which is separate from the listener instance startGame
	 * registers. initSkins and initHats must run before anything calls getCurrentSkin,
	 * getCurrentHat or isEquipped, since those read skinMap and hatMap.
	 */
	public static void setInstance() {
		instance = new ThreadUtil();

		loadingBackground = new Bitmap("Images/GUI/LoadingScreen/background.png");

		clickSound = new SoundEffect(1, "/audio/click.ogg", 1);
		insufficientSound = new SoundEffect(1, "/audio/insufficient.ogg", 1);
		pickupSound = new SoundEffect(100, "audio/pickUps/stoneTaken.ogg", 1);
		initSkins();
		initHats();
		CollisionLayers.initLayers();

		loadFonts();
		ShopManager.initItems();

		ShopManager.refreshAll();

	}
	private static int lastScreenId = -1;

	/**
	 * With a non-null egg, each failure finishes the egg, exits pause and shows an in-game notice;
	 * with null, a platform dialog is shown instead. The two video slots alternate: showing one
	 * caches the other, and if neither is ready, video1 is cached for next time.
	 */
	public static void showAd(AdRewardEgg ad) {
		DebugManager.logDevice("showAD: " + ad);

		if (isAdFree) {
            return;
        }
		pendingAd = ad;
		if (!isInternetConnected()) {
			// popup for connecting to net
			if (pendingAd != null) {
				pendingAd.finish();
				PauseScreen2.exitPause();
				PlayerController.showMessage("Connect To Internet ");
				playFailSound();
				pendingAd = null;
			} else {
				PlatformUtils.showMessageDialog("No Internet Connection", "Please Connect to Internet");
			}

		} else if (AdManager.isReady("video1")) {
			// Scene flags are reset only when SceneController is unlocked.
			if(!SceneController.isLocked())
				SceneController.resetFlags();
			
			DebugManager.logDevice("//**  Showing video1");
			AdManager.show("video1");
			AdManager.cache("video2");
		} else if (AdManager.isReady("video2")) {
			if(!SceneController.isLocked())
				SceneController.resetFlags();
			
			DebugManager.logDevice("//** Showing video2");
			AdManager.show("video2");
			AdManager.cache("video1");
		} else {
			AdManager.cache("video1");

			if (pendingAd != null) {
				PauseScreen2.exitPause();
				pendingAd.finish();
				GamePlayView.world.effects.push("Sorry no video available ", 1500, new Vector3(pendingAd.position.x - GamePlayView.world.cameraOffset.x, pendingAd.position.y - GamePlayView.world.cameraOffset.y), new Vector3(0.0f, -1.0f));
				pendingAd = null;
			} else {
				PlatformUtils.showMessageDialog("No Video", "Sorry No Video Available try after sometime");
			}
		}
	}

	public static void onEvent(final String key, final int value) {

	}
	/**
	 * A stored 99 (also the default when nothing is stored) means no hat chosen yet: item 38, the
	 * NoHat entry in hatMap, is granted and NoHat is returned. A non-numeric stored value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static HatType getCurrentHat(){
		HatType type;
		if (Integer.parseInt(Storage.read("PLAYER_HAT_SKIN_STORAGE", 99 + "")) == 99) {
			ShopManager.purchaseItem(38, null);
			type = HatType.NoHat;
		} else {
			type = hatMap.get(Integer.parseInt(Storage.read("PLAYER_HAT_SKIN_STORAGE", 38 + "")));
		}
		return type;
		}
		/**
		 * Skin ids (0–5) and hat ids (30–38) do not overlap, so an id matches at most one table;
		 * for example, 31 finds no skin, maps to Crown and is equipped only if Crown is the
		 * current hat.
		 */
		public static boolean isEquipped(final int id) {
			return skinMap.get(id) != null && skinMap.get(id) == getCurrentSkin() ||
					hatMap.get(id) != null && hatMap.get(id) == getCurrentHat();
		}
	/**
	 * The current canvas must be non-null, since prevCanvas.deallocate() is called unconditionally
	 * and would throw on null. Clearing currentCanvas first makes the ad callbacks, which skip a
	 * null canvas, ignore the old screen during the switch.
	 */
	public static void showScreen(final int screenId) {
		if (!isPremium && !isOfflineMode && !isRestarting) {
			// Outside premium, offline and restart modes, the first promo track is finished before
			// leaving the screen.
			if (PromoAnimation.tracks.size() > 0) {
				PromoAnimation.tracks.get(0).onFinished();
			}
		}

		final BaseRenderer prevCanvas = GameManager.currentCanvas;

		GameManager.currentCanvas = null;

		prevCanvas.deallocate();
		lastScreenId = screenId;

		// Leaving gameplay for screen 501 shows an ad first if one is ready; so does going to 506.
		// The screen loads after the ad either way.
		if (prevCanvas instanceof GamePlayView && screenId == 501) {
			if (AdManager.isReady("start")) {
				endAdShown = true;
				AdManager.show("start");
			} else if (AdManager.isReady("middle")) {
				endAdShown = true;
				AdManager.show("middle");
			}
		} else if (screenId == 506) {
			if (AdManager.isReady("start")) {
				AdManager.show("start");
				AdManager.cache("middle");
				AdManager.cache("end");

			} else if (!AdManager.isCaching("start") && !AdManager.isCaching("middle") && !AdManager.isCaching("middle")) {
				AdManager.cache("middle");
			}
		}
		loadScreen(screenId);
	}

	/**
	 * isRestarting is set first, which keeps showScreen from finishing promo tracks.
	 */
	public static void startGame() {
		isRestarting = true;
		AdManager.setListener(new ThreadUtil());
		FruitManager.loadFruitCount();
		setInstance();

		if (!isOfflineMode)
			adsDisabled = PurchaseManager.isAdsRemoved();

		// Premium divides prices by 5; for example, a candy cost of 1000 becomes 200.
		if (isPremium) {
			isAdFree = true;
			CandyShop.reducePrices();
			AnimationIds.priceDivisor = 5;
			LevelSelectScreen3.scaleUnlockPrices();
			TreasureChest.candyCost /= AnimationIds.priceDivisor;
			GameOverScreen2.candyCost /= AnimationIds.priceDivisor;

			LevelSelectScreen.scaleCosts();
			LevelSelect.scaleUnlockCosts();
		}
		// Only the adsDisabled assignment belongs to this if; the enable/disable choice below runs
		// on every start.
		if (isAdFree)
			adsDisabled = true;
			if(adsDisabled)
				AdManager.disableAds();
			else
				AdManager.enableAds();
			
		DebugManager.logLevel("disable Ads" + adsDisabled, (short) 1);
		AdManager.cache("start");
		AdManager.cache("video2");

		if(!isOfflineMode)
			AdManager.cache("nativeAd1");
		
		MainMenuView.endAdShown = false;
		DebugManager.logFlags = 199;
		ShopManager.initItems();
		cacheIapProducts();
		// Assigned directly rather than through showScreen, so no canvas is deallocated and no ad
		// is shown.
		GameManager.currentCanvas = new SplashScreen();
	}
	public static void playClickSound() {

		if (soundEnabled)
			clickSound.play();
	}

	public static boolean isOfflineMode = false;

	public static void playFailSound() {

		if (soundEnabled) {
			// The click sound is stopped first so it does not overlap the failure sound.
			clickSound.stop();
			insufficientSound.play();
		}
	}

	public static void playPickupSound() {

		// The null check covers the state after resetState; the playing check keeps an
		// already-playing pickup from restarting.
		if (soundEnabled && pickupSound != null && !pickupSound.playing) {
			clickSound.stop();
			pickupSound.play();
		}
	}

	/**
	 * An id with no case leaves currentCanvas unchanged, which after showScreen means null. Case
	 * 510 sets isIapScreen so that a following 507 opens the store at the fruit packs state;
	 * otherwise 507 opens the store with no state set here. Case 511 leaves isIapScreen as it was.
	 */
	public static void loadScreen(final int screen) {

		switch (screen) {

		case 500:
			isIapScreen = false;
			GameManager.currentCanvas = new GamePlayView();
			break;

		case 501:
			isIapScreen = false;

			GameManager.currentCanvas = new MainMenuView();
			break;

		case 508:
			isIapScreen = false;

			GameManager.currentCanvas = new EpisodeSelect();
			break;

		case 512:
			isIapScreen = false;

			GameManager.currentCanvas = new LevelSelect();
			break;

		case 505:
			isIapScreen = false;

			if (useAltScreen)
				GameManager.currentCanvas = new LevelSelectScreen2();
			else
				GameManager.currentCanvas = new LevelSelectScreen();

			break;
			
		case 509:
			isIapScreen = false;

			GameManager.currentCanvas = new LevelSelectScreen3();

			break;
			
		case 504:
			isIapScreen = false;

			GameManager.currentCanvas = new HelpScreen();
			break;

		case 511:
			GameManager.currentCanvas = new CreditsScreen();
			break;
		case 502:
			isIapScreen = false;

			GameManager.currentCanvas = new CreditsScreen2();
			break;

		case 510:
			isIapScreen = true;
			final StoreScreen storeScreen = new StoreScreen();
			StoreScreen.setState(StoreScreen.gridState);
			GameManager.currentCanvas = storeScreen;

			break;

		case 507:
			if (isIapScreen) {
				isIapScreen = false;
				final StoreScreen storeScreen2 = new StoreScreen();
				StoreScreen.setState(StoreScreen.fruitPacksState);
				GameManager.currentCanvas = storeScreen2;
			} else
				GameManager.currentCanvas = new StoreScreen();
			break;

		case 506:
			isIapScreen = false;
			GameManager.currentCanvas = StoryScreen.createScreen();
		}
	}

	public static void onMessage(final String key) {

	}

	/**
	 * Restores defaults but leaves isPremium, isAdFree, isOfflineMode, isRestarting,
	 * iapCachingStarted and the pause and video flags untouched. The id tables become empty maps
	 * rather than null, so lookups still have a map to call.
	 */
	public static void resetState() {

		retryCount = 0;
		loadingBackground = null;
		soundEnabled = true;
		musicEnabled = true;
		vibrationEnabled = true;
		instance = null;
		startAdShown = false;
		endAdShown = false;
		screenAfterAd = 50;
		adErrorState = -1;
		adShown = false;

		hudFont = null;

		clearedScreenFont = null;

		pickupSound = null;

		isIapScreen = false;
		isFirstRun = true;
		clickSound = null;
		insufficientSound = null;
		adsDisabled = false;
		skinMap = new MapWrapper<>();
		hatMap = new MapWrapper<>();
		pendingAd = null;
	}
	public static CharacterSkin getCurrentSkin() {
		CharacterSkin skin;
		// Same 99 sentinel as getCurrentHat: item 0, mapped to Classic, is granted and Classic is
		// returned.
		if (Integer.parseInt(Storage.read("PLAYER_SKIN_STORAGE", 99 + "")) == 99) {
			ShopManager.purchaseItem(0, null);
			skin = CharacterSkin.Classic;
		} else
			skin = skinMap.get(Integer.parseInt(Storage.read("PLAYER_SKIN_STORAGE", 0 + "")));

		return skin;
	}
	
	@Override
	public void onAdDownloadEvent(final String label) {
		DebugManager.logDevice("onAdDownloadEvent(" + label + ")");

		// The null check skips events that arrive while showScreen is swapping canvases.
		if (GameManager.currentCanvas != null) {
			GameManager.currentCanvas.onAdDownloadEvent(label);
		}
	}

	@Override
	public void onAdDownloadFailed(final String label) {
		if (GameManager.currentCanvas != null) {
			GameManager.currentCanvas.onAdDownloadFailed(label);
		}
		DebugManager.logDevice("onAdDownloadFailed(" + label + ")");
		adErrorState = -1;
	}

	/**
	 * A null egg routes every failure in showAd to platform dialogs instead of in-game notices.
	 */
	public static void showAdWithoutCallback() {
		showAd((AdRewardEgg) null);
	}
	public static boolean isRestarting=false;
	public static boolean isDebugMode=false;
	public static boolean isInternetConnected(){
		return DeviceUtils.isNetworkAvailable();
	}
	/**
	 * On IOException the stack trace is printed and loading stops, so clearedScreenFont, and
	 * hudFont if it failed first, keep their previous values.
	 */
	private static void loadFonts() {
		try {
			hudFont = new BitmapFontRenderer("/Images/GUI/HUD/fonts");
			clearedScreenFont = new BitmapFontRenderer("/Images/GUI/levelClearedScreen/font/fonts");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	public static boolean isPaused=false;
	public static boolean isVideoPlaying=false;
	/**
	 * Writes a default record for each product id, with fields joined by '@' as title, id,
	 * description, price and currency. These records are written on every call, so any store
	 * prices saved earlier are overwritten until the refresh runs again.
	 */
	public static void cacheIapProducts() {
		DebugManager.logDevice("**IAP** IAP_PRODUCT Caching");

		Storage.write("skin_rainboo", "Rainboo@rainboo@Play as Rainboo.@$" + "\u00A0" + "6.00@USD");
		Storage.write("unlimited_lives", "Unlimited Life@unlimited_lives@Get Unlimited Lives. @$" + "\u00A0" + "6.00@USD");
		Storage.write("combo_pack_3", "ComboPack3 (Jungle Adventures 2)@bundle_pack_3@Get Rainboo + Bunny + Bubblu + Triple Jump + Unlimited Weapon + Unlimited Lives + Viking Hat + Indian Hat + Jogging Hat + Throw+ + Bonus Timer + BossRush + 85000 candies.@$"
				+ "\u00A0" + "25.00@USD");
		Storage.write("candy_pack_1", "Candy Pack Small (Jungle Adventures 2)@candy_pack_1@Get 5000 candies.@$" + "\u00A0" + "3.00@USD");
		Storage.write("candy_pack_2", "Candy Pack Medium (Jungle Adventures 2)@candy_pack_2@Get 15000 candies.@$" + "\u00A0" + "6.00@USD");
		Storage.write("candy_pack_3", "Candy Pack Large (Jungle Adventures 2)@candy_pack_3@Get 25000 candies.@$" + "\u00A0" + "8.00@USD");
		Storage.write("candy_pack_4", "Candy Pack Extra Large (Jungle Adventures 2)@candy_pack_4@Get 50000 candies.@$" + "\u00A0" + "12.00@USD");
		Storage.write("candy_pack_5", "Candy Pack Extra Large1 (Jungle Adventures 2)@candy_pack_5@Get 125000 candies.@$" + "\u00A0" + "25.00@USD");
		Storage.write("candy_pack_6", "Candy Pack Extra Large2 (Jungle Adventures 2)@candy_pack_6@Get 300000 candies.@$" + "\u00A0" + "60.00@USD");
		Storage.write("candy_pack_7", "Candy Pack Extra Large3(Jungle Adventures 2)@candy_pack_7@Get 500000 candies.@$" + "\u00A0" + "108.00@USD");
		Storage.write("candy_pack_8", "Candy Pack Extra Large4(Jungle Adventures 2)@candy_pack_8@Get 1000000 candies.@$" + "\u00A0" + "208.00@USD");

		Storage.write("combo_pack_1", "ComboPack1 (Jungle Adventures 2)@bundle_pack_1@Get Angela + 5 extra lives + Jogging Hat + 9000 candies.@$" + "\u00A0" + "6@USD");
		Storage.write("combo_pack_2", "ComboPack2 (Jungle Adventures 2)@bundle_pack_2@Get Angela + Bubblu + 10 lives + Unlimited Weapon + Biddu Hat + Crown Hat + 17000 candies.@$"
				+ "\u00A0" + "8@USD");

		Storage.write("double_candies", "Double candies@double_candies@Gives double candies @$" + "\u00A0" + "3.00@USD");
		Storage.write("skin_bunny", "Bunny@bunny@Play as Bunny.@$" + "\u00A0" + "3.00@USD");
		Storage.write("skin_angela", "Angela@angela_chingu@Play as Angela.@$" + "\u00A0" + "3.00@USD");
		Storage.write("triple_jump", "Triple Jump@triple_jump@Can Jump Thrice in air.@$" + "\u00A0" + "3.00@USD");

		// The store refresh runs on its own thread only when not premium, offline mode is set and
		// no refresh has started yet.
		if (!isPremium && isOfflineMode && !iapCachingStarted) {
			new Thread(() -> {
				try {

					iapCachingStarted = true;
					DebugManager.logDevice("**IAP** IAP_PRODUCT caching starting  ");
					Product[] productList;

					productList = Service.fetchProducts(new String[] { "candy_pack_1",
																										   "candy_pack_2",
																										   "candy_pack_3",
																										   "candy_pack_4",
																										   "candy_pack_5",
																										  "candy_pack_6",
																										   "candy_pack_7",
																										   "candy_pack_8",
																										   "combo_pack_1",
																										   "combo_pack_2",
																										   "combo_pack_3",
																										  "triple_jump",
																										  "skin_angela",
																										  "skin_bunny",
																										  "skin_rainboo",
																										  "unlimited_lives",
																										  "double_candies"});

					DebugManager.logDevice("**IAP** IAP_PRODUCT  " + productList.length + "   ");
					for (int i = 0; i < productList.length; i++) {
						// Each requested id has a record written above, so the stored value is
						// found for these ids.
						String[] str = productList[i].getDetails().split("@");

						String value = Storage.read(productList[i].productId, null);
						String str1[] = value.split("@");

						// keep the cached title, id and description, take price fields from the store
						value = str1[0] + "@" + str1[1] + "@" + str1[2] + "@" + str[3] + "@" + str[4];
						DebugManager.logDevice("**IAP**  ID " + productList[i].productId + "  string " + value);
						Storage.write(productList[i].productId, value);
					}

					DebugManager.logDevice("**IAP** Iap Caching successful  " + productList.length + "   ");

					// Restarting the fruit packs state, if it exists, makes an open store redraw
					// with the refreshed prices.
					if (StoreScreen.fruitPacksState != null) {
						DebugManager.logDevice("**IAP** Iap Caching Refreshing successful ");
						StoreScreen.fruitPacksState.restart();
					}
				} catch (Exception e) {
					e.printStackTrace();
					DebugManager.logDevice("**IAP** Error While refreshing IAP cache " + e);
				}

			}).start();
		}

	}


	/**
	 * Skin ids 0–5; the 99 sentinel in getCurrentSkin is deliberately absent from this table.
	 */
	private static void initSkins() {
		skinMap = new MapWrapper<Integer, CharacterSkin>();
		skinMap.put(0, CharacterSkin.Classic);
		skinMap.put(1, CharacterSkin.AlienMale);
		skinMap.put(3, CharacterSkin.Bunny);
		skinMap.put(2, CharacterSkin.AlienFemale);
		skinMap.put(4, CharacterSkin.Colour);
		skinMap.put(5, CharacterSkin.Hip);
	}
	/**
	 * Hat ids 30–34, 37 and 38, with 38 meaning no hat.
	 */
	private static void initHats() {
		hatMap = new MapWrapper<>();
		hatMap.put(38, HatType.NoHat);
		hatMap.put(30, HatType.Biddu);
		hatMap.put(31, HatType.Crown);
		hatMap.put(37, HatType.Viking);
		hatMap.put(32, HatType.Jogging);
		hatMap.put(34, HatType.RedIndian);
		hatMap.put(33, HatType.Santa);
	}
}
