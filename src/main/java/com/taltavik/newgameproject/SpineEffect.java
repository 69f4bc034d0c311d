/*
 * Spawns short-lived visual effects in two forms chosen by type: type 1 becomes one fixed frame of
 * a frame animation drawn as a scaled, centred bitmap, and every other type becomes a Spine
 * skeleton whose animation id is the type itself, normally one of the hashed ids below. Every
 * create overload fills in defaults and passes to the thirteen-argument create, which also adds
 * the effect to world.objects. Each frame an effect can copy its owner's position and rotation.
 * When its animation signals, it notifies the owner through onStateChange and marks itself for
 * removal, and event values reach the owner through onStateChangeCount.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;

public class SpineEffect extends Actor {

    /**
     * Animation ids for the Spine form: initialize passes the type straight to animator.configure,
     * and name is recovered from it with lookupHash.
     */
    public static final int awardRevealId           = PlatformUtils.hashAndStore("awardReveal");
    public static final int bangBigId               = PlatformUtils.hashAndStore("bangBig");
    public static final int bangSmallId             = PlatformUtils.hashAndStore("bangSmall");
    public static final int blastId                 = PlatformUtils.hashAndStore("blast");
    public static final int dustId                  = PlatformUtils.hashAndStore("dust");
    public static final int eelStrikeId             = PlatformUtils.hashAndStore("eelStrike");
    public static final int haHaHaId                = PlatformUtils.hashAndStore("haHaHA");
    public static final int haHaHa2Id               = PlatformUtils.hashAndStore("haHaHA2");
    public static final int impactId                = PlatformUtils.hashAndStore("impact");
    public static final int jellyStrikeId           = PlatformUtils.hashAndStore("jellyStrike");
    public static final int jumpOverCrusherSmackId  = PlatformUtils.hashAndStore("jumpOverCrusherSmack");
    public static final int smasherImpactId         = PlatformUtils.hashAndStore("smasherImpact");
    public static final int pickupBigId             = PlatformUtils.hashAndStore("pickupBig");
    public static final int playerLandId            = PlatformUtils.hashAndStore("playerLand");
    public static final int scaarShoutId            = PlatformUtils.hashAndStore("scaarShout");
    public static final int sharkSuckingId          = PlatformUtils.hashAndStore("sharkSucking");
    public static final int impact2Id               = PlatformUtils.hashAndStore("impact2");
    public static final int waterSplashId           = PlatformUtils.hashAndStore("waterSplash");
    public static final int runDustId               = PlatformUtils.hashAndStore("runDust");
    public static final int iceballId               = PlatformUtils.hashAndStore("iceball");
    public static final int checkpointId            = PlatformUtils.hashAndStore("checkpoint");
    public static final int enemyToFruitId          = PlatformUtils.hashAndStore("enemyToFruit");
    public static final int iceCubeBreakId          = PlatformUtils.hashAndStore("iceCubeBreak");
    public static final int tyreJumpId              = PlatformUtils.hashAndStore("tyreJump");
    public static final int iceWallBreakId          = PlatformUtils.hashAndStore("iceWallBreak");
    public static final int waterSplash2Id          = PlatformUtils.hashAndStore("waterSplash2");
    public static final int jackPotId               = PlatformUtils.hashAndStore("jackPot");
    public static final int jackPotTakenId          = PlatformUtils.hashAndStore("jackPotTakken");
    public static final int checkPointClosedId      = PlatformUtils.hashAndStore("checkPointClosed");
    public static final int platformImpactId        = PlatformUtils.hashAndStore("platformImpact");
    public static final int cloudId                 = PlatformUtils.hashAndStore("cloud");

    /**
     * Applied through setFlipX on each update, for Spine types only.
     */
    boolean flipped;
    /**
     * The type-1 constructor never sets this, so it stays null there; initialize reads
     * owner.drawPriority, so Spine types need a non-null owner.
     */
    private GameObject owner;
    private int effectType;
    private boolean followsOwner;
    /**
     * Half the width and height of the fixed frame's region, used to centre type-1 drawing on
     * position.
     */
    private int halfW, halfH;

    /**
     * Builds the Spine form only; initialize must run before use, because the animation, owner and
     * tint values are set there.
     */
    public SpineEffect() {
        position = new Vector3();
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.spineAtlas, Constants.spineData));
        tint = new Color();
    }

    /**
     * Builds the frame-animation form for type 1; only type, position, follows and scale are kept,
     * so layer, rotation, flip, tint and owner have no effect on this form.
     */
    public SpineEffect(int type, float xPos, float yPos, boolean follows, int layer, float rotation, float scale, boolean flip, float r, float g, float b, float a, GameObject owner) {
        this.effectType = type;
        this.position = new Vector3(xPos, yPos);
        this.followsOwner = follows;
        this.animator = new FrameAnimation(this);
        this.animator.setItems(Constants.effectFrameId, 300);
        this.animator.configure(0, true, 1);
        // Frame 2 is forced after configure, and halfW and halfH are measured from that frame.
        this.animator.currentFrame = 2;
        this.speedScale = scale;
        halfW = this.animator.cells[this.animator.currentAnimation][this.animator.currentFrame].region.width() / 2;
        halfH = this.animator.cells[this.animator.currentAnimation][this.animator.currentFrame].region.height() / 2;
    }

    public static SpineEffect create(int type, float xPos, float yPos, int layer, GameObject owner, boolean follows) {
        // Defaults are no rotation, scale 1, not flipped and opaque white tint.
        return create(type, xPos, yPos, follows, layer, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, owner);
    }

    public static SpineEffect create(int type, float xPos, float yPos, int layer, GameObject owner, boolean follows, float rotation, float scale) {
        return create(type, xPos, yPos, follows, layer, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, owner);
    }

    public static SpineEffect create(int type, float xPos, float yPos, int layer, GameObject owner, boolean follows, float rotation, float scale, int r, int g, int b, int a) {
        // Integer colour channels are mapped to 0..1 by dividing by 255, so 255, 128, 0, 255
        // becomes 1.0, about 0.502, 0.0 and 1.0.
        return create(type, xPos, yPos, follows, layer, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, owner);
    }

    public static SpineEffect create(int type, Vector3 pos, int layer, GameObject owner, boolean follows, float rotation, float scale) {
        return create(type, pos.x, pos.y, follows, layer, rotation, scale, false, 1.0f, 1.0f, 1.0f, 1.0f, owner);
    }

    public static SpineEffect create(int type, Vector3 pos, int layer, GameObject owner, boolean follows, float rotation, float scale, Color tint) {
        return create(type, pos.x, pos.y, follows, layer, rotation, scale, false, tint.r, tint.g, tint.b, tint.a, owner);
    }

    public static SpineEffect create(int type, Vector3 pos, int layer, GameObject owner, boolean follows, float rotation, float scale, boolean flipped) {
        return create(type, pos.x, pos.y, follows, layer, rotation, scale, flipped, 1.0f, 1.0f, 1.0f, 1.0f, owner);
    }

    public static SpineEffect create(int type, Vector3 pos, int layer, GameObject owner, boolean follows, float rotation, float scale, int r, int g, int b, int a) {
        return create(type, pos.x, pos.y, follows, layer, rotation, scale, false, r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f, owner);
    }

    public static SpineEffect create(int type, float xPos, float yPos, boolean follows, int layer, float rotation, float scale, boolean flipped, float r, float g, float b, float a, GameObject owner) {
        SpineEffect ob = null;
        // Only type 1 takes the frame-animation constructor; every other type goes through the
        // Spine constructor plus initialize.
        switch (type) {
            case 1:
                ob = new SpineEffect(type, xPos, yPos, follows, layer, rotation, scale, flipped, r, g, b, a, owner);
                break;
            default:
                ob = new SpineEffect();
                ob.initialize(type, xPos, yPos, follows, layer, rotation, scale, flipped, r, g, b, a, owner);
                break;
        }


        // Every effect is added to world.objects here, so callers must not add it a second time.
        GamePlayView.world.objects.add(ob);
        return ob;
    }

    public void initialize(int type, float xPos, float yPos, boolean follows, int layer, float rotation, float scale, boolean flipped, float r, float g, float b, float a, GameObject owner) {
        this.effectType = type;
        this.position.x = xPos;
        this.position.y = yPos;
        this.followsOwner = follows;
        // The type doubles as the Spine animation id, with layer passed as configure's third
        // argument.
        this.animator.configure(type, true, layer);
        this.rotation = rotation;
        this.speedScale = scale;
        this.tint.r = r;
        this.tint.g = g;
        this.tint.b = b;
        this.tint.a = a;
        this.owner = owner;
        this.flipped = flipped;
        animator.spineActor.skeleton.setColor(tint);
        // Cleared so the effect is live once initialized.
        markedForRemoval = false;
        animator.update();
        name = PlatformUtils.lookupHash(type);
        // Draws one step above its owner, so the effect appears over it.
        drawPriority = owner.drawPriority + 1;
    }

    @Override
    public void deallocate() {

    }

    public void finish() {
        markedForRemoval = true;
    }

    @Override
    public boolean collidesWith(Bounds b) {
        // Always reports a collision and always reports itself visible below, so the effect is
        // never culled by bounds.
        return true;
    }

    @Override
    public void update() {
        // Following copies the owner's position and rotation before the animation update, so the
        // skeleton is posed at this frame's owner location.
        if (followsOwner) {
            position.x = owner.position.x;
            position.y = owner.position.y;
            rotation = owner.rotation;
        }
        animator.update();
        switch (effectType) {
            case 1:
                break;
            default:
                // For Spine types the scale argument, kept in speedScale, becomes the root bone
                // scale and is reapplied each frame together with the flip.
                animator.spineActor.skeleton.getRootBone().setScale(speedScale);
                animator.spineActor.skeleton.setFlipX(flipped);
                break;
        }
    }

    @Override
    public void move(float dx, float dy, float dz) {
        super.move(dx, dy, dz);
    }

    @Override
    public boolean isVisibleIn(Bounds r) {
        return true;
    }

    @Override
    public boolean canInteract(Actor o) {
        return false;
    }

    @Override
    public void onSignal(int id) {
        // Notifies the owner first, then ends the effect, so every signal finishes the effect even
        // when owner is null.
        if (owner != null) {
            owner.onStateChange(effectType, this);
        }
        markedForRemoval = true;
    }

    @Override
    public void onSignalValue(int id, float value, String stringValue) {
        if (owner != null) {
            // Forwards the event id to the owner together with this effect's type.
            owner.onStateChangeCount(effectType, this, id);
        }
    }

    @Override
    public void onMessage(int id, GameObject sender) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch gl) {
        // Passes a zero offset, so the effect is drawn in screen coordinates rather than world
        // coordinates.
        render(gl, Vector3.ZERO);
    }

    @Override
    public void render(PolygonSpriteBatch gl, Vector3 offset) {
        switch (effectType) {
            case 1:
                // Draws the fixed frame centred on position, pivoting on its centre with no
                // rotation and uniform speedScale; a 64 by 32 region at 100, 50 with zero offset
                // has its top-left at 68, 34.
                Bitmap.drawBitmapTransformed(gl, animator.cells[animator.currentAnimation][animator.currentFrame].region,
                        position.x - offset.x - halfW,
                        position.y - offset.y - halfH,
                        halfW, halfH, 0, speedScale, speedScale);
                break;
            default:
                SpineActor.drawWithOffset(gl, animator.spineActor.skeleton, offset);
                break;
        }
    }
}
