/*
 * Store page listing twelve power-up products as SkinButtons placed at the bones of a Spine
 * skeleton and scrolled sideways. The constructor loads the page's atlas, skeleton data and icons
 * and centers the skeleton. initButtons, also reached through restart, then reads each slot bone
 * and builds the buttons, so it must run before update, drawing, touchUp or resetItems use
 * powerUpButtons. Touch handlers share StoreScreen's static arrow flags and scrollOffset. update
 * springs the row back when no finger is down and drives arrow auto-scroll while the platform
 * reports ready or busy.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;

public class PowerUpScreen extends BaseScreen implements InputFilter2 {
    TextureAtlas atlas;
    SkeletonData skeletonData;
    SpineActor skeleton;
    /**
     * Filled by createButtons in the order listed there. Index 0 is the health button, whose state
     * activateItems checks for the whole row.
     */
    SkinButton[] powerUpButtons;
    Bitmap overallHealthIcon, magnetIcon, airResistanceIcon, chingzillaIcon, fairyIcon, checkpointHealthIcon, checkpointInvisibleIcon, unlimitedWaterIcon, enemyThrowIcon, doubleCandiesIcon, tripleJumpIcon, unlimitedLivesIcon;
    Bone overallHealthBone, magnetBone, airResistanceBone, chingzillaBone, fairyBone, checkpointHealthBone, checkpointInvisibleBone, unlimitedStonesBone, thrownEnemyBone;
    private Bone doubleCandyBone, tripleJumpBone, unlimitedLivesBone;

    public PowerUpScreen(int screenId, BaseRenderer owner) {
        super(screenId, owner);
        // Assets load first because the SpineActor below needs both atlas and skeletonData; the
        // buttons are built later by initButtons.
        loadSkeleton();
        loadIcons();
        skeleton = new SpineActor(this, atlas, skeletonData);
        // Button positions in createButtons are offsets from this centered skeleton position.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    private void loadIcons() {
        overallHealthIcon = new Bitmap("Images/GUI/products/powerUp/OverallHealth.png");
        magnetIcon = new Bitmap("Images/GUI/products/powerUp/magnetDuration.png");
        airResistanceIcon = new Bitmap("Images/GUI/products/powerUp/inAirResistance.png");
        chingzillaIcon = new Bitmap("Images/GUI/products/powerUp/chingzillaDuration.png");
        fairyIcon = new Bitmap("Images/GUI/products/powerUp/fairyDuration.png");
        checkpointHealthIcon = new Bitmap("Images/GUI/products/powerUp/chkPointHealth.png");
        checkpointInvisibleIcon = new Bitmap("Images/GUI/products/powerUp/chkPointInvisible.png");
        unlimitedWaterIcon = new Bitmap("Images/GUI/products/powerUp/UnlimitedWaterShoot.png");
        enemyThrowIcon = new Bitmap("Images/GUI/products/powerUp/EnemyThrow.png");
        doubleCandiesIcon = new Bitmap("Images/GUI/products/powerUp/doubleCandies.png");
        tripleJumpIcon = new Bitmap("Images/GUI/products/powerUp/tripplejump.png");
        unlimitedLivesIcon = new Bitmap("Images/GUI/products/powerUp/UnlimitedLives.png");
    }

    private void loadSkeleton() {
        // atlas is an instance field and this runs only from the constructor, so the branch loads
        // on every new screen.
        if (atlas == null) {
            atlas = Bitmap.loadAtlas("Images/GUI/storeScreen/powerUps/skeleton" + ".atlas");
            SkeletonJson skeletonJson = new SkeletonJson(atlas);
            skeletonJson.setScale(1);
            skeletonData = skeletonJson.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/powerUps/" + "skeleton" + ".json"));
        }
    }

    private void createButtons() {
        String[] animationNames = {"coming", "default", "going", null};
        String[] invisibilityTexts = {"Become invisible for 5 seconds to enemies everytime you reach checkpoint.",
                "Become invisible for 8 seconds to enemies everytime you reach checkpoint.",
                "Become invisible for 12 seconds to enemies everytime you reach checkpoint.",
                "Become invisible for 15 secs to enemies everytime you reach checkpoint.",
                "Become invisible for 20 seconds to enemies everytime you reach checkpoint."};
        String[] healthTexts = {"Increase overall health of Chingu, makes Chingu stronger."};
        String[] glideTexts = {"Increase gliding duration, so you can fly longer."};
        String[] magnetTexts = {"Increase magnet duration, so you can gather more candies."};
        String[] chingzillaTexts = {"Increase duration of Chingzilla powerup."};
        String[] evaTexts = {"Increase duration of Eva jinnie, so she stays with you longer."};
        String[] checkpointHealthTexts = {"Receive small health everytime you reach checkpoint.",
                "Receive medium health everytime you reach checkpoint.",
                "Receive full health everytime you reach checkpoint."};
        String[] waterTexts = {"Gives you unlimited water."};
        String[] throwTexts = {"Thrown enemy will not hurt you."};
        String[] doubleCandiesTexts = {"Gives you 2 candies for each candy collected."};
        String[] tripleJumpTexts = {"Can Jump Three times."};
        String[] unlimitedLivesTexts = {"Gives you unlimited lives."};

        // Each button's x is the bone's x plus the skeleton's x, and its y is the skeleton's y
        // minus the bone's y. With the skeleton at (400, 240), a bone at (-150, 20) puts the
        // button at (250, 220). Every bone field must already be set by lookupBones.
        SkinButton healthButton = SkinButton.createSkin(6, overallHealthBone.getX() + skeleton.skeleton.getX(),
                -overallHealthBone.getY() + skeleton.skeleton.getY(), this, overallHealthIcon, healthTexts, "HEALTH");

        SkinButton glideButton = SkinButton.createSkin(7, airResistanceBone.getX() + skeleton.skeleton.getX(),
                -airResistanceBone.getY() + skeleton.skeleton.getY(), this, airResistanceIcon, glideTexts, "GLIDE");

        SkinButton magnetButton = SkinButton.createSkin(8, magnetBone.getX() + skeleton.skeleton.getX(),
                -magnetBone.getY() + skeleton.skeleton.getY(), this, magnetIcon, magnetTexts, "MAGNET");

        SkinButton chingzillaButton = SkinButton.createSkin(9, chingzillaBone.getX() + skeleton.skeleton.getX(),
                -chingzillaBone.getY() + skeleton.skeleton.getY(), this, chingzillaIcon, chingzillaTexts, "Chingzilla");

        SkinButton evaButton = SkinButton.createSkin(10, fairyBone.getX() + skeleton.skeleton.getX(),
                -fairyBone.getY() + skeleton.skeleton.getY(), this, fairyIcon, evaTexts, "EVA");

        SkinButton checkpointHealthButton = SkinButton.createSkin(11, checkpointHealthBone.getX() + skeleton.skeleton.getX(),
                -checkpointHealthBone.getY() + skeleton.skeleton.getY(), this, checkpointHealthIcon, checkpointHealthTexts, "CHKPT HEALTH");

        SkinButton invisibilityButton = SkinButton.createSkin(12, checkpointInvisibleBone.getX() + skeleton.skeleton.getX(),
                -checkpointInvisibleBone.getY() + skeleton.skeleton.getY(), this, checkpointInvisibleIcon, invisibilityTexts, "INVISIBILITY");

        SkinButton waterButton = SkinButton.createSkin(13, unlimitedStonesBone.getX() + skeleton.skeleton.getX(),
                -unlimitedStonesBone.getY() + skeleton.skeleton.getY(), this, unlimitedWaterIcon, waterTexts, "` Water");

        SkinButton throwButton = SkinButton.createSkin(14, thrownEnemyBone.getX() + skeleton.skeleton.getX(),
                -thrownEnemyBone.getY() + skeleton.skeleton.getY(), this, enemyThrowIcon, throwTexts, "Throw+");

        SkinButton doubleCandiesButton = SkinButton.createSkin(18, doubleCandyBone.getX() + skeleton.skeleton.getX(),
                -doubleCandyBone.getY() + skeleton.skeleton.getY(), this, doubleCandiesIcon, doubleCandiesTexts, "Double Candies");

        SkinButton tripleJumpButton = SkinButton.createSkin(35, tripleJumpBone.getX() + skeleton.skeleton.getX(),
                -tripleJumpBone.getY() + skeleton.skeleton.getY(), this, tripleJumpIcon, tripleJumpTexts, "Triple Jump");

        SkinButton unlimitedLivesButton = SkinButton.createSkin(36, unlimitedLivesBone.getX() + skeleton.skeleton.getX(),
                -unlimitedLivesBone.getY() + skeleton.skeleton.getY(), this, unlimitedLivesIcon, unlimitedLivesTexts, "` Lives");

        powerUpButtons = new SkinButton[]{healthButton, glideButton, magnetButton, chingzillaButton, evaButton, checkpointHealthButton, invisibilityButton, waterButton, throwButton, doubleCandiesButton, tripleJumpButton, unlimitedLivesButton};

        // Only nine buttons get a key here; double candies, triple jump and unlimited lives keep
        // whatever key createSkin gave them.
        healthButton.key = "playerHealth";
        magnetButton.key = "magnetDuration";
        chingzillaButton.key = "maleGinei";
        evaButton.key = "evaGinei";
        checkpointHealthButton.key = "checkpointHealth";
        invisibilityButton.key = "checkptInvisibal";
        waterButton.key = "unlimitedStone";
        throwButton.key = "hurtleseeThrowEnemy";
        glideButton.key = "parachuteResistance";

        // With twelve buttons the cooldowns run from 50 for health up to 600 for unlimited lives.
        layoutItems(powerUpButtons);
    }

    private void lookupBones() {
        // Bone names must match the skeleton JSON from loadSkeleton, since createButtons reads
        // each of these fields.
        overallHealthBone = skeleton.skeleton.findBone("chinguOverallhealth");
        airResistanceBone = skeleton.skeleton.findBone("inAirresistance");
        magnetBone = skeleton.skeleton.findBone("magnetDuration");
        chingzillaBone = skeleton.skeleton.findBone("chingzillaDuration");
        fairyBone = skeleton.skeleton.findBone("fairyDuration");
        checkpointHealthBone = skeleton.skeleton.findBone("checkpointHealth");
        checkpointInvisibleBone = skeleton.skeleton.findBone("checkpointInvisible");
        unlimitedStonesBone = skeleton.skeleton.findBone("unlimitedStones");
        thrownEnemyBone = skeleton.skeleton.findBone("hurtlessThrownEnemies");
        doubleCandyBone = skeleton.skeleton.findBone("doubleFruit");
        tripleJumpBone = skeleton.skeleton.findBone("tripleJump");
        unlimitedLivesBone = skeleton.skeleton.findBone("unlimitedLives");
    }

    public void initButtons() {
        // Bones must be read before createButtons uses them. Resetting the pointer makes the next
        // touchDown start a fresh drag.
        lookupBones();
        createButtons();
        activePointer = -999;
    }

    @Override
    public void onSignal(int what) {
    }

    @Override
    public void onSignalValue(int what, float x, String name) {

    }

    @Override
    public void touchDown(final int pointer, int x, int y) {
        // Arrows are checked before the pointer guard, so an arrow responds even while another
        // finger is held, but only when the platform is ready or busy. The flag set here is what
        // autoScroll reads, and frame 1 shows the arrow pressed.
        if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingLeft = true;
            StoreScreen.leftButton.frame = 1;
        } else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = true;
            StoreScreen.rightButton.frame = 1;
        }
        // Only the first finger down becomes the drag pointer; later ones are ignored until
        // touchUp clears it.
        if (activePointer != -999) return;
        activePointer = pointer;
        // lastX is recorded only when the platform is neither ready nor busy. Otherwise it keeps
        // the last x replayed by autoScroll.
        if (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {

        } else lastX = x;
        // Resets the running total that touchUp compares against 10 to tell a tap from a scroll.
        scrollDistance = 0;
    }

    @Override
    protected void drawContent(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn before the buttons so they appear on top of the skeleton.
        SpineActor.draw(polygonSpriteBatch, skeleton.skeleton);
        for (SkinButton skinButton : powerUpButtons) {
            skinButton.draw(polygonSpriteBatch);
        }
    }

    @Override
    public boolean accepts(Widget currentWidget) {
        return false;
    }

    @Override
    protected void update() {
        skeleton.update();
        for (SkinButton skinButton : powerUpButtons) {
            skinButton.update();
        }
        // Clamping runs only with no finger down, at gain 0.1, so it never competes with a live
        // drag.
        if (activePointer == -999) {
            clampScroll(powerUpButtons, 0.1f);
        }
        if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()) {
            autoScroll();
        }
    }

    @Override
    public void touchUp(int pointer, int x, int y) {
        // Releasing the drag pointer after more than 10 of accumulated scroll stops here, so a
        // scroll is not read as a tap. Other pointers and short drags fall through to the hit
        // tests.
        if (activePointer == pointer) {
            activePointer = -999;
            if (scrollDistance > 10) return;
        }

        // The back and info buttons are tested independently of each other and of the arrows
        // below.
        if (StoreScreen.backButton.hitTest(x, y)) {
            activateItems();
        }
        if (StoreScreen.fruitPlusInfoButton.hitTest(x, y)) {
            ThreadUtil.playClickSound();
            StoreScreen.setState(StoreScreen.fruitPacksState);
        }
        // Releasing on an arrow clears its flag and restores frame 0. Product buttons are
        // hit-tested only when neither arrow is hit, so one release cannot both stop scrolling and
        // pick a product.
        if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingLeft = false;
            StoreScreen.leftButton.frame = 0;
        } else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
            StoreScreen.scrollingRight = false;
            StoreScreen.rightButton.frame = 0;
        } else {
            for (SkinButton skinButton : powerUpButtons) {
                skinButton.hitTest(x, y);
            }
        }
    }

    @Override
    public boolean rejects(Widget currentWidget) {
        // Clears StoreScreen's state as a side effect before declining the widget.
        StoreScreen.setState(null);
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void touchDragged(int pointer, int x, int y) {

        // While the platform is busy, every drag scrolls whatever the pointer. While it is ready,
        // a drag scrolls only with an arrow flag set. Otherwise only moves from the pointer
        // recorded by touchDown scroll the row.
        if (((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && GameApp.instance.platform.isReady()) || GameApp.instance.platform.isBusy()) {
            scrollItems(x, y, powerUpButtons);
        } else {
            if (activePointer == pointer) {
                scrollItems(x, y, powerUpButtons);
            }
        }
    }

    @Override
    public void restart() {
        // Rebuilds the whole button array from the bones, replacing the previous buttons and their
        // states.
        initButtons();
    }

    @Override
    public void activateItems() {
        ThreadUtil.playClickSound();
        // Button 0's state stands for the row: if it is already 3, nothing changes, yet the click
        // sound still plays.
        if (powerUpButtons[0].getState() != 3)
            for (SkinButton skinButton : powerUpButtons) skinButton.setState(3);
    }

    @Override
    public void dispose() {
        // The atlas is the only object disposed; the other references are just cleared. restart
        // cannot follow this, since lookupBones reads skeleton.
        if (atlas != null) {
            atlas.dispose();
            atlas = null;
        }
        skeleton = null;
        powerUpButtons = null;
        overallHealthIcon = null;
        magnetIcon = null;
        airResistanceIcon = null;
        chingzillaIcon = null;
        fairyIcon = null;
        checkpointHealthIcon = null;
        checkpointInvisibleIcon = null;
        unlimitedWaterIcon = null;
        enemyThrowIcon = null;
    }

    @Override
    public void resetItems() {
        // Needs powerUpButtons built by initButtons.
        for (SkinButton skinButton : powerUpButtons)
            skinButton.refreshLabels();
    }

    // Keeps scrolling while an arrow button is held down
    public void autoScroll() {
        // Moves StoreScreen.scrollOffset by 10 and replays it as the drag x. Because scrollItems
        // sets lastX to each replayed x, consecutive frames give a delta of +10 for the left arrow
        // (row moves right) or -10 for the right arrow. The y value is ignored by scrollItems.
        if (StoreScreen.scrollingLeft) {
            StoreScreen.scrollOffset += 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        } else if (StoreScreen.scrollingRight) {
            StoreScreen.scrollOffset -= 10;
            touchDragged(activePointer, StoreScreen.scrollOffset, 0);
        }
    }
}
