/*
 * Checks what Start does with the server's answer on the current version. A different version must
 * open Upgrade. The same version must open nothing and store today's date under check in the
 * preferences file.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends ServerTest {

	@Test
	public void aNewerServerVersionOpensUpgrade() {
		// 2.0 is meant to differ from the app's version, so that Start sends the player to
		// Upgrade.
		server.setVersion("2.0");
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals(Upgrade.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSameVersionOpensNothingAndSavesTheCheck() {
		server.setVersion("1.0");
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertNull(shadowOf(start).getNextStartedActivity());
		// The saved date must match today in yyyy-MM-dd form, so a run that crosses midnight can
		// fail.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				start.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("check", ""));
	}
}
