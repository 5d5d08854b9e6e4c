/*
 * Stand-in for the Arena push REST endpoints (register_push_device_token.php,
 * send_push_to_player.php, send_push_to_channel.php, subscribe_to_push_channel.php,
 * unsubscribe_from_push_channel.php, get_push_subscriptions.php), which BDArenaPush posts to on
 * the REST server (RestServer): each player's registered device and the channels players subscribe to.
 * Delivery to the device is Google Cloud Messaging's part, not this one's. State in memory.
 */
package arena;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArenaPush {

	/** auid -> device token */
	private final Map<Integer, String> devices = new HashMap<>();
	/** channel name -> subscribed auids */
	private final Map<String, Set<Integer>> channels = new TreeMap<>();

	ArenaPush() {
		ArenaAchievements.route("register_push_device_token", this::register);
		ArenaAchievements.route("send_push_to_player", p -> call(p, () -> send(p)));
		ArenaAchievements.route("send_push_to_channel", p -> call(p, () -> send(p)));
		ArenaAchievements.route("subscribe_to_push_channel", p -> call(p, () -> reply(0).put("already_subscribed",
				!channels.computeIfAbsent(p.getString("channel_name"), c -> new TreeSet<>()).add(p.getInt("auid")))));
		ArenaAchievements.route("unsubscribe_from_push_channel", p -> call(p, () -> reply(0).put("auid_found_in_channel",
				channels.getOrDefault(p.getString("channel_name"), new TreeSet<>()).remove(p.getInt("auid")))));
		ArenaAchievements.route("get_push_subscriptions", p -> call(p, () -> {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Set<Integer>> c : channels.entrySet())
				if (c.getValue().contains(p.getInt("auid")))
					list.put(c.getKey());
			return reply(0).put("channels", list);
		}));
	}

	/** The client reads these fields from every reply of their method, errors too. */
	private static JSONObject reply(int code) throws JSONException {
		return new JSONObject().put("error_code", code).put("already_subscribed", false)
				.put("auid_found_in_channel", false).put("channels", new JSONArray());
	}

	private static JSONObject error(int code, String description) throws JSONException {
		return reply(code).put("error_description", description);
	}

	private JSONObject register(JSONObject p) throws JSONException {
		if (ArenaLeaderboards.player(p.getInt("auid")) == null)
			return error(404, "Player " + p.getInt("auid") + " not found");
		if (p.optString("device_token").isEmpty())
			return error(400, "Missing device token");
		devices.put(p.getInt("auid"), p.getString("device_token"));
		return reply(0);
	}

	private JSONObject send(JSONObject p) throws JSONException {
		if (p.has("channel_name")) {
			Set<Integer> subscribers = channels.get(p.getString("channel_name"));
			if (subscribers == null || subscribers.isEmpty())
				return error(404, "Channel " + p.getString("channel_name") + " has no subscribers");
			return reply(0);
		}
		int to = p.getInt("destination_auid");
		if (!devices.containsKey(to))
			return error(404, "Player " + to + " has no registered device");
		return reply(0);
	}

	private interface Reply {
		JSONObject get() throws JSONException;
	}

	/** Calls reply for a player whom auid and accessToken authenticate. */
	private JSONObject call(JSONObject p, Reply reply) throws JSONException {
		if (!ArenaLeaderboards.signedIn(p))
			return error(401, "Invalid access token");
		return reply.get();
	}
}
