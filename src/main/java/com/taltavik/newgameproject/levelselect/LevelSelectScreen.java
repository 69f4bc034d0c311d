/*
 * Runs the level-select map screen: it loads a scrollable map of level entries, pans and zooms a
 * camera from drags, two-finger pinches or on-screen arrow buttons, and turns taps into level
 * starts, unlock purchases or a shop visit. The constructor calls loadLevelSelect, which builds
 * the widgets, the static lists and the map; after that the host drives update, the draw methods
 * and the pointer callbacks. Pointer callbacks only record touch slots and per-frame scroll
 * deltas, and updateCamera applies and then zeroes those deltas on each update. When the platform
 * reports ready or busy, the arrow buttons are drawn and feed synthetic drags, and pinch zoom is
 * off. Screen changes requested from dialogs, drawing or the timer thread are deferred through
 * flags that update reads.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.PathMover2;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.actors.InteractiveAnimation;
import com.taltavik.newgameproject.camera.CamNodeFixed;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.camera.CameraNode;
import com.taltavik.newgameproject.store.StoreScreen;
import com.taltavik.newgameproject.state.CandyShop;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.riextensions.analytics.Analytics;
import com.taltavik.riextensions.utilities.EventParams;

public class LevelSelectScreen extends BaseRenderer {
	public static MapManager levelMap;
	public static CamNodeFixed mapLayer;
	static ItemList<SpineActor> levelButtons;
	static ItemList<CreditsEntry> levelInfos;
	static ItemList<InteractiveAnimation> overlays;
	public static MapWrapper<String, TextureAtlas> atlases;
	public static Bitmap bananaImage;
	public static boolean goToShop=false;
	/**
	 * Unlock prices indexed by level. scaleCosts divides them in place, and resetStatics restores
	 * this exact table.
	 */
	public static int levelCosts[]={0,200,200,200,800,800,1200,1200,1200,1200,2000,2000,2000,2000};
	private Widget rightButton;
	private Widget upButton;
	private Widget downButton;
	/**
	 * Set while the matching arrow button is pressed in button mode, and cleared together on any
	 * pointer release.
	 */
	private boolean leftHeld;
	private boolean rightHeld;
	private boolean upHeld;
	private boolean downHeld;
	/**
	 * Synthetic pointer coordinates that moveWithButtons accumulates in 30 px steps and passes to
	 * onPointerDragged.
	 */
	private int scrollX;
	private int scrollY;
	/**
	 * Two touch slots holding pointer ids, with -1 for a free slot. Pinching needs both slots
	 * filled.
	 */
	private int[] touchIds;
	private Vector3[] touchPoints;
	private Vector3 dragPoint;
	/**
	 * Finger distance when the pinch began, or -1 when no pinch is in progress.
	 */
	private float pinchStartDistance;
	private Bounds screenRect;
	private Bounds viewportRect;
	private Bounds cursorRect;
	private boolean pinching;
	private boolean openingShop;
	private Bounds mapBounds;
	private boolean pendingMessage;
	private int selectedLevelCost;
	private int pendingEventId;
	private boolean eventReady;
	private Bitmap backgroundImage;
	PathMover2 levelWorld;
	CameraNode cameraController;
	int selectedLevelIndex;
	private CreditsEntry pendingLevelInfo;
	/**
	 * Pointer that owns the current drag, or -999 for none.
	 */
	private int dragTouchId;
	private int dragStartX;
	private int dragStartY;
	/**
	 * Absolute movement of the drag so far. onPointerReleased treats more than 10 px on either
	 * axis as a drag, not a tap.
	 */
	private int dragTotalX;
	private int dragTotalY;
	private float scrollDeltaX;
	private float scrollDeltaY;
	private Widget homeButton;
	private Widget backButton;
	private Widget leftButton;
	/**
	 * levelIndex of the locked level that can be bought next. The badge and the unlock dialog only
	 * apply to it, and -1 matches no entry.
	 */
	int nextUnlockLevelId=-1;
	private ItemList costTable;

    /**
     * Restores the statics to their start values so a new screen does not inherit a scaled cost
     * table or stale map references.
     */
    public static void resetStatics() {
        levelMap = null;
        mapLayer = null;
        atlases = new MapWrapper<String, TextureAtlas>();
        levelCosts= new int[]{0,200,200,200,800,800,1200,1200,1200,1200,2000,2000,2000,2000};
        bananaImage = null;
    }

    /**
     * Analytics failures are caught and logged so they cannot stop the screen from loading. The
     * cost array is then stored as one element of costTable.
     */
    public LevelSelectScreen(){
		try {
			EventParams params=new EventParams();

			params.put("Lives ", "" + PlayerController.hitStreak);
			params.put("Launch Count ",Storage.read("launchCount","Unable To read Launch Count"));
			params.put("Current Candies",FruitManager.getFruitCount()+"");
			Analytics.logEvent("ViewLevelSelect", params, false);
		}catch(Exception e){DebugManager.logDevice("Error While Creating Analytics Level select view Event");}
		costTable=new ItemList();
		costTable.add(levelCosts);
		loadLevelSelect();
	}
	
	/**
	 * Centers the label horizontally at mid-height. For example, a 1280 px screen and a 400 px
	 * label give x = 440.
	 */
	private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String label) {
		float width = CreditsEntry.headingFont.measureWidth(label) * 1.0F;
		float x = (GameManager.screenWidth - width) * 0.5F;
		float y = GameManager.screenHeight * 0.5F;
		CreditsEntry.headingFont.drawScaled(label, polygonSpriteBatch, x, y, 255, 255, 255, 255, 1.0F);
	}
	
	/**
	 * Each axis checks the low edge first and then the high edge. If rect is wider than mapBounds,
	 * the second check wins: with a map spanning 0..1000 and a 1200-wide rect at -50, baseX
	 * becomes 0 and then -200, so the right edges line up.
	 */
	private void clampToBounds(Bounds rect) {
		if(rect.getLeft() < mapBounds.getLeft()) {
			rect.setBaseX(mapBounds.getLeft());
		}
		if(rect.getRight() > mapBounds.getRight()) {
			rect.setBaseX(mapBounds.getRight() - rect.getScaledWidth());
		}
		if(rect.getTop() < mapBounds.getTop()) {
			rect.setBaseY(mapBounds.getTop());
		}
		if(rect.getBottom() > mapBounds.getBottom()) {
			rect.setBaseY(mapBounds.getBottom() - rect.getScaledHeight());
		}
	}
	
	//**************INIT Methods*******************
	
	public static void addOverlay(InteractiveAnimation overlay) {
		// Needs the list that loadLevelSelect creates; before that call or after deallocate the
		// list is null and add throws NullPointerException.
		overlays.add(overlay);
	}
	
	public static void addLevelButton(SpineActor actor) {
		levelButtons.add(actor);
	}
	
	public static void addLevelInfo(CreditsEntry info) {
		levelInfos.add(info);
	}
	
	//******CAMERA METHODS**********

	public static void scaleCosts() {
		// Integer division in place: with a divisor of 4, 200 becomes 50, and remainders are
		// dropped. Each call divides again, and a zero divisor throws ArithmeticException.
		for(int i=0;i<LevelSelectScreen.levelCosts.length;i++) {
			levelCosts[i] /= AnimationIds.costDivisor;
		}
	}
	
	/**
	 * Consumes the scroll deltas from onPointerDragged, keeps the camera target inside the map,
	 * and either zooms from the pinch or lets CameraManager update normally.
	 */
	private void updateCamera() {
		levelWorld.position.x += scrollDeltaX;
		levelWorld.position.y += scrollDeltaY;
		
		// Dynamic auto clamp
		levelWorld.position.x = levelWorld.position.x - cursorRect.getScaledWidth() / 2 < mapBounds.getLeft()? mapBounds.getLeft() + cursorRect.getScaledWidth() / 2 : levelWorld.position.x;
		levelWorld.position.x = levelWorld.position.x + cursorRect.getScaledWidth() / 2 > mapBounds.getRight()? mapBounds.getRight() - cursorRect.getScaledWidth() / 2 : levelWorld.position.x;
		levelWorld.position.y = levelWorld.position.y - cursorRect.getScaledHeight() /  2 < mapBounds.getTop()? mapBounds.getTop() + cursorRect.getScaledHeight() / 2 : levelWorld.position.y;
		levelWorld.position.y = levelWorld.position.y + cursorRect.getScaledHeight() /  2 > mapBounds.getBottom()? mapBounds.getBottom() - cursorRect.getScaledHeight() / 2 : levelWorld.position.y;
		
		// Dynamic velocity reset
		scrollDeltaX = 0; scrollDeltaY = 0;
		
		// In button mode pinching is forced off. Otherwise it depends only on both touch slots
		// being occupied.
		if (GameApp.instance.platform.isReady()||GameApp.instance.platform.isBusy()){
			pinching=false;
		}
		else {
			pinching=touchIds[0]!=-1&&touchIds[1]!=-1;
		}
		if(pinching) {
			// Dynamic pinch zoom.
			float dragDistanceX = touchPoints[0].x - touchPoints[1].x;
			float dragDistanceY = touchPoints[0].y - touchPoints[1].y;
			float dragDistance  = (float) Math.sqrt(dragDistanceX * dragDistanceX + dragDistanceY * dragDistanceY);
			
			if(pinchStartDistance == -1) {
				// On the first pinch frame only the start distance is recorded, and the current
				// camera rectangle is captured into screenRect as the base for zooming.
				pinchStartDistance = dragDistance;
				CameraManager.alignTo(screenRect);
			} else {
				// Dynamic dragDelta zoom
				float zoomFactor = pinchStartDistance / dragDistance;
				// The pinch midpoint is turned into world coordinates so that zooming centers on
				// the point between the fingers.
				dragPoint.x  = GeometryUtils.average(touchPoints[0].x, touchPoints[1].x);
				dragPoint.y =  GeometryUtils.average(touchPoints[0].y, touchPoints[1].y);
				dragPoint.x  = GeometryUtils.screenToWorldX(dragPoint.x);
				dragPoint.y = GeometryUtils.screenToWorldY(dragPoint.y);
				
				zoomTowards(zoomFactor, dragPoint);
			}
		} else {
			pinchStartDistance = -1;
			CameraManager.update();
		}
		// Runs after the pinch or normal update. The camera is then aligned to cursorRect, whose
		// size the clamping above uses on the next call.
		levelMap.update();
		CameraManager.alignTo(cursorRect);
	}
	
	/**
	 * Called when a pinch ends. It applies the last viewport and recenters the camera target on
	 * it, so the next drag continues from the zoomed view.
	 */
	private void resetCamera() {
		CameraManager.updateViewport(viewportRect);
		levelWorld.position.x = viewportRect.getCenterX();
		levelWorld.position.y = viewportRect.getCenterY();
		pinching = false;
	}
	
	private void moveWithButtons() {
		// Feeds a synthetic drag through onPointerDragged at 30 px per frame. Only one direction applies,
		// in the order left, right, up, down.
		if(leftHeld) {
			scrollX += 30;
			onPointerDragged(dragTouchId, scrollX, scrollY);
		} else if(rightHeld) {
			scrollX -= 30;
			onPointerDragged(dragTouchId, scrollX, scrollY);
		} else if(upHeld) {
			scrollY += 30;
			onPointerDragged(dragTouchId, scrollX, scrollY);
		} else if(downHeld) {
			scrollY -= 30;
			onPointerDragged(dragTouchId, scrollX, scrollY);
		}
	}
	
	/**
	 * The result is limited so the new width stays between 1.2 and 2.5 screen widths. The scale is
	 * the width of screenRect relative to the screen. With scale 1, a factor of 0.5 becomes 1.2
	 * and a factor of 3 becomes 2.5.
	 */
	public void zoomTowards(float sx, Vector3 point) {
		float scale = screenRect.getScaledWidth() / GameManager.screenWidth; // Scale
		if(sx * scale > 2.5f) {
			sx = 2.5f / scale;
		}
		if(sx * scale < 1.2f) {
			sx = 1.2f / scale;
		}
		
		float newBaseX = GeometryUtils.rotatedPointXScaled(point.x, point.y, screenRect.left, screenRect.top, 0, sx, sx);
		float newBaseY = GeometryUtils.rotatedPointYScaled(point.x, point.y, screenRect.left, screenRect.top, 0, sx, sx);
		float newWidth  = screenRect.getScaledWidth() * sx;
		float newHeight = screenRect.getScaledHeight() * sx;
		
		// The scaled rectangle is placed around the point by GeometryUtils, pushed back inside the
		// map by clampToBounds, and only then given to the camera.
		viewportRect.setBase(newBaseX, newBaseY, newWidth, newHeight);
		clampToBounds(viewportRect);
		CameraManager.updateViewport(viewportRect);
	}
	
	@Override
	public void onSwipe(int w, int h) {

	}
	@Override
	public void onPointerPressed(int pointer, int x, int y) {
		// Only the first two simultaneous pointers get slots; a third touch is not tracked for
		// pinching.
		if(touchIds[0] == -1) {
			touchIds[0] = pointer; //First send touch event gets adjusted to zero.
		} else if(touchIds[1] == -1) {
			touchIds[1] = pointer; // Second send touch event gets adjusted to 1
		}
		
		for(int i = 0; i < touchIds.length; i++) {
			if(touchIds[i] == pointer) {
				touchPoints[i].x = x;
				touchPoints[i].y = y;
			}
		}
		
		// Arrow buttons react only in button mode (platform ready or busy), and at most one is
		// held, checked in the order left, right, up, down.
		if(!pinching) {
			if(leftButton.hitTest(x,y)&&(GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady())) {
				leftHeld = true;
				leftButton.frame=1;
			} else if(rightButton.hitTest(x,y)&&(GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady())) {
				rightHeld = true;
				rightButton.frame=1;
			} else if(upButton.hitTest(x,y)&&(GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady())) {
				upHeld = true;
				upButton.frame=1;
			} else if(downButton.hitTest(x,y)&&(GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady())) {
				downHeld = true;
				downButton.frame=1;
			} 

			// The first pointer down starts a drag and resets the totals. In button mode the drag
			// start is kept, because moveWithButtons supplies the coordinates.
			if(dragTouchId == -999) {
				dragTouchId = pointer;
				if (!GameApp.instance.platform.isReady()&&!GameApp.instance.platform.isBusy()){
					dragStartX = x;
					dragStartY = y;
				}
				dragTotalX = 0;
				dragTotalY = 0;
			}
		}
	}
	@Override
	public void drawPolygons(PolygonSpriteBatch polygonSpriteBatch) {
		// While the shop is opening, only a background and a message are drawn. Each such frame
		// schedules screen 507, which update shows once the timer thread sets eventReady.
		if(openingShop) {
			Bitmap.drawBitmap(polygonSpriteBatch,backgroundImage,0,0);
			drawCenteredText(polygonSpriteBatch, "OPENING SHOP");
			scheduleEvent(507);
		} else {
			levelMap.paintOverlay(polygonSpriteBatch);
			homeButton.draw(polygonSpriteBatch);
			backButton.draw(polygonSpriteBatch);
            CandyShop.drawCandiesScaled(polygonSpriteBatch, ThreadUtil.hudFont, bananaImage, 3 * 0.25F);
			// The arrow buttons are only drawn in button mode, which matches the modes in which
			// they accept input.
			if (GameApp.instance.platform.isReady()||GameApp.instance.platform.isBusy()) {
				leftButton.draw(polygonSpriteBatch);
				rightButton.draw(polygonSpriteBatch);
				upButton.draw(polygonSpriteBatch);
				downButton.draw(polygonSpriteBatch);
			}
		}
	}
	
	@Override
	public void drawPolygonsAlpha(PolygonSpriteBatch polygonSpriteBatch, float alphaComponent){
		// Draws the map, the camera layer and then each level entry on top. The badge marks only
		// the entry whose levelIndex equals nextUnlockLevelId.
		Bitmap.clearScreen();
		levelMap.paint(polygonSpriteBatch);
		CameraManager.render(polygonSpriteBatch, levelMap.cameraOffset);
		//Draw overlay map elements
		for(int i = 0; i < levelInfos.size(); i++) {
			levelInfos.get(i).draw(polygonSpriteBatch, levelMap.cameraOffset);
			if(levelInfos.get(i).levelIndex==nextUnlockLevelId)
				levelInfos.get(i).drawBadge(polygonSpriteBatch, levelMap.cameraOffset);
		}
	}
	
	@Override
	public void drawModels(ModelBatch batch) {
		/* Do nothing */
	}
	
	@Override
	public void onUserInput(String label) {
		
	}
	@Override
	public void onKeyPressed(int phase) {
		// Key 107 uses 1/(zoom - 0.1) and key 108 uses 1/(zoom + 0.1), both around the camera
		// center. At zoom 0.5 these give 2.5 and about 1.67, and zoomTowards then clamps them.
		switch (phase) {
			case 107: {
				float delta =  1f / (GameManager.stateMachine.zoom - 0.1f);
				zoomTowards(delta, new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY()));
				break;
			}
			case 108: {
				float delta =  1f / (GameManager.stateMachine.zoom + 0.1f);
				zoomTowards(delta, new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY()));
				break;
			}
			default: {
				
			}
		}
		
		
	}

	@Override
	public void update(){
        // A level chosen while a dialog or overlay was open starts here. The early return skips
        // the camera update on the frame that switches screens.
        if(pendingMessage) {
			pendingMessage = false;
			ThreadUtil.showScreen(506);
			return;
		}
		// goToShop is static and set by onUserSelection, so the shop opens from the update loop on
		// its fresh-pack page, not from inside the dialog callback.
		if(goToShop){
			ThreadUtil.showScreen(507);
			StoreScreen.setState(StoreScreen.fruitPacksState);
			goToShop=false;
			return;
		}
		updateCamera();
		
		// Update overlay animations.
		for(int i = 0; i < overlays.size(); i++) {
			overlays.get(i).update();
		}
		// eventReady is set 200 ms after scheduleEvent by its background thread. From then on,
		// every update shows the pending screen.
		if(eventReady) {
			ThreadUtil.showScreen(pendingEventId);
		}
		//check key moves.
		if (GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady()) {
			moveWithButtons();
		}
	}
	@Override
	public void onKeyReleased(int keyCode) {
	}
	@Override
	public void onUserSelection(int dialogId, int button) {
		// Reply to the unlock dialog (256). Button 0 is its first, "Yes".
		if (dialogId==256 &&button==0){
            try {
                EventParams params=new EventParams();
    			params.put("Launch Count ",Storage.read("launchCount","Unable To read Launch Count"));
    			params.put("Current Candies",FruitManager.getFruitCount()+"");
    			params.put("Level To Unlock",pendingLevelInfo.key+"");
    			params.put("purchaseStatus",FruitManager.hasFruits(selectedLevelCost)+"");
    			Analytics.logEvent("LevelPurchase", params, false);
            }catch(Exception e){DebugManager.logDevice("Error While Creating Analytics store view Event");}
    		// A purchase marks the level OPEN in storage, records it as the episode's last
    		// unlocked level, unlocks it in memory, takes the candies, and moves the badge to the
    		// next levelIndex.
    		if (FruitManager.hasFruits(selectedLevelCost)) {

				String levelToUnlock=levelInfos.get(selectedLevelIndex).key;
				Storage.write(levelToUnlock, "OPEN");
				Storage.write(AnimationIds.episodeKey(LevelManager.getEpisode()),levelToUnlock);
				levelInfos.get(selectedLevelIndex).hasProgress=true;
				FruitManager.payFruits(selectedLevelCost);
				nextUnlockLevelId++;
				PlatformUtils.showDialog(-1, "Thank You", "Thank You For Your Purchase", new String[] {"OK"});
            } else if (!ThreadUtil.isPremium ){
                PlatformUtils.showDialog(257, "Not Enough Candies", "Not Enough Candie,Would You Like To Buy Some", new String[] {"Yes", "No"});
            } else {
                PlatformUtils.showMessageDialog("Not enough fruits!", "Sorry you don't have sufficient Fruits ");
            }
		}
		// Reply to the buy-candies dialog (257). The shop opens on the next update call
		// through goToShop.
		if (dialogId==257){
			if (button==0) {
				DebugManager.logDevice("Go To Shop");
				goToShop=true;
			}
			else {
				DebugManager.logDevice("SAD");
			}
		}
	}
	@Override
	public void onPointerReleased(int pointer, int x, int y) {
		// The released pointer's touch slot is freed before the pinch check below, so lifting
		// either finger ends the pinch.
		if(touchIds[0] == pointer) {
			touchIds[0] = -1;
		} else if(touchIds[1] == pointer) {
			touchIds[1] = -1;
		}
		// Any release in button mode clears every held arrow, not just the one under the pointer.
		if((leftHeld||rightHeld||upHeld||downHeld) &&(GameApp.instance.platform.isBusy()||GameApp.instance.platform.isReady())) {
			leftHeld = false;
			leftButton.frame=0;
			rightHeld = false;
			rightButton.frame=0;
			upHeld = false;
			upButton.frame=0;
			downHeld = false;
			downButton.frame=0;
		} 
		
		if(pinching && (touchIds[0] == -1 || touchIds[1] == -1)) {
			resetCamera();
		}

		// If the drag pointer moved more than 10 px total on either axis, the release ends the
		// drag and is not handled as a tap. For example, 4 px of jitter still counts as a tap.
		if(pointer == dragTouchId) {
			if(dragTotalX > 10 || dragTotalY > 10) {
				dragTouchId = -999;
				return;
			}
			dragTouchId = -999;
		}
		
		// After a pinch the totals are 500, so later releases are ignored as taps until a new
		// press resets the totals.
		if(dragTotalX > 400) {
			return;
		}

		if (homeButton.hitTest(x,y)){
			ThreadUtil.playClickSound();
			// Reactivates the camera node captured at load time.
			cameraController.activate(CameraManager.getCurrentNode());
			return;
		}

		if (backButton.hitTest(x,y)){
			ThreadUtil.playClickSound();
			ThreadUtil.showScreen(501);
			return;
		}

		float worldX = GeometryUtils.screenToWorldX(x);
		float worldY = GeometryUtils.screenToWorldY(y);
		// Level entries are hit-tested in world coordinates, and the first entry containing the
		// point handles the tap, even if it is locked.
		for(int i = 0; i < levelInfos.size(); i++) {
			CreditsEntry levelInfo = levelInfos.get(i);
			if(levelInfo.contains(worldX, worldY)) {
				if(levelInfo.hasProgress) {
					DebugManager.logDevice("Selected levelAnimatedObject : " + levelInfo.key);
					ThreadUtil.playClickSound();
					selectLevel(levelInfo.key);
				}
				else {
					DebugManager.logDevice("Locked");
					// Only the next purchasable level offers the unlock dialog, priced from its
					// badgeIndex. Any locked level plays the locked sound unless it is already
					// playing.
					if(levelInfo.levelIndex==nextUnlockLevelId) {
						selectedLevelCost=levelInfo.badgeIndex;
						selectedLevelIndex=i;
						PlatformUtils.showDialog(256, "Unlock Level?", "Unlock Level for "+selectedLevelCost+" candies ?", new String[] {"Yes","No"});
					}
					if(!SoundManager.isSoundPlaying(AnimationIds.lockedSoundId)) {
						SoundManager.playSound(AnimationIds.lockedSoundId);
					}
				}
				return;
			}
		}
		
		// Go through overlays and check for hits.
		for(int i = 0; i < overlays.size(); i++) {
			InteractiveAnimation overlay = overlays.get(i);
			if(overlay.hasBoundingBox((int)worldX,(int)worldY)) {
				ThreadUtil.playClickSound();
				openingShop = true;
				return;
			}
		}
	}
	
	public void selectLevel(String levelKey) {
		// Game state is reset before the named level is selected, and then the game screen is
		// shown now or on the next update.
		GamePlayView.resetGameState();
		LevelManager.selectLevelByName(levelKey);
		// With a dialog or overlay open, the switch to the game screen waits for the next
		// update call.
		if(GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
			pendingMessage = true;
		} else {
			ThreadUtil.showScreen(506);
		}
	}

	@Override
	public void onBackKey() {
		ThreadUtil.showScreen(508);
	}
	
	/**
	 * Each call starts a new thread that sets eventReady after 200 ms, and update polls that flag.
	 * Later calls replace pendingEventId before the flag is read.
	 */
	public void scheduleEvent(int event) {
		pendingEventId = event;
		new Thread() {
			public void run() {
				PlatformUtils.sleep(200);
				eventReady = true;
			}
		}.start();
	}

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        // Both branches update the same state: pinch touch points, or the drag delta for the drag
        // pointer.
        if((leftHeld||rightHeld||upHeld||downHeld)&&(GameApp.instance.platform.isReady()||GameApp.instance.platform.isBusy())){
            if(pinching) {
                for(int i = 0; i < touchIds.length; i++) {
                    if(pointer == touchIds[i]) {
                        touchPoints[i].x = x;
                        touchPoints[i].y = y;
                    }
                }
                // Forces the totals above both tap thresholds in onPointerReleased, so ending a pinch
                // never counts as a tap.
                dragTotalY = 500;
                dragTotalX = 500;
            } else if(dragTouchId == pointer) {
                // The delta is the previous position minus the current one, so a finger moving
                // right from 100 to 120 gives -20. Divided by zoom 2 that is -10, and the camera
                // target moves left so the map follows the finger.
                scrollDeltaX = dragStartX - x;
                scrollDeltaY = dragStartY - y;
                dragStartX = x;
                dragStartY = y;
                dragTotalX += (int) Math.abs(scrollDeltaX);
                dragTotalY += (int) Math.abs(scrollDeltaY);
                scrollDeltaX /= GameManager.stateMachine.zoom;
                scrollDeltaY /= GameManager.stateMachine.zoom;
            }
        } else {
            if(pinching) { // Dynamic pinch.
                for(int i = 0; i < touchIds.length; i++) {
                    if(pointer == touchIds[i]) {
                        touchPoints[i].x = x;
                        touchPoints[i].y = y;
                    }
                }
                dragTotalY = 500;
                dragTotalX = 500;
            } else if(dragTouchId == pointer) {	// Dynamic dragging
                scrollDeltaX = dragStartX - x;
                scrollDeltaY = dragStartY - y;
                dragStartX = x;
                dragStartY = y;
                dragTotalX += Math.abs(scrollDeltaX);
                dragTotalY += Math.abs(scrollDeltaY);
                scrollDeltaX /= GameManager.stateMachine.zoom;
                scrollDeltaY /= GameManager.stateMachine.zoom;
            }
        }
    }
	@Override
	public void pause() {
		
	}
	
	@Override
	public void deallocate() {
		// Unloads bitmaps and the map, disposes every atlas, and nulls the level and overlay
		// lists. The add methods and the draw loops then fail until loadLevelSelect runs again.
		Bitmap.unloadAll();
		Constants.deallocate();
		CreditsEntry.headingFont = null;
		if(levelMap != null)
			levelMap.dispose();
		levelMap = null;
		mapLayer = null;
		levelButtons = null;
		levelInfos = null;
		Object[] atlasValues = atlases.values();
		for(int i=0;i<atlasValues.length;i++){
			TextureAtlas atlas= (TextureAtlas) atlasValues[i];
			atlas.dispose();
		}
		overlays = null;
	}
	@Override
	public void resume() {
		
	}
	/**
	 * Builds everything the screen needs, in order: bitmaps, the first level's open state, the
	 * arrow widgets, the lists, the map and camera, the touch state, the map bounds, and the next
	 * unlockable level.
	 */
	public void loadLevelSelect(){
		try {
			Bitmap.unloadAll();
			Bitmap.initPackers();
			LevelManager.startEpisode(1);
			String firstLevel=LevelManager.getFirstPlayableLevel().getName();

			DebugManager.logDevice("LEVEL LANE"+firstLevel);
			Bitmap.loadPackage("maps/levelSelect/package");
			bananaImage = new Bitmap("Images/GUI/HUD/banana.png");
			backgroundImage=new Bitmap("Images/GUI/Menu/menubg.png");
			
			// With no stored entry, the episode's first playable level is opened and recorded as
			// its last unlocked level, so a fresh install always has one playable level.
			if(Storage.read(firstLevel, null) == null) {
				Storage.write(firstLevel, "OPEN");
				Storage.write(AnimationIds.episodeKey(LevelManager.getEpisode()), firstLevel);
			}

			// The arrows sit at about 6% and 93% of the width at mid-height, and the up and down
			// arrows at 12% and 93% of the height at mid-width. On a 1280 px wide screen the left
			// and right arrows get x = 76 and x = 1190.
			int dx = (int) (0.12f * GameManager.screenWidth / 2);
			int dy = GameManager.screenHeight/2;




			Bitmap leftButtonNormal = new Bitmap("Images/GUI/storeScreen/buttons/left.png");
			Bitmap leftButtonPressed = new Bitmap("Images/GUI/storeScreen/buttons/leftPressed.png");
			leftButton = Widget.createWithFrames(0,dx, dy, new Bitmap[]{leftButtonNormal, leftButtonPressed});
			dx = (int) (0.93f * GameManager.screenWidth);
			dy = GameManager.screenHeight/2;

			Bitmap rightButtonNormal = new Bitmap("Images/GUI/storeScreen/buttons/right.png");
			Bitmap rightButtonPressed = new Bitmap("Images/GUI/storeScreen/buttons/rightPressed.png");
			rightButton = Widget.createWithFrames(0,dx, dy, new Bitmap[]{rightButtonNormal, rightButtonPressed});

			dx = (GameManager.screenWidth/2);
			dy = (int) (0.12f*GameManager.screenHeight);
			
			Bitmap upButtonNormal = new Bitmap("Images/GUI/storeScreen/buttons/up.png");
			Bitmap upButtonPressed = new Bitmap("Images/GUI/storeScreen/buttons/upPressed.png");
			upButton = Widget.createWithFrames(0,dx, dy, new Bitmap[]{upButtonNormal, upButtonPressed});
			dx = (GameManager.screenWidth/2);
			dy = (int) (0.93f*GameManager.screenHeight);

			Bitmap downButtonNormal = new Bitmap("Images/GUI/storeScreen/buttons/down.png");
			Bitmap downButtonPressed = new Bitmap("Images/GUI/storeScreen/buttons/downPressed.png");
			downButton = Widget.createWithFrames(0,dx, dy, new Bitmap[]{downButtonNormal, downButtonPressed});
			
			// The lists are created before the map is loaded, and levelInfos is read after it.
			atlases = new MapWrapper<String, TextureAtlas>();
			levelButtons = new ItemList<>();
			levelInfos = new ItemList<>();
			overlays = new ItemList<>();
			
			CameraManager.clearAll();
			CameraManager.editorMode = true;
			levelMap = new MapManager("maps/levelSelect/levelSelect.map",null, ".tex", "gameData", new EntityCreator());
			CameraManager.start(levelMap);
			CameraManager.editorMode = true;

			// The camera target starts at the camera center, and updateCamera moves it by the drag
			// deltas.
			levelWorld = new PathMover2(CameraManager.getCenterX(), CameraManager.getCenterY());
			CameraManager.setTarget(levelWorld);
			
			dragTouchId = -999;
			cameraController = CameraManager.getCurrentNode();




			Bitmap homeMap =  new Bitmap("Images/GUI/levelSelect/homeButton.png");
			homeButton = Widget.createAnimated(0,
					(int) (GameManager.screenWidth * 0.95f),
					(int) (GameManager.screenWidth * 0.04f),
					homeMap,
					2 * homeMap.width(),
					2 * homeMap.height());

			Bitmap backmap = new Bitmap("Images/GUI/Credits/back.png");
			backButton = Widget.createAnimated(1,
					backmap.width()/2,
					backmap.height()/2,
					backmap,
					2 * backmap.width(),
					2 * backmap.height());

			touchPoints = new Vector3[] {new Vector3(), new Vector3()};
			dragPoint   = new Vector3();
			// Both touch slots start free.
			touchIds = new int[] {-1, -1};
			
			viewportRect = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);
			screenRect = viewportRect.copy();
			pinching = false;
			
			// The map limits come from the map's spatial grid and are then scaled by 0.8. The
			// clamping in updateCamera and clampToBounds uses the scaled values.
			mapBounds  = new Bounds(levelMap.spatialGrid.originX, levelMap.spatialGrid.originY,
									levelMap.spatialGrid.gridWidth, 
									levelMap.spatialGrid.gridHeight);
			
			mapBounds.setScale(0.8f, 0.8f);
			cursorRect = new Bounds(); // Cursor rectangle, aligned to by the camera on each update.
			String last_level=Storage.read(AnimationIds.episodeKey(LevelManager.getEpisode()), LevelManager.getFirstPlayableLevel().getName());
			// Finds the stored last-unlocked level by a case-insensitive key match, and makes the
			// next entry's levelIndex the purchasable one. If that lookup throws for the final
			// entry, the exception is swallowed and the previous value stays.
			for (int i=0;i<levelInfos.size();i++){
				if (levelInfos.get(i).key.equalsIgnoreCase(last_level)) {
					DebugManager.logDevice("Last unlocked "+levelInfos.get(i).key);
					try {
						nextUnlockLevelId=levelInfos.get(i + 1).levelIndex;
						DebugManager.logDevice("next to unlocked "+levelInfos.get(i + 1).key);
					}
					catch (Exception e){ }
				}
			}
			SoundManager.loadLockedLevelSound();

		} catch(Exception e) {
			e.printStackTrace();
			DebugManager.logDevice("ViewLevel select init EXC: " + e.toString());
		}
		// Eleven camera updates run during construction, before the screen's first update call.
		for(int i = 0; i < 11; i++) {
			updateCamera();
		}
	}
}
