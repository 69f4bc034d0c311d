package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.collision.GameObject;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.platform.BreakablePlatform;
import com.taltavik.newgameproject.platform.CollapsingPlatform;
import com.taltavik.newgameproject.platform.PathPlatform;
import com.taltavik.newgameproject.platform.RespawningPlatform;
import com.taltavik.newgameproject.platform.RollerCoaster;
import com.taltavik.newgameproject.platform.SawPlatform;
import com.taltavik.newgameproject.platform.SwingingVine;
import com.taltavik.newgameproject.platform.ThemedPlatform;
import com.taltavik.newgameproject.platform.TimedPlatform;
import com.taltavik.newgameproject.sound.SoundNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Level 900 is a map of the tests' own (src/test/resources/maps/level900.map) that names each
 * object kind that is not an enemy once, beside the player's start.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelObjectsTest {
	@Test
	public void aMapNamingEveryObjectKindLoadsAndPlaysWithNothingThrown() throws Exception {
		// What the game prints of a caught exception, and its log (where a thread's crash is told).
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(log, true));
		ShadowLog.stream = System.err;
		try {
			LauncherHost host = new LauncherHost(800, 480);
			host.enterOwnLevel(900);
			// The player is carried along the level, so that each object comes into view and plays.
			for (int x = 400; x < 28000; x += 1200) {
				GamePlayView.player.setPosition3(x, 780);
				host.run(40);
			}
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("Exception"));
		Object[][] kinds = {{"CheckPoint1", FlowerCheckpoint.class}, {"CheckPointInvisible1", FlowerCheckpoint.class},
				{"Mashroom1", SpringPlayer.class}, {"Tyre1", SpringPlayer.class}, {"Jumper1", SpringPlayer.class},
				{"CloudPlatform1", SpringPlayer.class}, {"CannonWithPath1", RotatingCannon.class},
				{"UserInputCannon1", RotatingCannon.class}, {"CloudPlatformBreaking1", CollapsingPlatform.class},
				{"inOutPlatform1", TimedPlatform.class}, {"PathFollowPlatform1", PathPlatform.class},
				{"LiftPlatform1", RespawningPlatform.class}, {"DescendingPlatform1", ThemedPlatform.class},
				{"cableCartPlatform1", SwingingVine.class}, {"treadmill1", RopedObject.class}, {"saw_blade1", SawPlatform.class},
				{"Switch1", InteractableSwitch.class}, {"Door1", DoorObject.class}, {"ObjectSpawner1", ObjectSpawner.class},
				{"SmallHealth1", CandyPickup.class}, {"1UP1", CandyPickup.class}, {"candyPot1", CandyPickup.class},
				{"direction1", ProximityTrigger.class}, {"RollerCoaster1", RollerCoaster.class},
				{"IlandSwing1", SwingObject.class}, {"TreasureShell1", CandyTreasure.class}, {"rainbowStoneTreasure1", CandyTreasure.class},
				{"randomEgg1", PlayerDino.class},
				{"greenDino1", PlayerDino.class}, {"pinkDino1", PlayerDino.class}, {"chingzilla1", PlayerDino.class},
				{"HeavyBox1", PlayerActor.class}, {"tutorial1", CountedActivator.class}, {"mushroomdeco1", ParallaxBoneActor.class},
				{"parrot1", MovingAnimatedObject.class}, {"batFly1", Butterfly.class}, {"SoundNode1", SoundNode.class}};
		for (Object[] kind : kinds) {
			GameObject object = MapManager.objectsByName.get((String) kind[0]);
			assertTrue(kind[0] + " is " + object, ((Class<?>) kind[1]).isInstance(object));
		}
		// A collapsing platform is not registered by name.
		boolean collapsing = false;
		for (int i = 0; i < GamePlayView.world.objects.size(); i++) {
			collapsing |= GamePlayView.world.objects.get(i) instanceof BreakablePlatform;
		}
		assertTrue(collapsing);
	}

	@Test
	public void eachTreasureAddsItsOwnValueToTheCandies() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		int before = FruitManager.getFruitCount();
		int values = 0;
		for (String name : new String[] {"CrystleWingTreasure1", "TreasureShell1"}) {
			CandyTreasure treasure = (CandyTreasure) MapManager.objectsByName.get(name);
			for (int i = 0; i < 120 && !treasure.collected; i++) {
				GamePlayView.player.setPosition3(treasure.position.x, treasure.position.y);
				host.frame();
			}
			assertTrue(name + " collected", treasure.collected);
			values += treasure.candyValue;
		}
		// The second treasure adds its own value, not the running total of both.
		assertEquals(values, FruitManager.getFruitCount() - before);
	}

	@Test
	public void aSpawnerOfOneAtATimeSpawnsItsWholeCount() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		// ObjectSpawner1 (at 8300) spawns two small healths, the next only once the last is gone.
		Set<GameObject> spawned = new HashSet<>();
		for (int i = 0; i < 800; i++) {
			// Away while the first one lies for a few of its intervals, then over the spawner, picking up each.
			GamePlayView.player.setPosition3(i < 400 ? 8000 : 8300, i < 400 ? 780 : 900);
			host.frame();
			for (int j = 0; j < GamePlayView.world.objects.size(); j++) {
				GameObject object = GamePlayView.world.objects.get(j);
				if (object instanceof CandyPickup && object.position.x == 8300) spawned.add(object);
			}
		}
		assertEquals(2, spawned.size());
	}
}
