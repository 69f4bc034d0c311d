/*
 * Wraps a Spine skeleton and its animation state on track 0, advancing it by a fixed step each
 * update and passing track events and loop endings to an ActorListener. An instance is built
 * either from an atlas and skeleton data already loaded, or by loading `<folder>/<skin>.atlas` and
 * `<folder>/skeleton.json`. Playing an animation records its hashed id and loop count. Each
 * complete callback bumps a counter and replays the animation until the count is reached; the
 * following update() then signals the listener once with the animation id. The static draw methods
 * render any skeleton through one shared SkeletonRenderer, shifting the batch transform by a
 * caller-given offset.
 */
package com.taltavik.bitmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugStats;

public class SpineActor
{
    /**
     * One renderer serves every actor and every static draw call; it is read from GameApp when the
     * class loads, and each constructor reads it again.
     */
    static SkeletonRenderer skeletonRenderer = GameApp.instance.skeletonRenderer;

    /**
     * Hashed id of the animation last started; PlatformUtils.lookupHash turns it back into the
     * name passed to Spine.
     */
    public int animationId; // id
    /**
     * loopCount of -1 means Spine loops the animation itself and no end is counted; loopCounter
     * counts complete callbacks since the last playAnimationLoops.
     */
    private int loopCount,loopCounter;
    /**
     * Set by onTrackComplete when the counter reaches loopCount, and consumed and cleared by the
     * next update(), which then signals the listener.
     */
    private boolean animationEnded;
    boolean paused=false;

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;

    /**
     * Multiplies the fixed per-update step; setTimeScale keeps it non-negative.
     */
    private float timeScale;
    private ActorListener listener;
    String skinName;
    public SkeletonJson skeletonJson;


    /**
     * The listener may be null: onTrackEvent and update() both check it before calling. The
     * skeleton is flipped on Y, which posedY takes into account.
     */
    public SpineActor(ActorListener listener, TextureAtlas atlas, SkeletonData skeletonData)
    {
        skeletonRenderer = GameApp.instance.skeletonRenderer;
        this.atlas = atlas;
        this.skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY (true);
        this.stateData = new AnimationStateData(skeleton.getData());
        this.animationState = new AnimationState(stateData);
        this.animationState.addListener(new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                // Spine events go out through onTrackEvent as their int, float and string values.
                onTrackEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Only the playing animation's loops count, not those of one being mixed out.
                if (entry == animationState.getCurrent(entry.getTrackIndex()))
                    onTrackComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
            }

        });
        this.timeScale = 1;
        this.listener = listener;
    }

    /**
     * Same as the first constructor, with the atlas and skeleton data arguments in the other
     * order.
     */
    public SpineActor(ActorListener listener, SkeletonData skeletonData, TextureAtlas atlas)
    {
        this(listener, atlas, skeletonData);
    }

    /**
     * One leading and one trailing slash are trimmed, and a null skin defaults to the folder's
     * last path part. For example, "/models/hero/" with a null skin loads "models/hero/hero.atlas"
     * and "models/hero/skeleton.json".
     */
    public SpineActor(String modelFolder, String skin, float scale, ActorListener listener) {

        // remove trailing slash
        if (modelFolder.endsWith("/"))
            modelFolder = modelFolder.substring(0, modelFolder.length() - 1);

        if (modelFolder.startsWith("/"))
            modelFolder = modelFolder.substring(1);

        if (skin == null)
        {

            if (modelFolder.lastIndexOf("/") == -1)
                skin = modelFolder;
            else
                skin = modelFolder.substring(modelFolder.lastIndexOf("/") + 1);
        }

        this.skinName = skin;
        skeletonRenderer = GameApp.instance.skeletonRenderer;
        this.atlas = Bitmap.loadAtlas(modelFolder + "/" + skinName + ".atlas");

        this.skeletonJson = new SkeletonJson(atlas);
        // The scale has to be set before readSkeletonData, because SkeletonJson applies it to the
        // data while reading.
        this.skeletonJson.setScale(scale);

        skeleton = new Skeleton(skeletonJson.readSkeletonData(Gdx.files.internal(modelFolder + "/skeleton.json")));
        skeleton.setFlipY (true);
        this.stateData = new AnimationStateData(skeleton.getData());
        this.animationState = new AnimationState(stateData);
        this.animationState.addListener(new AnimationState.AnimationStateAdapter()
        {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onTrackEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Only the playing animation's loops count, not those of one being mixed out.
                if (entry == animationState.getCurrent(entry.getTrackIndex()))
                    onTrackComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimationEnd()));
            }

        });
        this.timeScale = 1;
        this.listener = listener;
    }

    private void setTrackTime(float time, AnimationState.TrackEntry trackEntry) {
        trackEntry.setTrackTime(time);
    }

    /**
     * Draws at the skeleton's own x and y, with no camera offset.
     */
    public static void draw(final PolygonSpriteBatch spriteBatch, final Skeleton skeleton) {

        drawWithOffset(spriteBatch, skeleton, Vector3.ZERO);
    }

    /**
     * Scratch matrices used by every drawWithOffset call; the saved one is put back on the batch
     * before the call returns.
     */
    private static final Matrix4 savedTransform = new Matrix4(), offsetTransform = new Matrix4();

    public static void drawWithOffset(final PolygonSpriteBatch spriteBatch, final Skeleton skeleton, final Vector3 actorPositionOffset) {

        // The offset is taken off through the batch's transform, then the transform is restored. A
        // skeleton is drawn where its x and y are, though its pose may stand elsewhere: a game
        // object's is posed at the origin (SkeletonEntity), and some code moves one without a new pose.
        savedTransform.set(spriteBatch.getTransformMatrix());
        // For example, a skeleton with x 300 whose pose was computed at x 0, drawn with an offset
        // x of 100, is shifted by 300 - 0 - 100 = 200.
        spriteBatch.setTransformMatrix(offsetTransform.set(savedTransform).translate(skeleton.getX() - posedX(skeleton) - actorPositionOffset.x, skeleton.getY() - posedY(skeleton) - actorPositionOffset.y, 0));
        skeletonRenderer.draw(spriteBatch, skeleton);
        // Restoring the transform keeps this shift from moving whatever the batch draws next.
        spriteBatch.setTransformMatrix(savedTransform);
    }

    /**
     * The skeleton's x when it was last posed: its root bone's world x less the bone's own.
     */
    public static float posedX(Skeleton skeleton) {
        Bone root = skeleton.getRootBone();
        // When flipped on X, the root's local x counts negatively. For example, a world x of 50
        // and a local x of 10 give 40 unflipped and 60 flipped.
        return root.getWorldX() - (skeleton.getFlipX() ? -root.getAX() : root.getAX());
    }

    /**
     * Same as posedX for y. Both constructors set flipY, so for these skeletons the root's local y
     * is negated.
     */
    public static float posedY(Skeleton skeleton) {
        Bone root = skeleton.getRootBone();
        return root.getWorldY() - (skeleton.getFlipY() ? -root.getAY() : root.getAY());
    }

    /**
     * Returns the end time (length) of the current track 0 animation, not the elapsed time, and
     * throws while no animation has been set.
     */
    public float getTime() {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null) {
            throw new RuntimeException("Set animation needs to be called before getting time");
        }

        return trackEntry.getAnimationEnd();
    }

    /**
     * Jumps the current track 0 entry to the given track time, and throws while no animation has
     * been set.
     */
    public void setTime(float time) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null) {
            throw new RuntimeException("Set animation needs to be called before setting time");
        }

        setTrackTime(time, trackEntry);
    }

    public void setFrame(float currentFrame, float totalFrames) {
        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);

        if (trackEntry == null) {
            throw new RuntimeException("Set animation needs to be called before setting frame");
        }

        // Maps a frame to a share of the animation end. For example, frame 15 of 30 with an end of
        // 2 s gives a track time of 1 s.
        setTrackTime(trackEntry.getAnimationEnd() * currentFrame / totalFrames, trackEntry);
    }

    /**
     * Counts completions of the animation that is currently playing; the loopCount parameter is
     * not read, only the field.
     */
    public void onTrackComplete(int trackIndex, int loopCount) {

        if (this.loopCount != -1) {

            this.loopCounter++;

            if (this.loopCounter < this.loopCount)
            {
                // Each further pass restarts the same animation as non-looping, so every pass ends
                // in another complete callback.
                animationState.setAnimation(0, PlatformUtils.lookupHash(animationId), false);
            }
            else if (this.loopCounter == this.loopCount)
            {
                // Set only when the counter equals loopCount exactly. A loop count of 0 therefore
                // never ends, because the first completion already makes the counter 1.
                this.animationEnded = true;
            }
        }
    }

    public void setMix(int fromAnimationID, int toAnimationId, float duration) {

        Animation fromAnimation = this.stateData.getSkeletonData().findAnimation(PlatformUtils.lookupHash(fromAnimationID));
        Animation toAnimation = this.stateData.getSkeletonData().findAnimation(PlatformUtils.lookupHash(toAnimationId));

        // The duration is multiplied by 60 before Spine gets it; for example, 0.5 becomes 30.
        this.stateData.setMix(fromAnimation, toAnimation, 60.0f * duration);
    }

    public void onTrackEvent(int trackIndex, Event event) {

        if (this.listener != null) {

            this.listener.onSignalValue(event.getInt(), event.getFloat(), event.getString());
        }
    }

    public void playAnimation(int improvedAnimationID, boolean isFlipped) {
        // A true flag gives -1 (Spine loops with no end signal); false plays once and then
        // signals.
        playAnimationLoops(improvedAnimationID, isFlipped == true ? -1 : 1);
    }

    public void playAnimationByName(String animationName, int loops) {
        // hashAndStore records the name so lookupHash can later map the id back to it.
        playAnimationLoops(PlatformUtils.hashAndStore(animationName), loops);
    }

    public void playAnimationByNameLooped(String animationName, boolean isLooped) {
        playAnimation(PlatformUtils.hashAndStore(animationName), isLooped);
    }

    public void update() {

        this.skeleton.updateWorldTransform ( );
        // The step is a fixed 1/60 s times timeScale; for example, a scale of 0.5 advances about
        // 0.00833 s per update.
        this.animationState.update(0.016666668f * timeScale);
        this.animationState.apply(this.skeleton);
        DebugStats.skeletonUpdateCount++;

        // The end signal is sent from here rather than from the Spine callback, so the listener
        // runs after the pose has been applied.
        if (this.animationEnded) {

            this.animationEnded = false;

            if (this.listener != null) {

                this.listener.onSignal(this.animationId);
            }
        }
    }

    public void setTimeScale(float scale)
    {
        // Negative scales become positive; -2 becomes 2.
        this.timeScale = Math.abs(scale);
    }
    /**
     * Resets the loop counter. With -1, Spine loops the animation; any other count plays it
     * non-looping, and onTrackComplete replays it.
     */
    public void playAnimationLoops(int improvedAnimationID, int loops) {

        this.animationId = improvedAnimationID;
        this.loopCount = loops;
        this.loopCounter = 0;

        this.animationState.setAnimation(0, PlatformUtils.lookupHash(this.animationId), loops == -1);
    }

    public float getTimeScale()
    {
        return this.timeScale;
    }

    public void setAlpha(float alpha)
    {
        // Changes only the alpha of the skeleton's color, which the renderer applies when drawing.
        this.skeleton.getColor().a = alpha;
    }

    public String getAnimationName() {
        return PlatformUtils.lookupHash(this.animationId);
    }
}
