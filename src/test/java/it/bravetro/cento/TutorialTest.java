/*
 * Walks the five-page Tutorial under Robolectric. Each click of the one button must swap in the
 * title, text and background of the next page. After the last page, the button must read START!
 * and open Start. A small-screen run checks that the button text still has a size.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void walksFivePagesThenOpensStart() {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		TextView title = tutorial.findViewById(R.id.titletutorial);
		TextView text = tutorial.findViewById(R.id.texttutorial);
		Button next = tutorial.findViewById(R.id.button);
		assertEquals(tutorial.getString(R.string.titletutorial01), title.getText().toString());
		// The background is matched by the drawable resource it was created from, not by its
		// pixels.
		assertEquals(R.drawable.tutorial01, shadowOf(tutorial.tutorial.getBackground()).getCreatedFromResId());

		// Names are built from the page number, so page 3 must show titletutorial03,
		// texttutorial03 and tutorial03.
		for (int page = 2; page <= 5; page++) {
			next.performClick();
			int titleId = tutorial.getResources().getIdentifier("titletutorial0" + page, "string", tutorial.getPackageName());
			int textId = tutorial.getResources().getIdentifier("texttutorial0" + page, "string", tutorial.getPackageName());
			int imageId = tutorial.getResources().getIdentifier("tutorial0" + page, "drawable", tutorial.getPackageName());
			assertEquals(tutorial.getString(titleId), title.getText().toString());
			assertEquals(tutorial.getString(textId), text.getText().toString());
			assertEquals(imageId, shadowOf(tutorial.tutorial.getBackground()).getCreatedFromResId());
		}
		assertEquals("START!", next.getText().toString());
		// On the last page no activity has been started yet; only the next click leaves.
		assertEquals(null, shadowOf(tutorial).getNextStartedActivity());

		next.performClick();
		Intent started = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(Start.class.getName(), started.getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "small")
	public void onASmallScreenTheButtonShowsItsWord() {
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class).setup().get();
		assertTrue(((Button) tutorial.findViewById(R.id.button)).getTextSize() > 0);
	}
}
