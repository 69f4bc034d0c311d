/*
 * Runs the game's main menu. It loads two Spine skeletons, one for the main buttons and one for an
 * options box, draws them over a background, and turns taps into actions by asking a
 * SkeletonCollider which attachment lies under the pointer. Most taps only start a one-shot
 * animation, and onSignal, called when that animation signals, does the real work: changing
 * screen, toggling a setting or showing the exit ad. Screen changes go through changeView, which
 * lets update call ThreadUtil.showScreen after a short delay. Answers to dialogs come back through
 * onUserSelection and are acted on in the next update.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.bitmap.ActorListener;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SelectorCursor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AdRewardEgg;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.store.StoreScreen;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.shop.StoreItemLadder;
import com.taltavik.newgameproject.sound.SoundNode;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.social.sharing.Social;
import com.taltavik.riextensions.utilities.EventParams;

import java.io.IOException;
import java.util.Locale;

/**
 * The view is its own ActorListener, so every SpineActor it creates reports its animation signals
 * to onSignal.
 */
public class MainMenuView extends BaseRenderer implements ActorListener {
	//Variables start ...
	private boolean menuReady, pendingBossRush;
	/**
	 * Top-left corner of the sign-in image, used both to draw it and to hit-test releases.
	 */
	private float signInX, signInY;
	private TextureAtlas mainAtlas, moreAtlas;
	private SkeletonData mainSkeletonData, moreSkeletonData;
	/**
	 * videoSkeleton is created only when ads are shown; otherwise it stays null, which update and
	 * the ad callbacks check.
	 */
	private SpineActor mainSkeleton, moreSkeleton, videoSkeleton;
	private SkeletonCollider mainButtons, moreButtons;
	/**
	 * tvBone and bossRushBone are always looked up; the others only under the premium or
	 * restarting condition in the constructor.
	 */
	private Bone tvBone, bossRushBone, bone88Bone, socialCrabBone, moreGamesBone, messageBone, bone31Bone, bone48Bone;
	/**
	 * Screen id that update shows once viewChangeReady is set; the latest changeView call wins.
	 */
	private int nextView;
	private Bitmap menuBackground, signInImage, signOutImage, lockImage, savedGamesImage;
	/**
	 * viewChangeReady is set from the thread started in changeView. pendingCandyBuy is set by
	 * dialog 7. shopOpening is set by a shop tap and makes drawPolygons request screen 507.
	 */
	private boolean viewChangeReady, pendingCandyBuy, shopOpening;
	Vector3 gameCenterButton;


	private final float initialScale = 3.0f ;
	/**
	 * Created only when ads are shown, and its presses are tested only under the same condition.
	 */
	private Widget adButton;
	/**
	 * Set by every press and cleared by the next release, which acts only while it is set.
	 */
	boolean touchPending;

	private TreasureChest treasureChest;
	public static Bitmap bananaImage;
	/**
	 * While true, loadMainButtons plays the intro and the menu waits for a tap; loadMainButtons
	 * clears it, so later menus open straight into idle.
	 */
	public static boolean firstLaunch = true;
	//Variables end ...

	public static boolean endAdShown = false ;

	/**
	 * Used only by drawCenteredText.
	 */
	private BitmapFontRenderer loadingFont ;
	private boolean pleaseWaitLoad ;
	/**
	 * Set when the play animation signals; drawPolygons then shows "PLEASE WAIT" and requests
	 * screen 510.
	 */
	private boolean pleaseWaitOpen ;
	//Methods start ...

	public MainMenuView(){
		// The same number is stored in CreditsScreen2.screenId before the credits screen opens.
		layer = 501;
		// Any failure while building or sending the event is only logged, so construction goes on.
		try{
			EventParams param = new EventParams();
			param.put("Lives ",PlayerController.hitStreak+"");
			param .put("Launch Count " , Storage.read("launchCount","Unable To read Launch Count"));
			param .put("Current Candies" , FruitManager.getFruitCount()+"");
			Analytics.logEvent("ViewMenu", param, false);
		}
		catch(Exception e){
			DebugManager.logDevice("Error While Creating Analytics View Menu Event");
		}
		SelectorCursor.init();
		SoundNode.stopAllMusic();
		// Music restarts with track 3 only when no track is current.
		if(MusicManager.currentTrack == null){MusicManager.playIfChanged(3);}
		try {
			// On failure the stack trace is printed and ThreadUtil.hudFont keeps its previous
			// value.
			ThreadUtil.hudFont = new BitmapFontRenderer("/Images/GUI/HUD/fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Must run before the bone lookups and setupVideoButton below, since they read
		// mainSkeleton and moreSkeleton.
		loadMainButtons();
		bananaImage = new Bitmap("Images/GUI/HUD/banana");
		signInImage = new Bitmap("Images/GUI/Menu/sign_in");
		signOutImage = new Bitmap("Images/GUI/Menu/sign_out");
		lockImage=new Bitmap("Images/GUI/levelSelect/lock");
		savedGamesImage = new Bitmap("Images/GUI/Menu/games_savedgames_green.png");
		// Only the second pair of assignments counts: the image's right edge sits at 90% of the
		// width and its top 10 pixels below the screen height. With an 800×480 screen and a 64×64
		// image, x = 720 - 64 = 656 and y = 480 - 64 - 10 = 406.
		signInX = GameManager.screenWidth*.3f - signInImage.width();
		signInY = GameManager.screenHeight - signInImage.height() - 10;
		signInX = GameManager.screenWidth*.9f - signInImage.width();
		signInY = GameManager.screenHeight - signInImage.height() - 10;
		
		gameCenterButton = new Vector3();
		// With an 800-wide screen and a 64-wide image, x = 336 - 64 = 272.
		gameCenterButton.x = GameManager.screenWidth*.42f - savedGamesImage.width();
		gameCenterButton.y = GameManager.screenHeight - savedGamesImage.height() + 15;
		SoundManager.loadFadeSound();
		treasureChest = new TreasureChest(new Vector3(GameManager.screenWidth*.1f, GameManager.screenHeight*.17f));
		tvBone = mainSkeleton.skeleton.findBone("tv");
		if(!ThreadUtil.isAdFree){
			// adButton must exist before setupVideoButton, which places the video skeleton at its
			// position.
			adButton = Widget.create(65,(int)(GameManager.screenWidth*.075f), (int)(GameManager.screenHeight*.84f), 100, 100);
		}
		try {
			loadingFont = new BitmapFontRenderer("Images/GUI/LoadingScreen/fonts");
		} catch (IOException e) {
			e.printStackTrace();
		}
		pleaseWaitLoad = false;
		pleaseWaitOpen = false;

		
		
		if(!ThreadUtil.isAdFree){
			setupVideoButton();
		}
		bossRushBone = mainSkeleton.skeleton.findBone("bossRush");

		// These bones are looked up only under this condition. update moves them under the
		// same condition, and otherwise they stay null.
		if(ThreadUtil.isPremium || ThreadUtil.isRestarting){
			bone88Bone = mainSkeleton.skeleton.findBone("bone88");
			socialCrabBone = mainSkeleton.skeleton.findBone("socialCrab");
			moreGamesBone = moreSkeleton.skeleton.findBone("moreGames");
			messageBone = moreSkeleton.skeleton.findBone("messege");
			bone31Bone = mainSkeleton.skeleton.findBone("bone31");
			bone48Bone = mainSkeleton.skeleton.findBone("bone48");
		}
	}

	/**
	 * Draws text in white at full alpha and scale 1 with loadingFont, at half the screen height.
	 */
	private void drawCenteredText(PolygonSpriteBatch batch, String text)
	{
		// Horizontal centring works like this: with GameManager.screenWidth 800 and a text width of
		// 200, x = (800 - 200) * 0.5 = 300.
		loadingFont.drawScaled(text,batch,(GameManager.screenWidth - loadingFont.measureWidth(text)* 1)*0.5f,GameManager.screenHeight*0.5f,255, 255, 255, 255,1);
	}



	/**
	 * Called from outside; after it, the exit ad may be shown again and new menus skip the intro.
	 */
	public static void resetFlags(){
		endAdShown = false ;
		firstLaunch = false ;
	}


	/**
	 * The step that ends the exit path, taken after the end ad or in place of it; it does nothing
	 * in offline mode.
	 */
	public static void showAd(){
		if(!ThreadUtil.isOfflineMode)GameApp.instance.platform.startService();
	}

	/**
	 * Loads both skeletons at half scale and anchors them at x 0 and y screenHeight. On first
	 * launch only the intro plays and menuReady stays false. Otherwise the menu opens idle with
	 * the options box closed, and the platform overlay is placed at 80% of the width and 3.5% of
	 * the height. The skeletons are advanced several times before the first frame and before
	 * mainButtons is built.
	 */
	private void loadMainButtons()
	{
		mainAtlas = Bitmap.loadAtlas("Images/GUI/Menu/MainButtons/skeleton" + ".atlas");
		SkeletonBinary binary = new SkeletonBinary(mainAtlas);
		binary.setScale(0.5f);
		mainSkeletonData = binary.readSkeletonData(Gdx.files.internal
				("Images/GUI/Menu/MainButtons/skeleton" + ".skel"));

		mainSkeleton = new SpineActor(this, mainAtlas, mainSkeletonData);

		mainSkeleton.skeleton.setX(0);
        mainSkeleton.skeleton.setY(GameManager.screenHeight);

		moreAtlas = Bitmap.loadAtlas("Images/GUI/Menu/MoreButtons/skeleton" + ".atlas");
		SkeletonBinary binary1 = new SkeletonBinary(moreAtlas);
		binary1.setScale(0.5f);
		moreSkeletonData = binary1.readSkeletonData(Gdx.files.internal
				("Images/GUI/Menu/MoreButtons/skeleton" + ".skel"));

		moreSkeleton = new SpineActor(this, moreAtlas, moreSkeletonData);

		moreSkeleton.skeleton.setX(0);
        moreSkeleton.skeleton.setY(GameManager.screenHeight);
		moreButtons = new SkeletonCollider(moreSkeleton.skeleton);
		if(firstLaunch){
			mainSkeleton.playAnimation(AnimationIds.menuIntroAnim, false);
		}else{
			mainSkeleton.playAnimation(AnimationIds.menuIdleAnim, true);
			mainSkeleton.setTimeScale(1);
			// The options box is put straight into its closed resting state, so toggleOptionsBox
			// can act on the first tap.
			moreSkeleton.playAnimation(AnimationIds.optionsClosedAnim, true);
			moreSkeleton.update();
			moreSkeleton.update();
			moreSkeleton.update();
			menuReady = true;
			GameApp.instance.platform.setPosition((int)(GameManager.screenWidth*.8f), (int)(GameManager.screenHeight*.035f));
		}
		mainSkeleton.update();
		mainSkeleton.update();
		mainSkeleton.update();
		moreSkeleton.update();
		moreSkeleton.update();
		firstLaunch = false;
		mainButtons = new SkeletonCollider(mainSkeleton.skeleton);
		menuBackground = new Bitmap("Images/GUI/Menu/menubg.png");
	}

	/**
	 * Puts the attachment that matches soundEnabled into slot "sound"; update calls it every
	 * frame, and any failure is only logged.
	 */
	private void updateSoundButton() {
		String slotString = (ThreadUtil.soundEnabled) ? "sound" : "sound_off";
		try {
			moreSkeleton.skeleton.setAttachment("sound", slotString);
		} catch (Exception e) {
			DebugManager.logDevice("Error changing slot");
		}
	}

	/**
	 * Puts the attachment that matches musicEnabled into slot "music"; update calls it every
	 * frame.
	 */
	private void updateMusicButton()
	{
		String slotString = (ThreadUtil.musicEnabled) ? "music" : "music_off";
		moreSkeleton.skeleton.setAttachment("music", slotString);
	}

	/**
	 * Acts only in the two resting states, so taps during the opening or closing animation are
	 * ignored. onSignal then moves each transition into its resting loop.
	 */
	private void toggleOptionsBox() {
		if (moreSkeleton.animationId == AnimationIds.optionsOpenAnim) {
			// box was open change to close
			moreSkeleton.playAnimation(AnimationIds.optionsCloseAnim, false);
		} else if (moreSkeleton.animationId == AnimationIds.optionsClosedAnim) {
			// box was closed change to open
			moreSkeleton.playAnimation(AnimationIds.optionsOpeningAnim, false);
		}
	}

	private void updateMusicPlayback(){
		if(ThreadUtil.musicEnabled)MusicManager.playCurrent();
		else MusicManager.pauseCurrent();
	}

	/**
	 * Plays the exit animation. Its signal calls showEndAd, so the "credits" and "exit" buttons
	 * both end in the exit-ad path, each playing the click sound twice.
	 */
	private void showCredits()
	{
		ThreadUtil.playClickSound();
		mainSkeleton.playAnimation(AnimationIds.menuExitAnim, false);
	}


	private void updateVibrationButton() {
		String slotString = (ThreadUtil.vibrationEnabled) ? "vibration_on" : "vibration_off";
		moreSkeleton.skeleton.setAttachment("vibration_on", slotString);
	}

	/**
	 * Its signal settles the box into the closed loop only once menuReady is true.
	 */
	private void playOptionsAnimation()
	{
		moreSkeleton.playAnimation(AnimationIds.optionsAppearAnim, false);
		moreSkeleton.update();
	}

	/**
	 * Needs adButton and tvBone to be set first. The loading loop plays when neither "video1" nor
	 * "video2" is ready, and the idle loop plays otherwise. The skeleton is scaled by the absolute
	 * x-scale of the tv bone.
	 */
	public void setupVideoButton(){
		Constants.loadWatchAd();
		videoSkeleton = new SpineActor(this, Constants.adAtlas, Constants.adSkeletonData);
		if(!AdManager.isReady("video1")&&!AdManager.isReady("video2")){
			videoSkeleton.playAnimation(AdRewardEgg.loadingAnim, true);
		}else{
			videoSkeleton.playAnimation(AdRewardEgg.tvFruitIdleAnim, true);
		}
		videoSkeleton.update();

		videoSkeleton.skeleton.setX(Math.abs(adButton.getX()));
		videoSkeleton.skeleton.setY(adButton.getY());
		videoSkeleton.skeleton.getRootBone().setScale(Math.abs(tvBone.getScaleX()));

	}



	@Override
	public void onSignal(int animationId) {
		if (animationId == AnimationIds.menuIntroAnim) {
			mainSkeleton.playAnimation(AnimationIds.menuWaitingAnim, true);
		}else if (animationId == AnimationIds.menuShowButtonsAnim) {
			mainSkeleton.playAnimation(AnimationIds.menuIdleAnim, true);
			playOptionsAnimation();
			menuReady = true;
		}else if (animationId == AnimationIds.menuPlayAnim) {
			pleaseWaitOpen = true;
		}else if (animationId == AnimationIds.menuCreditsAnim){
			CreditsScreen2.screenId = 501;
			changeView(502);
		}else if (animationId == AnimationIds.menuHelpAnim){
			// Screen 511 is chosen only when a video is playing and the game is paused; otherwise
			// screen 504.
			if( ThreadUtil.isVideoPlaying && GameManager.isPaused){

				changeView(511);
			}else{
				changeView(504);
			}

		}else if (animationId == AnimationIds.menuExitAnim){
			showEndAd();
		}else if(animationId == AnimationIds.optionsSoundAnim){
			// The sound flag flips here when the animation signals. Music and vibration are
			// flipped at tap time in onPointerReleased, and their handlers here only refresh the button
			// and playback.
			ThreadUtil.soundEnabled = !ThreadUtil.soundEnabled;
			updateSoundButton();
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
		}else if(animationId == AnimationIds.optionsMusicAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
			updateMusicButton();
			updateMusicPlayback();
		}else if(animationId == AnimationIds.optionsCloseAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsClosedAnim, true);
		}else if(animationId == AnimationIds.optionsOpeningAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
		}else if(animationId == AnimationIds.optionsMoreGamesAnim){
			// Returns the box to its open loop, then opens an external page.
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
			String url = "http://www.examplestudio.example/moreapps.php";
	        PlatformUtils.openUrl(url);
		}else if(animationId == AnimationIds.optionsMessageAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
			PlatformUtils.stopGame();
		}else if (animationId == AnimationIds.optionsAppearAnim && menuReady){
			moreSkeleton.playAnimation(AnimationIds.optionsClosedAnim, true);
		}else if(animationId == AnimationIds.optionsMessageAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
			PlatformUtils.stopGame();
		}else if(animationId == AnimationIds.optionsVibrationAnim){
			moreSkeleton.playAnimation(AnimationIds.optionsOpenAnim, true);
			updateVibrationButton();
		}
	}

	@Override
	public void onSignalValue(int id, final float value, String text) {
	}

	@Override
	public void onSwipe(int width, int height) {}

	@Override
	public void onPointerPressed(int pid, int x, final int y) {

		// Also requires menuReady, so before the buttons appear the press only sets touchPending.
		if (!ThreadUtil.isAdFree && adButton.hitTest(x, y) && menuReady) {

			// Returns before touchPending is set, so the matching release in onPointerReleased does
			// nothing.
			if(ThreadUtil.isRestarting && !ThreadUtil.isOfflineMode)return;
			try {
				EventParams param = new EventParams();
				param .put("Launch Count " , Storage.read("launchCount","Unable To read Launch Count"));
				param .put("Current Candies" , FruitManager.getFruitCount()+"");
				Analytics.logEvent("watch Ad ViewMenu", param, false);
			}
			catch(Exception e){
				DebugManager.logDevice("Error While Creating Analytics watch ad pause");
			}
			ThreadUtil.playClickSound();
			// The ad is shown with no reward callback.
			ThreadUtil.showAdWithoutCallback();
		}
        // A press marks the touch as pending, and onPointerReleased acts only on a release that follows a
        // press seen here.
        touchPending = true;
	}

	@Override
	public void drawPolygons(PolygonSpriteBatch g) {
		// The background is drawn first on every frame, under both the message and the menu.
		Bitmap.drawBitmap(g, menuBackground, 0, 0);
		// Each branch shows a message on the background and requests the view change through
		// changeView. The actual switch happens in update once viewChangeReady is set.
		if(pleaseWaitLoad){
			drawCenteredText(g, "PLEASE WAIT");
			changeView(508);
		}else if(shopOpening){
			drawCenteredText(g, "OPENING SHOP");
			changeView(507);
		}else if(pleaseWaitOpen){
			drawCenteredText(g, "PLEASE WAIT");
			changeView(510);
		}
		else{
			// The exit attachment is hidden only in offline mode, and the credits attachment on
			// every frame.
			if (ThreadUtil.isOfflineMode) {
				mainSkeleton.skeleton.setAttachment("menuChart/Exit", null);
			}
			mainSkeleton.skeleton.setAttachment("menuChart/credits", null);
			SpineActor.draw(g, mainSkeleton.skeleton);
			if (menuReady) {
				CandyShop.drawCandies(g, ThreadUtil.hudFont, bananaImage);
				SpineActor.draw(g, moreSkeleton.skeleton);
				// In offline mode the video skeleton is drawn and the sign-in image is not, and
				// the reverse otherwise.
				if(ThreadUtil.isOfflineMode){
					SpineActor.draw(g, videoSkeleton.skeleton);
				}else{
					Bitmap.drawBitmap(g, signInImage, signInX, signInY);
				}
				if(!AnimationIds.bossRushUnlocked){
					// Draws the lock at 40% scale over the boss-rush button while the mode is
					// locked.
					Bitmap.drawBitmapTransformed(g, lockImage, bossRushBone.getX()+bossRushBone.getWorldX(),8+(bossRushBone.getY()-bossRushBone.getY()),lockImage.width()/2,10,0, .4f, .4f);
				}
				if (treasureChest != null) {
					treasureChest.render(g);
				}
			}
			// Debug only: outlines the colliders of the main buttons.
			if(DebugManager.showCollisions){
				mainButtons.draw(g, Vector3.ZERO);
			}
		}
	}

	@Override
	public void drawPolygonsAlpha(PolygonSpriteBatch g, float alpha) {
	}

	@Override
	public void drawModels(ModelBatch m) {}

	@Override
	public void onBackKey() {
		// The exit-ad path is reached only while the menu is idle or showing its buttons.
		if (mainSkeleton.animationId == AnimationIds.menuIdleAnim || mainSkeleton.animationId == AnimationIds.menuShowButtonsAnim) {
		   showEndAd();
	   }
	}

	@Override
	public void onUserInput(String s) {}

	@Override
	public void onKeyPressed(int p) {}

	@Override
	public void update() {
		// Runs on every frame, keeping bone48 10 units above bone31.
		bone48Bone.setPosition(bone31Bone.getX(), bone31Bone.getY()+10);
		if(ThreadUtil.isPremium || ThreadUtil.isRestarting){
			// move unused buttons off screen
			bone88Bone.setPosition(-500f, -500f);
			socialCrabBone.setPosition(-500f, -500f);
			moreGamesBone.setPosition(-500f, -500f);
			messageBone.setPosition(-500f, -500f);
		}
		if(pendingCandyBuy){
			pendingCandyBuy = false;
			// The store opens directly on its fruit-packs state.
			ThreadUtil.showScreen(507);
			StoreScreen.setState(StoreScreen.fruitPacksState);
		}else if(pendingBossRush){
			pendingBossRush = false;
			GamePlayView.restartLevel();
		}
		else{
			
			// Re-applied on every frame, so the buttons follow flag changes made anywhere.
			updateSoundButton();
			updateMusicButton();
			mainSkeleton.update();
			mainButtons.update();
			moreSkeleton.update();
			moreButtons.update();
			if (viewChangeReady) {
				ThreadUtil.showScreen(nextView);
			} else {
				if (treasureChest != null) {
					treasureChest.update();
				}
				if(videoSkeleton != null){
					if(videoSkeleton.animationId == AdRewardEgg.loadingAnim){
						// While loading, the video button keeps following the tv bone's absolute
						// x-scale.
						videoSkeleton.skeleton.getRootBone().setScaleX(Math.abs(tvBone.getScaleX()));
					}
					videoSkeleton.update();
				}
			}
		}
	}

	@Override
	public void onKeyReleased(int i) {}

	//Events start ...
    @Override
	public void onUserSelection(int id, int pos) {
		{
			if (treasureChest != null) {
				treasureChest.onConfirmResult(id, pos);
			}
			if(id == 6){
				if(pos == 0){
					// Position 0 buys item 26, the boss-rush unlock priced in the dialog.
					ShopManager.purchaseItem(26, null);
				}
			}else if (id == 5){
				if(pos == 0){
					pendingBossRush = true;
				}
			}else if(id == 3){
				// Position 0 stops music, clears sound caches, flushes logs and drops the selector
				// image; any other position returns the menu to idle.
				DebugManager.logDevice("ID"+id);
				if(pos == 0){
					MusicManager.stopTrack();
					SoundNode.clearCaches();
					PlatformUtils.flushLogs();
					if (SelectorCursor.selectorImage != null) {
						SelectorCursor.selectorImage = null;
					}
				}else{
					mainSkeleton.playAnimation(AnimationIds.menuIdleAnim, true);
				}
				// Cleared on either answer, so showEndAd can run again.
				endAdShown = false ;
			}else if(id == 7){
				DebugManager.logDevice("ID"+id);
				if(pos == 0){
					pendingCandyBuy  = true;
				}else{
					mainSkeleton.playAnimation(AnimationIds.menuIdleAnim, true);
				}
				endAdShown = false ;
			}
		}
	}

    @Override
	public void onPointerReleased(int pid, int x, int y) {

		if(touchPending){
			touchPending = false;

			// The first tap on the waiting screen shows the buttons. The animation is no longer
			// idle, so that same tap never hits a main button.
			if(mainSkeleton.animationId == AnimationIds.menuWaitingAnim){
				ThreadUtil.playClickSound();
				SoundManager.playSound(AnimationIds.menuStartSound.intValue());
				mainSkeleton.playAnimation(AnimationIds.menuShowButtonsAnim, false);
			}
			// Starts empty, so the checks below match nothing when mainButtons is null.
			String attachemntString = "";
			if(mainSkeleton.animationId == AnimationIds.menuIdleAnim){
				// A tap on the chest takes priority and ends handling of this release.
				if (treasureChest.onTouch(x, y)) {
					return;
				}

				if (mainButtons != null) {
					attachemntString = mainButtons.attachmentNameAt(x, y);
				}
				if(attachemntString.equals("play")){
					ThreadUtil.playClickSound();
					mainSkeleton.playAnimation(AnimationIds.menuPlayAnim, false);
					if(!ThreadUtil.isOfflineMode)
					{
						// onFirstPlay is sent once per process, guarded by
						// GameManager.isInitialised.
						if(GameManager.isInitialised==false){
							// The flag is set first, so the service stops on the first play tap
							// only.
							GameManager.isInitialised = true;
							GameApp.instance.platform.stopService();
						}
					}
				}else if(attachemntString.equals("help")){
					ThreadUtil.playClickSound();
					mainSkeleton.playAnimation(AnimationIds.menuHelpAnim, false);
				}else if(attachemntString.equals("credits")){
					if(!ThreadUtil.isOfflineMode)
					{
						ThreadUtil.playClickSound();
						showCredits();
					}
				}else if(attachemntString.equals("exit")){
					// Exit is ignored while restarting.
					if(!ThreadUtil.isRestarting){
						ThreadUtil.playClickSound();
						showCredits();
					}
				}else if(attachemntString.equals("shop")){
					ThreadUtil.playClickSound();
					shopOpening = true;
					// Returns early, skipping the options-box and sign-in checks for this tap.
					return;
				}else if(attachemntString.equals("facebook")){
					// Premium builds open the page directly; other builds use Social unless
					// restarting.
					if(ThreadUtil.isPremium){
						ThreadUtil.playClickSound();
						PlatformUtils.openUrl("https://facebook.com/ExampleStudio");
					}
					else if(!ThreadUtil.isRestarting){
						ThreadUtil.playClickSound();
						Social.openFacebook();
					}
				}else if(attachemntString.equals("googlePlus")){
					if(ThreadUtil.isPremium){
						ThreadUtil.playClickSound();
						PlatformUtils.openUrl("https://plus.google.com/+ExampleStudio");
					}
					else if(!ThreadUtil.isRestarting){
						ThreadUtil.playClickSound();
						Social.openGooglePlus();
					}
				}else if(attachemntString.equals("achivement") || attachemntString.equals("trophy")){
					// achievement buttons have no action here
				}
				else if(attachemntString.equals("twiter")){
					if(ThreadUtil.isPremium){
						PlatformUtils.openUrl("https://twitter.com/ExampleStudio");
					}else if(!ThreadUtil.isRestarting){
						ThreadUtil.playClickSound();
						Social.openTwitter();
					}
				}else if(attachemntString.equals("bossRush")){
					ThreadUtil.playClickSound();
					StoreItemLadder item = ShopManager.getItem(26);
					// Dialog ids 5, 6 and 7 are answered in onUserSelection, where position 0 is the
					// first button ("Yes").
					if(AnimationIds.bossRushUnlocked){
					// Dialog 5 starts the mode, dialog 6 buys it when the player has enough, and
					// dialog 7 offers more candies; premium builds get a plain message instead of
					// dialog 7.
					PlatformUtils.showDialog(5, "Boss Rush", "Start Boss Rush?",new String[]{"Yes","No"});
					}else{
						if(FruitManager.hasFruits(item.nextCost())){
							PlatformUtils.showDialog(6, "Buy Boss Rush", "Buy BossRush for "+item.nextCost()+" Candies?",new String[]{"Yes","No"});
						}else{
							ThreadUtil.playFailSound();
							if(!ThreadUtil.isPremium){
								PlatformUtils.showDialog(7, "Not enough Candies!", "Need "+item.nextCost()+" Candies to unlock boss rush mode. Would you like to buy more Candies?",new String[]{"Yes","No"});
							}else{
								PlatformUtils.showMessageDialog("Not enough fruits!", " Need "+ShopManager.getItem(26).nextCost()+" fruits to unlock boss rush mode.");
							}
						}
					}


				}

			}
			if (moreButtons != null) {
				// Overwrites any main-button result, so one tap can trigger both a main button and
				// an options check.
				attachemntString = moreButtons.attachmentNameAt(x, y);
			}
			
			if (attachemntString != null && attachemntString.equals("optionButtonbox")) {
				toggleOptionsBox();
				ThreadUtil.playClickSound();
			}
	
			if (moreSkeleton != null && moreSkeleton.animationId == AnimationIds.optionsOpenAnim) {
				// Music and vibration flags flip here at tap time; sound flips later in onSignal.
				attachemntString = moreButtons.attachmentNameAt(x, y);
				if(attachemntString.equals("soundbox")){
					moreSkeleton.playAnimation(AnimationIds.optionsSoundAnim, false);
					ThreadUtil.playClickSound();
				}
				else if(attachemntString.equals("musicbox")){
					ThreadUtil.musicEnabled =! ThreadUtil.musicEnabled ;
					moreSkeleton.playAnimation(AnimationIds.optionsMusicAnim, false);
					ThreadUtil.playClickSound();
				}
				else if(attachemntString.equals("messegebox")){
					ThreadUtil.playClickSound();
					moreSkeleton.playAnimation(AnimationIds.optionsMessageAnim, false);
				}else if(attachemntString.equals("vibrationbox")){
					ThreadUtil.vibrationEnabled =! ThreadUtil.vibrationEnabled ;
					ThreadUtil.playClickSound();
					moreSkeleton.playAnimation(AnimationIds.optionsVibrationAnim, false);
				}
			}

			if(!ThreadUtil.isOfflineMode && !ThreadUtil.isPremium  && signInImage!=null){
				// The bounds are strict, so a tap exactly on an edge misses.
				if (x > signInX && x < signInX+signInImage.width() && y > signInY && y < signInY+signInImage.height()){
					GameApp.instance.platform.clearAll();
				}
			}
			
		}
	}

	/**
	 * Also called by drawPolygons on each frame while a wait message shows, starting another
	 * thread each time.
	 */
	public void changeView(int p) {
		nextView = p;
		// Starts a background thread that waits 200 ms and then sets viewChangeReady. update then
		// switches to nextView whatever its value.
		new Thread() { public void run() { DebugManager.logDevice("----change view to credit-----");PlatformUtils.sleep(200); viewChangeReady = true;}}.start();
	}

	@Override
	public void onPointerDragged(int pid, int x, int y) {}
	@Override
	public void pause() {}
	@Override
	public void deallocate() {
		mainSkeleton.atlas.dispose();
		mainSkeleton = null;
		mainButtons = null;
		menuBackground = null;
		GameApp.instance.platform.pauseService();
		ResourceDisposer.dispose(this, null, false);
		SoundManager.stopAllSounds();
		SoundManager.unloadSounds();
		Bitmap.unloadAll();
	}
	@Override
	public void resume() {}
	@Override
	public void onAdDownloadEvent(String messege)
	{
		if(ThreadUtil.isOfflineMode){
			super.onAdDownloadEvent(messege);
			messege = messege.toLowerCase(Locale.ENGLISH);
			if(videoSkeleton != null && messege.contains("video")){
				videoSkeleton.playAnimation(AdRewardEgg.tvFruitIdleAnim, true);
			}
		}
	}
	
	/**
	 * endAdShown lets the end ad show once until it is reset. When the global flag or disabled ads
	 * say to skip it, or the ad is not ready, the exit goes ahead at once. Otherwise the ad is
	 * shown and screenAfterAd is set to 54.
	 */
	public void showEndAd(){
		if(!endAdShown){
			if(ThreadUtil.endAdShown||ThreadUtil.adsDisabled){
				showAd();
			}
			else{
				if(AdManager.isReady("end")){
					endAdShown = true ;
					ThreadUtil.screenAfterAd  = 54;
					AdManager.show("end");
				}else{
					showAd();
				}
			}
		}
	}
	
	
	
	@Override
	public void onAdDownloadFailed(String messege) {
		// The end ad is over: the menu goes on to the exit it held back.
		if(ThreadUtil.screenAfterAd == 54){
			ThreadUtil.screenAfterAd = 50;
			showAd();
		}
		// Only in offline mode: a failed video download puts the button back into its loading
		// loop, unless it is already in its idle loop.
		if(ThreadUtil.isOfflineMode){
			super.onAdDownloadFailed(messege);
			messege = messege.toLowerCase(Locale.ENGLISH);
			if(videoSkeleton != null && videoSkeleton.animationId != AdRewardEgg.tvFruitIdleAnim && messege.contains("video")){

				videoSkeleton.playAnimation(AdRewardEgg.loadingAnim, true);
			}
		}

	}


	
	//Events end ...
}
