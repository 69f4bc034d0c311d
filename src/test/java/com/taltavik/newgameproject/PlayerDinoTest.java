/*
 * Drops the player onto level 900's green dino pickup and checks the dino that results. It
 * replaces GamePlayView.player, runs with the right control and hands the player back at its
 * death. It also stands without falling when its centre is over the pit's edge.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.collision.MapManager;
import com.taltavik.newgameproject.android.LauncherHost;
import com.taltavik.newgameproject.state.PlayerCharacter;
import com.taltavik.newgameproject.state.PlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDinoTest {
	@Test
	public void theGreenDinoPickupTurnsThePlayerIntoTheDinoWhoRunsAndAtItsDeathGivesHimBack() throws Exception {
		LauncherHost host = dropOntoTheGreenDino();
		assertTrue(GamePlayView.player + "", GamePlayView.player instanceof PlayerCharacter);
		float x = GamePlayView.player.position.x;
		host.touch(MotionEvent.ACTION_DOWN, 184, 403);
		host.run(20);
		host.touch(MotionEvent.ACTION_UP, 184, 403);
		// 20 frames of the right control must move the dino more than 50 units.
		assertTrue(GamePlayView.player.position.x + "", GamePlayView.player.position.x > x + 50);
		GamePlayView.player.triggerDeath();
		host.run(60);
		// An exact class check, so a PlayerCharacter still in place fails even though it is a
		// PlayerController.
		assertTrue(GamePlayView.player + "", GamePlayView.player.getClass() == PlayerController.class);
	}

	@Test
	public void theGreenDinoStandsAtTheGroundsEdgeWithOneFootOnIt() throws Exception {
		LauncherHost host = dropOntoTheGreenDino();
		PlayerController dino = GamePlayView.player;
		assertTrue(dino + "", dino instanceof PlayerCharacter);
		// Level 900's ground begins at x 250: the centre is put over the pit, the front foot on the ground.
		float y = dino.position.y;
		// x = 250 − 0.15 × width: a dino 100 wide stands at 235, its centre 15 left of where the
		// ground starts.
		dino.setPosition3(250 - dino.behaviour.getWidth() * 0.15f, y);
		host.run(30);
		// y staying within 10 of where it stood after 30 frames means the dino did not drop into
		// the pit.
		assertTrue(dino.position.x + "," + dino.position.y + " from " + y, Math.abs(dino.position.y - y) < 10);
	}

	/** Plays level 900 and drops the player onto its green dino pickup. */
	private static LauncherHost dropOntoTheGreenDino() throws Exception {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterOwnLevel(900);
		// The player is placed at the pickup's x, dropped from y 780 and given 60 frames to land
		// on it.
		GamePlayView.player.setPosition3(MapManager.objectsByName.get("greenDino1").position.x, 780);
		host.run(60);
		return host;
	}
}
