/*
 * Builds a one-bone skeleton with a single empty one-second animation and counts update calls to
 * check when SpineActor reports, through its listener's onSignal, that a loop has finished.
 */
package com.taltavik.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SpineActorTest {
	private final List<Integer> finished = new ArrayList<>();

	private SpineActor oneSecondAnimation() {
		new GameApp(null);
		// PlatformUtils' state is set up only when hashLookup is still null, so later tests in the
		// same JVM reuse it.
		if (PlatformUtils.hashLookup == null) PlatformUtils.initState();
		SkeletonData data = new SkeletonData();
		data.getBones().add(new BoneData(0, "root", null));
		data.getAnimations().add(new Animation("idle", new Array<>(), 1f));
		return new SpineActor(new ActorListener() {
			@Override public void onSignal(int id) { finished.add(id); }
			@Override public void onSignalValue(int id, float value, String text) { }
		}, null, data);
	}

	@Test
	public void countedLoopsReportTheirEndOnceAndEndlessLoopsNever() {
		SpineActor actor = oneSecondAnimation();
		int idle = PlatformUtils.hashAndStore("idle");

		// Three plays of a one-second animation at 60 updates a second.
		actor.playAnimationLoops(idle, 3);
		// 170 updates are 2.83 seconds, short of the 180 updates that three plays take, so nothing
		// has ended yet.
		for (int i = 0; i < 170; i++) actor.update();
		assertTrue(finished.isEmpty());
		// After 210 updates, or 3.5 seconds, the end has been reported exactly once, with the
		// animation's id.
		for (int i = 0; i < 40; i++) actor.update();
		assertEquals(List.of(idle), finished);
		for (int i = 0; i < 200; i++) actor.update();
		assertEquals(1, finished.size());

		finished.clear();
		// true asks for endless looping, so 400 updates, more than six plays, report nothing and
		// the animation stays current.
		actor.playAnimation(idle, true);
		for (int i = 0; i < 400; i++) actor.update();
		assertTrue(finished.isEmpty());
		assertEquals("idle", actor.getAnimationName());
	}
}
