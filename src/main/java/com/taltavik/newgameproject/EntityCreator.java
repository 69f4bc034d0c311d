/*
 * Turns map-editor entity records into live game objects inside a MapManager. onSignal and
 * onSignalData each receive a string property map for one entity. They pick a kind by
 * case-insensitive substring tests on the entity name (or on its type field for camera records),
 * in long if/else chains where the first match wins. They load that kind's assets through
 * Constants, build the object and append it to the manager's objects list, usually also adding it
 * to animatedObjects and to the static objectsByName map. onAction reshapes MovingPlatform records
 * into path platforms, spawners, spikes or secret-area timers and hands coaster cars to their
 * RollerCoaster, while onEntityEvent links colliders to the owners named in their belongsTo
 * property. Most paths then treat the newest element of m.objects as the object just made and copy
 * it into MapManager.persistentObjects when it is persistent.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.DebugManager;
import com.taltavik.bitmap.ItemList;
import com.taltavik.bitmap.Bitmap;
import com.taltavik.bitmap.MapWrapper;
import com.taltavik.bitmap.PlatformUtils;
import com.taltavik.collision.Actor;
import com.taltavik.collision.Collider;
import com.taltavik.collision.EventListener;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.GeometryUtils;
import com.taltavik.collision.MapManager;
import com.taltavik.collision.MovingPlatform;
import com.taltavik.newgameproject.actors.StaticAnimation;
import com.taltavik.newgameproject.actors.CloudSprite;
import com.taltavik.newgameproject.actors.CoconutTree;
import com.taltavik.newgameproject.actors.FishSchool;
import com.taltavik.newgameproject.actors.FloatingTemple;
import com.taltavik.newgameproject.actors.LeafDecoration;
import com.taltavik.newgameproject.actors.OffsetAnimation;
import com.taltavik.newgameproject.actors.ParallaxPlant;
import com.taltavik.newgameproject.actors.PathPlatform;
import com.taltavik.newgameproject.actors.SpineProp;
import com.taltavik.newgameproject.actors.ToggleDecoration;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Bat;
import com.taltavik.newgameproject.enemies.BatEnemy;
import com.taltavik.newgameproject.enemies.BeeEnemy;
import com.taltavik.newgameproject.enemies.BoneBombBoss;
import com.taltavik.newgameproject.enemies.CactusEnemy;
import com.taltavik.newgameproject.enemies.CloudEnemy;
import com.taltavik.newgameproject.enemies.CreetEnemy;
import com.taltavik.newgameproject.enemies.DetectingEnemy;
import com.taltavik.newgameproject.enemies.EnemyMummy;
import com.taltavik.newgameproject.enemies.EnemyOldMonk;
import com.taltavik.newgameproject.enemies.FishEnemy;
import com.taltavik.newgameproject.enemies.FlowerTurret;
import com.taltavik.newgameproject.enemies.FlyingAttacker;
import com.taltavik.newgameproject.enemies.FrogEnemy;
import com.taltavik.newgameproject.enemies.Ghost;
import com.taltavik.newgameproject.enemies.Hen;
import com.taltavik.newgameproject.enemies.Monkey;
import com.taltavik.newgameproject.enemies.PigEnemy;
import com.taltavik.newgameproject.enemies.RadialShooter;
import com.taltavik.newgameproject.enemies.RedIndianEnemy;
import com.taltavik.newgameproject.enemies.RomiEnemy;
import com.taltavik.newgameproject.enemies.SmudgeBoss;
import com.taltavik.newgameproject.enemies.SpikeTrap;
import com.taltavik.newgameproject.enemies.TimedEnemy;
import com.taltavik.newgameproject.enemies.TrunkEnemy;
import com.taltavik.newgameproject.enemies.WitchBoss;
import com.taltavik.newgameproject.enemies.WalkerEnemy;
import com.taltavik.newgameproject.enemies.WitchEnemy;
import com.taltavik.newgameproject.enemies.WolfEnemy;
import com.taltavik.newgameproject.platform.BreakablePlatform;
import com.taltavik.newgameproject.platform.CollapsingPlatform;
import com.taltavik.newgameproject.platform.RespawningPlatform;
import com.taltavik.newgameproject.platform.RollerCoaster;
import com.taltavik.newgameproject.platform.SawPlatform;
import com.taltavik.newgameproject.platform.SwingingVine;
import com.taltavik.newgameproject.platform.ThemedPlatform;
import com.taltavik.newgameproject.platform.TimedPlatform;
import com.taltavik.newgameproject.sound.SoundNode;

import java.util.Locale;

/**
 * Acts as the map loader's listener. Every callback receives the MapManager it should fill, so one
 * instance can serve any map, and its only per-instance state is belongsToNames.
 */
public class EntityCreator implements EventListener {
    /**
     * onEntityEvent replaces this whole array with the result of splitting a belongsTo string, so
     * after the first collider its length is that collider's owner count rather than 5. It keeps
     * the most recent collider's owner names between calls.
     */
    String[] belongsToNames = new String[5];
    /**
     * Replaces a MovingPlatform record in m.objects with a PathPlatform that reuses its geometry,
     * bounds and properties. Rotation sweep, path mode, stop timing and speed are read from string
     * properties with defaults. It is called from onAction for records whose subType is moving,
     * and for spike records before the spike is attached. Malformed numeric properties make the
     * parse calls throw NumberFormatException, which propagates out of this method.
     */
    private void createMovingPolygon(MapManager m, MovingPlatform go){
        // Defaults describe a full turn with no spin: with none of these keys present the sweep
        // runs from 0 to 360 at angular velocity 0, speed is 0, the path loops and stopDivisions
        // is 1.
        String startAngle = go.properties.getOrDefault("startAngle", "0");
        String endAngle = go.properties.getOrDefault("destinationAngle", "360");
        String omega = go.properties.getOrDefault("angularVelocity", "0");
        String rotAnimation = go.properties.getOrDefault("rotationType", "0");
        String speed = go.properties.getOrDefault("speed", "0");
        String pathType = go.properties.getOrDefault("pathType", "loop");
        String stopTime = go.properties.getOrDefault("stopTimer", "0");
        String stopD = go.properties.getOrDefault("stopDivisions", "1");
        PathPlatform mpp = new PathPlatform();
        // Only the presence of isSpike matters here, not its value. Spike records also pass
        // through onAction's spike branch, which uses the value to choose the trap variant.
        if(go.properties.containsKey("isSpike")){
            mpp.customRender = true;
        }
        // Plain field assignments, so the new platform holds the same vertex array reference as
        // the record it replaces, not a copy.
        mpp.vertexData2 = go.vertexData;
        mpp.breakable = go.breakable;

        mpp.name = go.name;
        // position is an object with x and y fields, and this assignment shares it with go, so
        // both refer to the same position instance.
        mpp.position = go.position;
        mpp.boundsRadius = go.boundsRadius;

        // Target and previous position are seeded from the current position, so all three agree
        // before the platform computes any movement.
        mpp.targetPosition.x = mpp.position.x;
        mpp.targetPosition.y = mpp.position.y;
        mpp.setPreviousPosition(mpp.position.x, mpp.position.y);
        mpp.edgeInsets = go.edgeInsets;
        mpp.properties = go.properties;
        mpp.segments = go.segments;
        mpp.scrollSpeed = go.scrollSpeed;
        mpp.rotation = go.rotation;
        // lockX and lockY become true only when the value is exactly the lowercase string "true".
        // Values such as "TRUE", "1" or "yes" leave the axis unlocked.
        mpp.lockX = go.properties.getOrDefault("lockX", "false").equals("true");
        // As with isSpike, the mere presence of dontRotateWithParent fixes the rotation, whatever
        // its value.
        if(go.properties.containsKey("dontRotateWithParent")){
            mpp.rotationFixed = true;
        }
        mpp.lockY = go.properties.getOrDefault("lockY", "false").equals("true");
        mpp.leftBound = go.leftBound;
        mpp.rightBound = go.rightBound;
        mpp.bottomBound = go.bottomBound;
        mpp.topBound = go.topBound;
        // Removing the record and appending the replacement makes mpp the last element of
        // m.objects. The persistence block below relies on this when it reads the last element.
        m.objects.remove(go);
        m.objects.add(mpp);
        DebugManager.logDevice(" Deco Poly Name "+mpp.name + " " + mpp.position);

        // The platform is filed under the record's name before readParent runs. onAction's spike
        // branch relies on this entry to find the platform by name afterwards.
        MapManager.objectsByName.put(mpp.name, mpp);
        // readParent receives the same property map the platform now holds, so the parent link
        // comes from the record's own attributes.
        mpp.readParent(go.properties);
        // All three angles are parsed here. With the defaults, the call is setSweep(0, 360, 0).
        mpp.setSweep(Float.parseFloat(startAngle), Float.parseFloat(endAngle), Float.parseFloat(omega));
        // stopTimer is parsed as an int, so a value written with a decimal point, such as "0.5",
        // throws NumberFormatException.
        mpp.setPathType(Integer.parseInt(stopTime));
        // stopDivisions must be an integer string. It only divides the angle span on the next
        // line.
        int division = Integer.parseInt(stopD);
        // The cast applies to the absolute value before the division, so this is float division: a
        // span of 360 with stopDivisions 4 gives a period of 90. A stopDivisions of 0 yields
        // Infinity, or NaN for a zero span, rather than an exception.
        mpp.period = (float) Math.abs(mpp.targetAngle - mpp.previousTarget) / division;
        mpp.setSpeed(Float.parseFloat(speed));

        // A train (the isTrain key present) starts frozen. The assignment stores the result of the
        // same containsKey test the if just passed, so inside this branch it is always true.
        if(go.properties.containsKey("isTrain")){
            mpp.frozen = go.properties.containsKey("isTrain");
        }
        // Path mode comes from pathType, compared case-insensitively: pingPong selects index 1 and
        // once selects 2. loop, the default and any unrecognised value leave the platform's own
        // default index.
        if(pathType.equalsIgnoreCase("pingPong")){
            mpp.setPathIndex(1);
        }
        else if(pathType.equalsIgnoreCase("once")){
            mpp.setPathIndex(2);
        }
        // rotationType selects the rotation mode: once 2, pingPong 1, loop 3 and path 4. The
        // default "0" matches none of them, so the mode stays at the platform's initial value.
        if(rotAnimation != null){
            if(rotAnimation.equalsIgnoreCase("once")){
                mpp.setMode(2);
            }
            else if(rotAnimation.equalsIgnoreCase("pingPong")){
                mpp.setMode(1);
            }
            else if(rotAnimation.equalsIgnoreCase("loop")){
                mpp.setMode(3);
            }
            else if(rotAnimation.equalsIgnoreCase("path")){
                mpp.setMode(4);
            }
        }
        else{
            mpp.setSweep(0, 0, 0);
        }
        MapManager.objectsByName.put(mpp.name, mpp);

        mpp.name = mpp.name;

        // keepAlive works by presence. The flag set here is what the persistence block below
        // tests.
        if(go.properties.containsKey("keepAlive")){
            mpp.persistent = true;
        }
        // playSound, by presence, turns on the rolling sound and creates it immediately, before
        // initialize runs.
        if(go.properties.containsKey("playSound")){
            mpp.hasRollingSound = true;
            mpp.createRollingSound();
        }
        // Persistent platforms are copied into the static persistentObjects list, which is created
        // on first use. Any exception is printed and swallowed so that loading the rest of the map
        // continues.
        if(mpp.persistent){
            try {
                if (MapManager.persistentObjects == null)
                    MapManager.persistentObjects = new ItemList<>();
                // The contains check stops the same platform from being listed twice. The element
                // added is the last one in m.objects, which is mpp because it was appended above.
                if (!MapManager.persistentObjects.contains(mpp))
                    MapManager.persistentObjects.add(m.objects.get(m.objects.size() - 1));
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // startAngle captures the rotation after every property has been applied, immediately
        // before initialize.
        mpp.startAngle = mpp.rotation;
        // initialize is the final step, so it sees every field set above, including the sweep,
        // speed, path index, mode and persistence.
        mpp.initialize();
        DebugManager.logLevel("Moving Poly created:........", (short) 1);

    }
    /**
     * Appends to m.objects and, when a name is given, files the object in the static objectsByName
     * map. A null name still adds the object to the list. Decorations that need no per-frame
     * animation use this alone.
     */
    public static void addEntity(MapManager m, GameObject go, String name){
        m.objects.add(go);
        if(name != null)
            MapManager.objectsByName.put(name, go);
    }
    /**
     * Adds an actor to m.animatedObjects only. registerEntity pairs it with addEntity for objects
     * that need both lists.
     */
    public static void addAnimatedActor(MapManager m, com.taltavik.collision.Actor a){
        m.animatedObjects.add(a);
    }

    /**
     * Builds candy pickups from a type name already uppercased by onSignal. Each branch raises
     * CandyPickup2.candiesInLevel by one.
     */
    private void createPickup(String type, MapManager m, String name, float[] position, MapWrapper<String, String> properties, float[] tint, float[] rotation, float[] scale){
        // The generic branch catches names containing PICKUP but no digit 1 to 5 after it, and
        // builds variant 5. For example, PICKUP_RED gives variant 5 and PICKUP3 gives variant 2.
        // The regex must match the whole string, hence the leading and trailing .* around
        // PICKUP[1-5].
        if(type.contains("pickup".toUpperCase(Locale.ENGLISH)) && !type.matches(".*PICKUP[1-5].*")){
            CandyPickup2.candiesInLevel++;
            // Only this generic branch loads the pickup sprites here, passing false as the others
            // in this class do.
            Constants.loadPickupSprites(false);
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 5, properties);
            // The candy is registered under name before its name field is set. The register, name,
            // readParent, initialize order repeats in every branch of this method, with initialize
            // last.
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
        else if(type.contains("pickup1".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel++;
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
        else if(type.contains("pickup2".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel++;
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
        else if(type.contains("pickup3".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel++;
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
        else if(type.contains("pickup4".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel++;
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
        else if(type.contains("pickup5".toUpperCase(Locale.ENGLISH))) {
            CandyPickup2.candiesInLevel++;
            CandyPickup2 candy = new CandyPickup2(position[0], position[1], 4, properties);
            EntityCreator.registerEntity(m, candy, name);
            candy.name = name;
            candy.readParent(properties);
            candy.initialize();
        }
    }

    /**
     * Adds the object to m.objects and to objectsByName, then casts it to Actor for
     * animatedObjects. A GameObject that is not an Actor throws ClassCastException at the cast,
     * after the first two registrations have already happened.
     */
    public static void registerEntity(MapManager m, GameObject go, String name){
        addEntity(m, go, name);
        addAnimatedActor(m, (com.taltavik.collision.Actor)go);
    }
    /**
     * Builds one enemy from the uppercased type name. Tests run top to bottom and stop at the
     * first substring match, so any name that contains another tested name must be tested first;
     * HenWalkAttack, for example, precedes HenWalk. Each branch loads that enemy's assets, passes
     * a behaviour variant as the third constructor argument, registers the enemy, sets its name,
     * reads its parent link and then calls initialize. A type that matches no test creates no
     * enemy here.
     */
    private void createEnemy(String type, MapManager m, String name, float[] position, MapWrapper<String, String> properties, float[] tint, float[] rotation, float[] scale){
        // The editor's x scale is doubled and written back as a string into the attribute map
        // before any enemy reads it. A map x scale of 0.75 therefore reaches the enemy as "1.5".
        // Only scale[0] is used in this value.
        properties.put("scale", "" + scale[0] * 2);
        // An x scale above 5 only raises a warning dialog naming the type. Creation carries on
        // with the large value.
        if(scale[0] > 5){
            PlatformUtils.showMessageDialog("Warning", "scale-x of " + type + " is very big: " + scale[0]);
        }
        if (type.contains("EnemysideFish".toUpperCase(Locale.ENGLISH)))
        {
            // Side fish are built as TimedEnemy, whose constructor takes only position and
            // attributes, without a variant number.
            Constants.loadSideFish(false);



            TimedEnemy e = new TimedEnemy(position[0], position[1], properties);
            // registerEntity appends the enemy to m.objects and animatedObjects and files it under
            // name. The enemy being last in m.objects is what the keepAlive handling at the end of
            // this method reads.
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }

        else if (type.contains("EnemyGrassMonsterAttack".toUpperCase(Locale.ENGLISH)))
        {
            // The attacking grass monster is Bat variant 2. The stand and walk grass monsters,
            // much further down, are variants 1 and 0 of the same class.
            Constants.loadGrassMonster(false);


            Bat e = new Bat(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCloud".toUpperCase(Locale.ENGLISH))){
            // Clouds load two asset sets, the cloud itself and its effects, before construction.
            Constants.loadCloud(false);
            Constants.loadCloudFx(false);


            CloudEnemy e = new CloudEnemy(position[0], position[1], properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPufferFishPingpong".toUpperCase(Locale.ENGLISH))){
            // Ping-pong puffer fish are DetectingEnemy variant 0. Looped is 1, stand is 2 and the
            // plain name gets -999. Both specific names are tested before the plain
            // EnemyPufferFish test, which would otherwise match them too.
            Constants.loadPufferFish(false);


            DetectingEnemy e= null;
            e = new DetectingEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPufferFishLooped".toUpperCase(Locale.ENGLISH))){
            // The looped puffer fish loads the shared puffer-and-bee assets, whereas the ping-pong
            // and plain puffer fish load the puffer-only set.
            Constants.loadPufferAndBee(false);


            DetectingEnemy e= null;
            e = new DetectingEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPufferFish".toUpperCase(Locale.ENGLISH)) && !type.contains("EnemyPufferFishStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadPufferFish(false);



            DetectingEnemy e= null;
            // The plain puffer fish passes -999 as its variant. FishEnemy, FlowerTurret and
            // FrogEnemy below pass the same value.
            e = new DetectingEnemy(position[0], position[1], -999, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPufferFishStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadPufferAndBee(false);


            DetectingEnemy e = null;
            e = new DetectingEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }else if (type.contains("EnemyMonkeyWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadMonkey(false);


            Monkey e= null;
            // Walking monkeys are Monkey variant 0 and standing monkeys variant 1. Both load the
            // same monkey assets.
            e = new Monkey(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyMonkeyStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadMonkey(false);


            Monkey e= null;
            e = new Monkey(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyFish".toUpperCase(Locale.ENGLISH))){
            Constants.loadFish(false);


            FishEnemy e= null;
            // Names containing ENEMYFISH become a FishEnemy with the -999 variant. ENEMYSIDEFISH
            // and the ENEMYPUFFERFISH names do not contain ENEMYFISH, so they never overlap with
            // this test.
            e = new FishEnemy(position[0], position[1], -999, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyOldMonkWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadOldMonk(false);


            EnemyOldMonk e= null;
            // Walking old monks use variant 1 and standing ones 0. The pig uses the same pairing,
            // and the monkey uses the opposite.
            e = new EnemyOldMonk(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyOldMonkstand".toUpperCase(Locale.ENGLISH))){
            // The lowercase s in the tested OldMonkstand makes no difference, because both the
            // type and the tested name are uppercased with the English locale.
            Constants.loadOldMonk(false);


            EnemyOldMonk e= null;
            e = new EnemyOldMonk(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPigStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadPig(false);


            PigEnemy e= null;
            // Pig variants are 0 for stand and 1 for walk.
            e = new PigEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyPigWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadPig(false);


            PigEnemy e= null;
            e = new PigEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCreetLooped".toUpperCase(Locale.ENGLISH))){
            Constants.loadCreet(false);


            CreetEnemy e= null;
            // Creet variants are 3 for looped, 2 for ping-pong, 0 for walk and 1 for levitate.
            // None of the four names contains another, so their order in the chain does not affect
            // which one is chosen.
            e = new CreetEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCreetPingPong".toUpperCase(Locale.ENGLISH))){
            Constants.loadCreet(false);


            CreetEnemy e= null;
            e = new CreetEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCreetWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadCreet(false);


            CreetEnemy e= null;
            e = new CreetEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCreetLavitate".toUpperCase(Locale.ENGLISH))){
            // The match needs the spelling Lavitate, in any case. The Witch, Ghost, Batty and Romi
            // levitate tests below use the same spelling.
            Constants.loadCreet(false);

            CreetEnemy e= null;
            e = new CreetEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyGrassMonsterStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadGrassMonster(false);

            Bat e= null;
            // The standing grass monster is Bat variant 1 and the walking one variant 0.
            // EnemyGrassMonsterAttack was tested near the top of the chain, so it never reaches
            // these two tests.
            e = new Bat(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyGrassMonsterWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadGrassMonster(false);

            Bat e= null;
            e = new Bat(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyBouncyStatic".toUpperCase(Locale.ENGLISH))){
            Constants.loadBouncy(false);

            // Bouncy enemies are WalkerEnemy variant 0 when static and variant 1 when moving, both
            // on the bouncy assets.
            WalkerEnemy e = new WalkerEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyBouncyMoving".toUpperCase(Locale.ENGLISH))){
            Constants.loadBouncy(false);

            WalkerEnemy e = new WalkerEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);

            e.name = name;
            e.readParent(properties);
            e.initialize();
        }

        else if (type.contains("EnemyFlowerTurret".toUpperCase(Locale.ENGLISH))){
            // Flower turrets load the shared turret-shot bitmaps, the same set the flying attacker
            // loads, instead of a per-enemy loader.
            Constants.loadTurretShotBitmaps();

            // The turret also receives the map's z rotation and an attack interval parsed from
            // attributes, defaulting to "1". A non-numeric attackInterval makes Float.parseFloat
            // throw NumberFormatException and stops creation of this entity.
            FlowerTurret e = new FlowerTurret(position[0], position[1], -999, rotation[2], Float.parseFloat(properties.getOrDefault("attackInterval", "1")), properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            // The turret is assigned as its own layer before readParent runs. The big frog below
            // does the same.
            e.layer = e;
            e.readParent(properties);
            e.initialize();
        }

        else if (type.contains("EnemyBigFrog".toUpperCase(Locale.ENGLISH))){
            Constants.loadBigFrog(false);

            FrogEnemy e = new FrogEnemy(position[0], position[1], -999, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.layer = e;
            e.readParent(properties);
            e.initialize();
        }

        else if (type.contains("EnemyRedIndianStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadRedIndian(false);


            RedIndianEnemy e = null;
            // Red Indian variants are 0 for walk, 1 for stand and 2 for attack.
            e= new RedIndianEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyRedIndianAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadRedIndian(false);


            RedIndianEnemy e = null;
            e= new RedIndianEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }

        else if (type.contains("EnemyRedIndianWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadRedIndian(false);


            RedIndianEnemy e = null;
            e= new RedIndianEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, e, name);
            e.name = name;
            e.readParent(properties);
            e.initialize();
        }
        else if (type.contains("EnemyCactusShoot".toUpperCase(Locale.ENGLISH))){
            Constants.loadCactus(false);

            // Cactus variants are 2 for shoot, 1 for stand and 0 for walk. Each branch names its
            // object co, but the order of steps is the same as everywhere else.
            CactusEnemy co = new CactusEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, co, name);
            co.name = name;
            co.readParent(properties);
            co.initialize();
        }

        else if (type.contains("EnemyCactusStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadCactus(false);

            CactusEnemy co = new CactusEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, co, name);
            co.name = name;
            co.readParent(properties);
            co.initialize();
        }

        else if (type.contains("EnemyCactusWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadCactus(false);

            CactusEnemy co = new CactusEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, co, name);
            co.name = name;
            co.readParent(properties);
            co.initialize();
        }
        else if (type.contains("EnemyHenWalkAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadHen(false);

            // The two Hen attack branches sit before plain HenStand and HenWalk, because
            // ENEMYHENWALKATTACK contains ENEMYHENWALK and ENEMYHENSTANDATTACK contains
            // ENEMYHENSTAND. Walk-attack is variant 2.
            Hen h = new Hen(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, h, name);
            h.name = name;
            h.readParent(properties);
            h.initialize();
        }

        else if (type.contains("EnemyHenStandAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadHen(false);

            // Hen stand-attack is variant 3, plain stand is 1 and plain walk is 0.
            Hen h = new Hen(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, h, name);
            h.name = name;
            h.readParent(properties);
            h.initialize();
        }


        else if (type.contains("EnemyHenStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadHen(false);

            Hen h = new Hen(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, h, name);
            h.name = name;
            h.readParent(properties);
            h.initialize();
        }

        else if (type.contains("EnemyHenWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadHen(false);

            Hen h = new Hen(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, h, name);
            h.name = name;
            h.readParent(properties);
            h.initialize();
        }
        else if (type.contains("EnemyWitchFlyPingPong".toUpperCase(Locale.ENGLISH))){
            Constants.loadWitch(false);


            WitchEnemy w = null;
            // Witch variants are 0 for levitate, 1 for fly, 2 for fly ping-pong and 3 for attack.
            // Ping-pong is tested before plain Fly because ENEMYWITCHFLYPINGPONG contains
            // ENEMYWITCHFLY.
            w = new WitchEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if (type.contains("EnemyWitchLavitate".toUpperCase(Locale.ENGLISH))){
            Constants.loadWitch(false);


            WitchEnemy w = null;
            w = new WitchEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if (type.contains("EnemyWitchFly".toUpperCase(Locale.ENGLISH))){
            Constants.loadWitch(false);


            WitchEnemy w = null;
            w = new WitchEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if (type.contains("EnemyWitchAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadWitch(false);


            WitchEnemy w = null;
            w = new WitchEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if (type.contains("EnemyTrunkStandAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadTrunk(false);


            TrunkEnemy t = null;
            // Trunk stand-attack, variant 4, is tested before plain TrunkStand, which its name
            // contains.
            t = new TrunkEnemy(position[0], position[1], 4, properties);
            EntityCreator.registerEntity(m, t, name);
            t.name = name;
            t.readParent(properties);
            t.initialize();
        }
        else if (type.contains("EnemyBombShooterTrunk".toUpperCase(Locale.ENGLISH))){
            Constants.loadTrunk(false);


            TrunkEnemy t = null;
            // Both bomb trunk names, BombShooterTrunk and BombThowerTrunk, build TrunkEnemy
            // variant 3.
            t = new TrunkEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, t, name);
            t.name = name;
            t.readParent(properties);
            t.initialize();
        }
        else if (type.contains("EnemyBombThowerTrunk".toUpperCase(Locale.ENGLISH))){
            Constants.loadTrunk(false);

            TrunkEnemy t = null;
            t = new TrunkEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, t, name);
            t.name = name;
            t.readParent(properties);
            t.initialize();
        }
        else if (type.contains("EnemyTrunkStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadTrunk(false);


            TrunkEnemy t = null;
            // Plain trunk stand is variant 1 and trunk walk is variant 0.
            t = new TrunkEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, t, name);
            t.name = name;
            t.readParent(properties);
            t.initialize();
        }
        else if (type.contains("EnemyTrunkWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadTrunk(false);


            TrunkEnemy t = null;
            t = new TrunkEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, t, name);
            t.name = name;
            t.readParent(properties);
            t.initialize();
        }
        else if (type.contains("EnemyMummyStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadMummy(false);

            EnemyMummy mummy = null;
            // Mummy variants are 1 for stand, 0 for walk and 2 for fire.
            mummy = new EnemyMummy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, mummy, name);
            mummy.name = name;
            mummy.readParent(properties);
            mummy.initialize();
        }
        else if (type.contains("EnemyMummyWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadMummy(false);


            EnemyMummy mummy = null;
            mummy = new EnemyMummy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, mummy, name);
            mummy.name = name;
            mummy.readParent(properties);
            mummy.initialize();
        }
        else if (type.contains("EnemyMummyFire".toUpperCase(Locale.ENGLISH))){
            Constants.loadMummy(false);

            EnemyMummy mummy = null;
            mummy = new EnemyMummy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, mummy, name);
            mummy.name = name;
            mummy.readParent(properties);
            mummy.initialize();
        }
        else if (type.contains("EnemyBeePingpong".toUpperCase(Locale.ENGLISH))){
            Constants.loadPufferAndBee(false);

            BeeEnemy bee= null;
            // Bee variants are 0 for ping-pong, 1 for looped and 2 for stand, all on the shared
            // puffer-and-bee assets.
            bee = new BeeEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if (type.contains("EnemyBeeLooped".toUpperCase(Locale.ENGLISH))){
            Constants.loadPufferAndBee(false);

            BeeEnemy bee= null;
            bee = new BeeEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if (type.contains("EnemyBeeStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadPufferAndBee(false);

            BeeEnemy bee= null;
            bee = new BeeEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if (type.contains("EnemyFlyingAttacker".toUpperCase(Locale.ENGLISH))){
            // The flying attacker's variant comes from the rest of its name: Stand gives 2, Looped
            // gives 1, anything else 0. For example, EnemyFlyingAttackerLooped gives 1, and a name
            // containing both words gets 2 because Stand is checked first.
            int ty = 0;
            if(type.contains("Stand".toUpperCase(Locale.ENGLISH))){
                ty = 2;
            }
            else if(type.contains("Looped".toUpperCase(Locale.ENGLISH))){
                ty = 1;
            }
            // The turret-shot bitmaps are loaded as well as the attacker's own assets.
            Constants.loadTurretShotBitmaps();
            Constants.loadFlyingAttacker(false);


            FlyingAttacker monk = null;
            monk = new FlyingAttacker(position[0], position[1], ty, properties);
            EntityCreator.registerEntity(m, monk, name);
            monk.name = name;
            monk.readParent(properties);
            monk.initialize();
        }
        else if (type.contains("EnemyPorcupine".toUpperCase(Locale.ENGLISH))){
            // The porcupine is a RadialShooter built from position and attributes only.
            Constants.loadPorcupine();

            RadialShooter porc = new RadialShooter(position[0], position[1], properties);

            // It is added by hand instead of through registerEntity, with the same three
            // registrations: m.objects, animatedObjects and objectsByName.
            m.objects.add(porc);
            m.animatedObjects.add(porc);

            MapManager.objectsByName.put(name, porc);
            porc.name = name;
            porc.readParent(properties);
            // This is the only place in createEnemy that uses the parsed tint. The other enemies
            // keep whatever tint their constructors set.
            porc.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }

        else if(type.contains("EnemyGhostLooped".toUpperCase(Locale.ENGLISH))){
            Constants.loadGhost(false);

            Ghost bee= null;
            // Ghost variants are 0 for ping-pong, 1 for looped and 2 for levitate.
            bee = new Ghost(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if(type.contains("EnemyGhostPingPong".toUpperCase(Locale.ENGLISH))){
            Constants.loadGhost(false);

            Ghost bee= null;
            bee = new Ghost(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if(type.contains("EnemyGhostLavitate".toUpperCase(Locale.ENGLISH))){
            Constants.loadGhost(false);

            Ghost bee= null;
            bee = new Ghost(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, bee, name);
            bee.name = name;
            bee.readParent(properties);
            bee.initialize();
        }
        else if(type.contains("EnemyBattyLooped".toUpperCase(Locale.ENGLISH))){
            // Batty enemies reuse the grass monster assets. BatEnemy variants are 0 for ping-pong,
            // 1 for looped and 2 for levitate.
            Constants.loadGrassMonster(false);


            BatEnemy b= null;
            b = new BatEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, b, name);
            b.name = name;
            b.readParent(properties);
            b.initialize();
        }
        else if(type.contains("EnemyBattyLavitate".toUpperCase(Locale.ENGLISH))){
            Constants.loadGrassMonster(false);


            BatEnemy b= null;
            b = new BatEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, b, name);
            b.name = name;
            b.readParent(properties);
            b.initialize();
        }
        else if(type.contains("EnemyBattyPingPong".toUpperCase(Locale.ENGLISH))){
            Constants.loadGrassMonster(false);


            BatEnemy b= null;
            b = new BatEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, b, name);
            b.name = name;
            b.readParent(properties);
            b.initialize();
        }
        else if(type.contains("EnemyWolfWalk".toUpperCase(Locale.ENGLISH))){
            Constants.loadWolf(false);


            WolfEnemy w = null;
            // Wolf variants are 0 for walk, 1 for stand, 2 for attacking and 3 for hop-attack.
            w = new WolfEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if(type.contains("EnemyWolfHopAttack".toUpperCase(Locale.ENGLISH))){
            Constants.loadWolf(false);


            WolfEnemy w = null;
            w = new WolfEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if(type.contains("EnemyWolfStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadWolf(false);

            WolfEnemy w = null;
            w = new WolfEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if(type.contains("EnemyWolfAttacking".toUpperCase(Locale.ENGLISH))){
            Constants.loadWolf(false);

            WolfEnemy w = null;
            w = new WolfEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(properties);
            w.initialize();
        }
        else if(type.contains("EnemyRomiJump".toUpperCase(Locale.ENGLISH))){
            Constants.loadRomi(false);


            RomiEnemy r = null;
            // Romi variants are 0 for stand, 1 for jump, 2 for fly and 3 for levitate.
            r = new RomiEnemy(position[0], position[1], 1, properties);
            EntityCreator.registerEntity(m, r, name);
            r.name = name;
            r.readParent(properties);
            r.initialize();
        }
        else if(type.contains("EnemyRomiLavitate".toUpperCase(Locale.ENGLISH))){
            Constants.loadRomi(false);


            RomiEnemy r = null;
            r = new RomiEnemy(position[0], position[1], 3, properties);
            EntityCreator.registerEntity(m, r, name);
            r.name = name;
            r.readParent(properties);
            r.initialize();
        }
        else if(type.contains("EnemyRomiStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadRomi(false);

            RomiEnemy r = null;
            r = new RomiEnemy(position[0], position[1], 0, properties);
            EntityCreator.registerEntity(m, r, name);
            r.name = name;
            r.readParent(properties);
            r.initialize();
        }
        else if(type.contains("EnemyRomiFly".toUpperCase(Locale.ENGLISH))){
            Constants.loadRomi(false);


            RomiEnemy r = null;
            r = new RomiEnemy(position[0], position[1], 2, properties);
            EntityCreator.registerEntity(m, r, name);
            r.name = name;
            r.readParent(properties);
            r.initialize();
        }

        // onSignal returns straight after calling this method, so enemy persistence is handled
        // here rather than in onSignal's tail. The code relies on the enemy just created being the
        // last element of m.objects.
        if(properties.containsKey("keepAlive")){
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        // The last object is appended to persistentObjects, which is created on first use. Unlike
        // createMovingPolygon and onSignalData, this path does not check whether the object is
        // already listed.
        if(m.objects.get(m.objects.size() - 1).persistent){
            if(MapManager.persistentObjects == null)
                MapManager.persistentObjects = new ItemList<>();
            MapManager.persistentObjects.add(m.objects.get(m.objects.size() - 1));
        }

    }
    /**
     * Post-processes a polygon GameObject from the map. MovingPlatform records become an
     * EnemySpawner for brick, a SpikeTrap riding a PathPlatform for isSpike, a PathPlatform for
     * subType moving, or a SecretAreaTimer for subType SecretArea. Separately, any object whose
     * name contains CoasterCar is handed to its RollerCoaster.
     */
    @Override
    public void onAction(MapManager m, GameObject go) {

        // This first MovingPlatform check only writes a debug log line for names containing
        // MovingLight. It does not change the object.
        if(go instanceof MovingPlatform){
            MovingPlatform w = (MovingPlatform)go;
            if(w.name.contains("MovingLight")){
                DebugManager.logDevice("onEntityCreatedEvent MovingLight");
            }
            if(w.name.contains("fishLight")){
            }
        }
        if(go instanceof MovingPlatform){
            MovingPlatform d = (MovingPlatform)go;
            String _subType = d.properties.get("subType");
            // brick is tested first and isSpike second. A record carrying both keys becomes a
            // brick only, because this branch returns.
            if(d.properties.containsKey("brick")){
                Constants.loadBrick();
                // The spawner is centred on the record's bounds. For example, left 100, right 300,
                // top 50 and bottom 150 put it at (200, 100). Its name is the record's name.
                EnemySpawner brick = new EnemySpawner(d.name, (d.leftBound + d.rightBound) / 2, ((d.topBound + d.bottomBound) / 2));
                brick.animation = d;
                brick.readParent(d.properties);
                // The keepAlive check is followed by an unconditional assignment on the next line,
                // so bricks end up persistent whether or not keepAlive is present.
                if(d.properties.containsKey("keepAlive")){
                    brick.persistent = true;
                }
                brick.persistent = true;
                m.objects.add(brick);
                m.animatedObjects.add(brick);
                brick.behaviour.box.update();
                // The box is sized from the bounds: its height is bottom minus top and its width
                // is right minus left. box.update() runs first, on the freshly
                // created spawner.
                brick.behaviour.box.setTopEdge(d.bottomBound - d.topBound);
                brick.behaviour.box.setLeftEdge(d.rightBound - d.leftBound);
                // The record is dropped from loadedObjects and the method returns. The later
                // subType and CoasterCar checks therefore never see a brick record.
                m.loadedObjects.remove(d);
                return;

            }
            else if(d.properties.containsKey("isSpike")){
                // Spikes on a moving polygon load the spike assets and are centred on the record's
                // bounds, the same way as bricks, keeping the record's z.
                Constants.loadSpike(false);
                float rot = 0;
                // An optional rotation property sets the spike's angle, defaulting to 0. A
                // non-numeric value throws NumberFormatException.
                if(d.properties.containsKey("rotation"))
                    rot = Float.parseFloat(d.properties.get("rotation"));
                SpikeTrap ps= null;
                // isSpike set to static, in any case, gives trap variant 1. Any other value gives
                // variant 0. In both cases the spike gets a unit scale of {1, 1}.
                if(d.properties.get("isSpike").equalsIgnoreCase("static"))
                    ps = new SpikeTrap((d.leftBound + d.rightBound) / 2, (d.topBound + d.bottomBound) / 2, d.position.z, rot, new float[] {1, 1}, 1, d.properties);
                else
                    ps = new SpikeTrap((d.leftBound + d.rightBound) / 2, (d.topBound + d.bottomBound) / 2, d.position.z, rot, new float[] {1, 1}, 0, d.properties);
                // The spike is filed under the record's name first. createMovingPolygon then files
                // its PathPlatform under the same name, so the lookup two lines below returns the
                // platform, not the spike.
                EntityCreator.registerEntity(m, ps, d.name);
                ps.readParent(go.properties);
                // createMovingPolygon must run before attachToSurface, because it creates the
                // PathPlatform the spike attaches to and removes the original record from
                // m.objects.
                createMovingPolygon(m, d);
                ps.attachToSurface((PathPlatform)MapManager.objectsByName.get(d.name));
                d.readParent(d.properties);
                return;
            }
            // subType is matched case-insensitively and may be absent. A null subType skips both
            // branches.
            if (_subType != null && _subType.equalsIgnoreCase("moving"))
                createMovingPolygon(m, d);
            else if (_subType != null && _subType.equalsIgnoreCase("SecretArea")) {
                // The Timer property is passed through as a raw string, and may be null when the
                // key is absent.
                String timer = d.properties.get("Timer");
                SecretAreaTimer secrets = new SecretAreaTimer(d, timer);
                m.objects.add(secrets);
                // The timer is filed under the record's name. onEntityEvent later finds it there
                // and hands it collider triggers whose belongsTo lists that name.
                MapManager.objectsByName.put(d.name, secrets);
                secrets.name = d.name;
            }
        }
        // Any object whose name contains CoasterCar, in any case, is attached to a coaster. This
        // check runs for every object that reaches this point, not only MovingPlatforms.
        if(go.name.toUpperCase(Locale.ENGLISH).contains("CoasterCar".toUpperCase(Locale.ENGLISH))){
            // Precondition: belongsTo must be present and its first comma-separated entry must
            // name a RollerCoaster already filed in objectsByName by onSignalData. Otherwise the
            // split, the cast or addCar fails.
            String[] p = go.properties.get("belongsTo").split(",");
            RollerCoaster r = (RollerCoaster)MapManager.objectsByName.get(p[0]);
            r.addCar(go);
            // After handing the car to the coaster, it is removed from m.objects, so the coaster
            // owns it from now on.
            m.objects.remove(go);
        }
    }

    /**
     * Creates one point entity from its property map. The kind is chosen by substring tests on the
     * uppercased name, where the first match wins. A few branches return early and skip the
     * persistence tail: enemies, bonus-mode skips, the ad reward and unknown names. Every other
     * branch must leave its new object as the last element of m.objects, because the tail reads
     * that element.
     */
    @Override
    public void onSignal(MapManager m, MapWrapper<String, String> properties) {
        DebugManager.logLevel("Entity GameObject Creator " + properties.get("name"), (short) 1);
        // The entity kind is taken from the name itself, not a separate type field. For example, a
        // name of EnemyPigWalk_3 gives the type ENEMYPIGWALK_3, which the pig-walk test matches.
        String name = properties.get("name");
        String type = properties.get("name");
        // position, rotation, bounds and scale are parsed up front for every entity, whether or
        // not its branch uses them. Branches read position[0] to [2], rotation[2] as the z angle,
        // and scale[0] as the x scale.
        float[] position = GeometryUtils.parseFloatArray(properties.get("position"));
        float[] rotation = GeometryUtils.parseFloatArray(properties.get("rotation"));
        float[] bounds = GeometryUtils.parseFloatArray(properties.get("bounds"));
        float[] scale = GeometryUtils.parseFloatArray(properties.get("scale"));
        // The attributes string is split on semicolons into key=value pairs. For example,
        // "speed=2;pathType=pingPong" yields speed to "2" and pathType to "pingPong". Most
        // branches pass this map to their object, and some write into it.
        MapWrapper<String, String> extendedProperties = GeometryUtils.parseKeyValues(GeometryUtils.splitString(properties.get("attributes"), ";"), "=");
        float[] tint;
        // Without a tintColor attribute the tint is opaque white, {1, 1, 1, 1}, which leaves
        // colours unchanged when multiplied in.
        if(extendedProperties != null && extendedProperties.get("tintColor") != null) {
            tint = GeometryUtils.parseFloatArray(extendedProperties.get("tintColor"));
        }
        else{
            tint = new float[] {1, 1, 1, 1};
        }
        // Uppercasing with the English locale keeps the matching independent of the device's
        // default locale, where case rules for letters such as i can differ.
        type = type.toUpperCase(Locale.ENGLISH);

        // This is the first test, so CannonPlayerPathInput is claimed before the broader tests
        // that follow. Cannon modes across this method are 0 for CannonWithPath, 1 for
        // PathFollowingAutoCannon, 2 for UserInputCannon, 3 for PathFollowingCannon, 4 for
        // UserRotateInputCannon and 5 for this one.
        if (type.contains("CannonPlayerPathInput".toUpperCase(Locale.ENGLISH))){


            // The z rotation is written into the attributes as a string before construction, so
            // the cannon reads its starting angle from its own property map.
            extendedProperties.put("rotation", "" + rotation[2]);
            Constants.loadCannon();
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties,  5, new Color(tint[0], tint[1], tint[2], tint[3]));

            EntityCreator.registerEntity(m, r, name);
            r.name = name;
            r.readParent(extendedProperties);
            r.initialize();

        }
        else if(type.contains("Enemy".toUpperCase(Locale.ENGLISH))){

            // Both Bitmap packing flags are switched on for the duration of the enemy's asset
            // loading. resetFlags restores them afterwards, before returning.
            Bitmap.packingEnabled = true;
            Bitmap.useGameObjectPacker = true;

            // Any name containing ENEMY anywhere is handed to createEnemy. Later tests in this
            // chain therefore never see such names, even when createEnemy has no branch for them.
            createEnemy(type, m, name, position, extendedProperties, tint, rotation, scale);

            // The return also skips this method's persistence tail, because createEnemy performs
            // its own.
            Bitmap.resetFlags();
            return;

        }
        else if(type.contains("jackPot".toUpperCase(Locale.ENGLISH))){


            // The jackpot gets the parsed bounds as well as position, and is registered as an
            // animated actor.
            Constants.loadJackpot();

            JackpotReward jp = new JackpotReward(position[0], position[1], bounds, extendedProperties);
            EntityCreator.registerEntity(m, jp, name);
            jp.name = name;
            jp.readParent(extendedProperties);

        }
        else if(type.contains("bossWitch".toUpperCase(Locale.ENGLISH))){


            // Both boss loaders, here and for the bone-bomb boss, receive the bonus-mode flag, so
            // asset selection can depend on the mode.
            Constants.loadBossWitch(LevelManager.isBonusMode);

            WitchBoss w = new WitchBoss(position[0], position[1], extendedProperties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(extendedProperties);

        }
        else if(type.contains("mushroomdeco".toUpperCase(Locale.ENGLISH))){

            // Mushroom decorations are ParallaxBoneActor variant 0, rabbits are 1 and bunnies are
            // 2. They are added with addEntity only, so they are not placed in animatedObjects.
            Constants.loadMushroomDeco();

            ParallaxBoneActor pLeaf = new ParallaxBoneActor(position, scale, extendedProperties, 0);
            EntityCreator.addEntity(m, pLeaf, name);
            pLeaf.name = name;
            pLeaf.readParent(extendedProperties);
        }
        else if(type.contains("rabbitdeco".toUpperCase(Locale.ENGLISH))){

            Constants.loadRabbit();

            ParallaxBoneActor pLeaf = new ParallaxBoneActor(position, scale, extendedProperties, 1);
            EntityCreator.addEntity(m, pLeaf, name);
            pLeaf.name = name;
            pLeaf.readParent(extendedProperties);
        }
        else if(type.contains("bunnydeco".toUpperCase(Locale.ENGLISH))){

            Constants.loadBunny();

            ParallaxBoneActor pLeaf = new ParallaxBoneActor(position, scale, extendedProperties, 2);
            EntityCreator.addEntity(m, pLeaf, name);
            pLeaf.name = name;
            pLeaf.readParent(extendedProperties);
        }
        else if(type.contains("mrHaddi".toUpperCase(Locale.ENGLISH))){


            // The bone-bomb boss is built, registered and given its parent link. Neither boss
            // branch calls initialize here.
            Constants.loadMrHaddi(LevelManager.isBonusMode);

            BoneBombBoss w = new BoneBombBoss(position[0], position[1], extendedProperties);
            EntityCreator.registerEntity(m, w, name);
            w.name = name;
            w.readParent(extendedProperties);
        }
        else if(type.contains("Pickup".toUpperCase(Locale.ENGLISH))){
            // Candy pickups are delegated. Only names containing PICKUP that were not caught by an
            // earlier test get here, and createPickup decides the variant from the digit.
            createPickup(type, m, name, position, extendedProperties, tint, rotation, scale);
        }

        else if(type.contains("Smudge".toUpperCase(Locale.ENGLISH))){

            // The smudge boss is registered, but it is given neither a parent link nor a tint
            // here.
            Constants.loadSmudge(false);


            SmudgeBoss b = new SmudgeBoss(position[0], position[1], extendedProperties);
            EntityCreator.registerEntity(m, b, name);
            b.name = name;

        }
        else if(type.contains("player".toUpperCase(Locale.ENGLISH))){

            // The player is skipped in two cases: bonus mode with a name lacking bossRush, or
            // normal mode with a name containing bossRush. For example, in bonus mode
            // PlayerBossRush is created and Player is skipped. A skipped entry returns before the
            // persistence tail.
            if(LevelManager.isBonusMode && !type.contains("bossRush".toUpperCase(Locale.ENGLISH)) || !LevelManager.isBonusMode && type.contains("bossRush".toUpperCase(Locale.ENGLISH))){
                return;
            }
            // The shared player object is reused, not rebuilt. resetObject and initState clear its
            // previous run before the new position and z are applied.
            GamePlayView.player.resetObject();
            GamePlayView.player.initState();
            GamePlayView.player.setPosition3(position[0], position[1]);
            GamePlayView.player.position.z = position[2];
            // The facing direction is derived from the x scale, so mirroring the player entry in the
            // map turns the player round.
            int charID = GeometryUtils.signOf(scale[0]);
            GamePlayView.player.setDirection(charID);

            // The same player instance is registered in this map's lists and filed under this
            // entry's name each time a player entry is loaded.
            EntityCreator.registerEntity(m, GamePlayView.player, name);
            GamePlayView.player.name = name;

            if(extendedProperties.containsKey("belongsTo")){
                GamePlayView.player.parentName = extendedProperties.get("belongsTo");
            }
            // The player is made the current actor only after it has been registered and placed.
            GameState.setCurrentActor(GamePlayView.player);
            if(tint != null) {
                GamePlayView.player.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            }

            SceneController.resetFlags();

            // The player takes the current instance count as its draw priority, and the count then
            // jumps by 2. For example, a count of 40 gives the player priority 40 and leaves 42
            // for whatever is numbered next.
            GamePlayView.player.drawPriority = GameObject.instanceCount;
            GameObject.instanceCount += 2;
            GamePlayView.player.hideCosmetics();

        }
        else if(type.contains("RunningBull".toUpperCase(Locale.ENGLISH))){
            // RunningBull reuses the same player set-up. It skips the bonus-mode check, the
            // draw-priority assignment and hideCosmetics.
            GamePlayView.player.resetObject();
            GamePlayView.player.initState();
            GamePlayView.player.setPosition3(position[0], position[1]);
            GamePlayView.player.position.z = position[2];
            int charID = GeometryUtils.signOf(scale[0]);
            GamePlayView.player.setDirection(charID);
            EntityCreator.registerEntity(m, GamePlayView.player, name);
            GamePlayView.player.name = name;
            if(extendedProperties.containsKey("belongsTo")){
                GamePlayView.player.parentName = extendedProperties.get("belongsTo");
            }
            GameState.setCurrentActor(GamePlayView.player);
            if(tint != null) {
                GamePlayView.player.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            }
            SceneController.resetFlags();
        }
        else if (type.contains("CameraAttractor".toUpperCase(Locale.ENGLISH)))
        {
            // The camera attractor is added with addEntity only, so it sits in m.objects and the
            // name map but not in animatedObjects.
            ScrollingAttractor sa = new ScrollingAttractor(position[0], position[1], extendedProperties);
            sa.name = name;
            EntityCreator.addEntity(m, sa, name);
            sa.readParent(extendedProperties);
        }
        else if (type.contains("LavaRisingLower".toUpperCase(Locale.ENGLISH)))
        {
            // The lower lava skeleton is created only while both lower-lava assets are still null,
            // that is, the first time. Later LavaRisingLower entries reuse the existing hudBottom.
            if(Constants.lavaLowerAtlas == null && Constants.lavaLowerJson == null){
                Constants.loadLavaRisingLowerSprites();
                // The skeleton is stored in the static hudBottom field and set to loop the lava
                // animation, as hudTop is in the next branch.
                GamePlayView.hudBottom = new com.taltavik.collision.SkeletonEntity(null, new com.taltavik.bitmap.SpineActor(null, Constants.lavaLowerAtlas, Constants.lavaLowerJson));
                GamePlayView.hudBottom.configure(AnimationIds.LAVA_ANIM, true, -1);
            }
            // This test must stay ahead of the plain LavaRising test, because LAVARISINGLOWER also
            // contains LAVARISING.
            SpawnPoint lavaLower = new SpawnPoint(position[0], position[1], extendedProperties);
            EntityCreator.registerEntity(m, lavaLower, name);
            lavaLower.name = name;
            lavaLower.readParent(extendedProperties);
            lavaLower.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("LavaRising".toUpperCase(Locale.ENGLISH)))
        {
            // The rising-lava skeleton follows the same first-time rule as the lower one, with the
            // common lava assets loaded before the rising sprites.
            if(Constants.lavaRisingAtlas == null && Constants.lavaRisingJson == null){
                Constants.loadLavaCommon();
                Constants.loadLavaRisingSprites();
                GamePlayView.hudTop = new com.taltavik.collision.SkeletonEntity(null, new com.taltavik.bitmap.SpineActor(null, Constants.lavaRisingAtlas, Constants.lavaRisingJson));
                GamePlayView.hudTop.configure(AnimationIds.LAVA_ANIM, true, -1);
            }
            // The rising lava is a FloatingPlatform with variant 0 and is registered as an
            // animated actor.
            FloatingPlatform lavaRising = new FloatingPlatform(position[0], position[1], 0, extendedProperties);
            EntityCreator.registerEntity(m, lavaRising, name);
            lavaRising.name = name;
            lavaRising.readParent(extendedProperties);
            lavaRising.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("LavaFloating".toUpperCase(Locale.ENGLISH)))
        {
            // Non-decoration floating lava loads the lower-lava sprites, while decorations load
            // only the common set. Both then load the floating and rising sprite sets.
            if(!extendedProperties.containsKey("isDecoration")) {
                Constants.loadLavaRisingLowerSprites();
            }
            else{
                Constants.loadLavaCommon();
            }
            Constants.loadLavaFloatingSprites();
            Constants.loadLavaRisingSprites();
            Constants.loadLavaFloatingSprites();

            ScrollingBackground lavaFloating = new ScrollingBackground(position, scale, extendedProperties);
            // Only non-decoration floating lava is registered as an animated actor. Decorations
            // are added to m.objects and the name map alone.
            if(!extendedProperties.containsKey("isDecoration")) {
                EntityCreator.registerEntity(m, lavaFloating, name);
            }
            else{
                addEntity(m, lavaFloating, name);
            }
            lavaFloating.name = name;
            lavaFloating.readParent(extendedProperties);
            lavaFloating.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("DecorationFishGroup".toUpperCase(Locale.ENGLISH)))
        {
            // The fish school takes the name, scale, z rotation and bounds directly. addEntity
            // files it by name, but no readParent is called.
            Constants.loadDecorationFish();
            FishSchool fishDec = new FishSchool(name, position, scale, rotation[2],bounds, extendedProperties);
            addEntity(m, fishDec, name);
            fishDec.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("CoconutTree".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadCoconutTree();
            // Coconut trees are decorations added through addEntity and given the map's z
            // rotation.
            CoconutTree coconut = new CoconutTree(position, scale, rotation[2], extendedProperties);
            addEntity(m, coconut, name);
            coconut.name = name;
            coconut.readParent(extendedProperties);
            coconut.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("LavaMountain1".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLavaMountain();
            // Lava mountains are ToggleDecoration, with variant 0 for LavaMountain1 and 1 for
            // LavaMountain2. The variant is the third constructor argument.
            ToggleDecoration fishDec = new ToggleDecoration(name, position, 0,bounds, scale, rotation[2], extendedProperties);
            addEntity(m, fishDec, name);
            fishDec.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("chocoBomb1".toUpperCase(Locale.ENGLISH)))
        {
            // Chocolate bombs 1 to 3 pass their number as the third argument and 1 as the fourth.
            // They are registered as actors but get neither a name field nor a parent link here.
            Constants.loadBombAssets();
            ThrowableBomb e = new ThrowableBomb(position[0], position[1], 1, 1, extendedProperties);
            EntityCreator.registerEntity(m, e, name);
            e.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("chocoBomb2".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadBombAssets();
            ThrowableBomb e = new ThrowableBomb(position[0], position[1], 2, 1, extendedProperties);
            EntityCreator.registerEntity(m, e, name);
            e.tint = new Color(tint[0], tint[1], tint[2], tint[3]);

        }
        else if(type.contains("chocoBomb3".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadBombAssets();
            ThrowableBomb e = new ThrowableBomb(position[0], position[1], 3, 1, extendedProperties);
            EntityCreator.registerEntity(m, e, name);
            e.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("LavaMountain2".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLavaMountain();
            ToggleDecoration fishDec = new ToggleDecoration(name, position, 1,bounds, scale, rotation[2], extendedProperties);
            addEntity(m, fishDec, name);
            fishDec.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("Leaf01".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLeaf01();
            // Leaf decorations pass their number, 1 to 4, as the second constructor argument, each
            // after loading its own leaf asset set.
            LeafDecoration leaf = new LeafDecoration(position, 1,scale, rotation[2], extendedProperties);
            addEntity(m, leaf, name);
            leaf.name = name;
            leaf.readParent(extendedProperties);
            leaf.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("Leaf02".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLeaf02();
            LeafDecoration leaf = new LeafDecoration(position, 2,scale, rotation[2], extendedProperties);
            addEntity(m, leaf, name);
            leaf.name = name;
            leaf.readParent(extendedProperties);
            leaf.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("Leaf03".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLeaf03();
            LeafDecoration leaf = new LeafDecoration(position, 3,scale, rotation[2], extendedProperties);
            addEntity(m, leaf, name);
            leaf.name = name;
            leaf.readParent(extendedProperties);
            leaf.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("Leaf04".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadLeaf04();
            LeafDecoration leaf = new LeafDecoration(position, 4,scale, rotation[2], extendedProperties);
            addEntity(m, leaf, name);
            leaf.name = name;
            leaf.readParent(extendedProperties);
            leaf.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("Bush".toUpperCase(Locale.ENGLISH)))
        {
            // Bushes are StaticAnimation decorations taking position, scale and z rotation.
            Constants.loadBush();
            StaticAnimation bush= null;
            bush = new StaticAnimation(position[0], position[1], scale, rotation[2], extendedProperties);
            addEntity(m,bush,name);
            bush.name = name;
            bush.readParent(extendedProperties);
            bush.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("BlueCloud1".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadBlueCloud();
            CloudSprite cloud= null;
            // Cloud decorations share one class. BlueCloud1 is 1, BlueCloud2 is 2, GoldCloud1 is 3
            // and GoldCloud2 is 4, with blue and gold each loading their own asset set.
            cloud = new CloudSprite(position[0], position[1], 1, scale, rotation[2], extendedProperties);
            addEntity(m,cloud,name);
            cloud.name = name;
            cloud.readParent(extendedProperties);
            cloud.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("BlueCloud2".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadBlueCloud();
            CloudSprite cloud= null;
            cloud = new CloudSprite(position[0], position[1], 2, scale, rotation[2], extendedProperties);
            addEntity(m,cloud,name);
            cloud.name = name;
            cloud.readParent(extendedProperties);
            cloud.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("GoldCloud1".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadGoldCloud();
            CloudSprite cloud= null;
            cloud = new CloudSprite(position[0], position[1], 3, scale, rotation[2], extendedProperties);
            addEntity(m,cloud,name);
            cloud.name = name;
            cloud.readParent(extendedProperties);
            cloud.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("GoldCloud2".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadGoldCloud();
            CloudSprite cloud= null;
            cloud = new CloudSprite(position[0], position[1], 4, scale, rotation[2], extendedProperties);
            addEntity(m,cloud,name);
            cloud.name = name;
            cloud.readParent(extendedProperties);
            cloud.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("FloatingTemple".toUpperCase(Locale.ENGLISH)))
        {

            // The floating temple is built from position alone and added to m.objects and the name
            // map directly, without animatedObjects.
            Constants.loadFloatingTemple();
            FloatingTemple temple= null;
            temple = new FloatingTemple(position[0], position[1]);
            m.objects.add(temple);
            MapManager.objectsByName.put(name, temple);
            temple.name = name;
            temple.readParent(extendedProperties);
            temple.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant01".toUpperCase(Locale.ENGLISH)))
        {
            // Plant ids run in one sequence: WaterPlant01 to 14 take 1 to 14, JunglePlant1 to 7
            // take 15 to 21, DesertGrass1 and 2 take 22 and 23, and monsterFace takes 24. For
            // example, JunglePlant3 gives 17. The first water plant must be written WaterPlant01.
            Constants.loadWaterPlant1();
            ParallaxPlant plant = new ParallaxPlant(position, 1,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant2".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadWaterPlant2();
            ParallaxPlant plant = new ParallaxPlant(position, 2,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant3".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant3();
            ParallaxPlant plant = new ParallaxPlant(position, 3,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant4".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant4();
            ParallaxPlant plant = new ParallaxPlant(position, 4,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant5".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant5();
            ParallaxPlant plant = new ParallaxPlant(position, 5,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant6".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadWaterPlant6();
            ParallaxPlant plant = new ParallaxPlant(position, 6,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant7".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant7();
            ParallaxPlant plant= new ParallaxPlant(position, 7,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant8".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant8();
            ParallaxPlant plant = new ParallaxPlant(position, 8,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant9".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant9();
            ParallaxPlant plant= new ParallaxPlant(position, 9,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant10".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant10();
            ParallaxPlant plant = new ParallaxPlant(position, 10,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant11".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant11();
            ParallaxPlant plant = new ParallaxPlant(position, 11,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant12".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant12();
            ParallaxPlant plant = new ParallaxPlant(position, 12,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant13".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadWaterPlant13();
            ParallaxPlant plant = new ParallaxPlant(position, 13,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("WaterPlant14".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadWaterPlant14();
            ParallaxPlant plant = new ParallaxPlant(position, 14,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant1".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadJunglePlant();
            // All seven jungle plants share one asset loader and differ only in their id, here 15.
            ParallaxPlant plant = new ParallaxPlant(position, 15,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant2".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadJunglePlant();
            ParallaxPlant plant = new ParallaxPlant(position, 16,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant3".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadJunglePlant();
            ParallaxPlant plant = new ParallaxPlant(position, 17,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant4".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadJunglePlant();
            ParallaxPlant plant= new ParallaxPlant(position, 18,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant5".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadJunglePlant();
            ParallaxPlant plant= new ParallaxPlant(position, 19,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant6".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadJunglePlant();
            ParallaxPlant plant= new ParallaxPlant(position, 20,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("JunglePlant7".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadJunglePlant();
            ParallaxPlant plant = new ParallaxPlant(position, 21,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("DesertGrass1".toUpperCase(Locale.ENGLISH)))
        {

            Constants.loadDesertGrass();
            // Both desert grass entries share one loader, with ids 22 and 23.
            ParallaxPlant plant = new ParallaxPlant(position, 22,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("DesertGrass2".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadDesertGrass();
            ParallaxPlant plant = new ParallaxPlant(position, 23,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("monsterFace".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadMonsterFace();
            // monsterFace is the last id in the plant sequence, 24, and loads its own assets.
            ParallaxPlant plant = new ParallaxPlant(position, 24,scale, rotation[2], extendedProperties);
            m.objects.add(plant);
            MapManager.objectsByName.put(name, plant);
            plant.name = name;
            plant.readParent(extendedProperties);
            plant.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("cableCartPlatform".toUpperCase(Locale.ENGLISH)) || type.contains("cableCartPlatorm".toUpperCase(Locale.ENGLISH)))
        {
            // Both spellings, cableCartPlatform and cableCartPlatorm, build a SwingingVine from
            // the full three-component position.
            SwingingVine cart = new SwingingVine(position[0], position[1], position[2], extendedProperties);
            m.objects.add(cart);
            m.animatedObjects.add(cart);
            MapManager.objectsByName.put(name, cart);
            cart.name = name;
            cart.readParent(extendedProperties);
            // The cart also goes into m.unusedObjects, as the path-follow, descending, cloud,
            // collapsing, in-out, lift and heavy-box platforms do.
            m.unusedObjects.add(cart);
            cart.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("PathFollowPlatform".toUpperCase(Locale.ENGLISH)))
        {
            // The fully qualified name is needed because the imported PathPlatform is the actors
            // class that createMovingPolygon builds. This entry uses the platform-package class
            // instead.
            com.taltavik.newgameproject.platform.PathPlatform pp = new com.taltavik.newgameproject.platform.PathPlatform(position[0], position[1], position[2], extendedProperties);
            m.objects.add(pp);
            m.animatedObjects.add(pp);
            m.unusedObjects.add(pp);
            MapManager.objectsByName.put(name, pp);
            pp.name = name;
            pp.readParent(extendedProperties);
            pp.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("DescendingPlatform".toUpperCase(Locale.ENGLISH)))
        {
            // Descending platforms are ThemedPlatform objects. This branch sets no parent link.
            ThemedPlatform pp = new ThemedPlatform(position[0], position[1], position[2], extendedProperties);
            m.objects.add(pp);
            m.animatedObjects.add(pp);
            m.unusedObjects.add(pp);
            MapManager.objectsByName.put(name, pp);
            pp.name = name;
            pp.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("CloudPlatform".toUpperCase(Locale.ENGLISH)))
        {
            Actor platform = null;
            Actor platform2 = null;
            // CloudPlatformAngry gives CollapsingPlatform variant 1 and CloudPlatformBreaking
            // gives variant 0. Any other cloud platform becomes a type-2 spring, built as the
            // Jumper branch builds it.
            if(type.contains("CloudPlatformAngry".toUpperCase(Locale.ENGLISH))){
                platform = new CollapsingPlatform(position[0], position[1], 1, extendedProperties);
            }
            else if(type.contains("CloudPlatformBreaking".toUpperCase(Locale.ENGLISH))){
                platform = new CollapsingPlatform(position[0], position[1], 0, extendedProperties);
            }
            else {
                Constants.loadJumper(false);
                // Springs mirror their angle with the x scale: a z rotation of 30 with a positive
                // x scale stays 30, while an x scale of 0 or below gives -30. Tyre, mushroom and
                // jumper use the same rule.
                platform2 = new SpringPlayer(position[0], position[1], 2, (scale[0] > 0) ? rotation[2] : -rotation[2],  extendedProperties);
            }
            // Whichever object was built ends up in platform, so the shared registration below
            // works for all three cases.
            if(platform == null){
                platform = platform2;
            }

            m.objects.add(platform);
            m.animatedObjects.add(platform);
            m.unusedObjects.add(platform);
            MapManager.objectsByName.put(name, platform);
            platform.name = name;
            platform.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("SpikePlatform".toUpperCase(Locale.ENGLISH)))
        {
            // Spike platforms are SawPlatform variant 0. This test must precede the generic spike
            // test, because SPIKEPLATFORM contains SPIKE.
            SawPlatform sp = new SawPlatform(position[0], position[1], position[2], scale, 0, extendedProperties);
            m.objects.add(sp);
            m.animatedObjects.add(sp);
            MapManager.objectsByName.put(name, sp);
            sp.name = name;
            // pathType is mapped as in createMovingPolygon: pingPong gives 1, once gives 2, and
            // anything else keeps the loop default.
            String pathType = extendedProperties.getOrDefault("pathType", "loop");
            if(pathType.equalsIgnoreCase("pingPong")){
                sp.setPathIndex(1);
            }
            else if(pathType.equalsIgnoreCase("once")){
                sp.setPathIndex(2);
            }
            sp.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            sp.readParent(extendedProperties);
        }
        else if (type.contains("static_spike".toUpperCase(Locale.ENGLISH)))
        {
            // static_spike (variant 2) and single_spike (variant 1) are tested before the generic
            // spike test (variant 0), which both would also match.
            Constants.loadStaticSpike();
            SpikeTrap spike= null;

            spike = new SpikeTrap(position[0], position[1], position[2], rotation[2], scale, 2, extendedProperties);
            EntityCreator.registerEntity( m, spike, name);
            spike.name = name;
            spike.readParent(extendedProperties);
        }
        else if (type.contains("single_spike".toUpperCase(Locale.ENGLISH)))
        {
            // Single spikes load the same spike assets as plain spikes and differ only in variant,
            // 1 instead of 0.
            Constants.loadSpike(false);
            SpikeTrap spike = new SpikeTrap(position[0], position[1], position[2], rotation[2], scale, 1, extendedProperties);
            EntityCreator.registerEntity( m, spike, name);
            spike.name = name;
            spike.readParent(extendedProperties);
        }
        else if (type.contains("spike".toUpperCase(Locale.ENGLISH)))
        {
            // Any remaining name containing SPIKE becomes a variant-0 trap registered as an
            // animated actor.
            Constants.loadSpike(false);
            SpikeTrap spike = new SpikeTrap(position[0], position[1], position[2], rotation[2], scale, 0, extendedProperties);
            EntityCreator.registerEntity( m, spike, name);
            spike.name = name;
            spike.readParent(extendedProperties);
        }
        else if (type.contains("saw_blade".toUpperCase(Locale.ENGLISH)))
        {
            SawPlatform sp = null;
            // saw_bladeA gives SawPlatform variant 1, saw_bladeB gives 2, and any other saw_blade
            // name gives 3.
            if(type.contains("saw_bladeA".toUpperCase(Locale.ENGLISH)))
                sp = new SawPlatform(position[0], position[1], position[2], scale, 1, extendedProperties);
            else if(type.contains("saw_bladeB".toUpperCase(Locale.ENGLISH)))
                sp = new SawPlatform(position[0], position[1], position[2], scale, 2, extendedProperties);
            else
                sp = new SawPlatform(position[0], position[1], position[2], scale, 3, extendedProperties);

            m.objects.add(sp);
            m.animatedObjects.add(sp);
            MapManager.objectsByName.put(name, sp);
            sp.name = name;
            sp.readParent(extendedProperties);
            String pathType = extendedProperties.getOrDefault("pathType", "loop");
            if(pathType.equalsIgnoreCase("pingPong")){
                sp.setPathIndex(1);
            }
            else if(pathType.equalsIgnoreCase("once")){
                sp.setPathIndex(2);
            }
            sp.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("CollapsingPlatform".toUpperCase(Locale.ENGLISH)))
        {
            BreakablePlatform bp = null;
            // CollapsingPlatformBreak gives variant 1, CollapsingPlatformCrack gives 2, and the
            // plain name gives 3. The name field is set here, but no objectsByName entry or parent
            // link is made.
            if(type.contains("CollapsingPlatformBreak".toUpperCase(Locale.ENGLISH))){
                bp = new BreakablePlatform(position[0], position[1], position[2], 1, extendedProperties);
            }
            else if(type.contains("CollapsingPlatformCrack".toUpperCase(Locale.ENGLISH))){
                bp = new BreakablePlatform(position[0], position[1], position[2], 2, extendedProperties);
            }
            else{
                bp = new BreakablePlatform(position[0], position[1], position[2], 3, extendedProperties);
            }
            bp.name = name;
            m.objects.add(bp);
            m.animatedObjects.add(bp);
            m.unusedObjects.add(bp);
            bp.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("inOutPlatform".toUpperCase(Locale.ENGLISH)))
        {
            // In-out platforms are TimedPlatform objects. Their parent link is read before they
            // are filed by name.
            Constants.loadInOutPlatform();
            TimedPlatform p = new TimedPlatform(position[0], position[1], extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            m.unusedObjects.add(p);
            p.readParent(extendedProperties);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("LiftPlatform".toUpperCase(Locale.ENGLISH)))
        {
            // Lift platforms are RespawningPlatform objects built from the full position and
            // registered like the in-out platform.
            RespawningPlatform p = new RespawningPlatform(position[0], position[1], position[2], extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            m.unusedObjects.add(p);
            p.readParent(extendedProperties);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("rewardBasket".toUpperCase(Locale.ENGLISH)))
        {
            CollisionBox button= null;
            // The reward basket is a CollisionBox sized from scale and bounds. It is not added to
            // animatedObjects.
            button = new CollisionBox(position[0], position[1], scale, bounds, extendedProperties);
            m.objects.add(button);
            MapManager.objectsByName.put(name, button);
            button.name = name;
            button.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("treadmill".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadTreadmill();
            // The treadmill's rope colliders are attached later by onEntityEvent, which matches
            // collider names containing treadmill and finds this object through belongsTo.
            RopedObject rp = new RopedObject(position,scale, rotation, bounds, extendedProperties);
            rp.readParent(extendedProperties);
            m.objects.add(rp);
            MapManager.objectsByName.put(name, rp);
            rp.name = name;
        }
        else if(type.contains("FireFly".toUpperCase(Locale.ENGLISH))){

        }
        else if(type.contains("bigCandyPot".toUpperCase(Locale.ENGLISH)) || type.contains("bigTreasure".toUpperCase(Locale.ENGLISH))){
            // Large pots raise candiesInLevel by 50, pots by 20 and multi-candy by 10, one step for
            // each size of pickup.
            CandyPickup2.candiesInLevel += 50;
            // Pot ids are 24 for big pots and treasures, 23 for pots and small treasures, and 22
            // for multi-candy and multi-fruit, each with a count of 1. bigCandyPot is tested
            // before candyPot because BIGCANDYPOT contains CANDYPOT.
            CandyPickup p  = new CandyPickup(position[0], position[1], 24, 1, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("candyPot".toUpperCase(Locale.ENGLISH)) || type.contains("smallTreasure".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel += 20;
            // candyPot and smallTreasure share one pickup, id 23.
            CandyPickup p  = new CandyPickup(position[0], position[1], 23, 1, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("multiCandy".toUpperCase(Locale.ENGLISH)) || type.contains("MultiFruit".toUpperCase(Locale.ENGLISH))){
            CandyPickup2.candiesInLevel += 10;
            // multiCandy and MultiFruit share id 22.
            CandyPickup p  = new CandyPickup(position[0], position[1], 22, 1, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("CannonWithPath".toUpperCase(Locale.ENGLISH)))
        {
            extendedProperties.put("rotation", "" + rotation[2]);
            Constants.loadCannon();
            // CannonWithPath is cannon mode 0. Like the other cannons, it gets the z rotation
            // through its attributes and the parsed tint as a Color.
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties, 0, new Color(tint[0], tint[1], tint[2], tint[3]));
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(name, r);
            r.name = name;
            r.readParent(extendedProperties);
        }
        else if (type.contains("UserRotateInputCannon".toUpperCase(Locale.ENGLISH)))
        {

            extendedProperties.put("rotation", "" + rotation[2]);
            Constants.loadCannon();
            // UserRotateInputCannon is mode 4. Its name does not contain USERINPUTCANNON, so the
            // later UserInputCannon test cannot claim it.
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties,  4, new Color(tint[0], tint[1], tint[2], tint[3]));
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(name, r);
            r.name = name;
            r.readParent(extendedProperties);
        }
        else if(type.contains("MovableEyes".toUpperCase(Locale.ENGLISH))){
            Constants.loadMushroomDeco();
            // MovableEyes reuses the mushroom decoration: the same loader and ParallaxBoneActor
            // variant 0. Unlike the mushroom branch, it applies the tint.
            ParallaxBoneActor pLeaf = new ParallaxBoneActor(position, scale, extendedProperties, 0);
            m.objects.add(pLeaf);
            MapManager.objectsByName.put(name, pLeaf);
            pLeaf.name = name;
            pLeaf.readParent(extendedProperties);
            pLeaf.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if (type.contains("cannonArrow".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadCannonArrow();
            // The cannon arrow is built from name, position, rotation and bounds and added to both
            // lists. It gets no objectsByName entry and no parent link.
            OffsetAnimation cArrow = new OffsetAnimation(name, position, rotation, bounds);
            m.objects.add(cArrow);
            m.animatedObjects.add(cArrow);
        }
        else if (type.contains("UserInputCannon".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadCannon();
            extendedProperties.put("rotation", "" + rotation[2]);
            // UserInputCannon is mode 2. The assets are loaded before the rotation attribute is
            // written, an order that does not affect the result.
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties,  2, new Color(tint[0], tint[1], tint[2], tint[3]));
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(name, r);
            r.name = name;
            r.readParent(extendedProperties);
        }
        else if (type.contains("PathFollowingCannon".toUpperCase(Locale.ENGLISH)))
        {
            extendedProperties.put("rotation", "" + rotation[2]);
            Constants.loadCannon();
            extendedProperties.put("rotation", "" + rotation[2]);
            // PathFollowingCannon is mode 3.
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties,  3, new Color(tint[0], tint[1], tint[2], tint[3]));
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(name, r);
            r.name = name;
            r.readParent(extendedProperties);
        }
        else if (type.contains("PathFollowingAutoCannon".toUpperCase(Locale.ENGLISH)))
        {
            extendedProperties.put("rotation", "" + rotation[2]);
            Constants.loadCannon();
            extendedProperties.put("rotation", "" + rotation[2]);
            // PathFollowingAutoCannon is mode 1. Its name does not contain PATHFOLLOWINGCANNON, so
            // the earlier test leaves it alone.
            RotatingCannon r = new RotatingCannon(name, position[0], position[1], extendedProperties,  1, new Color(tint[0], tint[1], tint[2], tint[3]));
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(name, r);
            r.name = name;
            r.readParent(extendedProperties);
        }
        else if(type.contains("Boulder".toUpperCase(Locale.ENGLISH))) {

        }
        else if(type.contains("HeavyBox".toUpperCase(Locale.ENGLISH))){
            // Heavy boxes are PlayerActor objects built from position only, and they join the
            // unused-object list as well.
            PlayerActor pa = new PlayerActor(position[0], position[1]);
            m.objects.add(pa);
            m.animatedObjects.add(pa);
            m.unusedObjects.add(pa);
            MapManager.objectsByName.put(name, pa);
            pa.name = name;
            pa.readParent(extendedProperties);
            pa.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("Brick".toUpperCase(Locale.ENGLISH))){
            Constants.loadBrick();
            // Point bricks pass the whole uppercased type as the spawner's first argument, whereas
            // onAction's polygon bricks pass the record name.
            EnemySpawner brick = new EnemySpawner(type, position[0], position[1]);
            m.objects.add(brick);
            m.animatedObjects.add(brick);
            MapManager.objectsByName.put(name, brick);
            brick.name = name;
            brick.readParent(extendedProperties);
            brick.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("Tyre".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTyre();
            // Tyres are type-1 springs, built without initialize.
            SpringPlayer tyre = new SpringPlayer(position[0], position[1], 1, (scale[0] > 0) ? rotation[2] : -rotation[2], extendedProperties);
            m.objects.add(tyre);
            m.animatedObjects.add(tyre);
            MapManager.objectsByName.put(name, tyre);
            tyre.name = name;
            tyre.readParent(extendedProperties);
            tyre.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("Mashroom".toUpperCase(Locale.ENGLISH))){
            Constants.loadMushroom(false);
            // Mushrooms are type-0 springs and are registered through registerEntity. initialize
            // runs last, as it does for the jumper.
            SpringPlayer shroom = new SpringPlayer(position[0], position[1], 0, (scale[0] > 0) ? rotation[2] : -rotation[2], extendedProperties);
            EntityCreator.registerEntity(m, shroom, name);
            shroom.name = name;
            shroom.readParent(extendedProperties);
            shroom.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            shroom.initialize();
        }
        else if(type.contains("Jumper".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadJumper(false);
            // Jumpers are type-2 springs, the same kind used for plain cloud platforms.
            SpringPlayer shroom = new SpringPlayer(position[0], position[1], 2, (scale[0] > 0) ? rotation[2] : -rotation[2], extendedProperties);
            EntityCreator.registerEntity(m, shroom, name);
            shroom.name = name;
            shroom.readParent(extendedProperties);
            shroom.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            shroom.initialize();
        }
        else if(SwingObject.isSwingObject(type)) {
            Constants.loadSwing();
            // SwingObject decides both whether the name is a swing and which variant it is, so
            // swing names are recognised by that class rather than by a literal here.
            int t = SwingObject.swingTypeOf(type);
            SwingObject swing = new SwingObject(position[0], position[1],t, extendedProperties);
            m.objects.add(swing);
            m.animatedObjects.add(swing);
            MapManager.objectsByName.put(name, swing);
            swing.name = name;
            swing.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("stone".toUpperCase(Locale.ENGLISH)) && !type.contains("rainbowStoneTreasure".toUpperCase(Locale.ENGLISH))) {
            if(LevelManager.isBonusMode) return;//Bonus Mode Handler
            // Stones are pickup id 0 with a count of 10. The test excludes rainbowStoneTreasure,
            // because that name also contains STONE and belongs to the treasure branch further
            // down.
            CandyPickup p = new CandyPickup(position[0], position[1], 0, 10, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            // Stones are always persistent, whether or not keepAlive is present.
            m.objects.get(m.objects.size() - 1).persistent = true;
            // parentLayerName copies the parent name read by readParent, so it must come after
            // that call.
            p.parentLayerName = p.parentName;
        }
        else if(type.contains("1UP".toUpperCase(Locale.ENGLISH)))
        {
            // Extra lives are pickup id 4 for 1UP and id 5 for 2UP, each with a count of 1.
            CandyPickup p = new CandyPickup(position[0], position[1], 4, 1, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("2UP".toUpperCase(Locale.ENGLISH)))
        {
            CandyPickup p = new CandyPickup(position[0], position[1], 5, 1, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("snowBall".toUpperCase(Locale.ENGLISH))) {
            // Snowballs are pickup id 2 with a count of 10, persistent and layer-linked like
            // stones, but they are not skipped in bonus mode.
            CandyPickup p = new CandyPickup(position[0], position[1], 2, 10, extendedProperties);
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
            p.parentLayerName = p.parentName;
        }
        else if(type.contains("Health".toUpperCase(Locale.ENGLISH))) {
            if(LevelManager.isBonusMode) return;//Bonus Mode Handler
            CandyPickup p = null;
            // SmallHealth is pickup id 6, MediumHealth is 7, and any other Health name is 8. All
            // are persistent and are skipped in bonus mode.
            if(type.contains("SmallHealth".toUpperCase(Locale.ENGLISH))){
                p = new CandyPickup(position[0], position[1], 6, 1, extendedProperties);
            }
            else if(type.contains("MediumHealth".toUpperCase(Locale.ENGLISH))){
                p = new CandyPickup(position[0], position[1], 7, 1, extendedProperties);
            }
            else {
                p = new CandyPickup(position[0], position[1], 8, 1, extendedProperties);
            }
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
            p.parentLayerName = p.parentName;
        }
        else if(type.contains("genieFemale".toUpperCase(Locale.ENGLISH))){
            // Companion entries are PlayerDino objects. genieFemale, genieMale and genieKid all
            // use id 12, magnet 16, chingzilla 15, greenDino 18, pinkDino 19, watchAd 13 and
            // randomEgg 11. Each is persistent and copies its parent name into parentLayerName.
            PlayerDino pd = new PlayerDino(position[0], position[1], 12, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("magnet".toUpperCase(Locale.ENGLISH)))
        {
            // magnet is id 16. The genieFemale test before it and the genieMale test after it do
            // not overlap it.
            PlayerDino pd = new PlayerDino(position[0], position[1], 16, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("genieMale".toUpperCase(Locale.ENGLISH))){
            PlayerDino pd = new PlayerDino(position[0], position[1], 12, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("chingzilla".toUpperCase(Locale.ENGLISH))){
            PlayerDino pd = new PlayerDino(position[0], position[1], 15, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("greenDino".toUpperCase(Locale.ENGLISH))){
            PlayerDino pd  = new PlayerDino(position[0], position[1], 18, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("pinkDino".toUpperCase(Locale.ENGLISH))){
            PlayerDino pd  = new PlayerDino(position[0], position[1], 19, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("genieKid".toUpperCase(Locale.ENGLISH)))
        {
            PlayerDino pd = new PlayerDino(position[0], position[1],12, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;

        }
        else if(type.contains("watchAd".toUpperCase(Locale.ENGLISH))){
            // When ads are off, or on a restart while online, a random reward takes the ad
            // object's place. It is added without a name.
            if(ThreadUtil.isAdFree || (ThreadUtil.isRestarting && !ThreadUtil.isOfflineMode)) {
                Actor reward = AdRewardEgg.createRandomReward(position[0], position[1]);
                m.objects.add(reward);
                m.animatedObjects.add(reward);
                // Returning skips the persistence tail, so the substitute reward is never added to
                // persistentObjects.
                return;
            }
            Constants.loadWatchAd();
            PlayerDino pd = new PlayerDino(position[0], position[1], 13, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            // The ad object ignores tintColor and gets a fixed Color instead.
            pd.tint = new Color(0, 1, 1, 255);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("randomEgg".toUpperCase(Locale.ENGLISH)))
        {
            PlayerDino pd  = new PlayerDino(position[0], position[1],11, 1, extendedProperties);
            m.objects.add(pd);
            m.animatedObjects.add(pd);
            MapManager.objectsByName.put(name, pd);
            pd.name = name;
            pd.readParent(extendedProperties);
            pd.parentLayerName = pd.parentName;
            pd.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        else if(type.contains("CrystleWingTreasure".toUpperCase(Locale.ENGLISH)))
        {
            // Treasure ids run from 0 to 11: CrystleWingTreasure 0, bigShellTreasure 1,
            // bottleTreasure 2, TreasureCoin 3, cupTreasure 4, gemTreasure 5, gemRingTreasure 6,
            // goldBagTreasure 7, goldRingTreasure 8, kingCoinTreasure 9, rainbowStoneTreasure 10
            // and TreasureShell 11.
            CandyTreasure p = new CandyTreasure(position[0], position[1], 0, extendedProperties);
            // Every treasure branch raises the static CandyTreasure.candyCount by one as its
            // treasure is created. The bottle branch differs only in skipping the tint.
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("bigShellTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 1, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("bottleTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 2, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
        }
        else if(type.contains("TreasureCoin".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 3, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("cupTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 4, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("gemTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 5, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("gemRingTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 6, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("goldBagTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 7, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("goldRingTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 8, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("kingCoinTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 9, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("rainbowStoneTreasure".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 10, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("TreasureShell".toUpperCase(Locale.ENGLISH)))
        {
            CandyTreasure p = new CandyTreasure(position[0], position[1], 11, extendedProperties);
            CandyTreasure.candyCount++;
            m.objects.add(p);
            m.animatedObjects.add(p);
            MapManager.objectsByName.put(name, p);
            p.name = name;
            p.readParent(extendedProperties);
            p.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("CheckPointInvisible".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadCheckpoint();
            // CheckPointInvisible uses the four-argument constructor with 2. It is tested before
            // the plain CheckPoint test, which its name also contains.
            FlowerCheckpoint a = new FlowerCheckpoint(position[0], position[1], bounds, 2);
            m.objects.add(a);
            m.animatedObjects.add(a);
            MapManager.objectsByName.put(name, a);
            a.name = name;
            a.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("CheckPoint".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadCheckpoint();
            // Plain checkpoints use the three-argument constructor with position and bounds.
            // Neither checkpoint branch reads a parent link.
            FlowerCheckpoint a = new FlowerCheckpoint(position[0], position[1], bounds);
            m.objects.add(a);
            m.animatedObjects.add(a);
            MapManager.objectsByName.put(name, a);
            a.name = name;
            a.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("emptyObject".toUpperCase(Locale.ENGLISH))){
            // The bounds are parsed again from the raw map, which gives the same values as bounds
            // above. The empty object is not animated, and it is initialised at once.
            float b[] = GeometryUtils.parseFloatArray(properties.get("bounds"));
            PathMover2 a = new PathMover2(position[0], position[1], b, extendedProperties);
            m.objects.add(a);
            MapManager.objectsByName.put(name, a);
            a.name = name;
            a.readParent(extendedProperties);
            a.initialize();
        }
        else if(type.contains("objectSpawner".toUpperCase(Locale.ENGLISH))){
            // Object spawners get scale and bounds and are added to both lists.
            ObjectSpawner c = new ObjectSpawner(position[0], position[1], scale, bounds, extendedProperties);
            m.objects.add(c);
            m.animatedObjects.add(c);
            MapManager.objectsByName.put(name, c);
            c.name = name;
            c.readParent(extendedProperties);
        }
        else if (type.contains("FireFly".toUpperCase(Locale.ENGLISH)))
        {
        }
        else if(type.contains("SunSetBackground".toUpperCase(Locale.ENGLISH))){
            Constants.loadSunSet();
            // The sunset background is built with no position or attributes and is added to
            // m.objects without a name.
            SpineProp sunSet = new SpineProp();
            m.objects.add(sunSet);
        }
        else if(type.contains("Door".toUpperCase(Locale.ENGLISH)))
        {
            DoorObject e= null;
            // Any remaining name containing DOOR becomes a DoorObject sized from scale and bounds.
            e = new DoorObject(position[0], position[1], scale, bounds, extendedProperties);
            m.objects.add(e);
            m.animatedObjects.add(e);
            MapManager.objectsByName.put(name, e);
            e.name = name;
            e.readParent(extendedProperties);
            e.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("parrot".toUpperCase(Locale.ENGLISH))){
            Constants.loadParrot();
            // Parrots are MovingAnimatedObject instances added to m.objects and the name map but
            // not to animatedObjects.
            MovingAnimatedObject parrot = new MovingAnimatedObject(position[0], position[1], extendedProperties);
            m.objects.add(parrot);
            MapManager.objectsByName.put(name, parrot);
            parrot.name = name;
            parrot.readParent(extendedProperties);
            parrot.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("batStand".toUpperCase(Locale.ENGLISH))){
            Constants.loadBat();
            // batStand is Butterfly variant 1. batblackFly, batPathFollow, batFly and batSlowFly
            // all use variant 2 and differ only by name.
            Butterfly bat = new Butterfly(position[0], position[1], 1, extendedProperties);
            m.objects.add(bat);
            MapManager.objectsByName.put(name, bat);
            bat.name = name;
            bat.readParent(extendedProperties);
            bat.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("batblackFly".toUpperCase(Locale.ENGLISH))){
            Constants.loadBat();
            Butterfly bat = new Butterfly(position[0], position[1], 2, extendedProperties);
            m.objects.add(bat);
            MapManager.objectsByName.put(name, bat);
            bat.name = name;
            bat.readParent(extendedProperties);
            bat.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("batPathFollow".toUpperCase(Locale.ENGLISH))){
            Constants.loadBat();
            Butterfly bat = new Butterfly(position[0], position[1], 2, extendedProperties);
            m.objects.add(bat);
            MapManager.objectsByName.put(name, bat);
            bat.name = name;
            bat.readParent(extendedProperties);
            bat.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("batFly".toUpperCase(Locale.ENGLISH))){
            Constants.loadBat();
            Butterfly bat = new Butterfly(position[0], position[1], 2, extendedProperties);
            m.objects.add(bat);
            MapManager.objectsByName.put(name, bat);
            bat.name = name;
            bat.readParent(extendedProperties);
            bat.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("batSlowFly".toUpperCase(Locale.ENGLISH))){
            Constants.loadBat();
            Butterfly bat = new Butterfly(position[0], position[1], 2, extendedProperties);
            m.objects.add(bat);
            MapManager.objectsByName.put(name, bat);
            bat.name = name;
            bat.readParent(extendedProperties);
            bat.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("direction".toUpperCase(Locale.ENGLISH))){

            Constants.loadDirection();

            // Direction arrows take the z rotation and scale, and load their sound after the arrow
            // has been placed.
            ProximityTrigger directionArrow = new ProximityTrigger(position[0], position[1], rotation[2], scale);
            m.objects.add(directionArrow);
            MapManager.objectsByName.put(name, directionArrow);
            directionArrow.name = name;
            directionArrow.readParent(extendedProperties);
            directionArrow.tint = new Color(tint[0], tint[1], tint[2], tint[3]);

            SoundManager.loadDirectionSound();
        }
        else if(type.contains("tutorial".toUpperCase(Locale.ENGLISH))){
            // Tutorial entries are CountedActivator objects sized by scale and added to both
            // lists.
            CountedActivator c = new CountedActivator(position[0], position[1], scale, extendedProperties);
            m.objects.add(c);
            m.animatedObjects.add(c);
            MapManager.objectsByName.put(name, c);
            c.name = name;
            c.readParent(extendedProperties);
            c.tint = new Color(tint[0], tint[1], tint[2], tint[3]);
        }
        else if(type.contains("levelclearer".toUpperCase(Locale.ENGLISH))){
            // The level clearer is built the same way as emptyObject but is animated and not
            // initialised here.
            float b[] = GeometryUtils.parseFloatArray(properties.get("bounds"));
            PathMover2 a = new PathMover2(position[0], position[1], b, extendedProperties);
            m.objects.add(a);
            m.animatedObjects.add(a);
            MapManager.objectsByName.put(name, a);
            a.name = name;
            a.readParent(extendedProperties);
        }
        else{
            // Unrecognised names are logged between separator lines and skipped.
            DebugManager.logDevice("------------------------------");
            DebugManager.logDevice("UNKNOWN ENTITY : " + type);
            DebugManager.logDevice("------------------------------");
            // This return keeps the persistence tail from treating some earlier object as the one
            // just created.
            return;
        }



        // The keepAlive attribute works by presence and applies to the last element of m.objects,
        // the object this call just appended.
        if(extendedProperties.containsKey("keepAlive")){
            m.objects.get(m.objects.size() - 1).persistent = true;
        }
        // Persistent objects are appended to persistentObjects, which is created on first use.
        // This tail does not check for an existing entry.
        if(m.objects.get(m.objects.size() - 1).persistent){
            if(MapManager.persistentObjects == null)
                MapManager.persistentObjects = new ItemList<>();
            MapManager.persistentObjects.add(m.objects.get(m.objects.size() - 1));
        }

    }
    /**
     * Handles data-carrying records: paths, level-select animations and areas, roller coasters,
     * camera nodes and rectangles, switches and sound nodes. Unlike onSignal, the tests are
     * separate if/else-if groups, and camera records are recognised by their type field rather
     * than by their name.
     */
    @Override
    public void onSignalData(MapManager m, MapWrapper<String, String> spawnProperties, Object polygonData)
    {
        String name = spawnProperties.get("name");
        // entityName is the uppercased name used for matching. name keeps the original case and
        // serves as the key in namedStates and objectsByName.
        final String entityName = spawnProperties.get("name").toUpperCase(Locale.ENGLISH);
        final float[] position = GeometryUtils.parseFloatArray(spawnProperties.get("position"));
        // rotation falls back to {0, 0, 0} when the record has none. onSignal has no such
        // fallback.
        float[] rotation = spawnProperties.get("rotation") != null ? GeometryUtils.parseFloatArray(spawnProperties.get("rotation")) : new float[] {0, 0, 0};
        // type is trimmed and uppercased before use, so " camNode " still matches CAMNODE.
        String type = spawnProperties.get("type").trim().toUpperCase(Locale.ENGLISH);
        // Attributes are split on semicolons into key=value pairs, as in onSignal. The keepAlive
        // check at the end reads this map.
        MapWrapper<String, String> extendedProperties = GeometryUtils.parseKeyValues(GeometryUtils.splitString(spawnProperties.get("attributes"), ";"), "=");

        DebugManager.logLevel("Creating Custom " + entityName, (short) 1);
        // Camera-bound records are ignored entirely. Returning here also skips the persistence
        // checks.
        if(entityName.contains("cameraBound".toUpperCase(Locale.ENGLISH))){
            return;
        }
        else if(entityName.contains("testConvex".toUpperCase(Locale.ENGLISH))){
            // The convex test only computes the winding of the ordered outline, and nothing is
            // stored. Execution then continues into the checks below.
            GeometryUtils.polygonWinding(GeometryUtils.orderOutlineVertices(GeometryUtils.parseVectors(GeometryUtils.splitString(spawnProperties.get("vertices"), "),(")), GeometryUtils.parseVectors(GeometryUtils.splitString(spawnProperties.get("edges"), "),("))));
        }
        // Any of the seven path name fragments turns the record into a PathFollower, kept in
        // m.namedStates under the original-case name. The return skips the persistence checks.
        if(entityName.contains("Enemypath".toUpperCase(Locale.ENGLISH)) || entityName.contains("fruitPath".toUpperCase(Locale.ENGLISH)) || entityName.contains("cannonpath".toUpperCase(Locale.ENGLISH)) || entityName.contains("Springpath".toUpperCase(Locale.ENGLISH)) || entityName.contains("platformPath".toUpperCase(Locale.ENGLISH)) || entityName.contains("rollPlatformPath".toUpperCase(Locale.ENGLISH)) || entityName.contains("polyPath".toUpperCase(Locale.ENGLISH)))
        {
            // The PathFollower is built from the raw record, so it reads the path data from
            // spawnProperties itself.
            PathFollower pf = new PathFollower(spawnProperties);
            m.namedStates.put(name, pf);
            return;
        }

        else if(entityName.contains("levelAnimation".toUpperCase(Locale.ENGLISH))){

            // Level animations read scale from the raw record and pass the original-case name to
            // the level-select actor.
            float scale[] = GeometryUtils.parseFloatArray(spawnProperties.get("scale"));

            com.taltavik.newgameproject.levelselect.SpineActor anim = new com.taltavik.newgameproject.levelselect.SpineActor(name, position, scale, spawnProperties);
            m.objects.add(anim);

            // retryCount selects which level-select screen receives the animation: 3 gives
            // LevelSelect, 1 gives LevelSelectScreen and 2 gives LevelSelectScreen3. Any other
            // value leaves it only in m.objects.
            if(ThreadUtil.retryCount == 3){
                com.taltavik.newgameproject.levelselect.LevelSelect.addItem(anim);
            }
            else if(ThreadUtil.retryCount == 1){
                com.taltavik.newgameproject.levelselect.LevelSelectScreen.addLevelButton(anim);
            }
            else if(ThreadUtil.retryCount == 2){
                com.taltavik.newgameproject.levelselect.LevelSelectScreen3.addOverlay(anim);
            }
        }
        else if (entityName.contains("levelSelectArea".toUpperCase(Locale.ENGLISH))){
            float[] bounds = GeometryUtils.parseFloatArray(spawnProperties.get("bounds"));
            // Bounds are offsets from position. With position (100, 200) and bounds [-10, -20, 30,
            // 40], the x range is 90 to 130 and the y range is 180 to 240, passed in the order x1,
            // x2, y1, y2.
            float ml1 = bounds[0];
            float ml2 = position[0] + ml1;
            float ml3;
            ml3 = bounds[1] + position[1] ;

            float ml4 = bounds[2];
            float ml5 = position[0] + ml4;
            float ml6 = bounds[3] + position[1];

            // The area's id comes from the levelName attribute and may be null when that key is
            // absent.
            String id = extendedProperties.get("levelName");



            // The entry is not added to m.objects. It goes only to the screen that retryCount
            // selects below, and other retryCount values discard it.
            com.taltavik.newgameproject.levelselect.CreditsEntry l = new com.taltavik.newgameproject.levelselect.CreditsEntry(id, ml2, ml5, ml3, ml6);


            // The same retryCount mapping as for level animations applies: 3, 1 and 2 choose the
            // three screens.
            if(ThreadUtil.retryCount == 3){
                com.taltavik.newgameproject.levelselect.LevelSelect.addLevel(l);
            }
            else if(ThreadUtil.retryCount == 1){


                com.taltavik.newgameproject.levelselect.LevelSelectScreen.addLevelInfo(l);
            }
            else if(ThreadUtil.retryCount == 2){
                com.taltavik.newgameproject.levelselect.LevelSelectScreen3.addLevelItem(l);
            }

        }
        else if(entityName.contains("RollerCoaster".toUpperCase(Locale.ENGLISH))){

            // The coaster's track is built by ordering the parsed vertices along the parsed edges
            // into one outline.
            float[][] vertexData = GeometryUtils.orderOutlineVertices(GeometryUtils.parseVectors(GeometryUtils.splitString(spawnProperties.get("vertices"), "),(")), GeometryUtils.parseVectors(GeometryUtils.splitString(spawnProperties.get("edges"), "),(")));
            // The coaster is filed under its original-case name. onAction later looks it up by the
            // first belongsTo entry of each CoasterCar.
            RollerCoaster r = new RollerCoaster(name, position, vertexData, extendedProperties);
            String src = spawnProperties.get("name");
            m.objects.add(r);
            m.animatedObjects.add(r);
            MapManager.objectsByName.put(src, r);
            r.name = src;
        }
        else if (type.equalsIgnoreCase("CAMNODE"))
        {
            // Camera nodes are routed by name: TeleportNode becomes a config node, LevelSelectNode
            // a camera node, and a bossRush node in bonus mode is put first. Every other camera
            // node is appended.
            if(entityName.contains("TeleportNode".toUpperCase(Locale.ENGLISH))){
                CameraManager.addConfigNode(position, spawnProperties);
            }
            else if(entityName.contains("LevelSelectNode".toUpperCase(Locale.ENGLISH))){
                CameraManager.addCamNode(position, spawnProperties);
            }
            else if(LevelManager.isBonusMode && entityName.contains("bossRush".toUpperCase(Locale.ENGLISH))){
                // In normal mode a bossRush node falls through to the plain append in the else
                // branch below.
                CameraManager.addNodeFirst(position, spawnProperties);
            }
            else {
                CameraManager.addNode(position, spawnProperties);
            }
        }
        else if (type.equalsIgnoreCase("CAMRECT"))
        {
            // Camera rectangles are handed to CameraManager with their position and raw record.
            CameraManager.assignRects(position, spawnProperties);
        }
        else if(entityName.contains("Switch".toUpperCase(Locale.ENGLISH)))
        {
            Constants.loadSwitch();


            float bounds[] = GeometryUtils.parseFloatArray(spawnProperties.get("bounds"));
            // The switch takes rotation[0], the x component, where onSignal's entities use the z
            // component rotation[2]. It also takes bounds parsed from the raw record.
            InteractableSwitch isw = new InteractableSwitch(position[0], position[1], rotation[0], extendedProperties, bounds);
            String src = spawnProperties.get("name");
            m.objects.add(isw);
            m.animatedObjects.add(isw);
            // onInitialize runs after the switch is in both lists and before it is filed by name.
            isw.onInitialize();
            MapManager.objectsByName.put(src, isw);
            isw.name = src;


        }
        else if(entityName.contains("SoundNode".toUpperCase(Locale.ENGLISH))){
            // The sound node is given the uppercased name while its objectsByName key uses the
            // original case. Its position is built from x and y only.
            EntityCreator.addEntity(m, new SoundNode(entityName, new com.taltavik.collision.Vector3(position[0], position[1]), spawnProperties, extendedProperties), name);
        }
        // A keepAlive attribute, or ALIVE anywhere in the name, marks the last element of
        // m.objects persistent. The size check keeps an empty list from throwing here.
        if(extendedProperties.containsKey("keepAlive") || entityName.contains("Alive".toUpperCase(Locale.ENGLISH))){
            // Records that add nothing to m.objects, such as camera nodes and level-select areas,
            // leave an earlier object as the last element.
            if(m.objects.size() != 0)
                m.objects.get(m.objects.size() - 1).persistent = true;
        }
        // The persistent check reads the last element of m.objects without a size check, so an
        // empty list throws. The exception is caught and logged, and nothing else happens. The
        // contains check stops duplicate entries.
        try {
            if (m.objects.get(m.objects.size() - 1).persistent) {
                if (MapManager.persistentObjects == null)
                    MapManager.persistentObjects = new ItemList<>();
                if (!MapManager.persistentObjects.contains(m.objects.get(m.objects.size() - 1)))
                    MapManager.persistentObjects.add(m.objects.get(m.objects.size() - 1));

            }
        }catch (Exception e){
            // This log line is the only trace left when m.objects is empty at this point.
            DebugManager.logDevice("last element is absent!!!");
        }

    }

    /**
     * Links a collider to the objects it belongs to. Only colliders whose names contain one of
     * seven fragments are handled, including treadmill; any other collider is ignored.
     */
    @Override
    public void onEntityEvent(Collider e, MapWrapper<String, String> template) {
        // The collider's name is uppercased with the English locale, as entity names are elsewhere
        // in this class, before the fragments are tested.
        String type = e.name.toUpperCase(Locale.ENGLISH);
        if (type.contains("polyCollider".toUpperCase(Locale.ENGLISH)) || type.contains("platformCollider".toUpperCase(Locale.ENGLISH)) || type.contains("colliderSecretArea".toUpperCase(Locale.ENGLISH)) || type.contains("bossCollider".toUpperCase(Locale.ENGLISH)) || type.contains("fishCollider".toUpperCase(Locale.ENGLISH)) || type.contains("deathCollider".toUpperCase(Locale.ENGLISH)) || type.contains("treadmill".toUpperCase(Locale.ENGLISH))) {
            // belongsTo is a comma-separated list of owner names, for example "platA,platB". Both
            // owners are then linked to this same collider.
            String belongsTo = e.properties.get("belongsTo");
            if (belongsTo != null) {
                // The split result replaces the belongsToNames field, whose earlier contents are
                // discarded.
                belongsToNames = belongsTo.split(",");
                for(int i = 0; i < belongsToNames.length; ++i){
                    // Each owner is looked up by exact name, including case and any spaces around
                    // the commas. A missing name yields null, which fails every instanceof test,
                    // so it is silently skipped.
                    GameObject g = MapManager.objectsByName.get(belongsToNames[i]);
                    DebugManager.logLevel("Collider: "+type +" belongsTo: "+ g, (short) 1);
                    // PathPlatform owners get the collider as their linked platform,
                    // SecretAreaTimer owners as their trigger, and RopedObject owners as a rope.
                    // Owners of any other class are left unchanged.
                    if (g instanceof PathPlatform)
                        ((PathPlatform) g).setLinkedPlatform(e);
                    else if (g instanceof SecretAreaTimer)
                       ((SecretAreaTimer) g).setTrigger(e);
                     else if(g instanceof RopedObject){
                       ((RopedObject)g).attachRope(e);
                   }
                }
            }
        }
    }
}
