/*
 * A level switch that sends attribute values to linked objects when it turns on or off. The
 * constructor only stores spawn data. onInitialize builds state from the properties map: targets,
 * trigger types, visual and collider. onStart, or resetObject, then resolves target names through
 * MapManager.objectsByName and starts the switch off. Triggers arrive as messages 603, 604 and
 * 605, through interaction by type 308, through snake contact or through the timer, and
 * activationType and deactivationType decide whether each one leads to turnOn or turnOff. update
 * clears actionReceived every frame, so a contact that stops being reported counts as a release on
 * the next frame.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.Collider;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.OffsetBoxCollider;
import com.taltavik.collision.SkeletonCollider;
import com.taltavik.collision.SkeletonEntity;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugErrors;
import com.taltavik.debug.DebugManager;
import com.taltavik.bitmap.SpineActor;
import com.taltavik.newgameproject.enemies.SpikeTrap;

public class InteractableSwitch extends Actor {
    /**
     * Stands for DONT_CARE in actorAttributes; fireOnActivate and fireOnDeactivate skip a target
     * whose value equals it.
     */
    private static final float NO_VALUE = -999;
    /**
     * Set by linkActors after its turnOff call; onSignalValue clears it on the next signal, which
     * therefore plays no sound.
     */
    private boolean initialized;

    /**
     * One entry per target, in property order; turnOn and turnOff notify targets in this order.
     */
    private ActorAttribute[] actorAttributes;


    // 1 lever, 2 button, 3 static
    private int animationType;
    // 1 collisionEnter, 2 playerAction, 3 rewardBasket, 4 snake
    private int activationType;
    // 1 collisionEnter, 2 playerAction, 3 timer, 4 collisionExit, 5 never
    private int deactivationType;
    private FrameTimer timer2;

    private boolean isOn;
    /**
     * Set by activate3 during a frame and cleared at the end of update, so deactivateIfReleased
     * sees false once contact stops.
     */
    private boolean actionReceived;
    /**
     * True while contact lasts; activate3 applies activation only on the first frame of a contact.
     */
    private boolean wasActivated;

    // --------------Spawn params
    private float startX;
    private float startY;
    private float initialZ;

    private MapWrapper<String, String> properties2;
    /**
     * Box offsets added to position for the static collider and for onPause: index 0 left, 1 top,
     * 2 right, 3 bottom.
     */
    private float[] bounds;

    // ------------------------------------------------------CONSTRUCTOR-----------------------------------------------------------

    public InteractableSwitch(float x, float y, float z, MapWrapper<String, String> properties, float[] bounds) {
        SoundManager.loadLeverSound();
        setSpawnParams(x, y, z, properties, bounds);
    }

    // ------------------------------------------------------INITIALIZER-----------------------------------------------------------

    private void initialize2() {
        // Runs from onInitialize and again from resetObject, so it rebuilds everything parsed from
        // properties2.
        this.typeId = 310;
        // With a parent set, position is left as it is; otherwise the switch returns to its spawn
        // point.
        if (parent == null) {
            position = new Vector3(startX, startY);
        }
        velocity = new Vector3();

        wasActivated = false;
        actionReceived = false;

        isSolid = false;
        parseActorAttributes(properties2);
        // Must run before createVisual, which picks a skeleton or a box collider from
        // animationType.
        parseTriggerTypes(properties2, initialZ);
        createVisual(properties2, bounds);
        layer = this;

        behaviour.setLayer("interactableLayer");
    }

    private void linkActors() {
        // Resolves each target by name and links the belongsTo object. It then turns the switch
        // off so that targets receive their off values.
        for (int i = 0; i < actorAttributes.length; i++) {
            //lookup gameobject
            String objectName = actorAttributes[i].getName();
            GameObject target = MapManager.objectsByName.get(objectName);
            // A missing name is reported but still stored as null; the fire methods skip null
            // entities.
            if (target == null) {
                DebugErrors.reportError(this.name + " could not find actor: " + objectName);
            }
            actorAttributes[i].setEntity(target);
        }

        String belongsTo = properties2.get("belongsTo");
        if (belongsTo != null) {
            linkBelongsTo(belongsTo);
        }

        // initialized is set only after this turnOff, so the next signal while it is true stays
        // silent.
        turnOff();
        initialized = true;
    }

    // -------------------------------------------------------Receivers----------------------------------------------------------


    private void activate3() {
        // Called on each frame a contact continues. applyActivation runs only on the first of
        // those frames, and actionReceived keeps deactivateIfReleased from treating the contact as
        // released.
        if (!wasActivated) {
            applyActivation();
        }
        actionReceived = true;
        wasActivated = true;
    }

    // -----------------------------------------------------Based on Behaviour-------------------------------------------------------


    private void snapToGround() {
        isSolid = false;
        // The intersection nearest the current y becomes the new y, and the switch becomes solid.
        // With no collider underneath it stays non-solid, so applyGravity keeps it falling.
        Collider first = GamePlayView.world.findColliderAt(this.position.x, this.position.y);
        if (first != null) {
            float[] points = first.intersectionsAtX(position.x);
            float top = points[GeometryUtils.nearestIndex(points, position.y)];
            position.y = top;
            isSolid = true;
        }
    }

    private void applyGravity() {
        if (!isSolid) {
            // Adds 0.5 per frame, capped at 8, so a fall from rest reaches the cap after 16
            // frames.
            velocity.y += 0.5f;
            if (velocity.y > 8.0f) {
                velocity.y = 8.0f;
            }
            position.y += velocity.y;
        }
    }

    private void deactivateIfReleased() {
        // A release: contact began earlier but activate3 was not called since the last update.
        // Only deactivationType 4 (collisionExit) turns the switch off here.
        if (wasActivated && !actionReceived) {
            resetIfSnake();
            wasActivated = false;
        }
    }

    private void updateTimer() {
        // tick reports expiry. Stopping the timer also ends the forced collision in collidesWith
        // before the switch turns off.
        if (timer2 != null && timer2.isRunning() && timer2.tick()) {
            timer2.stop();
            turnOff();
        }
    }

    private void checkSnakeContact() {
        // Any collider at the switch position that has a parent counts as contact. It turns the
        // switch on only while it is off, and nothing here turns it off.
        Collider first = GamePlayView.world.findColliderAt(this.position.x, this.position.y);
        if (first != null && first.parent != null && !isOn) {
            turnOn();
        }
    }


    // --------------------------------------------------------FUNCTIONALITY------------------------------------------------------------

    private void playActivateAnim() {
        if (animationType == 1) {
            animator.configure(AnimationIds.leverActivateAnim, false, 1);
        } else {
            animator.configure(AnimationIds.buttonActivateAnim, false, 1);
        }
    }

    private void playDeactivateAnim() {
        if (animationType == 1) {
            animator.configure(AnimationIds.leverDeactivateAnim, false, 1);
        } else {
            animator.configure(AnimationIds.buttonDeactivateAnim, false, 1);
        }
    }

    private void onRewardBasket() {
        if (activationType == 3) {
            turnOn();
        }
    }

    private void onPlayerAction() {
        // A player action turns the switch on only for playerAction activation and off only for
        // playerAction deactivation. For example, collisionEnter activation with playerAction
        // deactivation can be switched off only by the player.
        if (!isOn && activationType == 2) {
            turnOn();
        } else if (isOn && deactivationType == 2) {
            turnOff();
        }
    }

    private void toggleState() {
        if (isOn) {
            turnOff();
        } else {
            turnOn();
        }
    }

    private void applyActivation() {
        // When both rules are collisionEnter, each new contact flips the state. Otherwise contact
        // turns the switch on for activation 1 and off for deactivation 1, and with activation 1
        // and another deactivation it refires turnOn on each new contact.
        if (activationType == 1 && deactivationType == 1) {
            toggleState();
        } else {
            if (activationType == 1) {
                turnOn();
            }
            if (deactivationType == 1) {
                turnOff();
            }
        }
    }

    private void resetIfSnake() {
        if (deactivationType == 4) {
            turnOff();
        }
    }

    // ---------------------------------------------------------SETTERS--------------------------------------------------------------


    private void setSpawnParams(float x, float y, float z, MapWrapper<String, String> properties, float[] bounds) {
        this.startX = x;
        this.startY = y;
        this.initialZ = z;
        this.properties2 = properties;
        this.bounds = bounds;
    }

    // ---------------------------------------------------------GETTERS--------------------------------------------------------------

    private void parseTriggerTypes(MapWrapper<String, String> properties, float z) {
        // Missing keys and unknown strings give collisionEnter activation (1) and collisionExit
        // deactivation (4).
        String activation = properties.getOrDefault("activationType", "collisionEnter");
        activationType = 1;
        if (activation.equals("playerAction")) {
            activationType = 2;
        } else if (activation.equals("rewardBasket")) {
            activationType = 3;
        } else if (activation.equals("snake")) {
            activationType = 4;
        }
        String deactivation = properties.getOrDefault("deactivationType", "collisionExit");
        deactivationType = 4;
        if (deactivation.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (deactivation.equals("never")) {
            deactivationType = 5;
        } else if (deactivation.equals("playerAction")) {
            deactivationType = 2;
        } else if (deactivation.equals("timer")) {
            deactivationType = 3;
            // timerSec defaults to 1; a non-numeric value throws NumberFormatException.
            float timerSec = Float.parseFloat(properties.getOrDefault("timerSec", "1"));
            timer2 = new FrameTimer(timerSec);
        }
        // The default "false", and any value other than lever or button, gives static type 3: a
        // box collider and no skeleton.
        String anim = properties.getOrDefault("animationType", "false");
        animationType = 3;
        if (anim.equals("lever")) {
            animationType = 1;
        } else if (anim.equals("button")) {
            animationType = 2;
        }

        readParent(properties);
    }

    public ActorAttribute[] getActorAttributes() {
        return actorAttributes;
    }

    // --------------------------------------------------------HELPERS----------------------------------------------------------

    private void createVisual(MapWrapper<String, String> properties, float[] bounds) {
        // Lever and button share one skeleton and its collider and start in the deactivated pose.
        if (animationType != 3) {
            animator = new SkeletonEntity(this, new SpineActor(this, Constants.leverAtlas, Constants.leverSkeleton));
            behaviour = new SkeletonCollider(animator.spineActor.skeleton);
            playDeactivateAnim();
            applyTint(properties);
        } else {
            behaviour = new OffsetBoxCollider(this, bounds);
        }
    }

    private void applyPositionTo(CollisionBox box) {
        // The box gets this switch as its event sink, and takes the on values of positionX and
        // positionY entries as its target. y is negated, so an on value of 50 gives
        // targetPosition.y -50.
        box.eventSink = this;
        for (int i = 0; i < actorAttributes.length; i++) {
            if (actorAttributes[i].getAttribute().equalsIgnoreCase("positionX")) {
                box.ensureTarget();
                box.targetPosition.x = actorAttributes[i].getOnValue();
            } else if (actorAttributes[i].getAttribute().equalsIgnoreCase("positionY")) {
                box.ensureTarget();
                box.targetPosition.y = -actorAttributes[i].getOnValue();
            }
        }
    }


    private void fireOnActivate(ActorAttribute actorAttribute) {
        if (actorAttribute.getOnValue() != NO_VALUE && actorAttribute.getEntity() != null) {
            actorAttribute.getEntity().handleSwitchEvent(this, actorAttribute.getAttribute(), actorAttribute.getOnValue());
        }
    }

    private void linkBelongsTo(String belongsTo) {
        // Runs in linkActors after parseTriggerTypes, so its override of activationType survives
        // resets. Type 493 boxes get position targets and activation 3, after which only message
        // 605 can turn the switch on. Type 358 gets this switch as its listener, and type 231 has
        // canChasePlayer called.
        GameObject entity = MapManager.objectsByName.get(belongsTo);
        if (entity == null) {
            DebugErrors.reportError(this.name + " could not find belongsTo: " + belongsTo);
            return;
        }
        if (entity.typeId == 493) {
            applyPositionTo((CollisionBox) entity);
            activationType = 3;
        } else if (entity.typeId == 358) {
            ((FlowerCheckpoint) entity).listener = this;
        } else if (entity.typeId == 231) {
            ((SpikeTrap) entity).canChasePlayer();
        }
    }

    private void parseActorAttributes(MapWrapper<String, String> mapWrapper) {
        // Entries are separated by "|", and each entry is "name, attribute, off, on". For example
        // "door,positionY,0,120" gives off 0 and on 120, and DONT_CARE gives NO_VALUE. A missing
        // key throws on trim, and an entry with fewer than four fields throws an index error.
        String attributeString = mapWrapper.get("actorAttributes").trim();
        String[] packedActors = GeometryUtils.splitString(attributeString, "|");
        ActorAttribute[] parsed = new ActorAttribute[packedActors.length];

        for (int i = 0; i < packedActors.length; i++) {
            String[] actorAttributeSplit = packedActors[i].split(",");
            for (int j = 0; j < actorAttributeSplit.length; j++) {
                parsed[i] = new ActorAttribute();
                parsed[i].setName(actorAttributeSplit[0].trim());
                parsed[i].setAttribute(actorAttributeSplit[1].trim());
                String offValue = actorAttributeSplit[2].trim();
                String onValue = actorAttributeSplit[3].trim();
                if (offValue.equalsIgnoreCase("DONT_CARE")) {
                    parsed[i].setOffValue(NO_VALUE);
                } else {
                    parsed[i].setOffValue(Float.parseFloat(offValue));
                }
                if (onValue.equalsIgnoreCase("DONT_CARE")) {
                    parsed[i].setOnValue(NO_VALUE);
                } else {
                    parsed[i].setOnValue(Float.parseFloat(onValue));
                }
            }
        }
        actorAttributes = parsed;
    }

    private void fireOnDeactivate(ActorAttribute actorAttribute) {
        if (actorAttribute.getOffValue() != NO_VALUE && actorAttribute.getEntity() != null) {
            actorAttribute.getEntity().handleSwitchEvent(this, actorAttribute.getAttribute(), actorAttribute.getOffValue());
        }
    }

    private void applyTint(MapWrapper<String, String> properties) {
        float[] c;
        if (properties == null || properties.get("tintColor") == null) {
            c = new float[]{1f, 1f, 1f, 1f};
        } else {
            c = GeometryUtils.parseFloatArray(properties.get("tintColor"));
        }
        this.tint = new Color(c[0], c[1], c[2], c[3]);
        animator.spineActor.skeleton.setColor(tint);
    }

    //-------------------------------------------------------PUBLIC INTERFACE---------------------------------------------------------

    public void turnOn() {
        if (animator != null) {
            playActivateAnim();
        }
        if (timer2 != null) {
            timer2.start();
        }
        // isOn changes only after all targets are notified, so a target that calls isActivated
        // during handleSwitchEvent still sees the old state.
        for (int i = 0; i < actorAttributes.length; i++) {
            fireOnActivate(actorAttributes[i]);
        }
        isOn = true;
    }

    public void turnOff() {
        if (animator != null) {
            playDeactivateAnim();
        }
        // Leaves the timer alone; updateTimer stops it before calling here.
        for (int i = 0; i < actorAttributes.length; i++) {
            fireOnDeactivate(actorAttributes[i]);
        }
        isOn = false;
    }


    public void triggerActivation() {
        // A caller must repeat this every frame while contact lasts, or the next update treats the
        // contact as released.
        activate3();
    }

    public boolean isPlayerControlled() {
        return activationType == 2
                || deactivationType == 2;
    }

    public boolean isActivated() {
        return isOn;
    }

    @Override
    public void update() {
        // deactivateIfReleased runs before actionReceived is cleared at the end, so it judges the
        // activate3 calls made since the previous update.
        saveLastPosition();
        deactivateIfReleased();
        if (animationType != 3) {
            applyGravity();
            snapToGround();
        }
        if (activationType == 4) {
            checkSnakeContact();
        }
        if (deactivationType == 3) {
            updateTimer();
        }
        if (animator != null) {
            animator.update();
        }
        behaviour.update();
        // Cleared last, so contacts in the next frame must set it again.
        actionReceived = false;
        moveChildren();
    }

    @Override
    public void onSignal(int signalIndex) {
    }

    @Override
    public void onSignalValue(int signalIndex, float data, String extraData) {
        // The first signal after linking is silent. Later signals play the switch sound only while
        // a lever clip is current.
        if (initialized) {
            initialized = false;
        } else {
            if (animator != null &&
                    (animator.currentAnimation == AnimationIds.leverActivateAnim
                            || animator.currentAnimation == AnimationIds.leverDeactivateAnim)) {
                SoundManager.playSound(AnimationIds.switchSound);
            }
        }
    }

    @Override
    public void onMessage(int msgId, GameObject sender) {
        switch (msgId) {
            case 603:
                triggerActivation();
                break;
            case 604:
                onPlayerAction();
                break;
            case 605:
                onRewardBasket();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch pPolyBatch, Vector3 cameraPos) {
        if (animator != null) {
            SpineActor.drawWithOffset(pPolyBatch, animator.spineActor.skeleton, cameraPos);
        }
        renderDebugEdges(pPolyBatch, cameraPos);
    }

    @Override
    public boolean collidesWith(Bounds b2) {
        // While the timer runs, the switch reports a collision with any bounds.
        if (timer2 != null && timer2.isRunning()) {
            return true;
        }
        return super.collidesWith(b2);
    }

    @Override
    public boolean canInteract(Actor playerActor) {
        // Only type 308 at a button switch activates it, and no interaction is ever reported.
        if (playerActor.typeId == 308 && animationType == 2) {
            activate3();
        }
        return false;
    }

    @Override
    public void deallocate() {
    }
    //------------------------------------------------------------------PROTECTIONS-------------------------------------------------------------------------------

    @Override
    public void renderSelf(PolygonSpriteBatch pPolyBatch, Vector3 cameraPos) {
        super.renderSelf(pPolyBatch, cameraPos);
        renderDebugEdges(pPolyBatch, cameraPos);
        behaviour.draw(pPolyBatch, cameraPos);
        drawLabel(pPolyBatch, isOn ? "on" : "off", -50, cameraPos);
    }

    public void drawActorLinks(PolygonSpriteBatch pPolyBatch, Vector3 cameraPos) {
        for (int i = 0; i < actorAttributes.length; i++) {
            GameObject entity = actorAttributes[i].getEntity();

            // Each link is drawn as two segments that meet at the midpoint, in two colours. For
            // example, a switch at (0,0) and a target at (100,40) meet at (50,20).
            float drawnX = (entity.position.x + position.x) / 2;
            float drawnY = (entity.position.y + position.y) / 2;

            Bitmap.drawLine(pPolyBatch, position.x - cameraPos.x, position.y - cameraPos.y, drawnX - cameraPos.x, drawnY - cameraPos.y, 3, 0, 255, 255, 255);
            Bitmap.drawLine(pPolyBatch, drawnX - cameraPos.x, drawnY - cameraPos.y, entity.position.x - cameraPos.x, entity.position.y - cameraPos.y, 3, 0, 153, 255, 255);
        }
    }

    @Override
    protected void onInitialize() {
        DebugManager.logLevel("onCreate switchv2", (short) 1);
        initialize2();
    }

    @Override
    protected void onStart() {
        linkActors();
    }

    @Override
    public void onPause()
    {
        if (animator != null) {
            // The animation size is scaled and centred on position, so width 100 with scaleX 2
            // spans x-100 to x+100. Static switches add the bounds offsets instead.
            leftBound = position.x - (animator.getWidth() * scaleX) / 2;
            rightBound = position.x + (animator.getWidth() * scaleX ) / 2;
            topBound = position.y - (animator.getHeight() * scaleY) / 2;
            bottomBound = position.y + (animator.getHeight() * scaleY) / 2;
        }

        else
        {
            rightBound = position.x + bounds[2];
            leftBound = position.x + bounds[0];
            bottomBound = position.y + bounds[3];
            topBound = position.y + bounds[1];

        }
    }

    @Override
    public void resetObject() {
        // Repeats both startup steps, which restores the parsed values, the belongsTo override and
        // the off state.
        initialize2();
        linkActors();
    }
}
