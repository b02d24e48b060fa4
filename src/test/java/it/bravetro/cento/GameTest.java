/*
 * Robolectric tests drive MainActivity through its cell buttons, whose view ids run from 1 to 100,
 * and read its state back from views, shared preferences and the fields count, previous, MOSSE and
 * USATI. play() stores playMode 2 before building the activity. The helpers find cells by their
 * text or through the move table, then tap them. The tests cover a game lost on hearts, one lost
 * on time, an untimed game played to a dead end, and the pictures that leave the game.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	static MainActivity play() {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putInt("playMode", 2).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Fails the test, rather than returning a default, when no cell shows the number.
	 */
	static int cellShowing(MainActivity game, String number) {
		for (int id = 1; id <= 100; id++)
			if (((Button) game.findViewById(id)).getText().toString().equals(number)) return id;
		throw new AssertionError("no cell shows " + number);
	}

	static int background(MainActivity game, int id) {
		// Reads which drawable resource the background was built from, so highlighted and current
		// cells can be told apart.
		return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static List<String> moves(MainActivity game, int id) {
		// MOSSE is indexed from 0 while cell ids start at 1, hence id - 1; its entries are cell
		// ids as strings.
		return Arrays.asList(game.MOSSE[id - 1]);
	}

	// a cell that is neither a move from the current one nor the current one
	static int wrongCell(MainActivity game) {
		for (int id = 1; id <= 100; id++)
			if (id != game.previous && !moves(game, game.previous).contains(String.valueOf(id))) return id;
		throw new AssertionError();
	}

	// the last move from a cell that is not the given one
	static int nextCell(MainActivity game, int from, int avoid) {
		// Starts at 0, which no cell id takes: 0 is returned when every move equals avoid, and 0
		// passed as avoid excludes nothing.
		int next = 0;
		for (String move : moves(game, from))
			if (Integer.parseInt(move) != avoid) next = Integer.parseInt(move);
		return next;
	}

	static int secondsLeft(MainActivity game) {
		String[] clock = ((TextView) game.findViewById(R.id.layout255)).getText().toString().split(":");
		// The clock reads mm:ss, so "02:17" gives 2 * 60 + 17 = 137.
		return Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1]);
	}

	static void tap(MainActivity game, int id) {
		game.findViewById(id).performClick();
	}

	// plays 1, 2, 3, steps back to 2 and makes three wrong taps
	static void playUntilTheHeartsRunOut(MainActivity game) {
		int first = cellShowing(game, "1");
		int second = nextCell(game, first, 0);
		tap(game, second);
		int third = nextCell(game, second, first);
		tap(game, third);
		tap(game, second);
		// After the step back the current cell is second again, so each wrong cell is judged from
		// there.
		for (int wrong = 0; wrong < 3; wrong++)
			tap(game, wrongCell(game));
	}

	@Test
	public void aGameFollowsTheMovesAndEndsWhenTheHeartsRunOut() {
		MainActivity game = play();
		int first = cellShowing(game, "1");
		// Every move from the starting cell is highlighted before any tap.
		for (String move : moves(game, first))
			assertEquals(R.drawable.backgroundhighlight, background(game, Integer.parseInt(move)));

		int second = nextCell(game, first, 0);
		tap(game, second);
		assertEquals("2", ((Button) game.findViewById(second)).getText().toString());
		assertEquals(R.drawable.backgroundnow, background(game, second));

		int third = nextCell(game, second, first);
		tap(game, third);
		assertEquals("3", ((Button) game.findViewById(third)).getText().toString());

		// back to the previous cell: a star goes
		tap(game, second);
		// Stepping back to second leaves two cells played and clears the number from the cell left
		// behind.
		assertEquals(2, game.count);
		assertEquals("", ((Button) game.findViewById(third)).getText().toString());
		assertEquals(View.INVISIBLE, game.findViewById(602).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(603).getVisibility());

		// a wrong tap: a heart goes
		tap(game, wrongCell(game));
		assertEquals(View.INVISIBLE, game.findViewById(702).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(703).getVisibility());
		tap(game, wrongCell(game));
		assertEquals(View.INVISIBLE, game.findViewById(703).getVisibility());
		// After the second wrong tap the bottom bar is hidden; it comes back at game over.
		assertEquals(View.INVISIBLE, game.findViewById(R.id.bottombar).getVisibility());

		// the third wrong tap ends the game
		tap(game, wrongCell(game));
		assertEquals(View.INVISIBLE, game.findViewById(1000).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(10000).getVisibility());
		assertEquals("TOTAL SCORE", ((TextView) game.findViewById(R.id.punteggioText)).getText().toString());
		int secondsLeft = secondsLeft(game);
		assertTrue(secondsLeft > 0);
		// The expected total is count times 1000 plus fixed multiples plus the seconds left: with
		// 137 seconds left that is 2000 + 10 + 0 + 137 = 2147.
		assertEquals(String.valueOf(2 * 1000 + 1 * 10 + 0 * 35 + secondsLeft), ((TextView) game.findViewById(R.id.punteggio)).getText().toString());
		// bestScore holds the count, 2 here, not the total shown.
		assertEquals(2, game.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("bestScore", 0));
		assertEquals(View.VISIBLE, game.findViewById(R.id.bottombar).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.newGame).getVisibility());
		// Idling the main looper lets pending layout work run before the height is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(game.findViewById(R.id.newGame).getHeight() > 0);
	}

	@Test
	public void theGameEndsWhenTheTimeRunsOut() {
		MainActivity game = play();
		// 151 seconds of looper time pass without a tap, so the count stays at 1, as the 1000 term
		// below shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		assertEquals("TOTAL SCORE", ((TextView) game.findViewById(R.id.punteggioText)).getText().toString());
		int secondsLeft = secondsLeft(game);
		// The shown clock may still read a second, so the test reads it rather than expecting
		// zero.
		assertTrue(secondsLeft <= 1);
		assertEquals(String.valueOf(1000 + 2 * 10 + 2 * 35 + secondsLeft), ((TextView) game.findViewById(R.id.punteggio)).getText().toString());
	}

	@Test
	public void anUntimedGameEndsWhenNoMoveIsLeft() {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putInt("playMode", 0).commit();
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView total = game.findViewById(R.id.punteggioText);
		// At most 100 steps, one per cell, each tapping the first move not yet used; the loop
		// stops once the total score title appears.
		for (int step = 0; step < 100 && !total.getText().toString().equals("TOTAL SCORE"); step++)
			for (String move : moves(game, game.previous))
				if (!MainActivity.USATI.contains(move)) {
					tap(game, Integer.parseInt(move));
					break;
				}
		assertEquals("TOTAL SCORE", total.getText().toString());
		// no time left to add
		assertEquals(String.valueOf(game.count * 1000 + 4 * 10 + 4 * 35), ((TextView) game.findViewById(R.id.punteggio)).getText().toString());
	}

	@Test
	public void thePicturesLeadToStartsStatsAndTournament() {
		MainActivity game = play();
		game.findViewById(R.id.profilepic).performClick();
		// Leaving for the profile starts Start with Fragment 1 and finishes the game.
		Intent stats = shadowOf(game).getNextStartedActivity();
		assertEquals(Start.class.getName(), stats.getComponent().getClassName());
		assertEquals(1, stats.getIntExtra("Fragment", 0));
		assertTrue(game.isFinishing());
		// the left game's clock stops: it never ends that game
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
		// The view with id 1000 is still visible after 151 seconds, while the games that end hide
		// it.
		assertEquals(View.VISIBLE, game.findViewById(1000).getVisibility());
		game.findViewById(R.id.tournamentpic).performClick();
		// The cup opens the same activity with Fragment 2.
		assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("Fragment", 0));
	}
}
