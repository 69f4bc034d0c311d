/*
 * Plays test map 903, which holds a single flower turret. One test checks that quitting the level
 * returns to a menu that still works. The other checks that the turret's shot starts at its bullet
 * bone and travels right for rotation 0.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.esotericsoftware.spine.Bone;
import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.GamePlayView;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level 903, a map of the tests' own, names only a flower turret, at (700,900), turned 0. */
@RunWith(RobolectricTestRunner.class)
public class FlowerTurretTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own host.
	 */
	private final LauncherHost host = new LauncherHost(800, 480);

	@Test
	public void quittingTheTurretsLevelLeavesForAMenuThatStillWorks() throws Exception {
		host.enterOwnLevel(903);
		// Quitting releases the turret shot's images; its impact frames, cut from a packed page,
		// go with the page.
		host.quitLevel();
		// A tap at the screen's centre, after which StoreScreen must show within 300 frames.
		host.tap(400, 240);
		host.expect("StoreScreen", 300);
	}

	@Test
	public void theTurretFiresFromItsBulletBoneAlongItsRotation() throws Exception {
		host.enterOwnLevel(903);
		FlowerTurret turret = (FlowerTurret) MapManager.objectsByName.get("EnemyFlowerTurret");
		Bone bullet = turret.animator.spineActor.skeleton.findBone("bullet");
		TurretShot shot = null;
		// Scans the world each frame, up to 200 frames, and stops after the first frame in which
		// any TurretShot exists.
		for (int i = 0; i < 200 && shot == null; i++) {
			host.frame();
			for (int j = 0; j < GamePlayView.world.objects.size(); j++)
				if (GamePlayView.world.objects.get(j) instanceof TurretShot) shot = (TurretShot) GamePlayView.world.objects.get(j);
		}
		assertNotNull("the turret fired", shot);
		// The expected start is the turret's position plus the bone's world coordinates, with a
		// tolerance of 5 in x and 1 in y.
		assertEquals(turret.position.x + bullet.getWorldX(), shot.position.x, 5);
		assertEquals(turret.position.y + bullet.getWorldY(), shot.position.y, 1);

		// Turned 0, it fires right, 5 a frame.
		float x = shot.position.x;
		host.run(20);
		// 20 frames at 5 a frame gives x + 100, within 5, with y unchanged.
		assertEquals(x + 100, shot.position.x, 5);
		assertEquals(turret.position.y + bullet.getWorldY(), shot.position.y, 1);
	}
}
