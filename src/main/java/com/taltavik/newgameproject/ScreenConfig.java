/*
 * Turns one text spawn entry into a live game object and records it in the running level's shared
 * state. spawnObject splits the entry on commas, upper-cases the name and reads optional
 * coordinates. It then tests the name against a fixed chain of substrings, and the first match
 * wins. Most matches call a Constants loading method, build the object, and add it to
 * GamePlayView.world's objects and animatedObjects lists; enemies and a few others are also stored
 * in MapManager.objectsByName. GamePlayView.world must be set before any non-empty call, because
 * the final layer step always reads its objects list, and GamePlayView.player must be set before a
 * player entry.
 */
package com.taltavik.newgameproject;

import com.taltavik.bitmap.MapWrapper;
import com.taltavik.collision.Actor;
import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.debug.DebugManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.enemies.Ghost;
import com.taltavik.newgameproject.enemies.BeeEnemy;
import com.taltavik.newgameproject.enemies.CactusEnemy;
import com.taltavik.newgameproject.enemies.CreetEnemy;
import com.taltavik.newgameproject.enemies.EnemyMummy;
import com.taltavik.newgameproject.enemies.EnemyOldMonk;
import com.taltavik.newgameproject.enemies.Hen;
import com.taltavik.newgameproject.enemies.JumpingEnemy;
import com.taltavik.newgameproject.enemies.Monkey;
import com.taltavik.newgameproject.enemies.PigEnemy;
import com.taltavik.newgameproject.enemies.RedIndianEnemy;
import com.taltavik.newgameproject.enemies.RomiEnemy;
import com.taltavik.newgameproject.enemies.TrunkEnemy;
import com.taltavik.newgameproject.enemies.WitchEnemy;
import com.taltavik.newgameproject.enemies.WolfEnemy;

import java.util.Locale;

/**
 * Holds only the static spawnObject, so callers never create an instance; every piece of state it
 * changes lives in GamePlayView and MapManager, plus the CameraManager target.
 */
public class ScreenConfig {
    // Spawns the object described by "name[,x,y]"; coordinates are relative to the camera offset.
    public static void spawnObject(String str) {
        // x and y hold the parsed coordinates. Every branch except the player adds them to the camera
        // offset to get the world position.
        float x;
        float y;
        // A null or empty entry returns before anything is parsed, logged or added, so the
        // trailing layer step is skipped as well.
        if (str == null || str.isEmpty()) {
            return;
        }
        // Only split[0] names the object; split[1] and split[2] are read only when at least one
        // comma is present, and any fields after the third are ignored.
        String[] split = str.split(",");
        // Upper-casing with Locale.ENGLISH, and doing the same to every literal below, makes
        // matching case-insensitive and independent of the device's default locale. So
        // "enemybeestand" and "EnemyBeeStand" pick the same branch. The objectsByName keys below
        // use this same upper-cased form.
        String upperCase = split[0].toUpperCase(Locale.ENGLISH);
        // The name is logged before any branch runs, so a log line appears even for names that end
        // up spawning nothing.
        DebugManager.logLevel("ObjectName " + upperCase, (short) 1);
        // For example, "EnemyBeeStand,50,-20" gives x = 50 and y = -20, so the bee spawns at
        // cameraOffset plus (50, -20).
        if (split.length > 1) {
            // Float.parseFloat trims surrounding spaces, so "Hen, 5, 6" parses. A non-numeric
            // field throws NumberFormatException. An entry with a single number, such as "Hen,5",
            // throws ArrayIndexOutOfBoundsException at split[2]. In both cases the exception comes
            // before anything is added.
            float parseFloat = Float.parseFloat(split[1]);
            DebugManager.logLevel("x " + parseFloat, (short) 1);
            y = Float.parseFloat(split[2]);
            DebugManager.logLevel("y " + y, (short) 1);
            x = parseFloat;
        } else {
            // With no coordinates both default to 100, so a bare "EnemyGhost" spawns at
            // cameraOffset plus (100, 100), while a bare player entry moves the player to exactly
            // (100, 100).
            x = 100.0f;
            y = 100.0f;
        }
        // Branches are tested top to bottom and the first substring match wins, so any name
        // containing PLAYER anywhere lands here. Order also matters wherever one key contains
        // another; the Hen and Trunk branches below rely on this.
        if (upperCase.contains("player".toUpperCase(Locale.ENGLISH))) {
            // The player is moved to x, y without the camera offset. It is not added to
            // world.objects, so the trailing layer step acts on whatever object was already last.
            GamePlayView.player.setPosition(x, y);
            // The camera is pointed at the player on every player entry, even when it already
            // follows it.
            CameraManager.setTarget(GamePlayView.player);
        } else if (upperCase.contains("RedBomb".toUpperCase(Locale.ENGLISH))) {
            Constants.loadJumpingEnemyAssets();
            JumpingEnemy jumpingEnemy = new JumpingEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            // Each spawning branch adds its object to both objects and animatedObjects; objects is
            // the list the trailing layer step reads its last element from.
            GamePlayView.world.objects.add(jumpingEnemy);
            GamePlayView.world.animatedObjects.add(jumpingEnemy);
            // The key is the upper-cased name alone, without the coordinates, so two entries with
            // the same name use one key in objectsByName.
            MapManager.objectsByName.put(upperCase, jumpingEnemy);
        } else if (upperCase.contains("EnemyOldMonkWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadOldMonk(false);
            // The third constructor argument picks the variant for each name. Here Walk passes 1
            // and Stand passes 0, the same values the pig branches use.
            EnemyOldMonk enemyOldMonk = new EnemyOldMonk(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            enemyOldMonk.initialize();
            // Setting the layer here covers the case where this enemy is not last in objects; when
            // it is last, the trailing step assigns the same value again.
            enemyOldMonk.layer = enemyOldMonk;
            GamePlayView.world.objects.add(enemyOldMonk);
            GamePlayView.world.animatedObjects.add(enemyOldMonk);
            MapManager.objectsByName.put(upperCase, enemyOldMonk);
        } else if (upperCase.contains("EnemyOldMonkStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadOldMonk(false);
            EnemyOldMonk enemyOldMonk2 = new EnemyOldMonk(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            enemyOldMonk2.initialize();
            enemyOldMonk2.layer = enemyOldMonk2;
            GamePlayView.world.objects.add(enemyOldMonk2);
            GamePlayView.world.animatedObjects.add(enemyOldMonk2);
            MapManager.objectsByName.put(upperCase, enemyOldMonk2);
        } else if (upperCase.contains("EnemyPigStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadPig(false);
            PigEnemy pigEnemy = new PigEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            pigEnemy.initialize();
            pigEnemy.layer = pigEnemy;
            GamePlayView.world.objects.add(pigEnemy);
            GamePlayView.world.animatedObjects.add(pigEnemy);
            MapManager.objectsByName.put(upperCase, pigEnemy);
        } else if (upperCase.contains("EnemyPigWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadPig(false);
            PigEnemy pigEnemy2 = new PigEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            pigEnemy2.initialize();
            pigEnemy2.layer = pigEnemy2;
            GamePlayView.world.objects.add(pigEnemy2);
            GamePlayView.world.animatedObjects.add(pigEnemy2);
            MapManager.objectsByName.put(upperCase, pigEnemy2);
        } else if (upperCase.contains("EnemyCreetWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadCreet(false);
            // The Creet, witch, Romi, red-Indian and mummy constructors also take a map. Each
            // spawn passes its own new, empty MapWrapper, so none of these enemies gets entries
            // from the spawn text.
            CreetEnemy creetEnemy = new CreetEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, new MapWrapper<String, String>());
            creetEnemy.initialize();
            creetEnemy.layer = creetEnemy;
            GamePlayView.world.objects.add(creetEnemy);
            GamePlayView.world.animatedObjects.add(creetEnemy);
            MapManager.objectsByName.put(upperCase, creetEnemy);
        } else if (upperCase.contains("EnemyWitchAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWitch(false);
            // EnemyWitchAttack passes 3 and EnemyWitchFly passes 0; for Creet, Walk passes 0 and
            // Lavitate passes 1.
            WitchEnemy witchEnemy = new WitchEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 3, new MapWrapper<String, String>());
            witchEnemy.initialize();
            witchEnemy.layer = witchEnemy;
            GamePlayView.world.objects.add(witchEnemy);
            GamePlayView.world.animatedObjects.add(witchEnemy);
            MapManager.objectsByName.put(upperCase, witchEnemy);
        } else if (upperCase.contains("EnemyWitchFly".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWitch(false);
            WitchEnemy witchEnemy2 = new WitchEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, new MapWrapper<String, String>());
            witchEnemy2.initialize();
            witchEnemy2.layer = witchEnemy2;
            GamePlayView.world.objects.add(witchEnemy2);
            GamePlayView.world.animatedObjects.add(witchEnemy2);
            MapManager.objectsByName.put(upperCase, witchEnemy2);
        } else if (upperCase.contains("EnemyCreetLavitate".toUpperCase(Locale.ENGLISH))) {
            Constants.loadCreet(false);
            CreetEnemy creetEnemy2 = new CreetEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1, new MapWrapper<String, String>());
            creetEnemy2.initialize();
            creetEnemy2.layer = creetEnemy2;
            GamePlayView.world.objects.add(creetEnemy2);
            GamePlayView.world.animatedObjects.add(creetEnemy2);
            MapManager.objectsByName.put(upperCase, creetEnemy2);
        } else if (upperCase.contains("random".toUpperCase(Locale.ENGLISH))) {
            PlayerDino playerDino = new PlayerDino(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 11, 100);
            GamePlayView.world.objects.add(playerDino);
            GamePlayView.world.animatedObjects.add(playerDino);
        } else if (upperCase.contains("pet".toUpperCase(Locale.ENGLISH))) {
            PlayerDino playerDino2 = new PlayerDino(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 18, 100);
            GamePlayView.world.objects.add(playerDino2);
            GamePlayView.world.animatedObjects.add(playerDino2);
        } else if (upperCase.contains("Jumbo".toUpperCase(Locale.ENGLISH))) {
            PlayerDino playerDino3 = new PlayerDino(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 15, 100);
            GamePlayView.world.objects.add(playerDino3);
            GamePlayView.world.animatedObjects.add(playerDino3);
        } else if (upperCase.contains("EnemyRomiLavitate".toUpperCase(Locale.ENGLISH))) {
            Constants.loadRomi(false);
            RomiEnemy romiEnemy = new RomiEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 3, new MapWrapper<String, String>());
            romiEnemy.initialize();
            romiEnemy.layer = romiEnemy;
            GamePlayView.world.objects.add(romiEnemy);
            GamePlayView.world.animatedObjects.add(romiEnemy);
            MapManager.objectsByName.put(upperCase, romiEnemy);
        } else if (upperCase.contains("EnemyRomiStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadRomi(false);
            RomiEnemy romiEnemy2 = new RomiEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, new MapWrapper<String, String>());
            romiEnemy2.initialize();
            romiEnemy2.layer = romiEnemy2;
            GamePlayView.world.objects.add(romiEnemy2);
            GamePlayView.world.animatedObjects.add(romiEnemy2);
            MapManager.objectsByName.put(upperCase, romiEnemy2);
        } else if (upperCase.contains("EnemyWolfAttacking".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWolf(false);
            WolfEnemy wolfEnemy = new WolfEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            wolfEnemy.initialize();
            wolfEnemy.layer = wolfEnemy;
            GamePlayView.world.objects.add(wolfEnemy);
            GamePlayView.world.animatedObjects.add(wolfEnemy);
            MapManager.objectsByName.put(upperCase, wolfEnemy);
        } else if (upperCase.contains("EnemyWolfHopAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWolf(false);
            WolfEnemy wolfEnemy2 = new WolfEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 3);
            wolfEnemy2.initialize();
            wolfEnemy2.layer = wolfEnemy2;
            GamePlayView.world.objects.add(wolfEnemy2);
            GamePlayView.world.animatedObjects.add(wolfEnemy2);
            MapManager.objectsByName.put(upperCase, wolfEnemy2);
        } else if (upperCase.contains("EnemyWolfStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWolf(false);
            WolfEnemy wolfEnemy3 = new WolfEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            wolfEnemy3.initialize();
            wolfEnemy3.layer = wolfEnemy3;
            GamePlayView.world.objects.add(wolfEnemy3);
            GamePlayView.world.animatedObjects.add(wolfEnemy3);
            MapManager.objectsByName.put(upperCase, wolfEnemy3);
        } else if (upperCase.contains("EnemyWolfWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadWolf(false);
            WolfEnemy wolfEnemy4 = new WolfEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            wolfEnemy4.initialize();
            wolfEnemy4.layer = wolfEnemy4;
            GamePlayView.world.objects.add(wolfEnemy4);
            GamePlayView.world.animatedObjects.add(wolfEnemy4);
            MapManager.objectsByName.put(upperCase, wolfEnemy4);
        } else if (upperCase.contains("EnemyGhost".toUpperCase(Locale.ENGLISH))) {
            Constants.loadGhost(false);
            Ghost ghost = new Ghost(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            ghost.initialize();
            ghost.layer = ghost;
            GamePlayView.world.objects.add(ghost);
            GamePlayView.world.animatedObjects.add(ghost);
            MapManager.objectsByName.put(upperCase, ghost);
        } else if (upperCase.contains("EnemyBeeStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadPufferAndBee(false);
            BeeEnemy beeEnemy = new BeeEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            beeEnemy.initialize();
            beeEnemy.layer = beeEnemy;
            GamePlayView.world.objects.add(beeEnemy);
            GamePlayView.world.animatedObjects.add(beeEnemy);
            MapManager.objectsByName.put(upperCase, beeEnemy);
        } else if (upperCase.contains("EnemyMonkeyWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadMonkey(false);
            Monkey monkey = new Monkey(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, 0.5f);
            monkey.initialize();
            monkey.layer = monkey;
            GamePlayView.world.objects.add(monkey);
            GamePlayView.world.animatedObjects.add(monkey);
            MapManager.objectsByName.put(upperCase, monkey);
        } else if (upperCase.contains("EnemyMonkeyStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadMonkey(false);
            Monkey monkey2 = new Monkey(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1, 0.5f);
            monkey2.initialize();
            monkey2.layer = monkey2;
            GamePlayView.world.objects.add(monkey2);
            GamePlayView.world.animatedObjects.add(monkey2);
            MapManager.objectsByName.put(upperCase, monkey2);
        } else if (upperCase.contains("EnemyRedIndianAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadRedIndian(false);
            RedIndianEnemy redIndianEnemy = new RedIndianEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2, new MapWrapper<String, String>());
            redIndianEnemy.initialize();
            redIndianEnemy.layer = redIndianEnemy;
            GamePlayView.world.objects.add(redIndianEnemy);
            GamePlayView.world.animatedObjects.add(redIndianEnemy);
            MapManager.objectsByName.put(upperCase, redIndianEnemy);
        } else if (upperCase.contains("EnemyRedIndianWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadRedIndian(false);
            RedIndianEnemy redIndianEnemy2 = new RedIndianEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, new MapWrapper<String, String>());
            redIndianEnemy2.initialize();
            redIndianEnemy2.layer = redIndianEnemy2;
            GamePlayView.world.objects.add(redIndianEnemy2);
            GamePlayView.world.animatedObjects.add(redIndianEnemy2);
            MapManager.objectsByName.put(upperCase, redIndianEnemy2);
        } else if (upperCase.contains("EnemyCactusShoot".toUpperCase(Locale.ENGLISH))) {
            Constants.loadCactus(false);
            CactusEnemy cactusEnemy = new CactusEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            cactusEnemy.initialize();
            cactusEnemy.layer = cactusEnemy;
            GamePlayView.world.objects.add(cactusEnemy);
            GamePlayView.world.animatedObjects.add(cactusEnemy);
            MapManager.objectsByName.put(upperCase, cactusEnemy);
        } else if (upperCase.contains("EnemyCactusStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadCactus(false);
            CactusEnemy cactusEnemy2 = new CactusEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            cactusEnemy2.initialize();
            cactusEnemy2.layer = cactusEnemy2;
            GamePlayView.world.objects.add(cactusEnemy2);
            GamePlayView.world.animatedObjects.add(cactusEnemy2);
            MapManager.objectsByName.put(upperCase, cactusEnemy2);
        } else if (upperCase.contains("EnemyCactusWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadCactus(false);
            CactusEnemy cactusEnemy3 = new CactusEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            cactusEnemy3.initialize();
            cactusEnemy3.layer = cactusEnemy3;
            GamePlayView.world.objects.add(cactusEnemy3);
            GamePlayView.world.animatedObjects.add(cactusEnemy3);
            MapManager.objectsByName.put(upperCase, cactusEnemy3);
        } else if (upperCase.contains("EnemyHenWalkAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadHen(false);
            Hen hen = new Hen(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            hen.initialize();
            hen.layer = hen;
            GamePlayView.world.objects.add(hen);
            GamePlayView.world.animatedObjects.add(hen);
            MapManager.objectsByName.put(upperCase, hen);
        } else if (upperCase.contains("EnemyHenWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadHen(false);
            Hen hen2 = new Hen(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            hen2.initialize();
            hen2.layer = hen2;
            GamePlayView.world.objects.add(hen2);
            GamePlayView.world.animatedObjects.add(hen2);
            MapManager.objectsByName.put(upperCase, hen2);
        } else if (upperCase.contains("EnemyHenStandAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadHen(false);
            Hen hen3 = new Hen(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 3);
            hen3.initialize();
            hen3.layer = hen3;
            GamePlayView.world.objects.add(hen3);
            GamePlayView.world.animatedObjects.add(hen3);
            MapManager.objectsByName.put(upperCase, hen3);
        } else if (upperCase.contains("EnemyHenStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadHen(false);
            Hen hen4 = new Hen(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            hen4.initialize();
            hen4.layer = hen4;
            GamePlayView.world.objects.add(hen4);
            GamePlayView.world.animatedObjects.add(hen4);
            MapManager.objectsByName.put(upperCase, hen4);
        } else if (upperCase.contains("EnemyHenWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadHen(false);
            Hen hen5 = new Hen(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            hen5.initialize();
            hen5.layer = hen5;
            GamePlayView.world.objects.add(hen5);
            GamePlayView.world.animatedObjects.add(hen5);
            MapManager.objectsByName.put(upperCase, hen5);
        } else if (upperCase.contains("EnemyTrunkStandAttack".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTrunk(false);
            TrunkEnemy trunkEnemy = new TrunkEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 4);
            trunkEnemy.initialize();
            trunkEnemy.layer = trunkEnemy;
            GamePlayView.world.objects.add(trunkEnemy);
            GamePlayView.world.animatedObjects.add(trunkEnemy);
            MapManager.objectsByName.put(upperCase, trunkEnemy);
        } else if (upperCase.contains("EnemyBombShooterTrunk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTrunk(false);
            TrunkEnemy trunkEnemy2 = new TrunkEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 3);
            trunkEnemy2.initialize();
            trunkEnemy2.layer = trunkEnemy2;
            GamePlayView.world.objects.add(trunkEnemy2);
            GamePlayView.world.animatedObjects.add(trunkEnemy2);
            MapManager.objectsByName.put(upperCase, trunkEnemy2);
        } else if (upperCase.contains("EnemyBombThowerTrunk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTrunk(false);
            TrunkEnemy trunkEnemy3 = new TrunkEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2);
            trunkEnemy3.initialize();
            trunkEnemy3.layer = trunkEnemy3;
            GamePlayView.world.objects.add(trunkEnemy3);
            GamePlayView.world.animatedObjects.add(trunkEnemy3);
            MapManager.objectsByName.put(upperCase, trunkEnemy3);
        } else if (upperCase.contains("EnemyTrunkStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTrunk(false);
            TrunkEnemy trunkEnemy4 = new TrunkEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
            trunkEnemy4.initialize();
            trunkEnemy4.layer = trunkEnemy4;
            GamePlayView.world.objects.add(trunkEnemy4);
            GamePlayView.world.animatedObjects.add(trunkEnemy4);
            MapManager.objectsByName.put(upperCase, trunkEnemy4);
        } else if (upperCase.contains("EnemyTrunkWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadTrunk(false);
            TrunkEnemy trunkEnemy5 = new TrunkEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
            trunkEnemy5.initialize();
            trunkEnemy5.layer = trunkEnemy5;
            GamePlayView.world.objects.add(trunkEnemy5);
            GamePlayView.world.animatedObjects.add(trunkEnemy5);
            MapManager.objectsByName.put(upperCase, trunkEnemy5);
        } else if (upperCase.contains("EnemyMummyWalk".toUpperCase(Locale.ENGLISH))) {
            Constants.loadMummy(false);
            EnemyMummy enemyMummy = new EnemyMummy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, new MapWrapper<String, String>());
            enemyMummy.initialize();
            enemyMummy.layer = enemyMummy;
            GamePlayView.world.objects.add(enemyMummy);
            GamePlayView.world.animatedObjects.add(enemyMummy);
            MapManager.objectsByName.put(upperCase, enemyMummy);
        } else if (upperCase.contains("EnemyMummyFire".toUpperCase(Locale.ENGLISH))) {
            Constants.loadMummy(false);
            EnemyMummy enemyMummy2 = new EnemyMummy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 2, new MapWrapper<String, String>());
            enemyMummy2.initialize();
            enemyMummy2.layer = enemyMummy2;
            GamePlayView.world.objects.add(enemyMummy2);
            GamePlayView.world.animatedObjects.add(enemyMummy2);
            MapManager.objectsByName.put(upperCase, enemyMummy2);
        } else if (upperCase.contains("EnemyMummyStand".toUpperCase(Locale.ENGLISH))) {
            Constants.loadMummy(false);
            EnemyMummy enemyMummy3 = new EnemyMummy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1, new MapWrapper<String, String>());
            enemyMummy3.initialize();
            enemyMummy3.layer = enemyMummy3;
            GamePlayView.world.objects.add(enemyMummy3);
            GamePlayView.world.animatedObjects.add(enemyMummy3);
            MapManager.objectsByName.put(upperCase, enemyMummy3);
        } else if (!upperCase.contains("Static".toUpperCase(Locale.ENGLISH)) && !upperCase.contains("FireFly".toUpperCase(Locale.ENGLISH)) && !upperCase.contains("Boulder".toUpperCase(Locale.ENGLISH))) {
            // The four CandyPickup names pass these pairs: stoneSmall (0, 100), 1UP (4, 10), 2UP
            // (5, 10) and Health (8, 10). None of them calls initialize() or is stored in
            // objectsByName.
            if (upperCase.contains("stoneSmall".toUpperCase(Locale.ENGLISH))) {
                CandyPickup candyPickup = new CandyPickup(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0, 100);
                GamePlayView.world.objects.add(candyPickup);
                GamePlayView.world.animatedObjects.add(candyPickup);
            } else if (upperCase.contains("1UP".toUpperCase(Locale.ENGLISH))) {
                CandyPickup candyPickup2 = new CandyPickup(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 4, 10);
                GamePlayView.world.objects.add(candyPickup2);
                GamePlayView.world.animatedObjects.add(candyPickup2);
            } else if (upperCase.contains("2UP".toUpperCase(Locale.ENGLISH))) {
                CandyPickup candyPickup3 = new CandyPickup(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 5, 10);
                GamePlayView.world.objects.add(candyPickup3);
                GamePlayView.world.animatedObjects.add(candyPickup3);
            } else if (upperCase.contains("Health".toUpperCase(Locale.ENGLISH))) {
                CandyPickup candyPickup4 = new CandyPickup(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 8, 10);
                GamePlayView.world.objects.add(candyPickup4);
                GamePlayView.world.animatedObjects.add(candyPickup4);
            } else if (upperCase.contains("MonkeyRope".toUpperCase(Locale.ENGLISH))) {
                Constants.loadSwing();
                SwingObject swingObject = new SwingObject(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 4);
                GamePlayView.world.objects.add(swingObject);
                GamePlayView.world.animatedObjects.add(swingObject);
            } else if (upperCase.contains("CastleChain".toUpperCase(Locale.ENGLISH))) {
                Constants.loadSwing();
                SwingObject swingObject2 = new SwingObject(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
                GamePlayView.world.objects.add(swingObject2);
                GamePlayView.world.animatedObjects.add(swingObject2);
            } else if (upperCase.contains("HeavyBox".toUpperCase(Locale.ENGLISH))) {
                PlayerActor playerActor = new PlayerActor(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y);
                GamePlayView.world.objects.add(playerActor);
                GamePlayView.world.animatedObjects.add(playerActor);
                MapManager.objectsByName.put(upperCase, playerActor);
                playerActor.name = upperCase;
            } else if (upperCase.contains("snowBall".toUpperCase(Locale.ENGLISH))) {
                PlayerDino playerDino4 = new PlayerDino(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 16, 100);
                GamePlayView.world.objects.add(playerDino4);
                GamePlayView.world.animatedObjects.add(playerDino4);
                MapManager.objectsByName.put(upperCase, playerDino4);
                playerDino4.name = upperCase;
            } else if (!upperCase.contains("Sticky".toUpperCase(Locale.ENGLISH)) && !upperCase.contains("tyre".toUpperCase(Locale.ENGLISH))) {
                // EnemyBLACKBomb builds a JumpingEnemy with mode 1 after loading its assets; the
                // literal's mixed case does not matter once it is upper-cased.
                if (upperCase.contains("EnemyBLACKBomb".toUpperCase(Locale.ENGLISH))) {
                    Constants.loadJumpingEnemyAssets();
                    JumpingEnemy jumpingEnemy2 = new JumpingEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 1);
                    GamePlayView.world.objects.add(jumpingEnemy2);
                    GamePlayView.world.animatedObjects.add(jumpingEnemy2);
                    MapManager.objectsByName.put(upperCase, jumpingEnemy2);
                    jumpingEnemy2.name = upperCase;
                } else if (upperCase.contains("EnemyRedBomb".toUpperCase(Locale.ENGLISH))) {
                    Constants.loadJumpingEnemyAssets();
                    JumpingEnemy jumpingEnemy3 = new JumpingEnemy(GamePlayView.world.cameraOffset.x + x, GamePlayView.world.cameraOffset.y + y, 0);
                    GamePlayView.world.objects.add(jumpingEnemy3);
                    GamePlayView.world.animatedObjects.add(jumpingEnemy3);
                    MapManager.objectsByName.put(upperCase, jumpingEnemy3);
                    jumpingEnemy3.name = upperCase;
                }
            }
        }
        // This runs after every non-empty entry, including entries that added nothing, so for
        // those the element read is whatever was added earlier. If objects is empty here, the
        // index is -1.
        GameObject lastObject = GamePlayView.world.objects.get(GamePlayView.world.objects.size() - 1);
        // The instanceof check guards the cast to Actor, so objects that are not Actors keep their
        // current layer.
        if (lastObject instanceof Actor) {
            lastObject.layer = (Actor) lastObject;
        }
    }
}
