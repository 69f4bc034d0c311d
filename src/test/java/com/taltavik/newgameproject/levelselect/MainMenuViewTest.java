/*
 * Presses back on the main menu and inspects the latest dialog through Robolectric's ShadowDialog.
 * It must be a showing ButtonDialog with the exit question in R.id.message and exactly two buttons
 * in R.id.buttonPanel. Clicking child 0, the yes, must leave the launcher activity finishing.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerex.ddbwz.huawei.R;
import com.taltavik.newgameproject.android.ButtonDialog;
import com.taltavik.newgameproject.android.LauncherHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuViewTest {
	@Test
	public void backOnTheMenuAsksToExitAndYesClosesTheGame() {
		LauncherHost host = new LauncherHost(800, 480);
		host.enterMainMenu();

		host.key(KeyEvent.KEYCODE_BACK);
		host.run(2);
		ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("DO YOU WANT TO EXIT THE LAB?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		LinearLayout buttons = dialog.findViewById(R.id.buttonPanel);
		assertEquals(2, buttons.getChildCount());

		buttons.getChildAt(0).performClick();
		host.run(2);
		assertTrue(host.launcher.isFinishing());
	}
}
