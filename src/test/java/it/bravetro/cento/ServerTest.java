package it.bravetro.cento;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.GameServer;

// Runs the game server stand-in on 127.0.0.1:80, where stubs/hosts sends the app's server hosts
public abstract class ServerTest {

	static GameServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new GameServer(80, "1.0");
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void runAsyncTasksInPlace() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static Thread holder;

	// in the server's place: takes each request and answers none, until closed or five seconds without one
	static ServerSocket silentServer() throws IOException {
		stopServer();
		ServerSocket silent = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		silent.setSoTimeout(5000);
		holder = new Thread(() -> {
			List<Socket> held = new ArrayList<Socket>();
			try (ServerSocket closing = silent) {
				while (true) held.add(silent.accept());
			} catch (IOException closedOrIdle) {
				for (Socket request : held)
					try { request.close(); } catch (IOException e) { }
			}
		});
		holder.start();
		return silent;
	}

	// closes the silent server: its requests fail, and the game server answers again
	static void serverBack(ServerSocket silent) throws Exception {
		silent.close();
		holder.join();
		startServer();
	}

	// runs the main looper until the condition holds, for the app's own worker threads
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// asks the server as the app does: path below /100/app/, then name, value pairs
	static JSONObject ask(String path, String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return new JSONParser().makeHttpRequest("http://www.game-server.example/100/app/" + path, "GET", params);
	}

	// registers a player with the server, plays the given scores and returns the userid
	static int player(String username, int... scores) throws Exception {
		int userid = ask("40/register_user.php", "username", username, "email", username + "@example.com").getInt("userid");
		for (int score : scores)
			ask("42/save_score.php", "userid", String.valueOf(userid), "score", String.valueOf(score), "speed", "false");
		return userid;
	}

	// the player the app has saved on this device
	static void signIn(int userid, String username) {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
				.putInt("userid", userid).putString("username", username).putString("email", username + "@example.com").commit();
	}
}
