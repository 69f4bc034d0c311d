/*
 * Builds and drives one store tile for a skin: a palette Spine skeleton with a header name, a
 * price and level text, a looping stars skeleton, and either a bitmap icon or a badge skeleton
 * anchored to the skeleton's products bone. createSkin wires up the animator, collider and input
 * listener. refreshLabels then pulls display type, purchase status, equip state, price and level
 * from ShopManager to choose the texts and slot attachments. Each update recomputes on-screen
 * positions from the header, products and description bones, and draw renders the parts in a fixed
 * order. The atlas and skeleton data are static, shared by every tile until resetStatics clears
 * them.
 */
package com.taltavik.newgameproject.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.InputFilter2;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SpineWidget;
import com.taltavik.collision.TextBox;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ThreadUtil;
import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.newgameproject.store.popup.StorePopUp;

/**
 * Store tile for a single skin: palette skeleton, name, price/level text and slot badges.
 */
public class SkinButton extends SpineWidget {
    /**
     * Shared by every SkinButton; loaded once by loadSkeleton and set to null by resetStatics,
     * after which the next constructor reloads them.
     */
    public static TextureAtlas skinAtlas;
    public static SkeletonData skinData;

    /**
     * Static, so the constructor's assignment of 50 applies to every tile; it is added to the y of
     * the badge skeleton placed at the products bone, and resetStatics returns it to 0.
     */
    private static float slotYOffset = 0;
    /**
     * Passed to loadStateIds in this order, which gives the state indices used here: setState(0)
     * at creation, setState(2) on a hit, and setState(3) from the screen.
     */
    public static final String[] animationNames = {"entry", "idle", "clicked", "exit"};

    /**
     * Indexed by equip state (slotStates[2]); index 0 is null, so state 0 clears the equip
     * attachment, as Spine's setAttachment does with a null name.
     */
    public static final String[] equipSlotNames = {null, "equippedGreen", "availableYellow"};
    /**
     * Indices 0 to 7 are picked in updateSlots: green and gray for display types 0/1 versus 2 by
     * purchase status, yellow for purchased or upgraded, and 6/7 only on the IAP screen.
     */
    public static final String[] purchaseSlotNames = {"buyGreen", "upgradeGreen", "buyGray", "upgradeGray", "purchasedYellow",
            "upgradedYellow", "unlockGray", "unlockYellow"};
    /**
     * Element 0 is both the slot name and its default attachment; element 1 is the attachment used
     * on the IAP screen.
     */
    public static final String[] paletteNames = {"palette", "panal"};

    protected SpineActor starsSpine;
    protected Bone headerBone;
    protected Bone productsBone;
    protected Bone descriptionBone;
    /**
     * Set from ShopManager.isDisabled at creation; SkinSelectScreen later overwrites it with
     * whether this tile matches the current skin.
     */
    protected boolean owned;
    SpineActor badgeSpine;
    TextBox descriptionText;
    TextBox levelText;
    TextBox nameText;
    String skinName;
    String[] tierNames;
    BaseScreen parentScreen;
    public String key;

    private Bitmap iconImage;
    private int equipIndex;
    /**
     * Three entries from getSlotStates in the order display type, purchase status, equip state;
     * refreshed by each refreshLabels.
     */
    protected int[] slotStates;
    protected Vector3 bounceOffset = new Vector3();
    /**
     * Top-left corner for the icon bitmap, recomputed on each update from the products bone.
     */
    protected Vector3 iconPosition = new Vector3();
    public Vector3 iconOffset = new Vector3();
    /**
     * Holds the products bone's x and y scale, which draw applies to the icon.
     */
    protected Vector3 iconSpin = new Vector3();
    protected Vector3 textOffset = new Vector3();
    protected Vector3 levelOffset = new Vector3();
    public Vector3 descriptionOffset = new Vector3();
    public Vector3 descriptionOffsetExtra = new Vector3();
    /**
     * Position where nameText is drawn: the header bone's x minus half of headerWidth, and its
     * negated y plus 25.
     */
    protected Vector3 equipPosition = new Vector3();

    /**
     * Scale for nameText; headerWidth is the text box width and is also halved to centre the name
     * on the header bone.
     */
    private float textScale = 0.6f;
    private int headerWidth = 130;

    /**
     * Private, so tiles come only from createSkin or createEquippedSkin, which finish the setup;
     * the constructor only sets the shared slotYOffset and makes sure the shared skeleton is
     * loaded.
     */
    private
    SkinButton(int id) {
        super(id);
        slotYOffset = 50;

        loadSkeleton();
    }

    /**
     * The order of steps matters: the animator must exist before the collider, the bone lookups
     * and setState, and the text fields and bones must be in place before refreshLabels and update
     * use them. btnParent must implement InputFilter2, or the cast throws; if it is null the tile
     * gets no listener and onFinished opens no overlay for ids other than 206.
     */
    public static SkinButton createSkin(int id, float x, float y, BaseScreen btnParent, Bitmap image, String[] tierNames, String skinName) {
        SkinButton skinButton = new SkinButton(id);
        skinButton.loadStateIds(animationNames);
        skinButton.animator = new SpineActor(skinButton, skinAtlas, skinData);
        skinButton.animator.update();
        skinButton.hitbox = new SkeletonCollider(skinButton.animator.skeleton);
        skinButton.setPosition((int) x, (int) y);

        if (btnParent != null) {
            skinButton.listener = (InputFilter2) btnParent;
            skinButton.parentScreen = btnParent;
        }

        // The palette slot shows the 'panal' attachment on the IAP screen and 'palette' elsewhere.
        if (ThreadUtil.isIapScreen) {
            skinButton.animator.skeleton.setAttachment(paletteNames[0], paletteNames[1]);
        } else {
            skinButton.animator.skeleton.setAttachment(paletteNames[0], paletteNames[0]);
        }
        skinButton.iconImage = image;
        skinButton.headerBone = skinButton.animator.skeleton.findBone("header");
        skinButton.productsBone = skinButton.animator.skeleton.findBone("products");
        skinButton.setState(0);

        // Called for every tile before the stars actor is built from the assets it provides.
        Constants.loadStarAssets();
        skinButton.starsSpine = new SpineActor(skinButton, Constants.starsAtlas, Constants.starsSkeleton);
        skinButton.starsSpine.playAnimationByNameLooped("stars", true);

        skinButton.owned = ShopManager.isDisabled(id);

        skinButton.descriptionBone = skinButton.animator.skeleton.findBone("description");
        skinButton.skinName = skinName;
        skinButton.tierNames = tierNames;
        skinButton.nameText = new TextBox(StoreScreen.storeFont, skinButton.headerWidth, 100, skinName, skinButton.textScale);
        skinButton.nameText.setHorizontalAlign(1);

        // Must run before update, because update reads descriptionText.width whenever the
        // description bone exists, and refreshLabels is what creates descriptionText in both of
        // its branches.
        skinButton.refreshLabels();
        // Three passes before returning; each pass either reduces a positive cooldown by one frame
        // or advances the animators and recomputes positions.
        skinButton.update();
        skinButton.update();
        skinButton.update();
        return skinButton;
    }

    /**
     * Builds a tile with no icon (createSkin gets null) and with the given badge skeleton placed
     * at the products bone plus slotYOffset; image must not be null, since it is dereferenced
     * right away. equipIndex selects which badge animation is started.
     */
    public static SkinButton createEquippedSkin(int id, float x, float y, BaseScreen btnParent, SpineActor image, int equipIndex, String[] tierNames, String skinName) {
        SkinButton equippable = createSkin(id, x, y, btnParent, null, tierNames, skinName);
        equippable.badgeSpine = image;
        equippable.badgeSpine.skeleton.setPosition(equippable.productsBone.getX() + equippable.animator.skeleton.getX(), -equippable
                .productsBone.getY() + equippable.animator.skeleton.getY() + slotYOffset);
        equippable.equipIndex = equipIndex;

        equippable.badgeSpine.playAnimation(equipIndex, true);

        if (ThreadUtil.isIapScreen) {
            equippable.animator.skeleton.setAttachment(paletteNames[0], paletteNames[1]);
        } else {
            equippable.animator.skeleton.setAttachment(paletteNames[0], paletteNames[0]);
        }
        return equippable;
    }

    /**
     * Clearing the atlas makes the next SkinButton constructor reload both the atlas and the
     * skeleton data through loadSkeleton.
     */
    public static void resetStatics() {
        slotYOffset = 0;
        skinAtlas = null;
        skinData = null;
    }

    /**
     * Guarded on skinAtlas alone, so the JSON is parsed once per load; a scale of 1 keeps bone
     * positions in the units stored in the skeleton file.
     */
    public static void loadSkeleton() {
        if (skinAtlas == null) {
            skinAtlas = Bitmap.loadAtlas("Images/GUI/storeScreen/palette/skeleton" + ".atlas");
            SkeletonJson json = new SkeletonJson(skinAtlas);
            json.setScale(1);
            skinData = json.readSkeletonData(Gdx.files.internal("Images/GUI/storeScreen/palette/skeleton" + ".json"));
        }
    }

    /**
     * Chooses attachments from slotStates, which refreshLabels must fill first. Display types 0
     * and 1 share one purchase table and type 2 uses another; values outside 0 to 2 leave the
     * current attachment in place. For example, off the IAP screen, {2,1,1} sets purchaseSlot to
     * upgradeGray and equipSlot to equippedGreen.
     */
    private void updateSlots() {
        switch (slotStates[0]) {
            case 0:
            case 1:
                switch (slotStates[1]) {
                    case 0:
                        // On the IAP screen, type 0/1 tiles show unlock art, and purchase status 2
                        // clears the purchase slot.
                        if (ThreadUtil.isIapScreen)
                            animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[7]);
                        else
                            animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[0]);


                        break;
                    case 1:
                        if (ThreadUtil.isIapScreen)
                            animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[6]);
                        else
                            animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[2]);

                        break;
                    case 2:
                        if (ThreadUtil.isIapScreen)
                            animator.skeleton.setAttachment("purchaseSlot", null);
                        else
                            animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[4]);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (slotStates[1]) {
                    case 0:
                        animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[1]);
                        break;
                    case 1:
                        animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[3]);
                        break;
                    case 2:
                        animator.skeleton.setAttachment("purchaseSlot", purchaseSlotNames[5]);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (slotStates[2]) {
            case 0:
                animator.skeleton.setAttachment("equipSlot", equipSlotNames[0]);
                break;
            case 1:
                if (ThreadUtil.isIapScreen)
                    animator.skeleton.setAttachment("equipSlot", null);
                else
                    animator.skeleton.setAttachment("equipSlot", equipSlotNames[1]);

                break;
            case 2:
                if (ThreadUtil.isIapScreen)
                    animator.skeleton.setAttachment("equipSlot", null);
                else
                    animator.skeleton.setAttachment("equipSlot", equipSlotNames[2]);

                break;
            default:
                break;
        }
        // Widget 206 always ends with the 'watch' purchase attachment, overriding whatever the
        // switch above chose.
        switch (widgetId) {
            case 206:
                animator.skeleton.setAttachment("purchaseSlot", "watch");
                break;
        }
    }

    @Override
    public void update() {
        // While cooldown is positive the tile only counts down, by one 60 fps frame per call, and
        // draw skips it as well.
        if (cooldown > 0) {
            // roughly one frame at 60 fps, in milliseconds
            cooldown -= 16.6666f;
        } else {
            // Bits of flags select what is copied from the followed bone to the root bone: 4
            // copies scale, 8 copies rotation, and 0x10 copies the bone's skeleton colour.
            if (flags != 0) {
                if (bone != null) {
                    if ((flags & 4) != 0) animator.skeleton.getRootBone().setScale(bone.getScaleX(), bone.getScaleY());
                    if ((flags & 8) != 0) animator.skeleton.getRootBone().setRotation(bone.getRotation());
                    if ((flags & 0x10) != 0) animator.skeleton.setColor(bone.getSkeleton().getColor());
                }
            }
            if (iconImage != null) {
                // Centres the icon on the products bone horizontally and shifts it by a quarter of
                // its height; the bone's y is negated before the skeleton's y is added, as in
                // every other bone-derived position in this class.
                iconPosition.x = productsBone.getX() + animator.skeleton.getX() - iconImage.width() / 2 + iconOffset.x;
                iconPosition.y = -productsBone.getY() + animator.skeleton.getY() - iconImage.height() / 4 + iconOffset.y;
                iconSpin.x = productsBone.getScaleX();
                iconSpin.y = productsBone.getScaleY();
            }
            if (badgeSpine != null) {
                badgeSpine.update();
                badgeSpine.skeleton.setPosition(productsBone.getX() + animator.skeleton.getX(), -productsBone.getY() + animator.skeleton.getY() + slotYOffset);
            }
            if (starsSpine != null) {
                starsSpine.skeleton.setPosition(animator.skeleton.getX(), animator.skeleton.getY() - 30);
                starsSpine.update();
            }
            // The animator, the collider and the name position advance only when lastState is not
            // -999.
            if (lastState != -999) {
                animator.update();
                hitbox.update();
                equipPosition.x = headerBone.getX() + animator.skeleton.getX() - headerWidth / 2;
                equipPosition.y = -headerBone.getY() + animator.skeleton.getY() + 25;
            }
            if (descriptionBone != null) {
                // Centres the description on its bone using the text width, then adds
                // descriptionOffsetExtra, which is public and can be set by others; the text scale
                // follows the bone's x scale.
                descriptionOffset.x = descriptionBone.getX() + animator.skeleton.getX() - descriptionText.width / 2 +
                        descriptionOffsetExtra.x;
                descriptionOffset.y = -descriptionBone.getY() + animator.skeleton.getY() + descriptionOffsetExtra.y + 20;
                descriptionText.scale = descriptionBone.getScaleX();
            }
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {

        // Nothing is drawn during cooldown, matching update.
        if (cooldown > 0) return;

        // The draw order sets the layering: palette skeleton, name, stars, icon, hitbox, badge,
        // and the description on top.
        SpineActor.draw(g, animator.skeleton);
        nameText.render(g, equipPosition.x, equipPosition.y);
        if (starsSpine != null)
            SpineActor.draw(g, starsSpine.skeleton);
        if (iconImage != null)
            Bitmap.drawBitmapTransformed(g, iconImage, iconPosition.x, iconPosition.y, iconImage.width() / 2, iconImage.height() / 2, 0, iconSpin.x, iconSpin.y);
        hitbox.draw(g, Vector3.ZERO);
        if (badgeSpine != null) {
            SpineActor.draw(g, badgeSpine.skeleton);
        }
        if (levelText != null)
            descriptionText.render(g, descriptionOffset.x, descriptionOffset.y + 40);
    }

    /**
     * Counts as a hit only when the attachment under (x, y) is named 'boundingbox'; a hit also
     * switches to state 2 and plays the click. Because of this, calling it for every tile, as the
     * screen does, affects only the tile that was touched.
     */
    @Override
    public boolean hitTest(int x, int y) {
        boolean active = "boundingbox".equals(hitbox.attachmentNameAt(x, y));
        if (active) {
            setState(2);
            ThreadUtil.playClickSound();
        }
        return active;
    }

    /**
     * Returns a new array on each call, in the order display type, purchase status, equip state;
     * updateSlots relies on that order.
     */
    public int[] getSlotStates(int id) {
        int displayType = ShopManager.getDisplayType(id);
        int purchaseStatus = ShopManager.getPurchaseStatus(id);
        int equipState = ShopManager.getEquipState(id);
        return new int[]{displayType, purchaseStatus, equipState};
    }

    /**
     * Widget 206 goes straight to ShopManager.purchaseItem with a message pop-up. Other ids open
     * an overlay only when a parent screen was given, carrying tier messages only when tierNames
     * is non-empty. Both paths require descriptionText to have been built by refreshLabels.
     */
    @Override
    public void onFinished() {
        super.onFinished();
        switch (widgetId) {
            case 206:
                ShopManager.purchaseItem(widgetId, StorePopUp.createWithMessages(widgetId, parentScreen, levelText, descriptionText.copy()));
                break;
            default:
                if (parentScreen != null) {
                    if (tierNames != null && tierNames.length > 0)
                        StoreScreen.setOverlay(StorePopUp.createWithMessages(widgetId, parentScreen, levelText, descriptionText.copy()));
                    else
                        StoreScreen.setOverlay(StorePopUp.create(widgetId, parentScreen));
                }

        }
    }

    /**
     * Negative ids get cleared slots and an empty description, and ShopManager is not consulted.
     */
    public void refreshLabels() {
        if (widgetId < 0) {
            animator.skeleton.setAttachment("equipSlot", null);
            animator.skeleton.setAttachment("purchaseSlot", null);
            descriptionText = new TextBox(StoreScreen.storeFont, 150, 100, "", 1.0f);
        } else {
            slotStates = getSlotStates(widgetId);

            String price = "" + ShopManager.getPriceText(widgetId);
            // The ShopManager level plus one is used as the tierNames index, clamped to the last
            // entry; for example, item level 0 with a single tier name gives index 1, which clamps
            // to tierNames[0].
            int level = ShopManager.getItemLevel(widgetId) + 1;

            String tierName = "";
            if (tierNames != null && tierNames.length > 0) {
                if (level >= tierNames.length)
                    tierName = tierName + tierNames[tierNames.length - 1];
                else
                    tierName = tierName + tierNames[level];
            }
            levelText = new TextBox(StoreScreen.storeFont, 300, 140, tierName, 0.7f);
            levelText.setHorizontalAlign(2);
            String descriptionTextValue = "";
            // Only display type 2 shows a level line, and when the price is shown (contains no
            // '-1') the level is raised once more, so item level 0 reads 'Level:2'; other types
            // start with a blank line.
            if (slotStates[0] == 2) {
                if (!price.contains("-1")) {
                    level++;
                    descriptionTextValue = "Level:" + level + "\n";
                } else
                    descriptionTextValue = "Level:" + level + "\n";
            } else
                descriptionTextValue = "" + " \n";

            // A price containing '-1' adds no cost line; 'Free' in any letter case replaces the
            // whole text, dropping the level line; an empty price adds nothing.
            if (!price.contains("-1")) {
                if (price.equalsIgnoreCase("Free"))
                    descriptionTextValue = "\n" + price;
                else
                    if (!price.equals(""))
                        descriptionTextValue += "Cost:" + price;
            }

            // Built with the extra true argument; if the result has more than two lines, it is
            // rebuilt at scale 0.8 instead of 0.78.
            descriptionText = new TextBox(StoreScreen.storeFont, 130, 100, descriptionTextValue, 0.78f, true);
            if(descriptionText.lines.size()>2) {
                descriptionText = new TextBox(StoreScreen.storeFont, 130, 100, descriptionTextValue, 0.8f, true);
            }
            descriptionText.setHorizontalAlign(1);

            // Runs last, after slotStates has been refreshed above.
            updateSlots();
        }
    }
}
