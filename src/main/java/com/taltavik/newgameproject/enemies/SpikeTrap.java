/*
 * A spike hazard comes in three kinds chosen by type. Type 0 is a timed skeleton spike that cycles
 * through retract, extend and strike; type 1 is a skeleton spike posed once on an init animation;
 * any other type is a single bitmap with a box collider. The constructor reads the scale and map
 * properties, builds the animator and collider through initByType, and caches bones. For type 0,
 * updateBehavior counts updates in stateTimer against the millisecond settings divided by 16. The
 * retract signal calls extend, and a slot-1 value event starts a pause. attachToSurface ties the
 * spike to a PathPlatform, which then supplies its bounds, visibility test and scaling.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.AnimationIds;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.actors.PathPlatform;
import com.taltavik.newgameproject.state.PlayerController;
import com.taltavik.bitmap.SpriteSheetParser;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpineActor;

public class SpikeTrap extends Enemy {
    private Bitmap[] spikeFrames;
    private int spikeType;
    /**
     * The signed scale from the map; scaleX and scaleY keep the absolute values, while the bitmap
     * draw uses these signed values, so a negative one mirrors the sprite.
     */
    private float extentX;
    private float extentY;
    /**
     * Kept so resetObject can restore the spawn rotation.
     */
    private float startAngle;
    boolean shouldScale;
    /**
     * When false, an extended timed spike retracts after inTime instead of striking.
     */
    public boolean active;

    private Bone tipBone;

    private PathPlatform linkedPlatform;
    private Bone baseBone;
    /**
     * Half the skeleton width from construction; attachToSurface shifts the platform by it.
     */
    private float baseOffset;
    public int midTime;

    /**
     * Restored into timeScale when the pause after a slot-1 event ends.
     */
    public float timeScale2;
    /// spike state variables
    private int inTime;
    private int outTime;
    /**
     * Set by canChasePlayer; while true, the timed strike branch is skipped.
     */
    private boolean triggered;
    public int spikeVariant;
    public float baseTimeScale = 1;
    Bone linkedBone;
    public float linkedScale;
    float animLength;
    /**
     * Applied to the base bone while attached to a platform: 0.8 for type 1, otherwise 1.
     */
    float boneScale = 1;

    /**
     * Set on the first update so bone tints are applied only once.
     */
    boolean hitThisFrame;
    int stateTimer;
    boolean shaking;
    /**
     * Stops strike from restarting until the retract signal clears it.
     */
    public boolean strikeQueued;
    boolean extended;

    public SpikeTrap(float x, float y, float z, float angle, float[] scale, int type, MapWrapper<String, String> properties) {
        super(231, 10000, 1, -1, -1, -1, -1);
        isOnScreen = true;
        isInvulnerable = true;
        depth = 2;

        position = new Vector3(x, y, z);
        spawnPosition = new Vector3(x, y, z);
        facing = 1;

        this.spikeType = type;
        extentX = scale[0];
        extentY = scale[1];

        // The absolute scale must be set before initByType, because the plain spike sizes its box
        // from scaleX and scaleY.
        scaleX = Math.abs(extentX);
        scaleY = Math.abs(extentY);
        this.properties = properties;
        this.startAngle = angle;

        initByType();

        rotation = angle;
        if (properties.containsKey("breakable")) {
            breakable = true;
        }
        if (properties.containsKey("shouldScale")) {
            shouldScale = true;
        }
        active = true;
        if (type == 0 ||type==1) {
            // Only skeleton kinds have this bone; the bitmap kind has no skeleton.
            tipBone = animator.spineActor.skeleton.findBone("bone4");
        }
        if (animator.spineActor != null) animator.update();
        animator.update();
        animator.update();
        // The collider is moved to the spike layer and updated once so its shape matches the posed
        // skeleton.
        behaviour.setLayer("layerSpike");
        behaviour.update();

        // The bone and width are cached only when a skeleton exists.
        if (animator.spineActor != null) baseBone = animator.spineActor.skeleton.findBone("bone5");
        if (animator.spineActor != null) baseOffset = animator.getWidth();
        SoundManager. loadSpikeSound();
        resetState();
    }

    private void initByType() {
        if (spikeType == 0) {
            initTimedSpike(properties);
        } else if (spikeType == 1) {
            initAnimatedSpike();
            animator.configure(AnimationIds.SPIKE_INIT, false, -1);
            animator.update();
            animator.update();
            animator.update();
            behaviour.update();
            boneScale = 0.8f;
        } else {
            initPlainSpike();
        }
        if (behaviour.polygon != null) animLength = behaviour.getWidth();
    }

    private void initPlainSpike() {
        animator = new FrameAnimation(this);
        spikeFrames = Bitmap.splitBitmap(Constants.SPIKE_IMAGE_PATH, 0, 0, 1, 1);
        animator.setItems(spikeFrames, 600);

        // With scale 1 by 1, rowIndex is 100 - 50 = 50 and colIndex is 100 - 70 = 30; larger
        // scales shrink both values.
        int h = (int) (100f - scaleX * 50f);
        int w = (int) (100f - scaleY * 70f);

        rowIndex = h;
        colIndex = w;
        friction = 1;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.box.setScale(1);
    }

    private void initAnimatedSpike() {
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.SPIKE_SKELETON_PATH, Constants.SPIKE_ATLAS_PATH));

        setSpikeVariant();

        applySkinByLevel();
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
    }

    private void setSpikeVariant() {
        // Every animated spike uses variant 5.
        spikeVariant = 5;
    }

    private void retract() {
        extended = false;
        animator.configure(AnimationIds.SPIKE_RETRACT, true, 1);
    }

    private void initTimedSpike(MapWrapper<String, String> properties) {
        animator = new SkeletonEntity(this, new SpineActor(this, Constants.SPIKE_SKELETON_PATH, Constants.SPIKE_ATLAS_PATH));
        // Defaults are 3000, 1000 and 600 ms. Integer.parseInt throws NumberFormatException for
        // non-integer text, so "1.5" as timeScale fails here.
        inTime = 3 * 1000;
        outTime = 1 * 1000;
        midTime = 600;

        // parse properties if defined in the map
        if (properties.containsKey("inTime")) {
            inTime = Integer.parseInt(properties.get("inTime"));
        }
        if (properties.containsKey("outTime")) {
            outTime = Integer.parseInt(properties.get("outTime"));
        }
        if (properties.containsKey("midTime")) {
            midTime = Integer.parseInt(properties.get("midTime"));
        }
        baseTimeScale = Integer.parseInt(properties.getOrDefault("timeScale", "1"));
        timeScale2 = baseTimeScale;

        // Starting on the retract animation means its completion signal extends the spike, which
        // starts the cycle.
        retract();
        applyBoneTints();
        applySkinByLevel();
        animator.update();
        animator.update();
        behaviour = new SkeletonCollider(animator.spineActor.skeleton);
        // This relies on position, which the constructor sets before initByType and resetObject
        // resets before calling it.
        initFromSpawn(animator.currentAnimation, position.x, position.y);
    }

    @Override
    public void updateBehavior() {
        if (!hitThisFrame) {
            applyBoneTints();
            hitThisFrame = true;
        }
        // A launched spike drops its collider and only moves; later checks skip the missing
        // collider.
        if (launched) {
            behaviour = null;
            integrateMotion();
        }
        // The root bone scale is set again on each update; the platform block below may then
        // override X.
        if (animator.spineActor != null) {
            animator.spineActor.skeleton.getRootBone().setScaleX(scaleX);
            animator.spineActor.skeleton.getRootBone().setScaleY(scaleY);
        }
        if (spikeType == 0) {
            if (linkedPlatform != null) {
                // linkedBone and linkedPlatform are set together in attachToSurface, so linkedBone
                // is present here.
                if (shouldScale) linkedPlatform.scaleY = linkedBone.getWorldScaleX();
            }
            // Strike phase: 600 ms gives 600 / 16 = 37, so the spike retracts on the 38th update,
            // with a sound.
            if (animator.currentAnimation == AnimationIds.SPIKE_STRIKE) {
                stateTimer++;
                if (stateTimer > midTime / 16) {
                    stateTimer = 0;
                    SoundManager.playSound(AnimationIds.SOUND_SPIKE.intValue());
                    retract();
                }
            } else if (extended && !triggered && active) {
                stateTimer++;
                if (stateTimer > inTime / 16) {
                    strike();
                }
            } else if (extended && !active) {
                stateTimer++;
                if (stateTimer > inTime / 16) {
                    stateTimer = 0;
                    SoundManager.playSound(AnimationIds.SOUND_SPIKE.intValue());
                    retract();
                }
            } else if (shaking) {
                stateTimer++;
                if (stateTimer > outTime / 16) {
                    shaking = false;
                    stateTimer = 0;
                    timeScale = timeScale2;
                } else {
                    timeScale = 0f;
                }
            }
        }

        if (linkedPlatform != null) {
                // The root width follows the platform: a boundsRadius of 100 with animLength 50
                // gives 100 / 50 × 0.7 = 1.4.
                animator.spineActor.skeleton.getRootBone().setScaleX(linkedPlatform.boundsRadius / animLength * 0.7f);

                // The platform's Y scale tracks the tip bone while the spike is not extended and
                // is 0 once it is.
                if (!extended) {
                    linkedPlatform.scaleY = tipBone.getScaleY();
                } else {
                    linkedPlatform.scaleY = 0;
                }
                baseBone.setScaleX(boneScale);
        }

        animator.update();
        if (behaviour != null) behaviour.update();
    }

    @Override
    public void resetState() {

    }

    public void canChasePlayer() {
        // Triggering halts timed strikes and leaves the spike extended.
        triggered = true;
        extend();
    }

    public void applySkinByLevel() {
        Level level = LevelManager.getCurrentLevel();
        // Each level theme swaps the "base" and "spike" attachments; witch and unknown themes
        // reuse the pirate base.
        switch (level.getTheme()) {
            case CANDY: {
                animator.spineActor.skeleton.setAttachment("base", "candy_base");
                animator.spineActor.skeleton.setAttachment("spike", "candy_spike");
                break;
            }
            case EGG: {
                animator.spineActor.skeleton.setAttachment("base", "egg_base");
                animator.spineActor.skeleton.setAttachment("spike", "egg_spike");
                break;
            }
            case FOREST: {
                animator.spineActor.skeleton.setAttachment("base", "forest_base");
                animator.spineActor.skeleton.setAttachment("spike", "forest_spike");
                break;
            }
            case ISLAND: {
                animator.spineActor.skeleton.setAttachment("base", "tropical_base");
                animator.spineActor.skeleton.setAttachment("spike", "tropical_spike");
                break;
            }

            case PIRATE: {
                animator.spineActor.skeleton.setAttachment("base", "pirate_base");
                animator.spineActor.skeleton.setAttachment("spike", "pirate_spike");
                break;
            }
            case WITCH: {
                animator.spineActor.skeleton.setAttachment("base", "pirate_base");
                animator.spineActor.skeleton.setAttachment("spike", "witchcastle_spike");
                break;
            }
            default:{
                animator.spineActor.skeleton.setAttachment("base", "pirate_base");
                animator.spineActor.skeleton.setAttachment("spike", "tropical_spike");
                break;
            }
        }
    }

    public void strike() {
        // Strike is ignored while the strike animation plays or one is queued, and the counter
        // restarts only when a strike begins.
        if (animator.currentAnimation != AnimationIds.SPIKE_STRIKE && !strikeQueued) {
            stateTimer = 0;
            strikeQueued = true;
            animator.configure(AnimationIds.SPIKE_STRIKE, true, 1);
        }
    }

    public void extend() {
        extended = true;
        animator.configure(AnimationIds.SPIKE_EXTEND, true, 1);
    }

    public void applyBoneTints() {
        if (tint != null) {
            // These names are looked up as slots, and each slot's colour takes the tint.
            String[] boneNames = {
                "jungleSpikeBase2", "bones-51"
            };
            for (int i = 0; i < boneNames.length; i++) {
                animator.spineActor.skeleton.findSlot(boneNames[i]).getColor().set(tint);
            }
        }
    }
    @Override
    public void move(float offsetX, float offsetY, float offsetR) {
        super.move(offsetX, offsetY, offsetR);
        // Rotation moves with the offset so rotated spikes follow a moving parent.
        rotation += offsetR;
    }

    @Override
    public void onSignal(int index) {
        if (index == AnimationIds.SPIKE_RETRACT) {
            // Retract completion clears the queued strike and extends again, closing the cycle.
            strikeQueued = false;
            extend();
        }
    }

    @Override
    public void onSignalValue(int slot, float val, String type) {
        if (slot == 1) {
            // A slot-1 event starts the pause counted in updateBehavior.
            stateTimer = 0;
            shaking = true;
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {
        // Skeleton kinds draw here only when not attached to a platform.
        if (spikeType == 1 || spikeType == 0) {
            if (linkedPlatform==null){
                renderDebugEdges(batch, offset);
                super.render(batch, offset);
                SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
            }
        } else {
            super.render(batch, offset);
            SpriteSheetParser frame = animator.cells[animator.currentAnimation][animator.currentFrame];
            Bitmap image = frame.region;
            // The frame is drawn from its top-left corner: position.x 100, offsetX 0, width 40 and
            // offset.x 20 give 100 + 0 - 20 - 20 = 60.
            int x = (int) (position.x + frame.offsetX - animator.getWidth() / 2 - offset.x);
            int y = (int) (position.y + frame.offsetY - animator.getHeight() / 2 - offset.y);
            int pivotX = animator.getWidth() / 2;
            int pivotY = animator.getHeight() / 2;
            Bitmap.drawBitmapTransformed(batch, image, x, y, pivotX, pivotY, rotation, extentX, extentY);
        }
        if (behaviour!=null)behaviour.draw(batch, offset);
    }

    /**
     * Call this after construction, because it uses baseOffset and the skeleton's bones. The spike
     * draws just above the platform, and the strike-to-retract mix is set to 5.
     */
    public void attachToSurface(PathPlatform platform) {
        linkedPlatform = platform;
        linkedPlatform.position.y += baseOffset / 2f;
        drawPriority = platform.drawPriority + 1;
        animator.spineActor.setMix(AnimationIds.SPIKE_STRIKE, AnimationIds.SPIKE_RETRACT, 5f);
        linkedBone = animator.spineActor.skeleton.findBone("bone6");
        if (spikeType == 2) {
            // For type 2, a platform wider than tall gets 0.9, otherwise 0.8.
            if ((linkedPlatform.rightBound - linkedPlatform.leftBound) > (linkedPlatform.bottomBound - linkedPlatform.topBound)) {
                linkedScale = 0.9f;
            } else {
                linkedScale = 0.8f;
            }
        }
        animator.update();
    }

    @Override
    public boolean containsPoint(Bounds paintRect) {
        // The view box comes from MapManager.expandedRect; an attached spike defers to its
        // platform.
        Bounds viewBox = MapManager.expandedRect;
        if (linkedPlatform == null) {
            // inside viewbox?
            return (leftBound < viewBox.getLeft() + (viewBox.getScaledWidth())) && (rightBound > viewBox.getLeft()) && (topBound < viewBox.getBottom()) && (bottomBound > viewBox.getTop());
        }
        return linkedPlatform.containsPoint(viewBox);
    }

    @Override
    public boolean canHit(Actor other) {
        // A type-100 actor while PlayerController.isChingzilla is set triggers onStart2 and
        // detaches the spike from its parent. No hit is ever reported.
        if (other.typeId == 100 && PlayerController.isChingzilla) {
            onStart2();
            if (parent != null) {
                parent.removeChild(this);
            }
        }
        return false;
    }

    @Override
    protected void renderSelf(PolygonSpriteBatch batch, Vector3 offset) {
        // Debug markers: a green 5×5 square at the spike and a blue one at its platform.
        Bitmap.drawRect(batch, position.x - offset.x, position.y - offset.y, 5, 5, 0, 255, 0, 255);
        if (linkedPlatform != null) {
            Bitmap.drawRect(batch, linkedPlatform.position.x - offset.x, linkedPlatform.position.y - offset.y, 5, 5, 0, 0, 255, 255);
        }
    }

    @Override
    public void deallocate() {}

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector3 offset) {
        // Only the timed kind draws its skeleton here.
        if (spikeType == 0) {
            SpineActor.drawWithOffset(batch, animator.spineActor.skeleton, offset);
        }
        if (behaviour!=null){
            behaviour.draw(batch,offset);
        }
    }

    @Override
    public void onPause() {
        // An attached spike copies the platform's bounds instead of computing its own.
        if (linkedPlatform == null) {
            super.onPause();
        } else {
            leftBound = linkedPlatform.leftBound;
            rightBound = linkedPlatform.rightBound;
            topBound = linkedPlatform.topBound;
            bottomBound = linkedPlatform.bottomBound;
        }
    }

    @Override
    public void resetObject() {
        super.resetObject();
        launched = false;
        // Position returns to the spawn point before initByType, which reads it. The bones are
        // looked up again because the animator is rebuilt.
        position = new Vector3(spawnPosition.x,spawnPosition.y);
        initByType();
        if (animator.spineActor != null) {
            tipBone = animator.spineActor.skeleton.findBone("bone4");
            baseBone = animator.spineActor.skeleton.findBone("bone5");
            if (linkedPlatform != null) linkedBone = animator.spineActor.skeleton.findBone("bone6");
        }
        rotation = startAngle;
    }
}
