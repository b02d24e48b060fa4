// Stand-in for the game's server, which can't be had here: one file on the JDK's HTTP server that
// answers the paths the app calls, whatever host the request names. It keeps its players, matches
// and pictures in memory and computes every answer from what it was sent.
// Run: java stubs/server/GameServer.java [port] [current version]   (port 80, version 1.0 by default)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests under images/ are answered from the uploaded pictures by file name, or with 404. Any
 * other request merges its query and form body into one map, where body values win on a repeated
 * name. It picks its answer by the last path segment, giving 404 when no case matches and 400 with
 * the exception text when a RuntimeException escapes. Answers are built one at a time while the
 * players list's lock is held. Userids count up from 1 in registration order. Rankings order
 * players by their best score since a given moment, with ties going to the lower userid, and the
 * weekly board starts at Monday's midnight.
 */
public class GameServer {

	static class Match {
		final int score;
		final boolean speed;
		final LocalDateTime when = LocalDateTime.now();

		Match(int score, boolean speed) {
			this.score = score;
			this.speed = speed;
		}
	}

	static class Player {
		final int userid;
		final String username, email;
		final List<Match> matches = new ArrayList<>();

		Player(int userid, String username, String email) {
			this.userid = userid;
			this.username = username;
			this.email = email;
		}

		int best(LocalDateTime since) {
			return matches.stream().filter(m -> !m.when.isBefore(since)).mapToInt(m -> m.score).max().orElse(0);
		}

		String picture() {
			return userid + "_" + username.replace(" ", "_") + ".png";
		}
	}

	private final HttpServer http;
	private final List<Player> players = new ArrayList<>();
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private volatile String version;

	public GameServer(int port, String version) throws IOException {
		this.version = version;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/100/app/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? args[1] : "1.0");
		server.start();
		System.out.println("Game server stand-in listening on port " + server.http.getAddress().getPort());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/100/app/images/")) {
				byte[] picture = pictures.get(path.substring("/100/app/images/".length()));
				if (picture == null) send(exchange, 404, new byte[0]);
				else send(exchange, 200, picture);
				return;
			}
			Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
			params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String answer;
			synchronized (players) {
				answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
			}
			if (answer == null) send(exchange, 404, new byte[0]);
			else send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String page, Map<String, String> p) {
		switch (page) {
		case "check_user.php": {
			Player player = byId(number(p.get("userid")));
			List<String> emails = Arrays.asList(p.getOrDefault("email", "").split(","));
			for (int i = 0; player == null && i < players.size(); i++)
				if (emails.contains(players.get(i).email)) player = players.get(i);
			if (player == null) return json("success", 0);
			return json("success", 1, "userid", player.userid, "username", player.username, "email", player.email);
		}
		case "register_user.php": {
			String username = p.getOrDefault("username", ""), email = p.getOrDefault("email", "");
			String message = null;
			if (!username.matches("[A-Za-z0-9]+")) message = "invalidusername";
			else if (!email.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+")) message = "invalidemailaddress";
			for (Player player : players) {
				if (message == null && player.username.equalsIgnoreCase(username)) message = "alreadyexists";
				if (message == null && player.email.equalsIgnoreCase(email)) message = "RegistrationAlreadyExists";
			}
			if (message != null) return json("success", 0, "message", message);
			Player player = new Player(players.size() + 1, username, email);
			players.add(player);
			return json("success", 1, "message", "registrationsuccessful", "userid", player.userid, "username", username, "email", email);
		}
		case "general_check.php":
			return json("success", 1, "check", LocalDate.now().toString(), "update", version.equals(p.get("version")) ? 0 : 1);
		case "save_score.php": {
			Player player = byId(number(p.get("userid")));
			if (player == null) return json("success", 0);
			int score = number(p.get("score"));
			boolean best = player.matches.stream().allMatch(m -> m.score < score);
			player.matches.add(new Match(score, Boolean.parseBoolean(p.get("speed"))));
			if (!best) return json("success", 1, "userid", player.userid);
			return json("success", 1, "userid", player.userid, "achievements", true,
					"popup", "share;New best score!;You scored " + score + ": tell your friends!;on");
		}
		case "get_profile.php": {
			int userid = number(p.get("userid"));
			Player player = userid != 0 ? byId(userid) : players.stream().filter(x -> x.username.equals(p.get("username"))).findFirst().orElse(null);
			if (player == null) return json("success", 0);
			int best = player.best(LocalDateTime.MIN);
			long fast = player.matches.stream().filter(m -> m.speed).count();
			int place = ranking(LocalDateTime.MIN).indexOf(player) + 1;
			return json("success", 1, "userid", player.userid, "bestscore", best, "level", 1 + player.matches.size() / 10,
					"totalmatches", player.matches.size(), "halloffame", place <= 10 ? place : 0, "newsletter", false,
					"achievements", "Matches played,matches," + player.matches.size() + ";Best score,cup," + best + ";Fast games,speed," + fast + ";");
		}
		case "get_tournament.php": {
			LocalDateTime monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
			List<Player> hallOfFame = ranking(LocalDateTime.MIN);
			StringBuilder scorers = new StringBuilder();
			List<Player> week = ranking(monday);
			for (Player player : week.subList(0, Math.min(10, week.size()))) {
				scorers.append(player.userid).append('_').append(player.username).append(',').append(player.best(monday)).append(',')
						.append(pictures.containsKey(player.picture())).append(',').append(hallOfFame.indexOf(player) < 10).append(';');
			}
			long left = Duration.between(LocalDateTime.now(), monday.plusWeeks(1)).getSeconds();
			return json("success", 1, "bestscorers", scorers.toString(), "timetotheend", left);
		}
		case "api.upload.php":
			pictures.put(p.get("image_name"), Base64.getMimeDecoder().decode(p.get("image")));
			return json("success", 1);
		default:
			return null;
		}
	}

	// players with a match since the given time, best first
	private List<Player> ranking(LocalDateTime since) {
		List<Player> ranked = new ArrayList<>();
		for (Player player : players)
			if (player.matches.stream().anyMatch(m -> !m.when.isBefore(since))) ranked.add(player);
		ranked.sort(Comparator.comparingInt((Player x) -> -x.best(since)).thenComparingInt(x -> x.userid));
		return ranked;
	}

	private Player byId(int userid) {
		return players.stream().filter(x -> x.userid == userid).findFirst().orElse(null);
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) return params;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('='); // a null value comes without '=': it is left out
			if (eq >= 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	// a flat JSON object from name, value pairs: numbers and booleans bare, the rest as strings
	private static String json(Object... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			out.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":");
			if (value instanceof Number || value instanceof Boolean) out.append(value);
			else out.append('"').append(String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return out.append('}').toString();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
