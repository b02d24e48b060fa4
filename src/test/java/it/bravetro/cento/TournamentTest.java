/*
 * Checks under Robolectric the weekly ranking that Start shows and the RankPlayerStats profile
 * that a ranked row opens. Each test builds the activity, waits until the stats layout is visible
 * and then reads the views. The main looper is idled before the countdown fields are read. The
 * last test expects an unknown player to close the wait dialog with an error toast.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TournamentTest extends ServerTest {

	@Test
	public void theWeeksBestAreListedAndLeadToTheirProfiles() throws Exception {
		// The rows asserted below follow from these scores: highest first, and bruno's 3100 and
		// 4400 show as his best, 4400.
		player("alba", 5200);
		signIn(player("bruno", 3100, 4400), "bruno");
		player("cleo", 2500);

		// With the Fragment extra set to 2, the test expects Start to show the fragment it then
		// finds under the TOURNAMENT tag.
		Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("Fragment", 2)).setup().get();
		Tournament tournament = (Tournament) start.getFragmentManager().findFragmentByTag("TOURNAMENT");
		// The rows are read only once the stats layout is visible, which the test takes as the
		// sign that the ranking is filled in.
		waitFor(() -> tournament.statsRL.getVisibility() == View.VISIBLE);
		View page = tournament.getView();
		String[] names = { "alba", "bruno", "cleo" };
		String[] totals = { "5200", "4400", "2500" };
		for (int i = 0; i < 3; i++) {
			int row = i + 1;
			// Row ids are looked up by name, so row 1 reads usernameScorer1 and totalScorer1,
			// which must hold alba and 5200.
			assertEquals(names[i], ((TextView) page.findViewById(start.getResources().getIdentifier("usernameScorer" + row, "id", start.getPackageName()))).getText().toString());
			assertEquals(totals[i], ((TextView) page.findViewById(start.getResources().getIdentifier("totalScorer" + row, "id", start.getPackageName()))).getText().toString());
		}
		// Only bruno's row, the second one and the signed-in player's, is expected to carry the
		// #F4BA70 background.
		assertEquals(Color.parseColor("#F4BA70"), ((ColorDrawable) page.findViewById(R.id.scorer2).getBackground()).getColor());
		assertNull(page.findViewById(R.id.scorer1).getBackground());
		// With three ranked players the fourth row is hidden, and so is the no-scorer placeholder.
		assertEquals(View.GONE, page.findViewById(R.id.scorer4).getVisibility());
		assertEquals(View.GONE, tournament.noBestScorer.getVisibility());
		// Runs the main thread's pending work so that the countdown fields are set before they are
		// matched.
		shadowOf(Looper.getMainLooper()).idle();
		// Days left must be a single digit from 0 to 6, and hours exactly two digits.
		assertTrue(tournament.tvgiorni.getText().toString().matches("[0-6]"));
		assertTrue(tournament.tvore.getText().toString().matches("[0-2][0-9]"));

		// Tapping a row must start RankPlayerStats with that row's name as the USER extra.
		page.findViewById(R.id.scorer1).performClick();
		Intent rank = shadowOf(start).getNextStartedActivity();
		assertEquals(RankPlayerStats.class.getName(), rank.getComponent().getClassName());
		assertEquals("alba", rank.getStringExtra("USER"));

		RankPlayerStats profile = Robolectric.buildActivity(RankPlayerStats.class, rank).setup().get();
		waitFor(() -> profile.statsRL.getVisibility() == View.VISIBLE);
		assertEquals("alba", profile.usernameText.getText().toString());
		assertEquals("5200", ((TextView) profile.findViewById(R.id.bestscorevalue)).getText().toString());
		// alba was given a single score, so her profile counts one match.
		assertEquals("1", ((TextView) profile.findViewById(R.id.matchesvalue)).getText().toString());
	}

	@Test
	public void anEmptyWeekShowsThePlaceholderAndTheCountdown() throws Exception {
		// a server with no match
		stopServer();
		startServer();

		Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("Fragment", 2)).setup().get();
		Tournament tournament = (Tournament) start.getFragmentManager().findFragmentByTag("TOURNAMENT");
		waitFor(() -> tournament.statsRL.getVisibility() == View.VISIBLE);
		// With no scorers, the placeholder shows and even the first row stays hidden.
		assertEquals(View.VISIBLE, tournament.noBestScorer.getVisibility());
		assertEquals(View.GONE, tournament.getView().findViewById(R.id.scorer1).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tournament.tvgiorni.getText().toString().matches("[0-6]"));
	}

	@Test
	public void aPlayerTheServerDoesNotKnowShowsProblemsAndEndsTheWait() throws Exception {
		Robolectric.buildActivity(RankPlayerStats.class, new Intent().putExtra("USER", "nobody")).setup();
		// The wait dialog must be dismissed before the error toast is checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Problems!", ShadowToast.getTextOfLatestToast());
	}
}
