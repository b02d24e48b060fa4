/*
 * Plays a game to its end against the test game server. It checks that the score reached the
 * server and that the popup appears. It also checks that the end screen shows while a server holds
 * the request unanswered.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends ServerTest {

	@Test
	public void aFinishedGamePostsItsScoreAndShowsThePopup() throws Exception {
		// The player is registered and saved on the device first, so the game's score is posted
		// under a known userid.
		signIn(player("scorer"), "scorer");
		MainActivity game = GameTest.play();
		GameTest.playUntilTheHeartsRunOut(game);
		// The score goes out on the app's own worker thread, so the looper is pumped until the
		// popup shows.
		waitFor(() -> game.findViewById(R.id.yeahzone).getVisibility() == View.VISIBLE);
		String total = ((TextView) game.findViewById(R.id.punteggio)).getText().toString();

		// The server counts one match and keeps the game's total as the best score.
		JSONObject profile = ask("42/get_profile.php", "userid", "0", "username", "scorer");
		assertEquals(1, profile.getInt("totalmatches"));
		assertEquals(total, String.valueOf(profile.getInt("bestscore")));

		assertEquals(View.VISIBLE, game.findViewById(R.id.yeahzone).getVisibility());
		assertEquals("New best score!", ((TextView) game.findViewById(R.id.yeahtexttitle)).getText().toString());
		game.findViewById(R.id.yeahimage).performClick();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void theEndOfAGameDoesNotWaitForTheServer() throws Exception {
		MainActivity game = GameTest.play();
		ServerSocket silent = silentServer();
		GameTest.playUntilTheHeartsRunOut(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.newGame).getVisibility());
		// the score is still on its way
		assertFalse(silent.isClosed());
		// Restores the game server for the class's other tests.
		serverBack(silent);
	}
}
