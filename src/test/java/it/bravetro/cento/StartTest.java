/*
 * Tests Start's home buttons and its fragment navigation. Each test opens Start with today's
 * version check already recorded. It then taps a view and reads either the intent Start launched
 * or the fragment now found by its tag. Back presses pop fragments before they finish the
 * activity.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Start start;

	@Before
	public void openStart() {
		// a version check made today: none is due
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("check", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		// The preference is written before setup, so Start finds it when built.
		start = Robolectric.buildActivity(Start.class).setup().get();
		// Pending fragment transactions run, so HOME is attached before the tests look it up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent clickAndGetStarted(int id) {
		return clickAndGetStarted(start.findViewById(id));
	}

	private Intent clickAndGetStarted(View button) {
		button.performClick();
		// getNextStartedActivity also removes the intent, so each call returns only what this
		// click started.
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void playSavesModeTwoAndOpensTheGame() {
		assertNotNull(start.getFragmentManager().findFragmentByTag("HOME"));
		Intent game = clickAndGetStarted(R.id.play);
		assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
		// Play stores mode 2 for MainActivity to read.
		assertEquals(2, start.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("playMode", 0));
	}

	@Test
	public void shareAndRateSendTheirIntents() {
		Intent chooser = clickAndGetStarted(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text carries the app's package id as a store query parameter.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=it.bravetro.cento&"));

		Intent rate = clickAndGetStarted(R.id.rate);
		// Rate opens the store page as a view intent's data.
		assertEquals("http://play.google.com/store/apps/details?id=it.bravetro.cento&hl=en", rate.getDataString());
	}

	@Test
	public void instructionsShowTheVideoAndBackPopsThem() {
		start.findViewById(R.id.instruction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The instruction click replaces HOME with INSTRUCTIONS once the transaction runs.
		assertNotNull(start.getFragmentManager().findFragmentByTag("INSTRUCTIONS"));
		assertEquals("https://video.example/puzzle100", clickAndGetStarted(R.id.videotutorial).getDataString());

		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back pops the back stack entry and brings HOME back.
		assertNull(start.getFragmentManager().findFragmentByTag("INSTRUCTIONS"));
		assertNotNull(start.getFragmentManager().findFragmentByTag("HOME"));
	}

	@Test
	public void infoLeadsToFacebookAndThePollAndBackPopsIt() {
		start.findViewById(R.id.info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(start.getFragmentManager().findFragmentByTag("INFO"));
		assertEquals("http://www.facebook.com/examplepuzzlepage", clickAndGetStarted(R.id.facebook).getDataString());
		ViewGroup buttons = (ViewGroup) start.findViewById(R.id.facebook).getParent();
		// The poll button has no id the test uses, so it is taken as the view right after
		// R.id.facebook in their parent.
		View poll = buttons.getChildAt(buttons.indexOfChild(start.findViewById(R.id.facebook)) + 1);
		assertEquals("http://www.puzzlegame.example/100/how-did-you-hear-about-100-puzzle-game/", clickAndGetStarted(poll).getDataString());

		start.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(start.getFragmentManager().findFragmentByTag("INFO"));
		// With INFO popped there is nothing left to pop, so a second back finishes Start.
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theCupTakesATapOverStats() {
		start = Robolectric.buildActivity(Start.class, new Intent().putExtra("Fragment", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(start.getFragmentManager().findFragmentByTag("STATS"));

		// a tap through the window at the cup's centre, as a finger gives it
		View cup = start.findViewById(R.id.tournamentpic);
		int[] at = new int[2];
		cup.getLocationInWindow(at);
		// The cup's centre in window coordinates.
		float x = at[0] + cup.getWidth() / 2f, y = at[1] + cup.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = start.getWindow().getDecorView();
		// Sent through the decor view, the events reach whatever view lies on top at that point,
		// so an overlapping view would take the tap instead.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// TOURNAMENT only appears if the tap reached the cup.
		assertNotNull(start.getFragmentManager().findFragmentByTag("TOURNAMENT"));
	}
}
