/*
 * Drives the launch path from Splash to SetUser or Start against the test server, setting device
 * accounts and connectivity through Robolectric shadows. launch() idles 1.5 seconds of looper
 * time, then waits for the activity Splash starts, since the user check answers on a worker
 * thread. register() types a name, taps register and returns the latest toast, which carries
 * SetUser's success or refusal.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends ServerTest {

	static Intent launch() throws InterruptedException {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	static void addGoogleAccount(String email) {
		Context context = RuntimeEnvironment.getApplication();
		// Adds a device account of type com.google whose name is the address Splash passes on.
		shadowOf(AccountManager.get(context)).addAccount(new Account(email, "com.google"));
	}

	static void goOffline() {
		Context context = RuntimeEnvironment.getApplication();
		// A null active network reads as offline to the app.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static SetUser openSetUser(Intent intent) {
		return Robolectric.buildActivity(SetUser.class, intent).setup().get();
	}

	static String register(SetUser setUser, String name) {
		((EditText) setUser.findViewById(R.id.insertusername)).setText(name);
		setUser.findViewById(R.id.register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the latest toast is this tap's answer.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstLaunchRegistersTheAccountsName() throws Exception {
		addGoogleAccount("new.comer@example.com");
		Intent setUserIntent = launch();
		assertEquals(SetUser.class.getName(), setUserIntent.getComponent().getClassName());
		// With no player saved, the single account's address reaches SetUser in the EMAILS list.
		assertEquals("new.comer@example.com", setUserIntent.getStringArrayListExtra("EMAILS").get(0));

		SetUser setUser = openSetUser(setUserIntent);
		// The name field starts with the address's letters and digits before the @: new.comer
		// becomes newcomer.
		assertEquals("newcomer", ((EditText) setUser.findViewById(R.id.insertusername)).getText().toString());
		setUser.findViewById(R.id.register).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Registering the prefilled name succeeds, opens Tutorial and saves the name.
		assertEquals(setUser.getString(R.string.registrationsuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(Tutorial.class.getName(), shadowOf(setUser).getNextStartedActivity().getComponent().getClassName());
		assertEquals("newcomer", setUser.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("username", ""));
	}

	@Test
	public void theUserCheckWaitsForTheServerOffTheMainThread() throws Exception {
		// The game server is replaced before Splash starts, so the user check's request is held
		// with no answer.
		ServerSocket silent = silentServer();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// the check is still waiting for its answer
		assertFalse(silent.isClosed());
		// Closing the silent server fails the held request, and Splash then goes on to SetUser.
		serverBack(silent);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(SetUser.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationRefusesEmptyAndTakenNamesAndSaysWhenTheServerIsDown() throws Exception {
		// taken is registered first, so SetUser's name check finds it on the server.
		player("taken");
		addGoogleAccount("someone@example.com");
		SetUser setUser = openSetUser(launch());
		assertEquals(setUser.getString(R.string.EmptyUserName), register(setUser, ""));
		assertEquals(setUser.getString(R.string.alreadyexists), register(setUser, "taken"));
		// With the server stopped the request fails and SetUser asks for a connection; the server
		// is then restarted for the later tests.
		stopServer();
		assertEquals(setUser.getString(R.string.checkconnection), register(setUser, "fresh"));
		startServer();
		// None of the three refusals moves on from SetUser.
		assertNull(shadowOf(setUser).getNextStartedActivity());
	}

	@Test
	public void withSeveralAccountsTheFirstIsRegistered() {
		ArrayList<String> emails = new ArrayList<String>(Arrays.asList("one@example.com", "two@example.com"));
		// Two addresses and no choice made: registering saves the first.
		SetUser several = openSetUser(new Intent().putStringArrayListExtra("EMAILS", emails));
		assertEquals(several.getString(R.string.registrationsuccessful), register(several, "fresh"));
		assertEquals("one@example.com", several.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("email", ""));
	}

	@Test
	public void aKnownPlayerOpensStartAndLaterOfflineToo() throws Exception {
		player("known");
		addGoogleAccount("known@example.com");
		assertEquals(Start.class.getName(), launch().getComponent().getClassName());
		// Splash saves the name the server returns for that address.
		assertEquals("known", RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("username", ""));

		goOffline();
		// Once the name is saved, Start opens with no network.
		assertEquals(Start.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void aPlayerJustRegisteredOpensStartOffline() throws Exception {
		signIn(player("newbie"), "newbie");
		goOffline();
		// signIn alone puts the player in the preferences, which is enough to open Start offline.
		assertEquals(Start.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void offlineWithNoPlayerTheDialogClosesTheApp() {
		goOffline();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Offline and with no saved player, Splash shows a dialog instead of opening anything.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.youareoffline), shadowOf(dialog).getTitle().toString());
		// Its positive button finishes Splash without starting another activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
