/*
 * Tests the stats fragment against the test game server: a registered player's profile in its
 * fields, the profile picture's pick, crop and upload path, and leaving Start while requests wait.
 * openStats registers and signs in a player with the given scores, then opens Start on Fragment 1.
 * It pumps the looper until statsRL shows, because the profile request answers on a worker thread.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends ServerTest {

	static Stats openStats(String username, int... scores) throws Exception {
		signIn(player(username, scores), username);
		Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("Fragment", 1)).setup().get();
		Stats stats = (Stats) start.getFragmentManager().findFragmentByTag("STATS");
		waitFor(() -> stats.statsRL.getVisibility() == View.VISIBLE);
		return stats;
	}

	static String text(Stats stats, int id) {
		return ((TextView) stats.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void statsShowTheServersProfile() throws Exception {
		// Two matches scored 3100 and 4200: the best is the higher, and the match count is both.
		Stats stats = openStats("stat", 3100, 4200);
		assertEquals("1", text(stats, R.id.levelvalue));
		assertEquals("4200", text(stats, R.id.bestscorevalue));
		assertEquals("2", text(stats, R.id.matchesvalue));
		assertEquals("Position #1 in the Hall of Fame", text(stats, R.id.halloffametext));
		assertEquals("Matches played", text(stats, R.id.ach1title));
		assertEquals("2", text(stats, R.id.ach1value));
		assertEquals("Best score", text(stats, R.id.ach2title));
		assertEquals("4200", text(stats, R.id.ach2value));
		// The best score achievement uses the cup drawable.
		assertEquals(R.drawable.cup_128, shadowOf(stats.getView().findViewById(R.id.ach2pic).getBackground()).getCreatedFromResId());
		// no fast game: the third achievement stays hidden
		assertEquals(View.GONE, stats.getView().findViewById(R.id.ach3).getVisibility());
		// With achievements shown, the empty notice stays gone.
		assertEquals(View.GONE, stats.noAchievements.getVisibility());
	}

	@Test
	public void aCroppedPictureIsSavedUploadedAndServed() throws Exception {
		Stats stats = openStats("painter", 1000);
		Activity start = stats.getActivity();
		Intent picked = new Intent().setData(Uri.parse("file:///sdcard/picture.png"));

		// Request code 1 carries the picked picture; with no app for the crop action, the fragment
		// shows a toast instead.
		stats.onActivityResult(1, Activity.RESULT_OK, picked);
		assertEquals("Can not find image crop app", ShadowToast.getTextOfLatestToast());

		ComponentName crop = new ComponentName("com.example.crop", "com.example.crop.Crop");
		shadowOf(start.getPackageManager()).addActivityIfNotPresent(crop);
		IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
		filter.addDataType("image/*");
		shadowOf(start.getPackageManager()).addIntentFilterForActivity(crop, filter);
		stats.onActivityResult(1, Activity.RESULT_OK, picked);
		assertEquals(crop, shadowOf(start).getNextStartedActivityForResult().intent.getComponent());

		ComponentName other = new ComponentName("com.example.other", "com.example.other.Crop");
		shadowOf(start.getPackageManager()).addActivityIfNotPresent(other);
		shadowOf(start.getPackageManager()).addIntentFilterForActivity(other, filter);
		// With two crop apps, a dialog lists both through CropOptionAdapter.
		stats.onActivityResult(1, Activity.RESULT_OK, picked);
		ListView apps = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals(2, apps.getAdapter().getCount());
		View row = apps.getAdapter().getView(1, null, apps);
		// Row 1 names the second app by its application label.
		assertEquals(start.getPackageManager().getApplicationLabel(start.getPackageManager().getApplicationInfo("com.example.other", 0)).toString(),
				((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		// Request code 2 carries the cropped bitmap in the data extra; it is written to
		// imageprofile.png in the cache and uploaded.
		stats.onActivityResult(2, Activity.RESULT_OK, cropped);
		assertTrue(new File(start.getCacheDir(), "imageprofile.png").length() > 0);
		// The upload host serves the file under imagefilename, so a 200 shows the upload reached
		// it.
		HttpURLConnection picture = (HttpURLConnection) new URL("http://www.upload-host.example/100/app/images/" + stats.imagefilename).openConnection();
		assertEquals(200, picture.getResponseCode());

		// no crop app chosen: the picked picture stays
		stats.onActivityResult(1, Activity.RESULT_OK, picked);
		ShadowAlertDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the chooser deletes nothing through the content resolver.
		assertTrue(shadowOf(start.getContentResolver()).getDeleteStatements().isEmpty());
	}

	@Test
	public void leavingBeforeTheServerAnswersCrashesNothing() throws Exception {
		// a version check made today: none waits on the main thread for the silent server
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putString("check", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Worker thread crashes reach the default handler, which is swapped for one that records
		// them and restored at the end.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		ServerSocket silent = silentServer();
		// Stats, then Tournament, closed while their requests wait
		for (int fragment = 1; fragment <= 2; fragment++)
			Robolectric.buildActivity(Start.class, new Intent().putExtra("Fragment", fragment)).setup().pause().stop().destroy();
		// Closing the silent server fails the held requests, so they end after the fragments are
		// gone.
		serverBack(silent);
		// Gives the worker threads time to finish before the handler is restored.
		Thread.sleep(1000);
		Thread.setDefaultUncaughtExceptionHandler(before);
		// Comparing with an empty list makes a failure print the recorded crashes.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}
}
