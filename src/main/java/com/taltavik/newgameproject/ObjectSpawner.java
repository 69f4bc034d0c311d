/*
 * Periodically creates game objects whose types come from the comma-separated "objects" property,
 * placing each at the spawner's position, at a random point inside its room rectangle, or along
 * the top of camera-aligned bounds. The constructor builds the room rectangle from offsets around
 * the position and reads optional flag properties. update counts frames against spawnInterval/16
 * and then either spawns every listed type or makes spawnCount random picks. A "count" property
 * caps the total, registers the spawner in MapManager.persistentObjects, and removes the spawner
 * once the count is used up and no children remain. Switch events turn spawning on and off through
 * enabled2.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Bounds;
import com.taltavik.collision.DrawOrderManager;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.Vector3;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Bat;
import com.taltavik.newgameproject.enemies.CactusEnemy;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyOldMonk;
import com.taltavik.newgameproject.enemies.Hen;
import com.taltavik.newgameproject.enemies.JumpingEnemy;
import com.taltavik.newgameproject.enemies.Monkey;
import com.taltavik.newgameproject.enemies.TrunkEnemy;
import com.taltavik.newgameproject.enemies.WolfEnemy;

import java.util.Locale;

public class ObjectSpawner extends Actor {
    /**
     * In milliseconds-like units; divided by 16 to get a frame count, so 2000 gives a threshold of
     * 125 updates.
     */
    public int spawnInterval = 2000;
    public int spawnTimer = 0;
    /**
     * Gates spawning and child movement in update; set by the "activate" switch message.
     */
    public boolean enabled2 = true;
    int spawnCount = 1;
    int[] spawnTypes;
    int direction = 1;
    /**
     * Decides whether spawned objects become children of this spawner; spike types clear it and a
     * Boulder spawn sets it back to true for good.
     */
    boolean addToList = true;
    /**
     * While true, update spawns on every frame regardless of the timer; nothing here clears it.
     */
    public boolean forceSpawn;
    float[] spawnArea;
    /**
     * Only filled by CameraManager.alignTo for global spawners.
     */
    Bounds bounds = new Bounds();
    private boolean global;
    private boolean spawnAll;
    private boolean spawnInBounds;
    private boolean spawnSingle;
    private boolean noPatrol;
    /**
     * Lets spawnSingle wait until the previous object is marked for removal.
     */
    private GameObject lastSpawned;
    private boolean debugFlag;
    public boolean counted;
    /**
     * Spawns left in a counted spawner; totalCount keeps the starting value so resetObject can
     * restore it.
     */
    public int remaining;
    public int totalCount;
    public int width, height;

    public ObjectSpawner(float rx, float ry, float[] target, float[] room, MapWrapper<String, String> props) {
        typeId = 320;
        position = new Vector3(rx, ry);
        spawnArea = target;

        // A negative x or y in the target flips the spawner to face left.
        if (spawnArea[0] < 0 || spawnArea[1] < 0) {
            direction = -1;
        }

        if (direction == -1) {
            // When facing left, room[0] and room[2] swap roles. For example, target {-30, 0} with
            // room {-100, -50, 200, 50} at x 0 gives leftBound 200 and rightBound -100.
            leftBound = position.x + room[2];
            rightBound = position.x + room[0];
        } else {
            leftBound = position.x + room[0];
            rightBound = position.x + room[2];
        }

        bottomBound = position.y + room[3];
        topBound = position.y + room[1];

        // Requires an "objects" property: calling split on a null string throws a
        // NullPointerException.
        parseObjectTypes(props.get("objects"));

        if (props.containsKey("spawnInterval")) {
            // A non-integer value throws a NumberFormatException from parseInt.
            spawnInterval = Integer.parseInt(props.get("spawnInterval"));
        }

        // Only the presence of the key matters here; its value is ignored, and the same holds for
        // the next three flags.
        if (props.containsKey("isGlobal")) {
            global = true;
        }

        if (props.containsKey("spawnInBounds")) {
            spawnInBounds = true;
        }

        if (props.containsKey("spawnSingleObject")) {
            spawnSingle = true;
        }

        if (props.containsKey("dontPatrol")) {
            noPatrol = true;
        }

        if (props.containsKey("count")) {
            counted = true;
            remaining = Integer.parseInt(props.get("count"));
            totalCount = remaining;

            if (MapManager.persistentObjects == null) {
                MapManager.persistentObjects = new ItemList<>();
            }

            // The contains check keeps a spawner from being registered twice in the persistent
            // list.
            if (!MapManager.persistentObjects.contains(this)) {
                MapManager.persistentObjects.add(this);
                persistent = true;
            }

        }

        // Starting at the threshold means the first update pushes the timer past it (2000/16 =
        // 125, then 126 > 125), so the spawner fires at once.
        spawnTimer = spawnInterval / 16;
        properties = props;
        // Stored so onPause can rebuild the rectangle around a new position.
        width = (int) (rightBound - leftBound);
        height = (int) (bottomBound - topBound);
    }

    private void checkFinished() {
        // Removal needs all three conditions: a counted spawner, no spawns left, and every spawned
        // child gone.
        if (counted && remaining <= 0 && children.size() <= 0) {
            markedForRemoval = true;
            removeFromParent();
        }
    }

    private void parseObjectTypes(String types) {
        ItemList<Integer> tempTypes = new ItemList<>();
        // Each entry is matched by case-insensitive substring and the first matching branch wins;
        // entries that match nothing are dropped.
        String[] split = types.split(",");

        for (int i = 0; i < split.length; i++) {

            if (split[i].toUpperCase(Locale.ENGLISH).contains("spikeVertical".toUpperCase(Locale.ENGLISH))) {
                addToList = false;
                tempTypes.add(6);
            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("spikeHorizontal".toUpperCase(Locale.ENGLISH))) {
                addToList = false;
                tempTypes.add(7);
            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("HeavyBox".toUpperCase(Locale.ENGLISH))) {

                tempTypes.add(308);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("HeavyBox".toUpperCase(Locale.ENGLISH))) {

                tempTypes.add(308);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("Boulder".toUpperCase(Locale.ENGLISH))) {
                Constants.enableBoulder();
                tempTypes.add(327);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("smallHealth".toUpperCase(Locale.ENGLISH))) {

                tempTypes.add(9);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("mediumHealth".toUpperCase(Locale.ENGLISH))) {

                tempTypes.add(20);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("largeHealth".toUpperCase(Locale.ENGLISH))) {

                tempTypes.add(21);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyHenWalk".toUpperCase(Locale.ENGLISH))) {
                // Loads the enemy's assets while parsing, so they are ready before the first
                // spawn.
                Constants.loadHen(false);

                tempTypes.add(10);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyMonkeyWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadMonkey(false);

                tempTypes.add(11);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyOldMonkWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadOldMonk(false);

                tempTypes.add(12);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyTrunkWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadTrunk(false);

                tempTypes.add(13);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyWolfWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadWolf(false);

                tempTypes.add(14);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyGrassMonsterWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadGrassMonster(false);

                tempTypes.add(15);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("Candy".toUpperCase(Locale.ENGLISH))) {
                Constants.loadPickupSprites(false);

                tempTypes.add(16);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("EnemyCactusWalk".toUpperCase(Locale.ENGLISH))) {
                Constants.loadCactus(false);

                tempTypes.add(17);

            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("greenDino".toUpperCase(Locale.ENGLISH))) {
                tempTypes.add(18);
            } else if (split[i].toUpperCase(Locale.ENGLISH).contains("pinkDino".toUpperCase(Locale.ENGLISH))) {
                tempTypes.add(19);
            }
        }
        // If nothing matched, the array is empty and update never spawns.
        spawnTypes = new int[tempTypes.size()];
        for (int i = 0; i < tempTypes.size(); i++) {
            spawnTypes[i] = tempTypes.get(i);
        }
    }

    private void spawnObject(int type) {
        Actor obj = null;
        Vector3 pos = new Vector3(position.x, position.y);
        // While one object from a spawnSingle spawner is still alive, the timer restarts, so the
        // next attempt waits a full interval.
        if (spawnSingle && lastSpawned != null && !lastSpawned.markedForRemoval) {
            spawnTimer = 0;
            return; // spawn only one at a time
        }

        if (global) {
            CameraManager.alignTo(bounds);
            // x is the aligned left edge plus a multiple of 25 taken from randomInt(32), and y
            // sits 20 above the top.
            pos.x = (bounds.getScaledLeft() + PlatformUtils.randomInt(32) * 25);
            pos.y = bounds.getScaledTop() - 20;
        } else if (spawnInBounds) {
            // The width comes from absolute edge values; for example, left 100 and right 400 give
            // 300, and the point lands at left plus a random offset within that width.
            int w = (int) (Math.abs(Math.abs(leftBound) - Math.abs(rightBound)));
            int h = (int) (Math.abs(Math.abs(bottomBound) - Math.abs(topBound)));
            pos.x = PlatformUtils.randomInt(w) + leftBound;
            pos.y = topBound + PlatformUtils.randomInt(h);
        }

        if (type == 327) {
            addToList = true;
            obj = new WallCrawler(pos.x, pos.y, false);
        } else if (type == 1) {
            obj = new JumpingEnemy(pos.x, pos.y, 3);
        } else if (type == 0) {

            obj = new JumpingEnemy(pos.x, pos.y, 4);

        } else if (type == 2) {

            // Types 2 and 3 always spawn non-patrolling jumpers; types 0 and 1 keep patrolling
            // unless noPatrol is set.
            obj = new JumpingEnemy(pos.x, pos.y, 0);
            ((Enemy) obj).patrolEnabled = false;

        } else if (type == 3) {

            obj = new JumpingEnemy(pos.x, pos.y, 1);
            ((Enemy) obj).patrolEnabled = false;

        } else if (type == 10) {
            obj = new Hen(pos.x, pos.y, 0);
        } else if (type == 11) {
            obj = new Monkey(pos.x, pos.y, 0, 0.5f);
        } else if (type == 12) {
            obj = new EnemyOldMonk(pos.x, pos.y, 1);

        } else if (type == 13) {
            obj = new TrunkEnemy(pos.x, pos.y, 0);
        } else if (type == 14) {
            // Wolves appear 50 units above the chosen point.
            obj = new WolfEnemy(pos.x, pos.y - 50, 0);
        } else if (type == 15) {
            obj = new Bat(pos.x, pos.y, 0);
        } else if (type == 17) {
            obj = new CactusEnemy(pos.x, pos.y, 0);

        } else if (type == 308) {
            obj = new PlayerActor(pos.x, pos.y);
        } else if (type == 8) {
            // Pickups of types 8, 9, 20 and 21 are skipped entirely in bonus mode, before any list
            // is touched.
            if (LevelManager.isBonusMode) {
                return;
            }
            obj = new CandyPickup(pos.x, pos.y, 0, 10);

        } else if (type == 9) {
            if (LevelManager.isBonusMode) {
                return;
            }
            obj = new CandyPickup(pos.x, pos.y, 6, 0);

        } else if (type == 20) {
            if (LevelManager.isBonusMode) {
                return;
            }
            obj = new CandyPickup(pos.x, pos.y, 7, 0);

        } else if (type == 21) {
            if (LevelManager.isBonusMode) {
                return;
            }
            obj = new CandyPickup(pos.x, pos.y, 8, 0);

        } else if (type == 18) {

            obj = new PlayerDino(pos.x, pos.y, 18, 1);
        } else if (type == 19) {

            obj = new PlayerDino(pos.x, pos.y, 19, 1);
        } else if (type == 16) {

            obj = new CandyPickup2(pos.x, pos.y, 5);

        }

        // dontPatrol applies to every Enemy subtype, including ones that patrol by default.
        if (noPatrol && obj instanceof Enemy) {
            ((Enemy) obj).patrolEnabled = false;
        }

        // Unknown types create nothing and leave lastSpawned unchanged.
        if (obj == null) {
            return;
        }

        // The object joins the world's object, animated and cached lists, so the world updates and
        // draws it.
        GamePlayView.world.objects.add(obj);
        GamePlayView.world.animatedObjects.add(obj);

        if (MapManager.cachedObjects == null) {
            MapManager.cachedObjects = new ItemList<>();
        }

        GamePlayView.world.cachedObjects.add(obj);

        if (addToList) {
            addChild(obj);
        }

        obj.layer = obj;

        lastSpawned = obj; // set the last spawned object
        // Queues a draw-order change that places the object relative to this spawner, with 1 as
        // the argument.
        DrawOrderManager.queueDrawOrderChange(obj, this, 1);
    }

    /**
     * The argument is overwritten; the type is drawn uniformly from spawnTypes. A counted spawner
     * does nothing once remaining reaches 0, nor while spawnSingle waits, so no count is used up.
     */
    private void spawnRandom(int type) {
        if (counted) {
            if (remaining <= 0 || spawnSingle && lastSpawned != null && !lastSpawned.markedForRemoval) {
                return;
            }
            type = spawnTypes[PlatformUtils.randomInt(spawnTypes.length)];
            spawnObject(type);
            // The count drops even when spawnObject creates nothing, for example a health type in
            // bonus mode.
            remaining--;
        } else {
            type = spawnTypes[PlatformUtils.randomInt(spawnTypes.length)];
            spawnObject(type);
        }

    }

    @Override
    public void update() {
        // Finish checking runs before spawning, so a spawner marked for removal this frame may
        // still spawn once.
        saveLastPosition();
        checkFinished();
        if (enabled2 && spawnTypes.length > 0) {
            spawnTimer = spawnTimer + 1;
            // Integer division sets the threshold; with the timer reset to 0, spawns happen every
            // (spawnInterval/16 + 1) updates, which is 126 for the default.
            if (spawnTimer > spawnInterval / 16 || forceSpawn) {
                spawnTimer = 0;
                if (spawnAll) {
                    for (int i = 0; i < spawnTypes.length; i++) {
                        spawnObject(spawnTypes[i]);
                    }
                } else {
                    for (int i = 0; i < spawnCount; i++) {
                        // The random index passed in is ignored, because spawnRandom draws its own
                        // type.
                        spawnRandom(PlatformUtils.randomInt(spawnTypes.length));
                    }
                }
            }
            // Children are moved only while the spawner is enabled and has types.
            moveChildren();
        }
    }

    @Override
    public void onSignal(int signalId) {
    }

    @Override
    public void onSignalValue(int signalId, float value, String value2) {
    }

    @Override
    public void render(PolygonSpriteBatch ex, Vector3 offset) {
        if (DebugManager.enabled) {

            Bitmap.drawStringColored(ex, " " + debugFlag, position.x - offset.x, position.y - offset.y, 255, 255, 255, 255);
            renderDebugEdges(ex, offset);
            // Debug view: a grey 50x50 square and a magenta 6x6 marker, both centred on the spawn
            // position.
            Bitmap.drawRect(ex, position.x - offset.x - 25, position.y - offset.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawRect(ex, position.x - offset.x - 3, position.y - offset.y - 3, 6, 6, 255, 0, 255, 255);
            renderDebugEdges(ex, offset);
        }
    }

    @Override
    public boolean collidesWith(Bounds bounds) {
        // A global spawner reports a collision with any bounds.
        return containsPoint(bounds) || global;
    }

    @Override
    public boolean canInteract(Actor actor) {
        return false;
    }

    @Override
    public void onSwitchEvent(InteractableSwitch sw, String msg, float value) {
        if (msg.equalsIgnoreCase("activate")) {
            // Only the exact value 1 enables spawning; any other value disables it, and other
            // messages are ignored.
            if (value == 1) {
                enabled2 = true;
            } else {
                enabled2 = false;
            }
        }
    }

    @Override
    public boolean containsPoint(Bounds bounds) {
        // A strict rectangle overlap test, so boxes that only share an edge do not count.
        return leftBound < bounds.getRight() && rightBound > bounds.getLeft() &&
                topBound < bounds.getBottom() && bottomBound > bounds.getTop();
    }


    @Override
    public void deallocate() {

    }

    @Override
    public void onPause() {
        // recentre the spawn area on the current position
        try {
            // Integer halving drops odd remainders: a width of 301 gives 150 on each side, so the
            // rebuilt rectangle is one unit narrower.
            leftBound = (position.x) - width / 2;
            rightBound = (position.x) + width / 2;
            topBound = (position.y) - height / 2;
            bottomBound = (position.y) + height / 2;
        } catch (Exception e) {
            DebugManager.logDevice("ID ................ " + typeId);
            e.printStackTrace();
        }
    }

    @Override
    public void resetObject() {
        // Restores the full count, then looks up the parent again by name, resets it and
        // reattaches this spawner to it.
        remaining = totalCount;
        parent = GamePlayView.world.objectsByName.get(resolvedParentName);
        if (parent != null) {
            DebugManager.logDevice("Resetting relation beween parent " + resolvedParentName + " child " + name);
            parent.resetObject();
            parent.addChild(this);
        }
    }
}
