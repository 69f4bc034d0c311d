/*
 * Runs the level select map screen: it loads a scrollable map of level items and store hotspots,
 * pans it with one finger or with arrow buttons (when the platform reports busy or ready), zooms
 * it by pinch or keys, and lets a tap play an open level or buy a locked one with candies. Input
 * callbacks only record touches, velocities and flags, and update applies them once per frame
 * through updateMovement and performs screen changes: 506 after choosing a level, 507 for the
 * store, 508 on back. Storage holds an OPEN value per level and the episode's latest unlocked
 * level, which loadLevels reads back. Static lists and images are shared through the add methods
 * and released by deallocate, while resetStatics restores defaults.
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
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.GamePlayView;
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

public class LevelSelectScreen3 extends BaseRenderer {

  /**
   * Static so other code can reach the map; deallocate disposes it and sets it to null, and
   * resetStatics sets it to null without disposing.
   */
  public static MapManager map;
  public static CamNodeFixed sceneRenderer;
  static ItemList<SpineActor> overlays;
  static ItemList<CreditsEntry> levelItems;
  static ItemList<InteractiveAnimation> hotspots;
  public static MapWrapper<String, TextureAtlas> atlasCache;
  public static Bitmap lockImage;
  public static Bitmap unlockImage;
  public static Bitmap bananaImage;
  /**
   * Twenty entries, each 0 or 1000; scaleUnlockPrices divides them in place and resetStatics
   * restores these values. The constructor puts this array in resourceList, which deallocate hands
   * to ResourceDisposer.
   */
  public static int[] unlockPrices = new int[]{
    0, 1000, 0, 0, 1000, 1000, 0, 0, 1000, 0, 0, 1000, 1000, 0, 0, 1000, 0, 1000, 1000, 1000
  };
  private Widget homeButton;
  private Widget backButton;
  private Bounds mapBounds;

  private Widget leftButton;
  private Widget rightButton;
  private Widget upButton;
  private Widget downButton;

  /**
   * Set on a press over an arrow button, only in busy/ready mode, and all four are cleared
   * together on any pointer release.
   */
  private boolean leftHeld;
  private boolean rightHeld;
  private boolean upHeld;
  private boolean downHeld;

  /**
   * Running coordinates fed to onPointerDragged by scrollByButtons; they are never reset, only
   * stepped by 30.
   */
  private int scrollX;
  private int scrollY;

  /**
   * Set by the Yes answer to dialog 257; update then opens screen 507 with the fruit packs state.
   */
  private boolean goToShop = false;

  /**
   * Captured when the unlock dialog opens, so onUserSelection checks and pays the same amount the
   * dialog showed.
   */
  private int purchaseCost;

  /**
   * showingShop switches the HUD to the OPENING SHOP card; showingThanks defers the change to
   * screen 506 to the next update.
   */
  private boolean showingShop;
  private boolean showingThanks;
  /**
   * Written by scheduleScreenChange: the id is stored at once and the ready flag is raised later
   * from a second thread.
   */
  private int pendingScreenId;
  private boolean pendingScreenReady;

  private Bitmap menuBackground;

  private int[] touchIds; //Pointer ids of the two tracked touches
  private Vector3[] touchPoints; //Current Touch Coordinates

  private Vector3 dragVector; //Midpoint between the two touches
  /**
   * -1 means no pinch has started; the first pinching update stores the finger distance here as
   * the reference for later ratios.
   */
  private float pinchDistance; //Distance between both touch points while zooming
  private Bounds initialRect; //Viewport at the start of zooming
  private Bounds screenRect; //CameraManager viewport (for zooming + panning)
  private Bounds cursorSize;

  /**
   * Recomputed in every updateMovement: true only when both touch slots hold a pointer and the
   * platform is neither ready nor busy.
   */
  private boolean pinching;

  PathMover2 cursor;
  CameraNode sceneController;
  int selectedIndex;
  private boolean pendingBack;
  private CreditsEntry selectedItem;
  /**
   * Pointer used for one-finger dragging, -999 when there is none; the two pinch slots use -1
   * instead.
   */
  private int touchId;
  private int touchStartX;
  private int touchStartY;
  /**
   * Sum of absolute pixel steps since the drag pointer went down; above 10 in either axis, its
   * release is not a tap.
   */
  private int dragDistanceX;
  private int dragDistanceY;
  /**
   * Per-update cursor displacement in world units, applied and then zeroed by updateMovement.
   */
  private float velocityX;
  private float velocityY;


  /**
   * nextUnlockIndex stays -1 unless loadLevels finds an item after the last unlocked one, and each
   * purchase adds one. resourceList is filled in the constructor.
   */
  int nextUnlockIndex=-1;  ItemList resourceList;

  /**
   * Bitmap is initialized before loadLevels creates any Bitmap. The analytics event sits in a try,
   * so any failure there only logs a device message and loading still runs.
   */
  public LevelSelectScreen3(){

    Bitmap.initialize();
    resourceList=new ItemList();
    resourceList.add(unlockPrices);

    try{
      EventParams params=new EventParams();
      params.put("Lives ",""+PlayerController.hitStreak);
      params.put("Launch Count ",Storage.read("launchCount",
          "Unable To read Launch Count"));
      params.put("Current Candies", "" + FruitManager.getFruitCount());
      Analytics.logEvent("ViewLevelSelect",params,false);
    }
    catch (Exception e){
      DebugManager.logDevice("Error While Creating Analytics Level select view Event");
    }

    loadLevels();



  }

  /**
   * Unlike deallocate, this disposes nothing and leaves overlays, levelItems and hotspots as they
   * are; it also makes a fresh atlasCache instead of null.
   */
  public static void resetStatics(){
    map = null;
    sceneRenderer = null;
    atlasCache = new MapWrapper<String, TextureAtlas>();
    lockImage = null;
    unlockImage = null;
    unlockPrices = new int[]{
      0, 1000, 0, 0, 1000, 1000, 0, 0, 1000, 0, 0, 1000, 1000, 0, 0, 1000, 0, 1000, 1000, 1000
    };
    bananaImage = null;
  }

  /**
   * Centers text horizontally by its measured width: on a 1280-wide screen a 400-wide string
   * starts at (1280 - 400) * 0.5 = 440. The y is half the screen height.
   */
  private void drawCenteredText(PolygonSpriteBatch batch, String text) {
    CreditsEntry.headingFont.drawScaled(text, batch, (GameManager.screenWidth - CreditsEntry.headingFont.measureWidth(text) * 1F) * 0.5f, 0.5f * GameManager.screenHeight, 255, 255, 255, 255, 1.0f);
  }

  //Bind bounds rectangle to map extents
  private void clampToBounds(Bounds bounds) {
    //Left side
    if (bounds.getLeft() < mapBounds.getLeft()) {
      bounds.setBaseX(mapBounds.getLeft());
    }

    //Right side
    if (bounds.getRight() > mapBounds.getRight()) {
      // Right is checked after left, so when the rectangle is wider than the map, the right-edge
      // placement wins; bottom likewise wins over top.
      bounds.setBaseX(mapBounds.getRight() - bounds.getScaledWidth());
    }

    //Top
    if (bounds.getTop() < mapBounds.getTop()) {
      bounds.setBaseY(mapBounds.getTop());
    }

    //Bottom
    if (bounds.getBottom() > mapBounds.getBottom()) {
      bounds.setBaseY(mapBounds.getBottom() - bounds.getScaledHeight());
    }
  }

  @Override
  public void onSwipe(int width, int height) {

  }

  /**
   * These lists are created in loadLevels and set to null in deallocate; calling the add methods
   * outside that window fails on a null list.
   */
  public static void addHotspot(InteractiveAnimation anim) {
    hotspots.add(anim);
  }

  public static void addOverlay(SpineActor overlay) {
    overlays.add(overlay);
  }

  public static void addLevelItem(CreditsEntry item) {
    levelItems.add(item);
  }

  /**
   * Divides every price in place and stores the quotient in the int array, so fractions are
   * dropped: with a divisor of 3, 1000 becomes 333. Each call divides again until resetStatics
   * restores the full values.
   */
  public static void scaleUnlockPrices() {
    for (int i = 0; i < unlockPrices.length; i++) {
      unlockPrices[i] /= AnimationIds.priceDivisor;
    }
  }

  /**
   * Runs once per update: moves the cursor by the drag velocity, keeps it inside the map, then
   * zooms from the pinch or lets the camera update, and finally updates the map and aligns the
   * camera to cursorSize.
   */
  private void updateMovement() {

    //Add velocity to cursor position (drag)
    cursor.position.x += velocityX;
    cursor.position.y += velocityY;

    //Don't scroll offscreen
    //X-axis

    cursor.position.x = (cursor.position.x - cursorSize.getScaledWidth() / 2 < mapBounds.getLeft()) ? mapBounds.getLeft() + cursorSize.getScaledWidth() / 2 : cursor.position.x;
    // The cursor center is kept at least half the cursor width inside mapBounds; if the map is
    // narrower than the cursor, this second rule wins.
    cursor.position.x = (cursor.position.x + cursorSize.getScaledWidth() / 2 > mapBounds.getRight()) ? mapBounds.getRight() - cursorSize.getScaledWidth() / 2 : cursor.position.x;

    //Y-axis
    cursor.position.y = (cursor.position.y - cursorSize.getScaledHeight() / 2 < mapBounds.getTop()) ? mapBounds.getTop() + cursorSize.getScaledHeight() / 2 : cursor.position.y;
    cursor.position.y = (cursor.position.y + cursorSize.getScaledHeight() / 2 > mapBounds.getBottom()) ? mapBounds.getBottom() - cursorSize.getScaledHeight() / 2 : cursor.position.y;

    //Reset velocity
    velocityX = 0;
    // Zeroing here means each drag event moves the cursor once; without it, the cursor would keep
    // sliding at the last velocity.
    velocityY = 0;

    //Check for pinch
    if (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {
      // Arrow-button mode (platform busy or ready) never pinches, even with two fingers down.
      pinching = false;
    } else {
      pinching = touchIds[0] != -1 && touchIds[1] != -1;
    }

    //Handle pinch
    if (pinching) {
      //Grab distance between touch positions (Pythagorean theorem)
      float dx = touchPoints[0].x - touchPoints[1].x;
      float dy = touchPoints[0].y - touchPoints[1].y;
      float dist = (float) Math.sqrt((dx * dx) + (dy * dy));

      //First touch
      if (pinchDistance == -1) {
        // Reference distance for the whole gesture; later ratios always compare to it, not to the
        // previous update.
        pinchDistance = dist;
        CameraManager.alignTo(initialRect);
      } else {
        // Spreading the fingers lowers the ratio and so the viewport size: going from 200 to 400
        // px gives 0.5, which zoomAt then limits to its minimum.
        float ratio = pinchDistance / dist;

        //Get midpoint between two touches
        dragVector.x = GeometryUtils.average(touchPoints[0].x, touchPoints[1].x);
        dragVector.y = GeometryUtils.average(touchPoints[0].y, touchPoints[1].y);

        // The midpoint is in screen pixels, and zoomAt scales around it together with
        // initialRect's world corner, so it is converted first.
        dragVector.x = GeometryUtils.screenToWorldX(dragVector.x);
        dragVector.y = GeometryUtils.screenToWorldY(dragVector.y);

        zoomAt(ratio, dragVector);//Scale screen rectangle based on "pinch ratio"
      }
    }
    //Stopped pinching
    else {
      // Back to the -1 sentinel, so the next two-finger touch takes a new reference distance.
      pinchDistance = -1;
      CameraManager.update();
    }

    map.update();
    CameraManager.alignTo(cursorSize);
  }

  /**
   * Called when a pinch loses a finger: it puts the camera on screenRect, the last zoomed
   * viewport, and recenters the cursor in it, so panning resumes from what the pinch showed.
   */
  private void resetDrag() {
    //Set camera rect to the screen bounds
    CameraManager.updateViewport(screenRect);

    //Reset cursor position, centered on screen
    cursor.position.x = screenRect.getCenterX();
    cursor.position.y = screenRect.getCenterY();

    //Reset pinch bool
    pinching = false;
  }

  //Held arrow buttons scroll by feeding a drag to onPointerDragged
  private void scrollByButtons() {
    // Each step also adds 30 to the drag distance, so releasing after holding an arrow is not
    // treated as a tap.
    if (leftHeld) {
      // Each held button steps a running coordinate by 30 and feeds it to onPointerDragged as a move of
      // the tracked pointer. Holding left gives velocityX = -30, so the cursor moves left by
      // 30/zoom per update. Only one direction applies per update, in the order left, right, up,
      // down.
      scrollX += 30;
      onPointerDragged(touchId, scrollX, scrollY);
    } else if (rightHeld) {
      scrollX -= 30;
      onPointerDragged(touchId, scrollX, scrollY);
    } else if (upHeld) {
      scrollY += 30;
      onPointerDragged(touchId, scrollX, scrollY);
    } else if (downHeld) {
      scrollY -= 30;
      onPointerDragged(touchId, scrollX, scrollY);
    }
  }

  /**
   * zoom is a factor on initialRect, not on the current view. Its product with baseScale is the
   * new viewport width in screen widths, kept between 1.2 and 2.5: with initialRect one screen
   * wide, zoom 0.5 becomes 1.2 and zoom 4 becomes 2.5.
   */
  public void zoomAt(float zoom, Vector3 point) {
    //Determine zoom value based on current scale
    float baseScale = initialRect.getScaledWidth() / GameManager.screenWidth;

    //Cap the max zoom
    if (zoom * baseScale > 2.5f) {
      zoom = 2.5f / baseScale;
    }

    //Cap the min zoom
    if (zoom * baseScale < 1.2f) {
      zoom = 1.2f / baseScale;
    }

    //Scale origin around the zoom point
    float newX = GeometryUtils.rotatedPointXScaled(point.x, point.y, initialRect.left, initialRect.top, 0, zoom, zoom);
    float newY = GeometryUtils.rotatedPointYScaled(point.x, point.y, initialRect.left, initialRect.top, 0, zoom, zoom);

    //Scale the viewport
    float newW = initialRect.getScaledWidth() * zoom;
    // Width and height use the same factor, so the viewport keeps initialRect's aspect ratio.
    float newH = initialRect.getScaledHeight() * zoom;

    //Apply the new size values
    screenRect.setBase(newX, newY, newW, newH);

    //Bind to bounds
    clampToBounds(screenRect);

    //Update camera with new scale
    CameraManager.updateViewport(screenRect);
  }

  @Override
  public void onPointerPressed(int pointerId, int touchX, int touchY) {
    // Only two pointers are tracked; a third finger fills no slot and its coordinates are not
    // stored.
    if (touchIds[0] == -1) { //Enable first touch point
      touchIds[0] = pointerId;
    } else if (touchIds[1] == -1) { //Enable second touch point
      touchIds[1] = pointerId;
    }
    
    //Store touch coords for later use
    for (int i = 0; i < touchIds.length; i++) {
      if (touchIds[i] == pointerId) {
        touchPoints[i].x = touchX;
        touchPoints[i].y = touchY;
      }
    }
    
    //Trigger buttons if not pinching
    if (!pinching) {
      // Arrow buttons react only in busy/ready mode, and only the first hit in the order left,
      // right, up, down is held.
      if (leftButton.hitTest(touchX, touchY) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
        leftHeld = true;
        leftButton.frame = 1;
      } else if (rightButton.hitTest(touchX, touchY) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
        rightHeld = true;
        rightButton.frame = 1;
      } else if (upButton.hitTest(touchX, touchY) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
        upHeld = true;
        upButton.frame = 1;
      } else if (downButton.hitTest(touchX, touchY) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
        downHeld = true;
        downButton.frame = 1;
      }

      // The first pointer down becomes the drag pointer until it is released; later pointers leave
      // the drag start alone.
      if (this.touchId == -999) {
        //Touch point to compare against for drag distance
        this.touchId = pointerId;
        if (!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
          this.touchStartX = touchX;
          this.touchStartY = touchY;
        }
        //Reset drag values
        this.dragDistanceY = 0;
        this.dragDistanceX = 0;
      }
    }
  }

  @Override
  public void drawPolygons(PolygonSpriteBatch gb) {
    // While the shop card shows, each frame calls scheduleScreenChange(507), and update opens the
    // screen once the ready flag is set.
    if (showingShop) {
      Bitmap.drawBitmap(gb, menuBackground, 0, 0);
      drawCenteredText(gb, "OPENING SHOP");
      scheduleScreenChange(507);
    } else {
      // HUD layer drawn over the world: map overlay, home and back buttons, candy count and, in
      // busy/ready mode, the four arrows.
      map.paintOverlay(gb);

      homeButton.draw(gb);
      backButton.draw(gb);

      CandyShop.drawCandiesScaled(gb, ThreadUtil.hudFont, bananaImage, 0.75f);

      if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
        leftButton.draw(gb);
        rightButton.draw(gb);
        upButton.draw(gb);
        downButton.draw(gb);
      }
    }
  }

  @Override
  public void drawPolygonsAlpha(PolygonSpriteBatch gb, float alpha) {
    // Level items are drawn after CameraManager.render with the same cameraOffset as the map; a
    // badge marks items whose hasProgress is false, which are the ones a tap offers to buy.
    Bitmap.clearScreen();

    map.paint(gb);

    //Attach the viewport to the camera
    CameraManager.render(gb, map.cameraOffset);

    //Draw the items in the scene
    for (int i = 0; i < levelItems.size(); i++) {
      levelItems.get(i).draw(gb, map.cameraOffset);
      if (!levelItems.get(i).hasProgress) {
        levelItems.get(i).drawBadge(gb, map.cameraOffset);
      }
    }
  }

  @Override
  public void drawModels(ModelBatch mb) {
  }

  @Override
  public void onUserInput(String args) {
  }

  @Override
  public void onKeyPressed(int phase) {
    // Both keys zoom about the camera center using the current zoom stepped by 0.1: at zoom 1.0,
    // key 107 gives 1/0.9 ≈ 1.11, which zoomAt then limits to its 1.2 to 2.5 window relative to
    // initialRect.
    switch (phase) {
      case 107://Zoom out
        zoomAt(1 / (GameManager.stateMachine.zoom - 0.1f), new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY()));
        break;
      case 108://Zoom in
        zoomAt(1 / (GameManager.stateMachine.zoom + 0.1f), new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY()));
        break;
      default:
        break;
    }
  }

  @Override
  public void update() {
    // At most one transition per update, checked in this order: thanks (506), back (508), shop
    // (507), then a scheduled screen id. Movement and hotspot updates run only when none of the
    // first three fire.
    if (showingThanks) {
      showingThanks = false;
      ThreadUtil.showScreen(506);
    } else if (pendingBack) {
      pendingBack = false;
      ThreadUtil.showScreen(508);
    } else {
      if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
        scrollByButtons();
      }

      if (goToShop) {
        ThreadUtil.showScreen(507);
        // The store state is set right after requesting screen 507.
        StoreScreen.setState(StoreScreen.fruitPacksState);
        goToShop = false;
      } else {
        updateMovement();

        for (int i = 0; i < hotspots.size(); i++) {
          hotspots.get(i).update();
        }
        if (pendingScreenReady) {
          pendingScreenReady = false;
          ThreadUtil.showScreen(pendingScreenId);
        }
      }
    }
  }

  @Override
  public void onKeyReleased(int id) {
  }

  @Override
  public void onUserSelection(int id, int output) {
    // Dialog 256 is the unlock question from onPointerReleased, and output 0 is its first button.
    if (id == 256) {//Yes
      if (output == 0) {
        try {
          EventParams params=new EventParams();

          params.put("Launch Count ",Storage.read("launchCount",
              "Unable To read Launch Count"));
          params.put("Current Candies", "" + FruitManager.getFruitCount());
          params.put("Level To Unlock",""+selectedItem.key);
          // purchaseStatus is read before payment, so it records whether the player could afford
          // the level.
          params.put("purchaseStatus",""+FruitManager.hasFruits(purchaseCost));
          Analytics.logEvent("LevelPurchase",params,false);

        }catch (Exception ex){
          DebugManager.logDevice("Error While Creating Analytics store view Event");

        }

        // On success the level is stored as OPEN, the episode key records it as the latest
        // unlocked level for loadLevels, and hasProgress makes the next tap select it instead of
        // offering it again.
        if (FruitManager.hasFruits(purchaseCost)) {
          String levelName = levelItems.get(selectedIndex).key;
          Storage.write(levelName, "OPEN");
          Storage.write(AnimationIds.episodeKey(LevelManager.getEpisode()),levelName);
          levelItems.get(selectedIndex).hasProgress = true;

          FruitManager.payFruits(purchaseCost);
          nextUnlockIndex++;
          // Dialog id -1 matches neither id handled in this method, so closing it does nothing
          // here.
          PlatformUtils.showDialog(-1, "Thank You", "Thank You For Your Purchase", new String[]{"OK"});
        } else {
          // The answer to dialog 257 comes back to this method below.
          PlatformUtils.showDialog(257, "Not Enough Candies", "Not Enough Candie,Would You Like To Buy Some", new String[]{"Yes", "No"});
        }
      }
    }

    if (id == 257) {
      if (output == 0) {
        DebugManager.logDevice("Go To Shop");
        // Only sets a flag; update performs the switch to the store on its next run.
        goToShop = true;
      } else {
        DebugManager.logDevice("SAD");
      }
    }
  }

  @Override
  public void onPointerReleased(int pointerId, int touchX, int touchY) {
    // The freed slot goes back to -1, so onPointerPressed can reuse it.
    if (touchIds[0] == pointerId) {//Disable first touch point
      touchIds[0] = -1;
    } else if (touchIds[1] == pointerId) {//Disable second touch point
      touchIds[1] = -1;
    }

    // Any pointer release clears all four arrows, not just the one under the finger.
    if ((rightHeld || leftHeld || upHeld || downHeld) && (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady())) {
      leftHeld = false;
      leftButton.frame = 0;

      rightHeld = false;
      rightButton.frame = 0;

      upHeld = false;
      upButton.frame = 0;

      downHeld = false;
      downButton.frame = 0;
    }

    if (pinching) {
      // A pinch ends when either slot is empty; the camera and cursor then take the zoomed
      // screenRect.
      if (touchIds[0] == -1 || touchIds[1] == -1) {
        resetDrag();
      }
    }
    //A release after a drag is not treated as a tap
    if ((pointerId == touchId)) {
      if (dragDistanceX > 10 || dragDistanceY > 10) {
        this.touchId = -999;
        return;
      }
      this.touchId = -999;
    }

    // The drag pointer reaches this point only after moving 10 px or less; other pointers reach it
    // whenever the drag distance is at most 400.
    if (dragDistanceX <= 400) {
      if (homeButton.hitTest(touchX, touchY)) {
        ThreadUtil.playClickSound();
        // Home attaches the camera node saved in loadLevels to whatever node is current now.
        sceneController.attachTo(CameraManager.getCurrentNode());
      } else if (backButton.hitTest(touchX, touchY)) {
        ThreadUtil.playClickSound();
        onBackKey();
      } else {

        //Screen-to-world position values
        float tx,ty;
        // Item and hotspot bounds are tested in world space, so the tap point is converted first.
        tx = GeometryUtils.screenToWorldX(touchX);
        ty = GeometryUtils.screenToWorldY(touchY);


        int levelIndex=0;

        //Level selected
        for (levelIndex = 0; levelIndex < levelItems.size(); levelIndex++) {
          CreditsEntry item = levelItems.get(levelIndex);

          //Target levels
          if (item.contains(tx, ty)) {
            // The first item containing the point wins; later overlapping items are not checked.
            if (item.hasProgress) {
              DebugManager.logDevice("Selected levelAnimatedObject : " + item.key);
              ThreadUtil.playClickSound();
              selectLevel(item.key);
              return;
            } else {
              DebugManager.logDevice("Locked");
              // The price shown and charged is the item's badgeIndex. The index and item are kept
              // for onUserSelection, which runs when the dialog is answered.
              purchaseCost = item.badgeIndex;
              selectedIndex = levelIndex;
              selectedItem = item;
              PlatformUtils.showDialog(256, "Unlock Level?", "Unlock Level for " + purchaseCost + " candies ?", new String[]{"Yes", "No"});

              // The unlock sound is only started when it is not already playing, so repeated taps
              // do not stack it.
              if (SoundManager.isSoundPlaying(AnimationIds.unlockSound) == false) {
                SoundManager.playSound(AnimationIds.unlockSound);
              }

              return;
            }
          }
        }
        int hotspotIndex;
        //Store button
        for (hotspotIndex = 0; hotspotIndex < hotspots.size(); hotspotIndex++) {
          // The hit test takes ints, so the world point is truncated; any hotspot hit starts the
          // shop card.
          if (hotspots.get(hotspotIndex).hasBoundingBox((int) tx, (int) ty)) {
            ThreadUtil.playClickSound();
            showingShop = true;
            return;
          }
        }
      }
    }

  }

  /**
   * Used for open items: it resets game state and selects the level by key, then shows screen 506
   * at once in touch mode, or through showingThanks on the next update in busy/ready mode.
   */
  public void selectLevel(String key) {
    GamePlayView.resetGameState();
    LevelManager.selectLevelByName(key);

    if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
      showingThanks = true;
    } else {
      ThreadUtil.showScreen(506);
    }
  }

  @Override
  public void onBackKey() {
    pendingBack = true;
  }

  /**
   * Called from drawPolygons on every frame while showingShop, so it can run many times before the
   * flag is set; each call stores the same id.
   */
  public void scheduleScreenChange(int id) {
    pendingScreenId = id;
    // After about 200 ms the flag is set from another thread. update polls it and performs the
    // change on its own update.
    new Thread() {
      @Override
      public void run() {
        PlatformUtils.sleep(200);
        pendingScreenReady = true;
      }
    }.start();
  }

  @Override
  public void onPointerDragged(int pointerId, int touchX, int touchY) {
    if (pinching) {
      for (int i = 0; i < touchIds.length; i++) {
        if (pointerId == touchIds[i]) {
          touchPoints[i].x = touchX;
          touchPoints[i].y = touchY;
        }
      }
      // While two fingers are down, the drag distances are forced to 500 so that the release is
      // never taken as a tap. That is above both the 10 limit and the 400 limit used in onPointerReleased.
      this.dragDistanceY = 500;
      this.dragDistanceX = 500;
    } //One touch to drag
    else {
      // Only the drag pointer moves the cursor; drags of other pointers are ignored outside a
      // pinch.
      if (touchId == pointerId) {
        //Calculate velocity
        velocityX = this.touchStartX - touchX;
        velocityY = this.touchStartY - touchY;

        //Reset drag coordinates
        this.touchStartX = touchX;
        this.touchStartY = touchY;

        // Distance adds up the raw pixel steps before the zoom division, so the tap limit in
        // onPointerReleased is in screen pixels at any zoom.
        this.dragDistanceX += Math.abs(velocityX);
        this.dragDistanceY += Math.abs(velocityY);

        //Scale velocity
        velocityX /= GameManager.stateMachine.zoom;
        velocityY /= GameManager.stateMachine.zoom;
      }
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public void deallocate() {
    // Frees what loadLevels created and clears the shared statics; the lists end up null until
    // loadLevels runs again.
    Bitmap.unloadAll();
    Constants.deallocate();
    Bitmap.packages.clear();
    CreditsEntry.headingFont = null;

    if (map != null) {
      map.dispose();
    }

    map = null;
    sceneRenderer = null;

    if (overlays != null) {
      for (int i = 0; i < overlays.size(); i++) {
        overlays.get(i).animator.spineActor.atlas.dispose();
      }
      overlays.clear();
    }

    if (overlays != null) {
      for (int i = 0; i < overlays.size(); i++) {
        overlays.get(i).animator.spineActor.atlas.dispose();
      }
      overlays.clear();
    }

    levelItems = null;
    // Every cached atlas is disposed before the cache is cleared and set to null; resetStatics or
    // loadLevels create a new one.
    Object[] list = atlasCache.values();
    for (int i = 0; i < list.length; i++) {
      ((TextureAtlas) list[i]).dispose();
    }
    atlasCache.clear();
    atlasCache = null;

    hotspots = null;

    // The resourceList holding unlockPrices goes to ResourceDisposer last.
    ResourceDisposer.dispose(this,resourceList,false);

  }

  @Override
  public void resume() {
  }

  //Loads the level select map, buttons and touch state
  public void loadLevels() {

    try {
      // Episode 2 is started first, so the first playable level and the episode key below refer to
      // it.
      LevelManager.startEpisode(2);
      String laneName = LevelManager.getFirstPlayableLevel().getName();
      DebugManager.logDevice("LEVEL LANE" + laneName);
        bananaImage = new Bitmap("Images/GUI/HUD/banana.png");

      menuBackground = new Bitmap("Images/GUI/Menu/menubg.png");

      //Open the first level if nothing is stored for it
      String levelVal = Storage.read(laneName,null);
      // A null read means nothing is stored for the first level, so it is opened and recorded as
      // the episode's latest unlocked level; an existing value is left untouched.
      if (levelVal == null) {
        Storage.write(laneName, "OPEN");
        Storage.write(AnimationIds.episodeKey(LevelManager.getEpisode()), laneName);
      }

      lockImage = new Bitmap("Images/GUI/levelSelect/lock.png");
      // The collections exist before the MapManager is built below, so the static add methods work
      // from then on.
      atlasCache = new MapWrapper<String, TextureAtlas>();
      overlays = new ItemList<SpineActor>();
      levelItems = new ItemList<CreditsEntry>();
      hotspots = new ItemList<InteractiveAnimation>();



      // Arrow buttons sit at 6% and 93% of the width on the vertical center, and at 12% and 93% of
      // the height on the horizontal center; frame 1 of each is the pressed image.
      leftButton = Widget.createWithFrames(0, (int) (GameManager.screenWidth * 0.12f / 2f), GameManager.screenHeight / 2, new Bitmap[]
          {
            new Bitmap("Images/GUI/storeScreen/buttons/left.png"),
            new Bitmap("Images/GUI/storeScreen/buttons/leftPressed.png"),});

      rightButton = Widget.createWithFrames(0, (int) (GameManager.screenWidth * 0.93f), GameManager.screenHeight / 2, new Bitmap[]
          {
            new Bitmap("Images/GUI/storeScreen/buttons/right.png"),
            new Bitmap("Images/GUI/storeScreen/buttons/rightPressed.png"),});

      upButton = Widget.createWithFrames(0, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.12f), new Bitmap[]
          {
            new Bitmap("Images/GUI/storeScreen/buttons/up.png"),
            new Bitmap("Images/GUI/storeScreen/buttons/upPressed.png")});

      downButton = Widget.createWithFrames(0, GameManager.screenWidth / 2, (int) (GameManager.screenHeight * 0.93f), new Bitmap[]
          {
            new Bitmap("Images/GUI/storeScreen/buttons/down.png"),
            new Bitmap("Images/GUI/storeScreen/buttons/downPressed.png")});

      //Initialize camera manager
      CameraManager.clearAll();

      // editorMode is set both before and after CameraManager.start, so it is true once start
      // returns.
      CameraManager.editorMode = true;
      map = new MapManager("maps/levelSelect2/levelSelect.map", null, ".tex", "gameData", new EntityCreator());
      CameraManager.start(map);
      CameraManager.editorMode = true;

      //Cursor starts at the camera center
      cursor = new PathMover2(CameraManager.getCenterX(), CameraManager.getCenterY());

      //Attach cursor
      CameraManager.setTarget(cursor);
      // touchId starts at the -999 no-drag sentinel; sceneController is the node active right
      // after setTarget, kept for the home button.
      touchId = -999;
      sceneController = CameraManager.getCurrentNode(); //Grab current camera node
      Bitmap temp = new Bitmap("Images/GUI/levelSelect/homeButton.png");

      unlockImage = new Bitmap("Images/GUI/levelSelect/unlock.png");

      homeButton = Widget.createAnimated(0, (int) (GameManager.screenWidth * 0.95f), (int) (GameManager.screenWidth * 0.04f), temp, temp.width() * 2f, temp.height() * 2f);


      temp = new Bitmap("Images/GUI/Credits/back.png");
      backButton = Widget.createAnimated(1, temp.width() / 2, temp.height() / 2, temp, temp.width() * 2f, temp.height() * 2f);

      //Lists for touching points and pinch distance
      touchPoints = new Vector3[]{new Vector3(), new Vector3()};
      dragVector = new Vector3();//Pinch midpoint
      touchIds = new int[]{-1, -1};//Pointers for the touch ID

      // Both rectangles begin as the full screen; zoomAt scales from initialRect and writes
      // screenRect.
      screenRect = new Bounds(0, 0, GameManager.screenWidth, GameManager.screenHeight);//Create initial bounding rectangle for viewport
      initialRect = screenRect.copy();

      pinching = false;//Check for pinch gesture

      // clampToBounds and updateMovement both clamp against this rectangle after its scale is set
      // below.
      mapBounds = new Bounds(map.spatialGrid.originX, map.spatialGrid.originY, map.spatialGrid.gridWidth, map.spatialGrid.gridHeight);

      //Shrink the map bounds
      mapBounds.setScale(0.8f, 0.8f);

      cursorSize = new Bounds();

      //Get highest level unlocked
      String unlockedLevel = Storage.read(AnimationIds.episodeKey(LevelManager.getEpisode()),
          LevelManager.getFirstPlayableLevel().getName());

      // Finds the last unlocked level by case-insensitive key and takes the levelIndex of the item
      // after it; for the last item, the failed lookup is caught and printed and nextUnlockIndex
      // keeps its value.
      for (int i = 0; i < levelItems.size(); i++) {
        if (levelItems.get(i).key.equalsIgnoreCase(unlockedLevel)) {
          DebugManager.logDevice("Last unlocked " + levelItems.get(i).key);
          try {
            nextUnlockIndex = levelItems.get(i + 1).levelIndex;
            DebugManager.logDevice("next to unlocked " + levelItems.get(i + 1).key);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      SoundManager.loadLockedLevelSound();

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Eleven updateMovement passes with zero velocity apply the clamps, camera update and map
    // update before the first frame; the first pass also moves pinchDistance from its default 0 to
    // the -1 sentinel.
    for (int i = 0; i < 11; i++) {
      updateMovement();
    }

  }
}
