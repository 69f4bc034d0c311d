/*
 * Builds the hat page of the store. A JSON Spine skeleton, loaded once, supplies bone positions,
 * and at seven of its bones a SkinButton shows a small preview of the player's current skin
 * wearing one hat, or none. loadPopupAssets must run before update, drawContent or resetItems,
 * since those walk hatItems. It frees the previous buttons and preview atlases, then rebuilds
 * slots, bones, previews and buttons in that order. Scrolling comes either from a tracked drag
 * pointer, where -999 means none, or from the store's static arrow flags, which each update turns
 * into a 10-unit step fed back through touchDragged.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.GameApp;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.BaseRenderer;
import com.taltavik.collision.GameManager;
import com.taltavik.collision.Widget;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Constants;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.HatAttachments;
import com.taltavik.newgameproject.state.PlayerController;

public class HatScreen extends BaseScreen implements InputFilter2 {

	SkinButton[] hatItems;

	/**
	 * createSlots fills hatSlot1 to hatSlot9 from the store's shared palette skeleton.
	 */
	SpineActor hatSlot1, hatSlot2, hatSlot3, hatSlot4, hatSlot5, hatSlot6, hatSlot7, hatSlot8, hatSlot9, hatSlot10, hatSlot11;

	/**
	 * Bones of hatSprite's skeleton located by findHatBones; hat1Bone to hat7Bone give the button
	 * positions in createHatItems.
	 */
	Bone hat2Bone, hat3Bone, hat4Bone, hat5Bone, hat6Bone, hat7Bone, hat8Bone;
	Bone spareBone1, spareBone2, spareBone3, hat1Bone;

	TextureAtlas atlas;
	SkeletonData skeletonData;
	SpineActor hatSprite;
	private SpineActor noHatSprite,
			bidduHatSprite,
			crownHatSprite,
			joggingHatSprite,
			redIndianHatSprite,
			santaHatSprite,
			vikingHatSprite;

	/**
	 * Passed to SkeletonBinary in createSpine, so preview skeletons come out of loading already at
	 * 15% size instead of being scaled at draw time.
	 */
	private final float skeletonScale = 0.15f;
	/**
	 * Bone scale that setSpikeScale applies to six named bones of each hatted preview.
	 */
	private final float spikeScale = 0.12f;
	/**
	 * Animation id of the current skin, set in setupHatSprites and passed unchanged to every hat
	 * button.
	 */
	private int skinIndex;
	/**
	 * Holds each atlas loaded by createSpine so disposePreviewAtlases can free them; one
	 * setupHatSprites run adds seven.
	 */
	private final Array<TextureAtlas> previewAtlases = new Array<TextureAtlas>();

	/**
	 * The layout skeleton must be loaded before hatSprite is built, since the actor needs atlas
	 * and skeletonData. Centring the skeleton makes its position the origin that button
	 * coordinates are offset from.
	 */
	public HatScreen(int id, BaseRenderer renderer) {
		super(id, renderer);
		loadSkeleton();
		hatSprite = new SpineActor(this, atlas, skeletonData);
		hatSprite.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
	}

	/**
	 * Each preview gets its own actor and skeleton data from createSpine, so applying a hat to one
	 * skeleton leaves the others unchanged. The no-hat preview gets neither a hat nor the spike
	 * scale.
	 */
	private void setupHatSprites() {
		PlayerController.CharacterSkin currentSkin = ThreadUtil.getCurrentSkin();
		skinIndex = AnimationIds.getAnimationId(currentSkin);

		noHatSprite = createSpine(currentSkin);

		bidduHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(bidduHatSprite.skeleton, HatAttachments.HatType.Biddu);
		setSpikeScale(bidduHatSprite.skeleton);

		crownHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(crownHatSprite.skeleton, HatAttachments.HatType.Crown);
		setSpikeScale(crownHatSprite.skeleton);

		joggingHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(joggingHatSprite.skeleton, HatAttachments.HatType.Jogging);
		setSpikeScale(joggingHatSprite.skeleton);

		redIndianHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(redIndianHatSprite.skeleton, HatAttachments.HatType.RedIndian);
		setSpikeScale(redIndianHatSprite.skeleton);

		santaHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(santaHatSprite.skeleton, HatAttachments.HatType.Santa);
		setSpikeScale(santaHatSprite.skeleton);

		vikingHatSprite = createSpine(currentSkin);
		HatAttachments.applyHat(vikingHatSprite.skeleton, HatAttachments.HatType.Viking);
		setSpikeScale(vikingHatSprite.skeleton);

	}

	/**
	 * The atlas null check limits loading to once while the atlas is held. The JSON is read at
	 * scale 1, so bone coordinates stay in the file's own units, and createHatItems adds them
	 * straight to the skeleton's screen position.
	 */
	private void loadSkeleton() {
		if (atlas == null) {
			String name = "skeleton";
			String skelFileJSON = "Images/GUI/storeScreen/hats/" + name + ".json";
			String atlasFile = "Images/GUI/storeScreen/hats/" + name + ".atlas";
			atlas = Bitmap.loadAtlas(atlasFile);
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(1);
			skeletonData = json.readSkeletonData(Gdx.files.internal(skelFileJSON));
		}
	}

	/**
	 * StoreScreen.paletteAtlas and paletteSkeleton must already be loaded; every slot is a
	 * separate actor over the same data.
	 */
	private void createSlots() {
		hatSlot1 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot2 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot3 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot4 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot5 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot6 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot7 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot8 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
		hatSlot9 = new SpineActor(this, StoreScreen.paletteAtlas, StoreScreen.paletteSkeleton);
	}

	/**
	 * Reads from hatSprite, so the constructor must have run first. findBone yields null for a
	 * name the skeleton lacks, and createHatItems reads these bones directly.
	 */
	private void findHatBones() {
		hat1Bone = hatSprite.skeleton.findBone("hat1");
		hat2Bone = hatSprite.skeleton.findBone("hat2");
		hat3Bone = hatSprite.skeleton.findBone("hat3");
		hat4Bone = hatSprite.skeleton.findBone("hat4");
		hat5Bone = hatSprite.skeleton.findBone("hat5");
		hat6Bone = hatSprite.skeleton.findBone("hat6");
		hat7Bone = hatSprite.skeleton.findBone("hat7");
		hat8Bone = hatSprite.skeleton.findBone("hat8");
	}

	/**
	 * Each button sits at its bone: x is bone x plus skeleton x, and y is skeleton y minus bone y.
	 * With the skeleton at (400, 240) and hat2 at (-100, 60), the Biddu button lands at (300,
	 * 180).
	 */
	private void createHatItems() {
		String[] availability = { "coming", "default", "going", null };

		SkinButton noHat = SkinButton.createEquippedSkin(
			38,
			hat1Bone.getX() + hatSprite.skeleton.getX(),
			-hat1Bone.getY() + hatSprite.skeleton.getY(),
			this,
			noHatSprite,
			skinIndex,
			new String[] { "NO HAT" },
			"NO Hat"
		);
		SkinButton biddu = SkinButton.createEquippedSkin(
			30,
			hat2Bone.getX() + hatSprite.skeleton.getX(),
			-hat2Bone.getY() + hatSprite.skeleton.getY(),
			this,
			bidduHatSprite,
			skinIndex,
			new String[] { "Biddu Hat" },
			"Biddu Hat"
		);
		SkinButton crown = SkinButton.createEquippedSkin(
			31,
			hat3Bone.getX() + hatSprite.skeleton.getX(),
			-hat3Bone.getY() + hatSprite.skeleton.getY(),
			this,
			crownHatSprite,
			skinIndex,
			new String[] { "Crown Hat" },
			"Crown Hat"
		);
		SkinButton jogging = SkinButton.createEquippedSkin(
			32,
			hat4Bone.getX() + hatSprite.skeleton.getX(),
			-hat4Bone.getY() + hatSprite.skeleton.getY(),
			this,
			joggingHatSprite,
			skinIndex,
			new String[] { "Jogging Hat" },
			"Jogging Hat"
		);
		SkinButton redIndian = SkinButton.createEquippedSkin(
			34,
			hat5Bone.getX() + hatSprite.skeleton.getX(),
			-hat5Bone.getY() + hatSprite.skeleton.getY(),
			this,
			redIndianHatSprite,
			skinIndex,
			new String[] { "Redindian Hat" },
			"Redindian Hat"
		);
		SkinButton santa = SkinButton.createEquippedSkin(
			33,
			hat6Bone.getX() + hatSprite.skeleton.getX(),
			-hat6Bone.getY() + hatSprite.skeleton.getY(),
			this,
			santaHatSprite,
			skinIndex,
			new String[] { "Santa Hat" },
			"Santa Hat"
		);
		SkinButton viking = SkinButton.createEquippedSkin(
			37,
			hat7Bone.getX() + hatSprite.skeleton.getX(),
			-hat7Bone.getY() + hatSprite.skeleton.getY(),
			this,
			vikingHatSprite,
			skinIndex,
			new String[] { "Viking Hat" },
			"Viking Hat"
		);

		// Array order drives layoutItems, update, draw and touch hit testing, and hatItems[0] is
		// the entry activateItems checks.
		hatItems = new SkinButton[] { noHat, biddu, crown, jogging, redIndian, santa, viking };
		// Labels are assigned after each button is built and differ from the display strings
		// passed to the factory; the glide names are kept as they stand.
		noHat.label = "NoHat";
		biddu.label = "glide1";
		crown.label = "glide2";
		jogging.label = "glide3";
		redIndian.label = "glide4";
		santa.label = "glide5";
		viking.label = "glide6";

		layoutItems(hatItems);
	}

	/**
	 * Freeing the old buttons and atlases first means a repeat call through restart replaces the
	 * page contents rather than stacking them. Bones must be found and previews built before
	 * createHatItems reads both.
	 */
	public void loadPopupAssets() {
		if (hatItems != null) {
			for (SkinButton hat : hatItems) {
				hat.dispose();
			}
		}
		disposePreviewAtlases();
		createSlots();
		findHatBones();
		setupHatSprites();
		createHatItems();
		// -999 marks that no pointer is currently tracked
		activePointer = -999;
	}

	/**
	 * The atlas path depends on the skin's string form, giving Chingu/SKIN/skeleton.atlas, while
	 * one .skel file serves every skin. Each atlas is recorded in previewAtlases so it can be
	 * disposed later.
	 */
	public SpineActor createSpine(PlayerController.CharacterSkin skin) {
		String folderName = "Chingu";
		String name = "skeleton";
		String path = "Images/GameObjects/Player/" + folderName +
			"/" + skin + "/" + name + ".atlas";
		TextureAtlas atlas = Bitmap.loadAtlas(path);
		previewAtlases.add(atlas);

		SkeletonBinary binary = new SkeletonBinary(atlas);
		binary.setScale(skeletonScale);
		String skelFile = "Images/GameObjects/Player/" + folderName +"/" + "skeleton" + ".skel";
		SkeletonData skeletonData = binary.readSkeletonData(Gdx.files.internal(skelFile));
		return new SpineActor(this, atlas, skeletonData);
	}

	/**
	 * Disposing and then clearing means a second call finds an empty list, so no atlas is disposed
	 * twice.
	 */
	private void disposePreviewAtlases() {
		for (TextureAtlas previewAtlas : previewAtlases) {
			previewAtlas.dispose();
		}
		previewAtlases.clear();
	}

	@Override
	public void onSignal(int signal) {

	}

	@Override
	public void onSignalValue(int signal, float value, String value2) {

	}

	/**
	 * An arrow press counts only while the platform reports ready or busy; it then sets the
	 * matching static scroll flag and shows the button's frame 1. Separately, the first finger
	 * down becomes the tracked pointer, and later fingers are ignored until it lifts.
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
			// lastX is recorded only when the platform is neither ready nor busy. scrollDistance
			// is reset in every case so touchUp can tell a tap from a drag.
			if (!GameApp.instance.platform.isReady() && !GameApp.instance.platform.isBusy()) {
				lastX = x;
			}
			scrollDistance = 0;
		}
	}

	@Override
	protected void drawContent(PolygonSpriteBatch batch) {
		SpineActor.draw(batch, hatSprite.skeleton);

		for (SkinButton hat : hatItems) {
			hat.draw(batch);
		}
	}

	/**
	 * Sets both axes of six named bones to spikeScale. The skeleton must contain every one of
	 * these names, since findBone gives null for a missing bone.
	 */
	public void setSpikeScale(Skeleton skeleton){

		Bone spike = skeleton.findBone("spike");
		spike.setScale(spikeScale);
		Bone spike2 = skeleton.findBone("spike2");
		spike2.setScale(spikeScale);
		Bone spike3 = skeleton.findBone("bone3");
		spike3.setScale(spikeScale);
		Bone spike4 = skeleton.findBone("bone24");
		spike4.setScale(spikeScale);
		Bone spike5 = skeleton.findBone("bone36");
		spike5.setScale(spikeScale);
		Bone spike6 = skeleton.findBone("bone40");
		spike6.setScale(spikeScale);
	}

	@Override
	public boolean accepts(Widget object) {
		return true;
	}

	/**
	 * Buttons advance first. clampScroll runs with 0.1 only while no pointer is tracked, so it
	 * never acts during a drag, and held arrows move the list only while the platform is ready or
	 * busy.
	 */
	@Override
	protected void update() {

		for (SkinButton hat : hatItems) {
			hat.update();

		}
		if (activePointer == -999) {
			clampScroll(hatItems, 0.1f);
		}
		if (GameApp.instance.platform.isBusy() || GameApp.instance.platform.isReady()){
			applyPlayerMovement();
		}
	}

	/**
	 * Releasing the tracked pointer ends tracking. If it travelled more than 10, say 12, the
	 * release counts as a drag and nothing fires, while 8 falls through to the taps below. A
	 * release from any other pointer skips the distance check.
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
			// The back and fruit-info checks are separate ifs, so both can fire on one release.
			// The arrow and item checks form a single chain: items are hit-tested only when no
			// arrow was hit with the platform ready or busy.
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
				for (SkinButton hat : hatItems) {
					hat.hitTest(x, y);
				}
			}
	}

	/**
	 * Passes null to StoreScreen.setState and reports false.
	 */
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
		// while a scroll arrow is held on mobile, any drag scrolls the list
		if ((StoreScreen.scrollingLeft || StoreScreen.scrollingRight) && (GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy())) {
			this.scrollItems(x, y, hatItems);
		} else {
			// Without a held arrow only the tracked pointer scrolls, so a second finger cannot
			// move the list.
			if (activePointer == pointer) {
				this.scrollItems(x, y, hatItems);
			}
		}
	}

	@Override
	public void restart() {
		loadPopupAssets();
	}

	/**
	 * The click plays first. Only hatItems[0] is checked: if it is not in state 3, every item is
	 * set to 3, and otherwise none change.
	 */
	@Override
	public void activateItems() {
		ThreadUtil.playClickSound();
		if (hatItems[0].getState() != 3) {
			for (SkinButton hat : hatItems) {
				hat.setState(3);
			}
		}
	}

	/**
	 * Afterwards hatItems is null, so update, drawContent and resetItems must wait for
	 * loadPopupAssets to rebuild it. atlas is nulled so loadSkeleton would load it again.
	 */
	@Override
	public void dispose() {
		if (hatItems != null) {
			for (SkinButton hat : hatItems) {
				hat.dispose();
			}
		}

		hatItems = null;
		disposePreviewAtlases();
		if (atlas != null) {
			atlas.dispose();
			atlas = null;
		}

		hatSlot2 = hatSlot3 = hatSlot4 = hatSlot5 = hatSlot6 = hatSlot7 = hatSlot8 = hatSlot9 = hatSlot10 = hatSlot11 = null;

		hat2Bone = hat3Bone = hat4Bone = hat5Bone = hat6Bone = hat7Bone = hat8Bone = null;
		spareBone1 = spareBone2 = spareBone3 = null;
	}

	@Override
	public void resetItems() {
		for (SkinButton hat : hatItems) {
			hat.refreshLabels();
		}
	}

	/**
	 * Left adds 10 and right subtracts 10 from the shared StoreScreen.scrollOffset, and the new
	 * offset is passed as a drag x with y 0; from 0, three left frames give 10, 20 and 30. Because
	 * a flag is set and update calls this only when the platform is ready or busy, touchDragged
	 * takes its arrow branch whatever the pointer.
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
