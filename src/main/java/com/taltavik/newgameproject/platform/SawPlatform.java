/*
 * A spinning sprite hazard that can follow a path, pick one of four blade images by sawType, and
 * carry child objects along. The constructor and resetObject both build a box collider from
 * indices derived from the scale, then parse the properties. Each update saves the last position
 * and then takes one of two branches. A launched saw drops its collider and integrates motion.
 * Otherwise it spins and, if it has a path, moves along it. Switch events and properties both
 * write depth, which scales every path step.
 */
package com.taltavik.newgameproject.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.SpriteSheetParser;
import com.taltavik.collision.Actor;
import com.taltavik.collision.BoxCollider;
import com.taltavik.collision.FrameAnimation;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.Vector3;
import com.taltavik.newgameproject.InteractableSwitch;
import com.taltavik.newgameproject.state.PlayerController;

public class SawPlatform extends Actor {


    public int pathIndex;
    public float angularVelocity;
    public boolean touchingPlayer;

    private float velocityX, velocityY;
    private Vector3 spawnPosition;
    private int sawType;
    Bitmap[] sawFrames;



    public SawPlatform(float x, float y, float z, float[] scales, int sawType, MapWrapper<String, String> properties) {

        typeId = 332;
        position = new Vector3(x, y, z);
        spawnPosition = new Vector3(x, y, z);
        this.sawType = sawType;

        this.properties = properties;
        animator = new FrameAnimation(this);
        zIndex = 2;

        // Only types 0 to 3 pick an image; any other value leaves sawFrames null when it is handed
        // to setItems below.
        if (sawType == 0){
            sawFrames = Bitmap.splitBitmap(new Bitmap("/Images/GameObjects/Platforms/SpikyPlatform/circular_spkies.png"),0,0,1,1);
        }
        else if (sawType == 1){
            sawFrames = Bitmap.splitBitmap(new Bitmap("/Images/GameObjects/Platforms/SpikyPlatform/saw_blade1.png"),0,0,1,1);
        }
        else if (sawType == 2){
            sawFrames = Bitmap.splitBitmap(new Bitmap("/Images/GameObjects/Platforms/SpikyPlatform/saw_blade2.png"),0,0,1,1);
        }
        else if (sawType == 3){
            sawFrames = Bitmap.splitBitmap(new Bitmap("/Images/GameObjects/Platforms/SpikyPlatform/saw_blade3.png"),0,0,1,1);
        }
        animator.setItems(sawFrames, 600);
        scaleX = scales[0];
        scaleY = scales[1];
        // Larger scales give smaller indices, for example scaleX 1.5 gives 100 - 60 = 40, and
        // scaleX 1 gives 60.
        int row = (int) (100 - scaleX * 40);
        int col = (int) (100 - scaleY * 40);
        rowIndex=(row);
        colIndex=col;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.box.setScale(1.4f);
        parseProperties(properties);
    }




    // <editor-fold desc="Update">

    private void updateMovement() {
        // The result, stored in velocity, is used as this frame's direction by applyVelocity.
        velocity = path.update(position, velocity, depth, pathIndex);
        applyVelocity();
    }




    private void applyVelocity() {
        // depth multiplies the path direction, so velocity (2, -1) with depth 3 moves the saw by
        // (6, -3) this frame.
        velocityX = velocity.x * depth;
        velocityY = velocity.y * depth;

        position.x += velocityX;
        position.y += velocityY;
    }




    private void spin() {
        // Rotation grows by angularVelocity on every non-launched update, so the spin rate depends
        // on the frame rate.
        rotation += angularVelocity;
    }




    // </editor-fold>




    private void parseProperties(MapWrapper<String, String> properties) {

        // Integer.parseInt rejects values such as "1.5", so these properties must be whole
        // numbers.
        depth = Integer.parseInt(properties.getOrDefault("movementSpeed", "1"));
        angularVelocity = Integer.parseInt(properties.getOrDefault("angularVelocity", "1"));
        zIndex = Integer.parseInt(properties.getOrDefault("damage", "2"));
        if (properties.containsKey("breakable")) breakable = true;


    }




    // Life Cycle methods
    @Override
    public void update() {

        saveLastPosition();

        // A launched saw no longer collides because its collider is dropped; resetObject builds a
        // new one.
        if (launched) {
            behaviour = null;
            integrateMotion();
        } else {
            spin();
           if (path != null) updateMovement();

        }

        animator.update();
        // Cleared on every update before the collider runs, so a true value from the previous
        // frame does not survive past this point.
        touchingPlayer = false;
        if (behaviour != null) behaviour.update();
        moveChildren();
    }




    @Override
    public void onSignal(int signal) {

    }

    @Override
    public void onSignalValue(int signal, float value, String name) {

    }


    @Override
    public void onMessage(int messageId, GameObject sender) {
        switch (messageId){
            case 607:
                onStart2();
                break;
        }
    }

    @Override
    public void render(PolygonSpriteBatch batch, Vector3 offset) {

        SpriteSheetParser cell = animator.cells[animator.currentAnimation][animator.currentFrame];
        Bitmap frame = cell.region;

        // Subtracting half the frame size centres the image on position, and subtracting offset
        // moves it into camera space. For example, x 500, width 64, offset.x 200 and cell offset 0
        // give 268.
        float drawX = (int) (position.x + cell.offsetX - animator.getWidth() / 2 - offset.x);
        int drawY = (int) (position.y + cell.offsetY - animator.getHeight() / 2 - offset.y);
        Bitmap.drawBitmapTransformed(batch, frame, drawX, drawY, animator.getWidth() / 2, animator.getHeight() / 2, rotation, scaleX, scaleY);


        if (behaviour != null) behaviour.draw(batch, offset);

        if (path != null) path.draw(batch, offset);

    }

    @Override
    public boolean canInteract(Actor other) {

        // Always returns false; touching the player only starts the saw through onStart2 when
        // PlayerController.isChingzilla is set.
        if (other.typeId == 100 && PlayerController.isChingzilla) onStart2();
        return false;
    }




    public void setPathIndex(int index) {
        this.pathIndex = index;
    }




    @Override
    public void onSwitchEvent(InteractableSwitch source, String name, float value) {
        // Changing depth here changes the scale applied to each later path step in applyVelocity.
        if (name.equalsIgnoreCase("speed")) depth = value;
    }




    @Override
    protected void renderSelf(PolygonSpriteBatch batch, Vector3 offset) {
        if (path != null){
            Bitmap.drawStringAtOffset(batch, "v  " + path.speed, position, offset);
        }

    }




    @Override
    public void deallocate() {

        path = null;
        touchingPlayer = false;
    }

    @Override
    public void resetObject() {

        // The base reset runs first, then parseProperties restores depth and angularVelocity that
        // switch events may have changed.
        super.resetObject();
        launched = false;
        parseProperties(properties);
        // Copying the fields one by one keeps spawnPosition a separate object from position.
        position.x = spawnPosition.x;
        position.y = spawnPosition.y;
        position.z = spawnPosition.z;
        behaviour = new BoxCollider(this, rowIndex, colIndex);
        behaviour.box.setScale(1.4f);
    }
}
