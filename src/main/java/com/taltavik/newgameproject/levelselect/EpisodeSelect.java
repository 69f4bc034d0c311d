/*
 * Shows a row of episode buttons that scrolls sideways, lets the player open an unlocked episode
 * or spend fruits to unlock episode three, and stores unlocks through Storage. onPointerPressed
 * claims one pointer and, when the arrow widgets are hit, sets the static
 * scrollingLeft/scrollingRight flags. onPointerDragged and autoScroll both feed dragScroll, which
 * shifts every button by a smoothed delta. When no pointer is tracked, update calls clampScroll to
 * pull the row back inside a 30-pixel margin. Choosing an episode sets loading and starts
 * loadingTimer; update opens nextScreen when the timer fires, and until then drawPolygons shows
 * only a wait message.
 */
package com.taltavik.newgameproject.levelselect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.Storage;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.BitmapFontRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.ResourceDisposer;
import com.taltavik.collision.SelectorCursor;
import com.taltavik.collision.Widget;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.FrameTimer;
import com.taltavik.newgameproject.FruitManager;
import com.taltavik.newgameproject.state.CandyShop;

import java.io.IOException;

public class EpisodeSelect extends BaseRenderer {
    Bitmap episode2Image,episode3Image,episode1Image,episode4Image,lockImage;
    private Bitmap backgroundImage;
    Bitmap bananaImage;
    FrameTimer loadingTimer;
    ItemList<Widget> buttons;
    Widget backButton,currentButton;
    private Episode[] episodes;
    /**
     * Last x seen by dragScroll; each drag delta is measured from it.
     */
    private int lastDragX;
    /**
     * Sum of the absolute scroll deltas since the tracked pointer went down. A release with more
     * than 10 counts as a drag, not a tap.
     */
    private int dragDistance;
    /**
     * Screen id that update opens once loadingTimer fires.
     */
    int nextScreen;
    /**
     * While true, update waits for loadingTimer and drawPolygons draws only the wait text instead
     * of the buttons.
     */
    boolean loading;
    private float scrollX;
    /**
     * Pointer whose drags scroll the row, or -999 when none is tracked; clampScroll runs only at
     * -999.
     */
    private int activeTouchId;
    /**
     * One-based number of the last episode opened; onPointerReleased sets it before starting the
     * load.
     */
    public static int selectedEpisode = 1;
    /**
     * Index into episodes of the purchase awaiting an answer from the Yes/No dialog, or -1 when
     * none is pending.
     */
    private int pendingUnlockIndex = -1;
    public static Bitmap sharedImage;
    public static Widget leftButton;
    public static Widget rightButton;
    ItemList resources;
    /**
     * Fruit cost of each episode, by index. A cost of 0 makes Episode unlocked without reading
     * Storage.
     */
    public static int []episodeFruits={0,0,0};
    public static final String[] episodeNames = {"Adventure Origin","Story","Lost Jungle"};
    BitmapFontRenderer font;
    /**
     * Cleared while the unlock dialog or its "not enough fruits" message is pending, so repeated
     * taps can't open a second dialog.
     */
    boolean canUnlock = true;

    public static void clearSharedImage() {
        sharedImage = null;
    }

    public EpisodeSelect() {
        this.layer = 508;
        buttons = new ItemList<Widget>();
        episode2Image = new Bitmap("Images/GUI/episodeSelect/e2.png");
        episode3Image = new Bitmap("Images/GUI/episodeSelect/e3.png");
        episode1Image = new Bitmap("Images/GUI/episodeSelect/e1.png");
        episode4Image = new Bitmap("Images/GUI/episodeSelect/e4.png");
        lockImage = new Bitmap("Images/GUI/levelSelect/lock.png");
        backgroundImage=new Bitmap("Images/GUI/episodeSelect/BG.png");
        resources = new ItemList<>();
        resources.add(episodeNames);
        resources.add(episodeFruits);
        resources.add(episodes);
        try {
            font = new BitmapFontRenderer("Images/GUI/storeScreen/font/storeFont1");
            bananaImage = new Bitmap("Images/GUI/HUD/banana");

        } catch (IOException e) {
            e.printStackTrace();
        }


        Bitmap backImage = new Bitmap("Images/GUI/Credits/back.png");
        // The back button's centre sits at half the image size, which puts the image flush in the
        // corner; its animated scale runs up to double size.
        backButton = Widget.createAnimated(0, backImage.width()/2, backImage.height()/2, backImage, backImage.width()*2.0f, backImage.height()*2.0f);

        // Ids 1 to 4 select the case in onPointerReleased. X positions are fractions of the screen width,
        // so the third and fourth buttons start beyond the right edge and are reached by
        // scrolling.
        buttons.add(Widget.createWithTexture(1,GameManager.screenWidth*0.24f,GameManager.screenHeight*0.55f,episode2Image));
        buttons.add(Widget.createWithTexture(2,GameManager.screenWidth*0.63f,GameManager.screenHeight*0.55f,episode3Image));
        buttons.add(Widget.createWithTexture(3,GameManager.screenWidth*1.03f,GameManager.screenHeight*0.55f,episode1Image));
        buttons.add(Widget.createWithTexture(4,GameManager.screenWidth*1.43f,GameManager.screenHeight*0.55f,episode4Image));

        // Three episodes for four buttons, so only the first three buttons get a lock and cost
        // overlay. The fourth button's id falls through to the default case.
        episodes = new Episode[3];
        for (int j = 0; j < episodes.length; j++) {
            episodes[j] = new Episode(j, episodeFruits[j], episodeNames[j]);
        }
        GameManager.stateMachine.setZoom(1.0f);
        loadingTimer = new FrameTimer(1.0f);

        leftButton=Widget.createWithFrames(0, (int) (GameManager.screenWidth*0.12f/2f),  GameManager.screenHeight/2,new Bitmap[] {new Bitmap("Images/GUI/storeScreen/buttons/left.png"),new Bitmap("Images/GUI/storeScreen/buttons/leftPressed.png")});
        rightButton=Widget.createWithFrames(0, (int) (GameManager.screenWidth*0.93f),  GameManager.screenHeight/2,new Bitmap[] {new Bitmap("Images/GUI/storeScreen/buttons/right.png"),new Bitmap("Images/GUI/storeScreen/buttons/rightPressed.png")});

        // -999 marks that no pointer is tracked yet.
        activeTouchId = -999;
    }

    @Override
    public void onSwipe(int width, int height) {

    }

    /**
     * Set while an arrow widget is held. autoScroll reads them every frame to keep scrolling.
     */
    public static boolean scrollingLeft,scrollingRight;
    @Override
    public void onPointerPressed(int pointer, int x, int y) {
        // The arrows respond only when the platform reports ready or busy, the same condition
        // under which drawPolygons draws them.
        if((leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())){
            scrollingLeft=true;
            leftButton.frame=1;
        }else if((rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy()){
           scrollingRight=true;
            rightButton.frame=1;
        }

        // A new touch is tracked unless the row has scrolled past these bounds (first button left
        // of -50, third button right of 200). The bounds are ignored when the platform is neither
        // ready nor busy.
        if(!(buttons.get(0).getX() < -50 || buttons.get(2).getX() > 200) || (!GameApp.instance.platform.isBusy() && !GameApp.instance.platform.isReady())){
            if (activeTouchId == -999) {
                activeTouchId = pointer; //track only the first touch
                // lastDragX is reset only in this platform state. Otherwise the first drag delta
                // is measured from the previous x, which autoScroll keeps in scrollOffset.
                if(!GameApp.instance.platform.isReady()&& !GameApp.instance.platform.isBusy())lastDragX = x;
                dragDistance = 0;
            }
        }
    }

    /**
     * Smooths the raw pointer delta into scrollX and moves every widget by it. Neither y nor the
     * widgets' y change.
     */
    public void dragScroll(int x, int y, ItemList<Widget> widgets) {
        scrollX = GeometryUtils.interpolate(scrollX, x - lastDragX, 0.5f);
        lastDragX = x;
        // When the smoothed delta exceeds 100, the step is skipped: the widgets don't move and
        // dragDistance doesn't grow, though lastDragX has already advanced.
        if (scrollX > 100){
            return;
        }
        // Only the magnitude counts, so dragging back and forth still adds up toward the 10-pixel
        // tap limit.
        dragDistance += (int) Math.abs(scrollX);

        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            w.setPosition(w.getX() + scrollX, w.getY() + 0);

        }
    }

    @Override
    public void drawPolygons(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawBitmap(polygonSpriteBatch, backgroundImage, 0, 0);

        // While loading, only the background and the centred wait text are drawn.
        if(loading){
            font.draw("Please Wait", polygonSpriteBatch, GameManager.screenWidth/2 - font.measureWidth("Please Wait")/2, GameManager.screenHeight/2 - font.getCapHeight()/2);
        }else {

            for (int i = 0; i < buttons.size(); i++) {
                currentButton = buttons.get(i);
                buttons.get(i).draw(polygonSpriteBatch);
                // The check keeps the fourth button from indexing past the three episodes.
                if (i < episodes.length) {
                    if (!episodes[i].unlocked) {
                        // The lock is drawn at half scale, centred on the button.
                        Bitmap.drawBitmapTransformed(polygonSpriteBatch, lockImage, currentButton.getX() - lockImage.width() / 2, currentButton.getY() - lockImage.height() / 2, lockImage.width() / 2, lockImage.height() / 2, 0f, 0.5f, 0.5f);
                        // The cost label is anchored 40 pixels left of the button centre.
                        episodes[i].draw(polygonSpriteBatch, bananaImage, font, currentButton.getX() - 40, currentButton.getY());
                    }
                }
            }
            backButton.draw(polygonSpriteBatch);
            FruitManager.draw(polygonSpriteBatch);
            CandyShop.drawCandiesScaled(polygonSpriteBatch,font,bananaImage,0.8f);

            // Same platform condition as the arrow hit tests, so the arrows are hidden exactly
            // when they can't be pressed.
            if((GameApp.instance.platform.isReady()  || GameApp.instance.platform.isBusy())){
                leftButton.draw(polygonSpriteBatch);
                rightButton.draw(polygonSpriteBatch);
            }
        }
    }

    @Override
    public void drawPolygonsAlpha(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void drawModels(ModelBatch modelBatch) {

    }

    @Override
    public void onUserInput(String s) {

    }

    @Override
    public void onKeyPressed(int i) {

    }

    /**
     * Per-frame update. Once the loading timer fires, loading is cleared and the screen chosen in
     * onPointerReleased is opened.
     */
    @Override
    public void update() {
        // The timer is stopped before the screen change so it can't fire again on a later frame.
        if(loading && loadingTimer.tick()){
            loadingTimer.stop();
            loading=false;
            com.taltavik.newgameproject.ThreadUtil.showScreen(nextScreen);
        }else {
            for (int i = 0; i < buttons.size(); i++) {
                currentButton = buttons.get(i);
                currentButton.setPosition(currentButton.getX(), currentButton.getY());
            }
            // The row is pulled back only after the finger lifts, so a drag can briefly overshoot
            // the edges.
            if (activeTouchId == -999) {
                clampScroll(buttons, 0.1f);
            }
            // Arrow-driven scrolling continues every frame while a scrolling flag is set.
            if(GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()){
                autoScroll();
            }
        }
    }
    /**
     * Chooses a scroll step from the row's edges and applies it to every widget. If the first
     * button's left edge would pass x=30, scrollX becomes a clampSpeed share of the correction
     * that puts it back at 30. The last button's right edge is handled the same way against
     * screenWidth-30. Otherwise the leftover scrollX decays toward zero. Example: a first button
     * whose left edge is at 80 gives a correction of -50.
     */
    public void clampScroll(ItemList<Widget> b, float clampSpeed) {
        if (b.get(0).getLeft() + scrollX > 30) {
            scrollX = (int) GeometryUtils.interpolate(0, -b.get(0).getLeft() + 30, clampSpeed);
        } else if (b.get(b.size() - 1).getRight() + scrollX < GameManager.screenWidth - 30) {
            scrollX = (int) GeometryUtils.interpolate(0, GameManager.screenWidth - b.get(b.size() - 1).getRight() - 30, clampSpeed);
        } else {
            // Inside the margins, the leftover drag speed fades slowly toward zero, so the row
            // coasts after release.
            scrollX = GeometryUtils.interpolate(scrollX, 0, 0.01f);
        }
        // The step is applied on every call, so the correction repeats frame after frame until the
        // edge reaches the margin.
        for (int i = 0; i < b.size(); i++) {
            Widget wi = b.get(i);
            wi.setPosition(wi.getX() + scrollX, wi.getY() + 0);
        }
    }

    @Override
    public void onKeyReleased(int i) {

    }

    @Override
    public void onUserSelection(int dialogId, int button) {
        // Only a pending purchase is acted on. dialogId isn't checked, and button 0 is the first
        // label, "Yes".
        if(pendingUnlockIndex != -1){
            // Fruits are paid before unlock writes the flag to Storage and the confirmation is
            // shown.
            if(button==0) {
                FruitManager.payFruits(episodes[pendingUnlockIndex].fruitCount);
                episodes[pendingUnlockIndex].unlock();
                PlatformUtils.showMessageDialog("Adventures Story 2", episodes[pendingUnlockIndex].name + " Unlocked");
                pendingUnlockIndex = -1;
                com.taltavik.newgameproject.ThreadUtil.pickupSound.play();
            }
            // Unlocking is re-enabled for either answer.
            canUnlock = true;
        }

    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {
        // Any release ends arrow scrolling and resets both arrows to their unpressed frame.
        if(scrollingLeft || scrollingRight){
            scrollingLeft=false;
            scrollingRight=false;
            leftButton.frame=0;
            rightButton.frame=0;
        }
        // Releasing the tracked pointer frees the slot for the next touch. A release after a drag
        // ends here without selecting a button.
        if(activeTouchId == pointer){
            activeTouchId = -999;
            if(dragDistance>10)return;
        }
        
        // A release on an arrow only resets it; episode buttons are hit-tested only when neither
        // arrow was hit.
        if((leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())){
            scrollingLeft=false;
            leftButton.frame=0;
        }else if((rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy()){
            scrollingRight=false;
            rightButton.frame=0;
        }else {
            // Only a locked episode three can be bought here. For buttons 1 and 2, a tap while
            // locked does nothing.
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i).hitTest(x, y)) {

                    // Button ids are index + 1, so episodes[i] is the episode for this id.
                    // Choosing one only starts the loading timer; the screen change happens in
                    // update.
                    switch (buttons.get(i).getId()) {
                        case 1:
                            if (episodes[i].unlocked) {
                                selectedEpisode= 1;
                                nextScreen = 505;
                                loading = true;
                                com.taltavik.newgameproject.ThreadUtil.retryCount = 1;
                                loadingTimer.start();
                            }
                            break;
                        case 2:
                            if (episodes[i].unlocked) {
                                selectedEpisode= 2;
                                nextScreen = 509;
                                loading = true;
                                com.taltavik.newgameproject.ThreadUtil.retryCount = 2;
                                loadingTimer.start();
                            }
                            break;
                        case 3:
                            if (episodes[i].unlocked) {
                                selectedEpisode= 3;
                                nextScreen = 512;
                                loading = true;
                                com.taltavik.newgameproject.ThreadUtil.retryCount = 3;
                                loadingTimer.start();
                            } else {//Show Dialog
                                if(canUnlock) {
                                    canUnlock = false;
                                    // If the fruits suffice, the index is stored and the purchase
                                    // waits for onUserSelection; otherwise canUnlock is restored
                                    // at once, since no choice will come back.
                                    if (FruitManager.hasFruits(episodes[i].fruitCount)) {
                                        pendingUnlockIndex = i;
                                        PlatformUtils.showDialog(1, "unlock Episode ", " Unlock Episode " + episodes[i].name + " for " + episodes[i].fruitCount + " Fruits", new String[]{"Yes", "No"});
                                    } else {
                                        PlatformUtils.showMessageDialog("Sorry", "You Don't Have Enough Fruits");
                                        canUnlock = true;
                                    }
                                }
                            }
                            break;
                        // Returning here also skips the back-button check below.
                        default:
                            DebugManager.logDevice("No Such Episode");
                            return;
                    }
                }
            }
        }
        // Reached after the episode buttons, so a release over both a button and the back button
        // starts the load and also opens screen 501.
        if (backButton.hitTest(x, y)) {
            com.taltavik.newgameproject.ThreadUtil.showScreen(501);
        }
    }

    @Override
    public void onBackKey() {
        com.taltavik.newgameproject.ThreadUtil.showScreen(501);
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        if((scrollingLeft || scrollingRight) && (GameApp.instance.platform.isReady()  || GameApp.instance.platform.isBusy())){
            dragScroll(x, y, buttons);
        }
        if (activeTouchId == pointer) {
            dragScroll(x, y, buttons);
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void deallocate() {
        // The selector cursor image is added to this screen's resources before they are disposed.
        resources.add(SelectorCursor.selectorImage);
        ResourceDisposer.dispose(this, resources, false);
    }

    @Override
    public void resume() {

    }
    /**
     * Simulates a drag: scrollOffset moves 10 pixels per frame and is passed as the pointer x.
     * Because the pointer passed is activeTouchId itself, the second check in onPointerDragged
     * also matches, so dragScroll runs twice per frame while an arrow is held.
     */
    public void autoScroll() {
        if (scrollingLeft) {
            scrollOffset += 10;
            onPointerDragged(activeTouchId, scrollOffset, 0);
        } else if (scrollingRight) {
            scrollOffset -= 10;
            onPointerDragged(activeTouchId, scrollOffset, 0);
        }
    }

    @Override
    public void onAdDownloadEvent(String s) {

    }

    @Override
    public void onAdDownloadFailed(String s) {

    }

    /**
     * Shared synthetic pointer x for autoScroll. It is static, so its value carries across
     * instances.
     */
    public static int scrollOffset = 0;
    /**
     * One episode's cost, display name and unlock state; unlock state comes from Storage unless
     * the cost is zero.
     */
    public class Episode {
        public boolean unlocked;
        int number;
        int fruitCount;
        String name;
        public Episode(int number, int banana, String name){
            // The index given is zero-based; number is one-based and forms the Storage key, e.g.
            // index 2 reads "Episode_3".
            this.number = number+1;
            this.fruitCount = banana;
            this.name = name;
            if(banana == 0){
                unlocked = true;
            }else {
                // A missing key defaults to "false", so a paid episode stays locked until unlock
                // writes "true".
                unlocked = Boolean.parseBoolean(Storage.read("Episode_" + this.number, "false"));

            }
        }

        /**
         * The flag is written before the in-memory field changes, so the unlock persists across
         * launches.
         */
        public void unlock() {
            Storage.write("Episode_" + this.number, "true");
            this.unlocked = true;
        }

        /**
         * Draws the fruit icon ending at x and the cost text starting at x. Both are 0.16 of the
         * screen height off y and centred vertically on that line.
         */
        public void draw(PolygonSpriteBatch polygonSpriteBatch, Bitmap bitmap, BitmapFontRenderer font, float x, float y) {
            Bitmap.drawBitmap(polygonSpriteBatch, bitmap, x - bitmap.width(), GameManager.screenHeight * 0.16f + y - bitmap.height() / 2);
            font.draw(" " + fruitCount, polygonSpriteBatch,x , GameManager.screenHeight * 0.16f + y  - font.getCapHeight() / 2);
        }
    }
}
