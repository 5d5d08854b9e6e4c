/*
 * Stand-in for the Arena REST endpoints load_achievements.php and report_achievement.php, which
 * BDArenaAchievements posts to on the REST server (https://api.backend-service.example/): the
 * app's achievements and each player's percent of them. State in memory.
 */
package arena;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

class ArenaAchievements {

	/** A REST method of the Arena API: the decoded request body in, the reply out. */
	interface Method {
		JSONObject call(JSONObject body) throws JSONException;
	}

	private final ArenaPlayers players;
	/** achievement id -> {title, description, points} */
	private final Map<Integer, String[]> achievements = new TreeMap<>();
	/** auid -> (achievement id -> percent complete) */
	private final Map<Integer, Map<Integer, Float>> progress = new HashMap<>();

	ArenaAchievements(ArenaPlayers players, HttpServer rest) {
		this.players = players;
		achievements.put(1, new String[] { "Primo puzzle", "Risolvi il tuo primo puzzle", "10" });
		achievements.put(2, new String[] { "Cruciverbista", "Risolvi tutti i puzzle di una categoria", "50" });
		serve(rest, "load_achievements", this::load);
		serve(rest, "report_achievement", this::report);
	}

	/** Serves method at /method.php: base64(JSON) body in, base64(JSON) reply out. */
	static void serve(HttpServer rest, String method, Method handler) {
		rest.createContext("/" + method + ".php", exchange -> {
			JSONObject reply;
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
				JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
				synchronized (rest) {
					reply = handler.call(request);
				}
			} catch (JSONException | IllegalArgumentException e) {
				reply = ArenaSocketServer.error(400, "Bad request: " + e.getMessage());
			}
			byte[] out = Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
	}

	private JSONObject load(JSONObject p) throws JSONException {
		int auid = p.getInt("auid");
		if (!players.authenticated(auid, p.optString("accessToken")))
			return ArenaSocketServer.error(401, "Invalid access token");
		JSONArray list = new JSONArray();
		for (int id : achievements.keySet())
			list.put(achievement(auid, id));
		return new JSONObject().put("error_code", 0).put("achievements", list);
	}

	private JSONObject report(JSONObject p) throws JSONException {
		int auid = p.getInt("auid");
		if (!players.authenticated(auid, p.optString("accessToken")))
			return ArenaSocketServer.error(401, "Invalid access token");
		int id = p.getInt("achievementId");
		if (!achievements.containsKey(id))
			return ArenaSocketServer.error(404, "Achievement " + id + " not found");
		float percent = Math.max(0, Math.min(100, (float) p.getDouble("percentComplete")));
		// progress only grows: a lower report keeps what the player reached before
		progress.computeIfAbsent(auid, a -> new HashMap<>()).merge(id, percent, Math::max);
		return new JSONObject().put("error_code", 0).put("achievement", achievement(auid, id));
	}

	private JSONObject achievement(int auid, int id) throws JSONException {
		String[] a = achievements.get(id);
		float percent = progress.getOrDefault(auid, Map.of()).getOrDefault(id, 0f);
		return new JSONObject().put("id", id).put("percent_complete", String.valueOf(percent))
				.put("points", Integer.parseInt(a[2])).put("title", ArenaLeaderboards.b64(a[0]))
				.put("description", ArenaLeaderboards.b64(a[1]));
	}
}
