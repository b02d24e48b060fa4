/*
 * Checks the Upgrade screen: one button must open the app's store page with a view intent, and the
 * other must finish the activity. On small screens the text and both buttons must have a text
 * size.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	@Test
	public void upgradeOpensTheStoreAndNotNowCloses() {
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class).setup().get();
		upgrade.findViewById(R.id.upgrade).performClick();
		Intent store = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=it.bravetro.cento", store.getDataString());

		upgrade.findViewById(R.id.notnow).performClick();
		// Not now starts nothing and only finishes the screen.
		assertTrue(upgrade.isFinishing());
	}

	@Test
	@Config(qualifiers = "small")
	public void onASmallScreenTheTextAndTheButtonsShow() {
		Upgrade upgrade = Robolectric.buildActivity(Upgrade.class).setup().get();
		for (int id : new int[] { R.id.AlertUpgrade, R.id.upgrade, R.id.notnow })
			assertTrue(((TextView) upgrade.findViewById(id)).getTextSize() > 0);
	}
}
