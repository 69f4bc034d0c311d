/*
 * Builds the pet page of the store. A JSON Spine skeleton, loaded once, gives four bone positions,
 * and at each one a SkinButton shows a fixed PNG with a description. The constructor loads that
 * skeleton and the four bitmaps. loadPopupAssets then creates slots, finds bones and builds
 * buttons, and must run before update, drawContent or resetItems, which walk petItems. Input
 * tracks one pointer with -999 for none, treats a release after more than 10 of movement as a
 * drag, and lets held store arrows step the shared scroll offset by 10 each update.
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

public class PetScreen extends BaseScreen implements InputFilter2 {

	SkinButton[] petItems;

	SpineActor petSlot1, petSlot2, petSlot3;

	Bone greenDinoHealthBone, greenDinoWalkBone, pinkDinoHealthBone;
	private Bone pinkDinoWalkBone;

	/**
	 * update and drawContent skip this layer while it is null.
	 */
	private PetEffectLayer effectLayer;
	/**
	 * Loaded once in the constructor and handed to the buttons by createPetItems, so a page reload
	 * reuses them.
	 */
	private Bitmap greenDinoWalkTexture, pinkDinoWalkTexture, greenDinoHealthTexture, pinkDinoHealthTexture;

	TextureAtlas atlas;
	SkeletonData skeletonData;
	SpineActor petSprite;

	/**
	 * The skeleton and textures load before petSprite is built. Centring its skeleton makes that
	 * position the origin for every button coordinate.
	 */
	public PetScreen(int id, BaseRenderer renderer) {
		super(id, renderer);
		loadSkeleton();
		createPetTextures();
		petSprite = new SpineActor(this, atlas, skeletonData);
		petSprite.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
	}

	private void createPetTextures(){
		greenDinoHealthTexture = new Bitmap("Images/GUI/products/pet/GreenDinoHealth.png");
		pinkDinoHealthTexture = new Bitmap("Images/GUI/products/pet/PinkDinoHealth.png");
		greenDinoWalkTexture = new Bitmap("Images/GUI/products/pet/GreenDinoSpikeWalk.png");
		pinkDinoWalkTexture = new Bitmap("Images/GUI/products/pet/PinkDinoSpikeWalk.png");
	}

	/**
	 * The atlas null check limits loading to once while the atlas is held; scale 1 keeps bone
	 * coordinates in the file's own units.
	 */
	private void loadSkeleton() {
		if (atlas == null) {
			String name = "skeleton";
			String skelFileJSON = "Images/GUI/storeScreen/pets/" + name + ".json";
			String atlasFile = "Images/GUI/storeScreen/pets/" + name + ".atlas";
			atlas = Bitmap.loadAtlas(atlasFile);
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(1);
			skeletonData = json.readSkeletonData(Gdx.files.internal(skelFileJSON));
		}
	}

	/**
	 * StoreScreen.paletteAtlas and paletteSkeleton must already be loaded; each slot is a separate
	 * actor over that shared data.
	 */
	private void createSlots() {

		petSlot1 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		petSlot2 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		petSlot3 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
	}

	/**
	 * Names must match the pets skeleton exactly: findBone gives null for a missing one, and
	 * createPetItems reads each bone directly.
	 */
	private void findPetBones() {
		greenDinoHealthBone = petSprite.skeleton.findBone("greenDinohealth");
		greenDinoWalkBone = petSprite.skeleton.findBone("greenDinowalkOnspikes");
		pinkDinoHealthBone = petSprite.skeleton.findBone("pinkDinohealth");
		pinkDinoWalkBone = petSprite.skeleton.findBone("pinkDinowalkOnspikes");
	}

	/**
	 * Buttons sit at skeleton x plus bone x and skeleton y minus bone y. With the skeleton at
	 * (400, 240) and greenDinowalkOnspikes at (150, -40), Dingo Iron legs lands at (550, 280).
	 */
	private void createPetItems() {
		String[] availability = { "coming", "default", "going", null };

		SkinButton greenDinoSpikeWalk = SkinButton.createSkin(
			16,
			greenDinoWalkBone.getX() + petSprite.skeleton.getX(),
			-greenDinoWalkBone.getY() + petSprite.skeleton.getY(),
			this,
			greenDinoWalkTexture,
			new String[] { "Makes Green Dino walk on spikes without getting hurt." },
			"Dingo Iron legs"
		);

		SkinButton greenDinoHealth = SkinButton.createSkin(
			15,
			greenDinoHealthBone.getX() + petSprite.skeleton.getX(),
			-greenDinoHealthBone.getY() + petSprite.skeleton.getY(),
			this,
			greenDinoHealthTexture,
			new String[] { "Increase overall health of Green Dino, makes Green Dino stronger." },
			"Dingo Health"
		);

		SkinButton pinkDinoHealth = SkinButton.createSkin(
			17,
			pinkDinoHealthBone.getX() + petSprite.skeleton.getX(),
			-pinkDinoHealthBone.getY() + petSprite.skeleton.getY(),
			this,
			pinkDinoHealthTexture,
			new String[] { "Increase overall health of Pink Dino, makes Pink Dino stronger." },
			"Pingo Health"
		);

		SkinButton pinkDinoSpikeWalk = SkinButton.createSkin(
			24,
			pinkDinoWalkBone.getX() + petSprite.skeleton.getX(),
			-pinkDinoWalkBone.getY() + petSprite.skeleton.getY(),
			this,
			pinkDinoWalkTexture,
			new String[] { "Makes Pink Dino walk on spikes without getting hurt." },
			"Pingo Iron Legs"
		);

		// Array order differs from creation order: green health comes first, so it leads the
		// layout and is the item activateItems checks.
		petItems = new SkinButton[] { greenDinoHealth, pinkDinoHealth, pinkDinoSpikeWalk, greenDinoSpikeWalk };

		greenDinoSpikeWalk.label = "petGreenDino_Walk_On_spike";
		greenDinoHealth.label = "petGreenDinoHealth";
		pinkDinoHealth.label = "petPinkDinoHealth";
		pinkDinoSpikeWalk.label = "petPinkDino_Walk_On_spike";

		layoutItems(petItems);
	}

	/**
	 * Bones must be found before createPetItems reads their positions. Resetting the tracked
	 * pointer lets a restart begin with no finger held.
	 */
	public void loadPopupAssets() {
		createSlots();
		findPetBones();
		createPetItems();
		// -999 marks that no pointer is currently tracked
		activePointer = -999;
	}

	@Override
	public void onSignal(int signal) {
	}

	@Override
	public void onSignalValue(int signal, float value, String value2) {

	}

	/**
	 * Arrow presses count only while the platform is ready or busy. The first finger down becomes
	 * the tracked pointer, and its scrollDistance restarts at 0 for the tap test in touchUp.
	 */
	@Override
	public void touchDown(int pointer, int x, int y) {

		if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
			StoreScreen.scrollingLeft = true;
			StoreScreen.leftButton.frame = 1;
		} else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
			StoreScreen.scrollingRight = true;
			StoreScreen.rightButton.frame = 1;
		}
		if (activePointer == -999) {
			activePointer = pointer;
			if (!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
				lastX = x;
			}
			scrollDistance = 0;
		}
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		SpineActor.draw(batch, petSprite.skeleton);

		for (SkinButton pet : petItems) {
			pet.draw(batch);
		}
		if(effectLayer != null){
			effectLayer.drawBars(batch);
		}
	}

	@Override
	public boolean accepts(Widget object) {
		return true;
	}
	/**
	 * The effect layer advances before the buttons. Clamping runs only while no pointer is
	 * tracked, so it never acts during a drag.
	 */
	@Override
	protected void update() {
		if(effectLayer != null){
			effectLayer.updateBars();
		}
		for (SkinButton pet : petItems) {
			pet.update();

		}
		if (activePointer == -999) {
			clampScroll(petItems, 0.1f);
		}
		if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()){
			applyPlayerMovement();
		}
	}

	/**
	 * A tracked release that moved more than 10 stops here. Shorter moves, and releases of
	 * untracked pointers, go on to the button checks, where items are hit-tested only if no arrow
	 * was hit with the platform ready or busy.
	 */
	@Override
	public void touchUp(int pointer, int x, int y) {
		if (activePointer == pointer) {
			activePointer = -999;
			// Check if finger is moving or just clicking
			if (scrollDistance > 10) {
				return;
			}
		}
		if (StoreScreen.backButton.hitTest(x, y)) {
			activateItems();
		}
		if (StoreScreen.fruitPlusInfoButton.hitTest(x, y)) {
			ThreadUtil.playClickSound();
			StoreScreen.setState(StoreScreen.fruitPacksState);
		}
		if ((StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.leftButton.hitTest(x, y) && GameApp.instance.platform.isBusy())){
			StoreScreen.scrollingLeft = false;
			StoreScreen.leftButton.frame = 0;
		} else if ((StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isReady()) || (StoreScreen.rightButton.hitTest(x, y) && GameApp.instance.platform.isBusy())) {
			StoreScreen.scrollingRight = false;
			StoreScreen.rightButton.frame = 0;
		} else {
			for (SkinButton pet : petItems) {
				pet.hitTest(x, y);
			}
		}
	}

	@Override
	public boolean rejects(Widget object) {
		StoreScreen.setState((BaseScreen) null);
		return false;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void touchDragged(int pointer, int x, int y) {
		if ((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy()) {
			this.scrollItems(x, y, petItems);
		} else {
			if (activePointer == pointer) {
				this.scrollItems(x, y, petItems);
			}
		}
	}

	@Override
	public void restart() {
		loadPopupAssets();
	}

	/**
	 * Only petItems[0], the Green Dino health button, is checked: if it is not in state 3, all
	 * four move to state 3.
	 */
	@Override
	public void activateItems() {
		ThreadUtil.playClickSound();
		if (petItems[0].getState() != 3) {
			for (SkinButton pet : petItems) {
				pet.setState(3);
			}
		}
	}

	/**
	 * Leaves petItems null, so update, drawContent and resetItems must wait for loadPopupAssets.
	 * atlas is nulled so loadSkeleton would read it again.
	 */
	@Override
	public void dispose() {
		if (petItems != null) {
			for (SkinButton pet : petItems) {
				pet.dispose();
			}
		}
		petItems = null;
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}
		petSlot1 = petSlot2 = petSlot3 = null;

		greenDinoHealthBone = greenDinoWalkBone = pinkDinoHealthBone = null;
	}

	@Override
	public void resetItems() {
		for (SkinButton pet : petItems) {
			pet.refreshLabels();
		}
	}

	/**
	 * Each call moves the shared StoreScreen.scrollOffset by 10 and feeds it to touchDragged as x.
	 * Holding right for two frames from 50 gives 40, then 30.
	 */
	public void applyPlayerMovement(){
		if (StoreScreen.scrollingLeft) {
			StoreScreen.scrollOffset += 10;
			touchDragged(activePointer, StoreScreen.scrollOffset, 0);
		} else if (StoreScreen.scrollingRight) {
			StoreScreen.scrollOffset -= 10;
			touchDragged(activePointer, StoreScreen.scrollOffset, 0);
		}
	}
}
