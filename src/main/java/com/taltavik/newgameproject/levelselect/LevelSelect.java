/*
 * A level-selection screen that shows a scrollable map of level entries. The player pans with one
 * finger or with arrow buttons, pinches to zoom, and taps to enter an open level, buy the next
 * locked one or open the shop. Touch and dialog callbacks only record pointer state, velocities
 * and flags. update applies them once per frame through updateCamera and panCamera, and performs
 * any deferred screen change. Unlock progress lives in Storage: each open level's key maps to
 * "OPEN", and a per-episode key holds the last unlocked level. deallocate releases the map, the
 * cached atlases and the static lists.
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
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.FruitManager;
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

public class LevelSelect extends BaseRenderer {
   /**
    * Shared by the static methods and every instance; built in initialize, disposed and set to
    * null in deallocate.
    */
   public static MapManager map;
   public static CamNodeFixed screenManager;
   /**
    * The three static lists are recreated in initialize just before the map is constructed and
    * read right after it. They are null after deallocate, so the add methods throw
    * NullPointerException outside that window.
    */
   static ItemList<SpineActor> items;
   static ItemList<CreditsEntry> levels;
   static ItemList<InteractiveAnimation> objects;
   /**
    * Every atlas stored here is disposed in deallocate.
    */
   public static MapWrapper<String, TextureAtlas> atlasCache;
   public static Bitmap bananaImage;
   public static Bitmap lockImage;
   /**
    * Set by the "Yes" answer to dialog 257 and consumed by the next update, which switches screens
    * and clears it.
    */
   public static boolean goToShop = false;
   /**
    * Prices indexed by slot, divided in place by scaleUnlockCosts with integer division, so 200
    * with a divisor of 3 becomes 66.
    */
   public static int[] unlockCosts = new int[]{0, 200, 200, 200, 200, 200, 200, 1000, 1000, 1000};
   private Widget backButton;
   private Widget leftButton;
   private Widget rightButton;
   private Widget upButton;
   private Widget downButton;
   private boolean leftPressed;
   private boolean rightPressed;
   private boolean upPressed;
   private boolean downPressed;
   /**
    * Synthetic pointer coordinates that panCamera feeds into onPointerDragged. Only their change
    * from one frame to the next matters, so they are never reset.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Pointer ids that own the two pinch slots; -1 marks a free slot.
    */
   private int[] touchIds;
   private Vector3[] touchPoints;
   private Vector3 pinchPoint;
   /**
    * Finger distance when the pinch began; -1 means no baseline has been taken yet.
    */
   private float pinchDistance;
   /**
    * Viewport that every pinch zoom is measured from, so zoom factors do not compound from frame
    * to frame.
    */
   private Bounds initialViewRect;
   private Bounds viewRect;
   private Bounds cursorRect;
   private boolean pinching;
   private boolean openingShop;
   private boolean shopRequested;
   /**
    * Scrollable area: the map grid's extent, scaled by 0.8 in initialize.
    */
   private Bounds boundsRect;
   private int pendingUnlockPrice;
   private int pendingMessageId;
   private boolean messageReady;
   private Bitmap menuBackground;
   PathMover2 camera;
   CameraNode levelState;
   int selectedIndex;
   private boolean backPending;
   private CreditsEntry selectedLevel;
   /**
    * Id of the pointer that drives scrolling and taps; -999 means none is down.
    */
   private int touchDownId;
   private int touchStartX;
   private int touchStartY;
   /**
    * Absolute movement accumulated since touch down. More than 10 on release turns a tap into a
    * drag, and a pinch forces both to 500 so that no tap fires.
    */
   private int dragDistanceX;
   private int dragDistanceY;
   private float scrollVelocityX;
   private float scrollVelocityY;
   private Widget homeButton;
   /**
    * levelIndex of the one locked level that can be bought; -1 until initialize finds the entry
    * after the last unlocked one.
    */
   int nextUnlockIndex = -1;
   private ItemList unlockCostList;

   public LevelSelect() {
      // Analytics failures are caught and only logged, so the screen still builds.
      try {
         EventParams params = new EventParams();
         params.put("Lives ", "" + PlayerController.hitStreak);
         params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
         params.put("Current Candies", "" + FruitManager.getFruitCount());
         Analytics.logEvent("ViewLevelSelect", params, false);
      } catch (Exception e) {
         DebugManager.logDevice("Error While Creating Analytics Level select view Event");
      }

      this.unlockCostList = new ItemList<>();
      this.unlockCostList.add(unlockCosts);
      // All loading happens in initialize; the constructor only adds the analytics event and the
      // cost list.
      this.initialize();
   }

   private void drawCenteredText(PolygonSpriteBatch batch, String text) {
      // x = (screenWidth - textWidth) / 2, so on an 800 px screen a 200 px string starts at 300; y
      // is the vertical middle, and the colour is opaque white.
      CreditsEntry.headingFont.drawScaled(text, batch, (GameManager.screenWidth - CreditsEntry.headingFont.measureWidth(text) * 1.0F) * 0.5F, 0.5F * GameManager.screenHeight, 255, 255, 255, 255, 1.0F);
   }

   /**
    * Pushes rect back inside boundsRect one edge at a time, treating top as the smaller y. The
    * right and bottom checks run last, so a rect wider than the bounds ends up flush with the
    * right edge: with bounds 0..1000 and width 1200, left goes to 0 and then to -200.
    */
   private void clampToBounds(Bounds rect) {
      if (rect.getLeft() < this.boundsRect.getLeft()) {
         rect.setBaseX(this.boundsRect.getLeft());
      }

      if (rect.getRight() > this.boundsRect.getRight()) {
         rect.setBaseX(this.boundsRect.getRight() - rect.getScaledWidth());
      }

      if (rect.getTop() < this.boundsRect.getTop()) {
         rect.setBaseY(this.boundsRect.getTop());
      }

      if (rect.getBottom() > this.boundsRect.getBottom()) {
         rect.setBaseY(this.boundsRect.getBottom() - rect.getScaledHeight());
      }

   }

   public static void addObject(InteractiveAnimation object) {
      objects.add(object);
   }

   public static void addItem(SpineActor item) {
      items.add(item);
   }

   public static void addLevel(CreditsEntry level) {
      levels.add(level);
   }

   public static void scaleUnlockCosts() {
      // Scales every price in place, so the result depends on AnimationIds.priceDivisor at the
      // moment of the call.
      for(int index = 0; index < unlockCosts.length; ++index) {
         unlockCosts[index] /= AnimationIds.priceDivisor;
      }

   }

   private void updateCamera() {
      // Drag velocity from onPointerDragged is applied here and zeroed below, so each drag event moves
      // the camera once.
      camera.position.x += this.scrollVelocityX;
      camera.position.y += this.scrollVelocityY;
      // These four lines keep the camera centre at least half a cursorRect from each bounds edge.
      // With left bound 0 and cursorRect width 400, any x below 200 becomes 200. cursorRect is the
      // one aligned at the end of the previous call.
      camera.position.x = camera.position.x - this.cursorRect.getScaledWidth() / 2.0F < this.boundsRect.getLeft() ? this.boundsRect.getLeft() + this.cursorRect.getScaledWidth() / 2.0F : camera.position.x;
      camera.position.x = camera.position.x + this.cursorRect.getScaledWidth() / 2.0F > this.boundsRect.getRight() ? this.boundsRect.getRight() - this.cursorRect.getScaledWidth() / 2.0F : camera.position.x;
      camera.position.y = camera.position.y - this.cursorRect.getScaledHeight() / 2.0F < this.boundsRect.getTop() ? this.boundsRect.getTop() + this.cursorRect.getScaledHeight() / 2.0F : camera.position.y;
      camera.position.y = camera.position.y + this.cursorRect.getScaledHeight() / 2.0F > this.boundsRect.getBottom() ? this.boundsRect.getBottom() - this.cursorRect.getScaledHeight() / 2.0F : camera.position.y;
      this.scrollVelocityX = 0.0F;
      this.scrollVelocityY = 0.0F;
      // Pinch zoom is used only when the platform is neither ready nor busy and both pointer slots
      // are taken; otherwise it is switched off.
      if (!GameApp.instance.platform.isBusy() && !GameApp.instance.platform.isReady()) {
         this.pinching = this.touchIds[0] != -1 && this.touchIds[1] != -1;
      } else {
         this.pinching = false;
      }

      if (this.pinching) {
         float dx = this.touchPoints[0].x - this.touchPoints[1].x;
         float dy = this.touchPoints[0].y - this.touchPoints[1].y;
         float distance = (float)Math.sqrt(dx * dx + dy * dy);
         // The first pinch frame only records the baseline distance and aligns initialViewRect to
         // the current view.
         if (this.pinchDistance == -1.0F) {
            this.pinchDistance = distance;
            CameraManager.alignTo(this.initialViewRect);
         } else {
            // The ratio of baseline to current distance: fingers spreading from 100 to 200 px give
            // 0.5, and zoomAt then clamps the result.
            float zoom = this.pinchDistance / distance;
            // The focus is the midpoint of the two fingers, converted to world coordinates so the
            // zoom centres under them.
            this.pinchPoint.x = GeometryUtils.average(this.touchPoints[0].x, this.touchPoints[1].x);
            this.pinchPoint.y = GeometryUtils.average(this.touchPoints[0].y, this.touchPoints[1].y);
            this.pinchPoint.x = GeometryUtils.screenToWorldX(this.pinchPoint.x);
            this.pinchPoint.y = GeometryUtils.screenToWorldY(this.pinchPoint.y);
            this.zoomAt(zoom, this.pinchPoint);
         }
      } else {
         // Clearing the baseline makes the next pinch start fresh, and CameraManager.update moves
         // the camera normally.
         this.pinchDistance = -1.0F;
         CameraManager.update();
      }

      map.update();
      // Aligned after map.update so the next call clamps against the current view size.
      CameraManager.alignTo(this.cursorRect);
   }

   private void resetCamera() {
      // Used when a pinch ends: it restores the last computed viewRect and recentres the camera
      // target on it.
      CameraManager.updateViewport(this.viewRect);
      camera.position.x = this.viewRect.getCenterX();
      camera.position.y = this.viewRect.getCenterY();
      this.pinching = false;
   }

   /**
    * Arrow buttons reuse the finger-drag path. A synthetic pointer position moves 30 px per frame
    * through onPointerDragged, and its difference from the previous position becomes the scroll velocity.
    * Only one direction applies per frame, in the order left, right, up, down.
    */
   private void panCamera() {
      if (this.leftPressed) {
         this.scrollX += 30;
         this.onPointerDragged(this.touchDownId, this.scrollX, this.scrollY);
      } else if (this.rightPressed) {
         this.scrollX -= 30;
         this.onPointerDragged(this.touchDownId, this.scrollX, this.scrollY);
      } else if (this.upPressed) {
         this.scrollY += 30;
         this.onPointerDragged(this.touchDownId, this.scrollX, this.scrollY);
      } else if (this.downPressed) {
         this.scrollY -= 30;
         this.onPointerDragged(this.touchDownId, this.scrollX, this.scrollY);
      }

   }

   public void initialize() {
      try {
         Bitmap.initPackers();
         // Episode 3 must be started before the first playable level is looked up.
         LevelManager.startEpisode(3);
         String firstLevel = LevelManager.getFirstPlayableLevel().getName();
         DebugManager.logDevice("LEVEL LANE" + firstLevel);
         bananaImage = new Bitmap("Images/GUI/HUD/banana.png");
         this.menuBackground = new Bitmap("Images/GUI/Menu/menubg.png");
         // On first run the first playable level is marked OPEN and recorded as the episode's last
         // unlocked level, so it can always be played.
         if (Storage.read(firstLevel, null) == null) {
            Storage.write(firstLevel, "OPEN");
            Storage.write(AnimationIds.getEpisodeKey(LevelManager.getEpisode()), firstLevel);
         }

         lockImage = new Bitmap("Images/GUI/levelSelect/lock.png");
         // Arrow buttons sit at 6% and 93% of the width and at 12% and 93% of the height, centred
         // on the other axis; frame 1 is the pressed image.
         this.leftButton = Widget.createWithFrames(0, (int)(GameManager.screenWidth * 0.12F / 2.0F), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/storeScreen/buttons/left.png"), new Bitmap("Images/GUI/storeScreen/buttons/leftPressed.png")});
         this.rightButton = Widget.createWithFrames(0, (int)(GameManager.screenWidth * 0.93F), GameManager.screenHeight / 2, new Bitmap[]{new Bitmap("Images/GUI/storeScreen/buttons/right.png"), new Bitmap("Images/GUI/storeScreen/buttons/rightPressed.png")});
         this.upButton = Widget.createWithFrames(0, GameManager.screenWidth / 2, (int)(GameManager.screenHeight * 0.12F), new Bitmap[]{new Bitmap("Images/GUI/storeScreen/buttons/up.png"), new Bitmap("Images/GUI/storeScreen/buttons/upPressed.png")});
         this.downButton = Widget.createWithFrames(0, GameManager.screenWidth / 2, (int)(GameManager.screenHeight * 0.93F), new Bitmap[]{new Bitmap("Images/GUI/storeScreen/buttons/down.png"), new Bitmap("Images/GUI/storeScreen/buttons/downPressed.png")});
         // The lists must exist before MapManager is built, because the entries in levels are read
         // right after construction.
         atlasCache = new MapWrapper<>();
         items = new ItemList<>();
         levels = new ItemList<>();
         objects = new ItemList<>();
         CameraManager.clearAll();
         CameraManager.editorMode = true;
         map = new MapManager("maps/levelSelect3/levelSelect.map", null, ".tex", "gameData", new EntityCreator());
         CameraManager.start(map);
         CameraManager.editorMode = true;
         // PathMover2 starts at the camera's centre and becomes its follow target; updateCamera
         // moves its position.
         this.camera = new PathMover2(CameraManager.getCenterX(), CameraManager.getCenterY());
         CameraManager.setTarget(this.camera);
         this.touchDownId = -999;
         this.levelState = CameraManager.getCurrentNode();
         Bitmap homeImage = new Bitmap("Images/GUI/levelSelect/homeButton.png");
         this.homeButton = Widget.createAnimated(0, (int)(GameManager.screenWidth * 0.95F), (int)(GameManager.screenWidth * 0.04F), homeImage, homeImage.width() * 2.0F, homeImage.height() * 2.0F);
         Bitmap backImage = new Bitmap("Images/GUI/Credits/back.png");
         this.backButton = Widget.createAnimated(1, backImage.width() / 2, backImage.height() / 2, backImage, backImage.width() * 2.0F, backImage.height() * 2.0F);
         this.touchPoints = new Vector3[]{new Vector3(), new Vector3()};
         this.pinchPoint = new Vector3();
         this.touchIds = new int[]{-1, -1};
         this.viewRect = new Bounds(0.0F, 0.0F, GameManager.screenWidth, GameManager.screenHeight);
         this.initialViewRect = this.viewRect.copy();
         this.pinching = false;
         // The extent is columns × cellWidth by rows × cellHeight from the grid origin, for
         // example 40 columns of 64 px give 2560 px, before the 0.8 scale.
         this.boundsRect = new Bounds(map.spatialGrid.originX, map.spatialGrid.originY, map.spatialGrid.columns * map.spatialGrid.cellWidth, map.spatialGrid.rows * map.spatialGrid.cellHeight);
         this.boundsRect.setScale(0.8F, 0.8F);
         this.cursorRect = new Bounds();
         // When the episode key is missing, the first playable level counts as the last unlocked
         // one.
         String lastUnlocked = Storage.read(AnimationIds.getEpisodeKey(LevelManager.getEpisode()), LevelManager.getFirstPlayableLevel().getName());

         // Finds the entry whose key matches, ignoring case, and takes the levelIndex of the entry
         // that follows it in list order as the next one to buy. Any exception there is only
         // logged and leaves nextUnlockIndex unchanged.
         for(int index = 0; index < levels.size(); ++index) {
            if (levels.get(index).key.equalsIgnoreCase(lastUnlocked)) {
               DebugManager.logDevice("Last unlocked " + levels.get(index).key);

               try {
                  this.nextUnlockIndex = levels.get(index + 1).levelIndex;
                  DebugManager.logDevice("next to unlocked " + levels.get(index + 1).key);
               } catch (Exception e) {
                  DebugManager.logDevice("Inside Exception Episode three");
               }
            }
         }

         SoundManager.loadLockedLevelSound();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Several passes before the first frame let the bounds clamp use a cursorRect that alignTo
      // has already filled.
      for(int step = 0; step < 11; ++step) {
         this.updateCamera();
      }

   }

   public void zoomAt(float zoom, Vector3 focus) {
      // Scale of initialViewRect against the screen width; the product zoom × currentScale is held
      // between 1.2 and 2.5.
      float currentScale = this.initialViewRect.getScaledWidth() / GameManager.screenWidth;
      if (zoom * currentScale > 2.5F) {
         zoom = 2.5F / currentScale;
      }

      if (zoom * currentScale < 1.2F) {
         zoom = 1.2F / currentScale;
      }

      // The new top-left corner comes from initialViewRect's corner with the focus, rotation 0 and
      // the same zoom on both axes. Width and height are the initial size multiplied by zoom.
      float newLeft = GeometryUtils.rotatedPointXScaled(focus.x, focus.y, this.initialViewRect.left, this.initialViewRect.top, 0.0F, zoom, zoom);
      float newTop = GeometryUtils.rotatedPointYScaled(focus.x, focus.y, this.initialViewRect.left, this.initialViewRect.top, 0.0F, zoom, zoom);
      float newWidth = this.initialViewRect.getScaledWidth() * zoom;
      float newHeight = this.initialViewRect.getScaledHeight() * zoom;
      this.viewRect.setBase(newLeft, newTop, newWidth, newHeight);
      // Clamped before reaching CameraManager, so the zoomed view never leaves the map bounds.
      this.clampToBounds(this.viewRect);
      CameraManager.updateViewport(this.viewRect);
   }

   @Override
   public void onSwipe(int width, int height) {
   }

   // Touch down: tracks up to two pointers for pinch zoom and presses the arrow buttons.
   @Override
   public void onPointerPressed(int pointerId, int x, int y) {
      // Only the first two pointers get slots; a third finger is not tracked for pinching.
      if (this.touchIds[0] == -1) {
         this.touchIds[0] = pointerId;
      } else if (this.touchIds[1] == -1) {
         this.touchIds[1] = pointerId;
      }

      int index = 0;

      // Stores the touch position in whichever slot belongs to this pointer; the branch inside
      // runs once the slot scan is done.
      while(true) {
         if (index >= this.touchIds.length) {
            if (!this.pinching) {
               // Arrow buttons respond only when the platform is ready or busy, the same case in
               // which they are drawn; at most one is pressed per touch.
               if (this.leftButton.hitTest(x, y) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                  this.leftPressed = true;
                  this.leftButton.frame = 1;
               } else if (this.rightButton.hitTest(x, y) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                  this.rightPressed = true;
                  this.rightButton.frame = 1;
               } else if (this.upButton.hitTest(x, y) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                  this.upPressed = true;
                  this.upButton.frame = 1;
               } else if (this.downButton.hitTest(x, y) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
                  this.downPressed = true;
                  this.downButton.frame = 1;
               }

               // Only the first finger down becomes the primary pointer. Its start point is stored
               // only in the finger-scroll mode; in the button mode panCamera supplies the
               // coordinates.
               if (this.touchDownId == -999) {
                  this.touchDownId = pointerId;
                  if (!GameApp.instance.platform.isBusy() && !GameApp.instance.platform.isReady()) {
                     this.touchStartX = x;
                     this.touchStartY = y;
                  }

                  this.dragDistanceY = 0;
                  this.dragDistanceX = 0;
               }
            }
            break;
         }

         if (this.touchIds[index] == pointerId) {
            this.touchPoints[index].x = x;
            this.touchPoints[index].y = y;
         }

         ++index;
      }

   }

   @Override
   public void drawPolygons(PolygonSpriteBatch batch) {
      // While openingShop is set, the map is not drawn and only the notice shows.
      if (this.openingShop) {
         Bitmap.drawBitmap(batch, this.menuBackground, 0.0F, 0.0F);
         this.drawCenteredText(batch, "OPENING SHOP");
         // The change to this screen happens later, in update, once the delayed thread sets
         // messageReady.
         this.showMessageAfterDelay(507);
      } else {
         map.paintOverlay(batch);
         this.homeButton.draw(batch);
         this.backButton.draw(batch);
         CandyShop.drawCandiesScaled(batch, com.taltavik.newgameproject.ThreadUtil.hudFont, bananaImage, 0.75F);
         // Arrow buttons are drawn only in the mode where panCamera reads them.
         if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
            this.leftButton.draw(batch);
            this.rightButton.draw(batch);
            this.upButton.draw(batch);
            this.downButton.draw(batch);
         }
      }

   }

   @Override
   public void drawPolygonsAlpha(PolygonSpriteBatch batch, float alpha) {
      // Levels are drawn after the map and camera layers so they appear on top; levels without
      // progress also get a badge.
      Bitmap.clearScreen();
      map.paint(batch);
      CameraManager.render(batch, map.cameraOffset);

      for(int index = 0; index < levels.size(); ++index) {
         levels.get(index).draw(batch, map.cameraOffset);
         if (!levels.get(index).hasProgress) {
            levels.get(index).drawBadge(batch, map.cameraOffset);
         }
      }

   }

   @Override
   public void drawModels(ModelBatch batch) {
   }

   @Override
   public void onUserInput(String label) {
   }

   @Override
   public void onKeyPressed(int phase) {
      switch(phase) {
      case 107:
         // Converts the stored zoom stepped by 0.1 into a factor: with zoom 1.5, code 107 gives
         // 1/1.4 ≈ 0.71 and code 108 gives 1/1.6 = 0.625, both clamped by zoomAt.
         float zoomIn = 1.0F / (GameManager.stateMachine.zoom - 0.1F);
         this.zoomAt(zoomIn, new Vector3(CameraManager.getCenterX(), CameraManager.getCenterY()));
         break;
      case 108:
         float zoomOut = 1.0F / (GameManager.stateMachine.zoom + 0.1F);
         this.zoomAt(zoomOut, new Vector3(400.0F, 240.0F));
         break;
      default:
         break;
      }

   }

   @Override
   public void update() {
      // At most one deferred screen change runs per frame. When one runs, the camera and objects
      // are not updated that frame.
      if (this.shopRequested) {
         this.shopRequested = false;
         com.taltavik.newgameproject.ThreadUtil.showScreen(506);
      } else if (this.backPending) {
         this.backPending = false;
         com.taltavik.newgameproject.ThreadUtil.showScreen(508);
      } else if (goToShop) {
         com.taltavik.newgameproject.ThreadUtil.showScreen(507);
         // The store state is set right after its screen is requested, so the fruit packs are
         // shown.
         StoreScreen.setState(StoreScreen.fruitPacksState);
         goToShop = false;
      } else {
         this.updateCamera();

         for(int index = 0; index < objects.size(); ++index) {
            objects.get(index).update();
         }

         // messageReady is set 200 ms later by the thread from showMessageAfterDelay.
         if (this.messageReady) {
            this.messageReady = false;
            com.taltavik.newgameproject.ThreadUtil.showScreen(this.pendingMessageId);
         }

         // Arrow-button panning runs only in the mode where the buttons are shown.
         if (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {
            this.panCamera();
         }
      }

   }

   @Override
   public void onKeyReleased(int index) {
   }

   // Handles the answers of the unlock (256) and buy-candies (257) dialogs.
   @Override
   public void onUserSelection(int dialogId, int button) {
      if (dialogId == 256) {
         if (button == 0) {
            try {
               EventParams params = new EventParams();
               params.put("Launch Count ", Storage.read("launchCount", "Unable To read Launch Count"));
               params.put("Current Candies", "" + FruitManager.getFruitCount());
               params.put("Level To Unlock", "" + this.selectedLevel.key);
               params.put("purchaseStatus", "" + FruitManager.hasFruits(this.pendingUnlockPrice));
               Analytics.logEvent("LevelPurchase", params, false);
            } catch (Exception e) {
               DebugManager.logDevice("Error While Creating Analytics store view Event");
            }

            // A successful purchase opens the level, makes it the episode's last unlocked level,
            // pays the price and advances nextUnlockIndex by one. This assumes the next level's
            // levelIndex is one higher.
            if (FruitManager.hasFruits(this.pendingUnlockPrice)) {
               String levelKey = levels.get(this.selectedIndex).key;
               Storage.write(levelKey, "OPEN");
               Storage.write(AnimationIds.getEpisodeKey(LevelManager.getEpisode()), levelKey);
               levels.get(this.selectedIndex).hasProgress = true;
               FruitManager.payFruits(this.pendingUnlockPrice);
               ++this.nextUnlockIndex;
               PlatformUtils.showDialog(-1, "Thank You", "Thank You For Your Purchase", new String[]{"OK"});
            } else if (!com.taltavik.newgameproject.ThreadUtil.isPremium) {
               PlatformUtils.showDialog(257, "Not Enough Candies", "Not Enough Candie,Would You Like To Buy Some", new String[]{"Yes", "No"});
            } else {
               PlatformUtils.showMessageDialog("Not enough fruits!", "Sorry you don't have sufficient Fruits ");
            }
         }
      }

      if (dialogId == 257) {
         if (button == 0) {
            DebugManager.logDevice("Go To Shop");
            // The switch to the shop happens on the next update.
            goToShop = true;
         } else {
            DebugManager.logDevice("SAD");
         }
      }

   }

   // Touch up: ends pinch or button presses; a tap that was not a drag selects what was hit.
   @Override
   public void onPointerReleased(int pointerId, int x, int y) {
      // Frees the pinch slot held by this pointer, if any.
      if (this.touchIds[0] == pointerId) {
         this.touchIds[0] = -1;
      } else if (this.touchIds[1] == pointerId) {
         this.touchIds[1] = -1;
      }

      // Lifting any finger releases every arrow button and restores each one's normal frame.
      if ((this.leftPressed || this.rightPressed || this.upPressed || this.downPressed) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
         this.leftPressed = false;
         this.leftButton.frame = 0;
         this.rightPressed = false;
         this.rightButton.frame = 0;
         this.upPressed = false;
         this.upButton.frame = 0;
         this.downPressed = false;
         this.downButton.frame = 0;
      }

      // A pinch ends as soon as either finger lifts, and the view returns to the last zoomed
      // viewRect.
      if (this.pinching && (this.touchIds[0] == -1 || this.touchIds[1] == -1)) {
         this.resetCamera();
      }

      // A primary pointer that moved more than 10 px on either axis counts as a drag, so it
      // selects nothing.
      if (pointerId == this.touchDownId) {
         if (this.dragDistanceX > 10 || this.dragDistanceY > 10) {
            this.touchDownId = -999;
            return;
         }

         this.touchDownId = -999;
      }

      // Drags and pinches leave dragDistanceX above 400, which blocks selection here; a release
      // from a non-primary pointer reaches this check too.
      if (this.dragDistanceX <= 400) {
         if (this.homeButton.hitTest(x, y)) {
            com.taltavik.newgameproject.ThreadUtil.playClickSound();
            // The home button activates the camera node that was current at initialize, handing it
            // the present node.
            this.levelState.activate(CameraManager.getCurrentNode());
         } else {
            if (!this.backButton.hitTest(x, y)) {
               float worldX = GeometryUtils.screenToWorldX(x);
               float worldY = GeometryUtils.screenToWorldY(y);

               int index;
               CreditsEntry level;
               for(index = 0; index < levels.size(); ++index) {
                  level = levels.get(index);
                  // The first level containing the world point decides the outcome. Open levels
                  // start, and a locked level offers a purchase only if it is the next in line;
                  // the locked sound never overlaps itself.
                  if (level.contains(worldX, worldY)) {
                     if (level.hasProgress) {
                        DebugManager.logDevice("Selected levelAnimatedObject : " + level.key);
                        com.taltavik.newgameproject.ThreadUtil.playClickSound();
                        this.selectLevel(level.key);
                     } else {
                        DebugManager.logDevice("Locked");
                        if (level.levelIndex == this.nextUnlockIndex) {
                           // The price shown and charged comes from the entry's badgeIndex.
                           this.pendingUnlockPrice = level.badgeIndex;
                           this.selectedIndex = index;
                           this.selectedLevel = level;
                           PlatformUtils.showDialog(256, "Unlock Level?", "Unlock Level for " + this.pendingUnlockPrice + " candies ?", new String[]{"Yes", "No"});
                        }

                        if (!SoundManager.isSoundPlaying(AnimationIds.lockedLevelSound)) {
                           SoundManager.playSound(AnimationIds.lockedLevelSound);
                        }
                     }

                     return;
                  }
               }

               for(index = 0; index < objects.size(); ++index) {
                  // Any interactive object hit sets openingShop, which drawPolygons then turns
                  // into a delayed screen change.
                  if (objects.get(index).hasBoundingBox((int)worldX, (int)worldY)) {
                     com.taltavik.newgameproject.ThreadUtil.playClickSound();
                     this.openingShop = true;
                     return;
                  }
               }

               return;
            }

            com.taltavik.newgameproject.ThreadUtil.playClickSound();
            com.taltavik.newgameproject.ThreadUtil.showScreen(501);
         }
      }

   }

   public void selectLevel(String levelName) {
      // Game state is reset and the level chosen before any screen change.
      GamePlayView.resetGameState();
      LevelManager.selectLevelByName(levelName);
      // On TV and desktop, the screen change is deferred to update through shopRequested.
      if (!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
         com.taltavik.newgameproject.ThreadUtil.showScreen(506);
      } else {
         this.shopRequested = true;
      }

   }

   @Override
   public void onBackKey() {
      // The back transition is deferred to update.
      this.backPending = true;
   }

   /**
    * Each call overwrites pendingMessageId and starts a new thread. drawPolygons calls this every
    * frame while openingShop is set, so several threads may set the flag.
    */
   public void showMessageAfterDelay(int messageId) {
      this.pendingMessageId = messageId;
      (new Thread() {
         @Override
         public void run() {
            PlatformUtils.sleep(200);
            LevelSelect.this.messageReady = true;
         }
      }).start();
   }

   // Touch drag: updates pinch points or scrolls the camera by the finger movement.
   @Override
   public void onPointerDragged(int pointerId, int x, int y) {
      int index;
      // Both halves of this branch behave the same way. The first runs when no arrow button is
      // held or the platform is neither ready nor busy; the second runs otherwise.
      if (!this.leftPressed && !this.rightPressed && !this.upPressed && !this.downPressed || !GameApp.instance.platform.isBusy() && !GameApp.instance.platform.isReady()) {
         if (this.pinching) {
            for(index = 0; index < this.touchIds.length; ++index) {
               if (pointerId == this.touchIds[index]) {
                  this.touchPoints[index].x = x;
                  this.touchPoints[index].y = y;
               }
            }

            // During a pinch, only the finger positions are updated, and the drag distance is
            // forced past both tap thresholds.
            this.dragDistanceY = 500;
            this.dragDistanceX = 500;
         } else if (this.touchDownId == pointerId) {
            // Velocity is the previous point minus the current one, so a finger moving 20 px right
            // gives -20. Dividing by the zoom turns it into world units: at zoom 2, the camera
            // moves 10 px left.
            this.scrollVelocityX = this.touchStartX - x;
            this.scrollVelocityY = this.touchStartY - y;
            this.touchStartX = x;
            this.touchStartY = y;
            // The absolute movement is added before the zoom division, so the tap threshold is
            // measured in screen pixels.
            this.dragDistanceX = (int)(this.dragDistanceX + Math.abs(this.scrollVelocityX));
            this.dragDistanceY = (int)(this.dragDistanceY + Math.abs(this.scrollVelocityY));
            this.scrollVelocityX /= GameManager.stateMachine.zoom;
            this.scrollVelocityY /= GameManager.stateMachine.zoom;
         }
      } else if (this.pinching) {
         for(index = 0; index < this.touchIds.length; ++index) {
            if (pointerId == this.touchIds[index]) {
               this.touchPoints[index].x = x;
               this.touchPoints[index].y = y;
            }
         }

         this.dragDistanceY = 500;
         this.dragDistanceX = 500;
      } else if (this.touchDownId == pointerId) {
         this.scrollVelocityX = this.touchStartX - x;
         this.scrollVelocityY = this.touchStartY - y;
         this.touchStartX = x;
         this.touchStartY = y;
         this.dragDistanceX += (int)Math.abs(this.scrollVelocityX);
         this.dragDistanceY += (int)Math.abs(this.scrollVelocityY);
         this.scrollVelocityX /= GameManager.stateMachine.zoom;
         this.scrollVelocityY /= GameManager.stateMachine.zoom;
      }

   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   @Override
   public void deallocate() {
      // The map is disposed before its reference is cleared; then every cached atlas is disposed.
      Bitmap.unloadAll();
      Constants.deallocate();
      CreditsEntry.headingFont = null;
      if (map != null) {
         map.dispose();
      }

      map = null;
      screenManager = null;
      items = null;
      levels = null;
      Object[] atlases = atlasCache.values();

      for(int index = 0; index < atlases.length; ++index) {
         TextureAtlas atlas = (TextureAtlas)atlases[index];
         atlas.dispose();
      }

      objects = null;
   }
}
