/*
 * Stand-in for the Arena REST endpoints load_achievements.php and report_achievement.php, which
 * BDArenaAchievements posts to on the REST server (RestServer): the app's achievements and each
 * player's percent of them. State in memory.
 */
package arena;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArenaAchievements {

	/** A REST method of the Arena API: the decoded request body in, the reply out. */
	interface Method {
		JSONObject call(JSONObject body) throws JSONException;
	}

	/** achievement id -> {title, description, points} */
	private final Map<Integer, String[]> achievements = new TreeMap<>();
	/** auid -> (achievement id -> percent complete) */
	private final Map<Integer, Map<Integer, Float>> progress = new HashMap<>();

	ArenaAchievements() {
		achievements.put(1, new String[] { "Primo puzzle", "Risolvi il tuo primo puzzle", "10" });
		achievements.put(2, new String[] { "Cruciverbista", "Risolvi tutti i puzzle di una categoria", "50" });
		route("load_achievements", this::load);
		route("report_achievement", this::report);
	}

	/** Serves method.php on the REST server: base64(JSON) body in, base64(JSON) reply out. */
	static void route(String method, Method handler) {
		RestServer.route(method + ".php", (path, body) -> {
			JSONObject reply;
			try {
				JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
				synchronized (ArenaAchievements.class) {
					reply = handler.call(request);
				}
			} catch (JSONException | IllegalArgumentException e) {
				reply = SocketServer.error(400, "Bad request: " + e.getMessage());
			}
			return Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private JSONObject load(JSONObject p) throws JSONException {
		if (!ArenaLeaderboards.signedIn(p))
			return SocketServer.error(401, "Invalid access token");
		JSONArray list = new JSONArray();
		for (int id : achievements.keySet())
			list.put(achievement(p.getInt("auid"), id));
		return new JSONObject().put("error_code", 0).put("achievements", list);
	}

	private JSONObject report(JSONObject p) throws JSONException {
		if (!ArenaLeaderboards.signedIn(p))
			return SocketServer.error(401, "Invalid access token");
		int id = p.getInt("achievementId");
		if (!achievements.containsKey(id))
			return SocketServer.error(404, "Achievement " + id + " not found");
		float percent = Math.max(0, Math.min(100, (float) p.getDouble("percentComplete")));
		// progress only grows: a lower report keeps what the player reached before
		progress.computeIfAbsent(p.getInt("auid"), a -> new HashMap<>()).merge(id, percent, Math::max);
		return new JSONObject().put("error_code", 0).put("achievement", achievement(p.getInt("auid"), id));
	}

	private JSONObject achievement(int auid, int id) throws JSONException {
		String[] a = achievements.get(id);
		float percent = progress.getOrDefault(auid, Map.of()).getOrDefault(id, 0f);
		return new JSONObject().put("id", id).put("percent_complete", String.valueOf(percent))
				.put("points", Integer.parseInt(a[2])).put("title", Accounts.b64(a[0]))
				.put("description", Accounts.b64(a[1]));
	}
}
