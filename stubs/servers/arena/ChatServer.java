/*
 * Stand-in for the Arena chat daemon (a game's server, not rebuilt here): rooms and their members,
 * room and private messages, each player's ignore list, and the restriction masks that room
 * administrators set (bit 1 bans from the room, bit 2 silences), all in memory.
 */
package arena;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer extends ProxyServer {

	public static final int BAN = 1, UNVOICE = 2;

	private static class Room {
		final String param;
		final Set<Integer> members = new LinkedHashSet<>();
		final Map<Integer, Integer> masks = new HashMap<>();

		Room(String param) {
			this.param = param;
		}

		int mask(int auid) {
			return masks.getOrDefault(auid, 0);
		}
	}

	/** The players allowed to set restrictions, in every room. */
	public static final Set<Integer> administrators = new LinkedHashSet<>();

	private final Map<String, Room> rooms = new LinkedHashMap<>();
	private final Map<Integer, Set<Integer>> ignored = new HashMap<>();

	public ChatServer() {
		rooms.put("Lobby", new Room("{\"language\":\"en\"}"));
		rooms.put("Italiano", new Room("{\"language\":\"it\"}"));
	}

	@Override
	protected void request(String method, JSONObject req, int auid, Client client) throws IOException, JSONException {
		JSONObject r = reply(method);
		String name = req.has("room_name") ? unb64(req.getString("room_name")) : null;
		Room room = name == null ? null : rooms.get(name);
		if (name != null)
			r.put("room_name", req.getString("room_name"));
		switch (method) {
		case "arena_internal_get_rooms_list": {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Room> e : rooms.entrySet())
				list.put(new JSONObject().put("room_name", Accounts.b64(e.getKey()))
						.put("number_of_players", Accounts.b64(String.valueOf(e.getValue().members.size())))
						.put("room_param", Accounts.b64(e.getValue().param)));
			r.put("rooms", list);
			break;
		}
		case "arena_internal_join_room": {
			if (room == null)
				rooms.put(name, room = new Room(""));
			if ((room.mask(auid) & BAN) != 0) {
				r.put("error", -1);
				break;
			}
			boolean already = !room.members.add(auid);
			r.put("already_registered", already ? 1 : 0).put("is_administrator", administrators.contains(auid))
					.put("restriction_mask", room.mask(auid)).put("number_of_players", room.members.size())
					.put("players_array", req.optString("return_players_list").equals("1") ? players(room.members)
							: new JSONArray());
			if (!already)
				toOthers(room, auid, reply("arena_internal_player_joined_room").put("room_name", r.get("room_name"))
						.put("sender", player(auid)));
			break;
		}
		case "arena_internal_leave_room":
			r.put("result", room == null ? "-1" : !room.members.remove(auid) ? "0" : "1");
			if (r.getString("result").equals("1"))
				for (int p : room.members)
					push(p, reply("arena_internal_player_left_room").put("room_name", r.get("room_name"))
							.put("sender", player(auid)));
			break;
		case "arena_internal_send_message_in_room":
			r.put("result", room == null ? "-2" : !room.members.contains(auid) ? "-1"
					: (room.mask(auid) & UNVOICE) != 0 ? "-3" : "0");
			if (r.getString("result").equals("0"))
				toOthers(room, auid, reply("arena_internal_message_received_in_room").put("room_name", r.get("room_name"))
						.put("message", req.getString("message")).put("sender", player(auid)));
			break;
		case "arena_internal_send_message_to_player": {
			int to = req.getInt("auid");
			r.put("auid", to).put("result", !online.containsKey(to) ? "0" : ignores(to, auid) ? "-1" : "1");
			if (r.getString("result").equals("1"))
				push(to, reply("arena_internal_message_received_from_player").put("message", req.getString("message"))
						.put("sender", player(auid)));
			break;
		}
		case "arena_internal_get_number_of_players_in_room":
		case "arena_internal_get_players_list_for_room":
			if (room == null) {
				client.send(fail(404, "Room not found"));
				return;
			}
			r.put("number_of_players", room.members.size()).put("players_array", players(room.members));
			break;
		case "arena_internal_get_number_of_players_global": {
			Set<Integer> all = new LinkedHashSet<>();
			for (Room each : rooms.values())
				all.addAll(each.members);
			r.put("number_of_players", all.size());
			break;
		}
		case "arena_internal_get_rooms_for_player": {
			int who = req.getInt("auid");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Room> e : rooms.entrySet())
				if (e.getValue().members.contains(who))
					list.put(e.getKey());
			r.put("auid", who).put("rooms_list", list);
			break;
		}
		case "arena_internal_get_status_for_player": {
			int who = req.getInt("auid");
			r.put("auid", who).put("status", online.containsKey(who) ? 1 : 0);
			break;
		}
		case "arena_internal_start_ignoring_messages_from_player":
		case "arena_internal_end_ignoring_messages_from_player": {
			int who = req.getInt("auid");
			boolean start = method.startsWith("arena_internal_start");
			Set<Integer> mine = ignored.computeIfAbsent(auid, k -> new LinkedHashSet<>());
			r.put("auid", who).put("result", player(who) == null ? 602 : (start ? mine.add(who) : mine.remove(who)) ? 0 : 1);
			if (r.getInt("result") == 0)
				push(who, reply("arena_internal_notification_remote_player_start_end_ignoring_messages")
						.put("action", start ? "start" : "stop").put("sender", player(auid)));
			break;
		}
		case "arena_internal_get_ignored_players_list":
			r.put("result", 0).put("players", players(ignored.getOrDefault(auid, new LinkedHashSet<>())));
			break;
		case "arena_internal_add_restriction_for_player_in_room":
		case "arena_internal_remove_restriction_for_player_in_room":
		case "arena_internal_set_restriction_for_player_in_room":
		case "arena_internal_get_restriction_mask_for_player": {
			if (room == null) {
				client.send(fail(404, "Room not found"));
				return;
			}
			int who = req.getInt("auid"), old = room.mask(who);
			r.put("auid", who);
			if (method.equals("arena_internal_get_restriction_mask_for_player")) {
				r.put("restriction_mask", old);
				break;
			}
			r.put("response", "arena_internal_restriction_updated_for_player_in_room");
			restrict(r, method, req.getInt("restriction"), room, auid, who, old);
			break;
		}
		case "arena_internal_get_restrictions_for_rooms_global": {
			JSONObject all = new JSONObject();
			for (Map.Entry<String, Room> e : rooms.entrySet()) {
				List<Integer> restricted = new ArrayList<>();
				for (Map.Entry<Integer, Integer> m : e.getValue().masks.entrySet())
					if (m.getValue() != 0)
						restricted.add(m.getKey());
				all.put(Accounts.b64(e.getKey()), players(restricted));
			}
			r.put("rooms", all);
			break;
		}
		default:
			client.send(fail(400, "Unknown method " + method));
			return;
		}
		client.send(r);
	}

	/** An administrator adds, removes or sets restriction bits of a player in a room; both are told. */
	private void restrict(JSONObject r, String method, int restriction, Room room, int auid, int who, int old)
			throws JSONException {
		int mask = method.contains("_add_") ? old | restriction : method.contains("_remove_") ? old & ~restriction : restriction;
		int result = !administrators.contains(auid) ? -2 : administrators.contains(who) ? -3
				: player(who) == null ? -5 : mask == old ? 1 : 0;
		r.put("result", result).put("old_restriction_mask", old).put("new_restriction_mask", result == 0 ? mask : old);
		if (result != 0)
			return;
		room.masks.put(who, mask);
		push(who, reply("arena_internal_notification_restriction_updated_for_local_player_in_room")
				.put("sender", player(auid)).put("room_name", r.get("room_name")).put("old_restriction_mask", old)
				.put("new_restriction_mask", mask));
		if ((mask & BAN) != 0)
			room.members.remove(who);
		JSONObject notice = reply("arena_internal_notification_restriction_updated_for_player_in_room")
				.put("administrator", player(auid)).put("target_player", player(who)).put("room_name", r.get("room_name"))
				.put("old_restriction_mask", old).put("new_restriction_mask", mask);
		for (int p : room.members)
			if (p != who && p != auid)
				push(p, notice);
	}

	@Override
	protected void left(int auid) throws JSONException {
		for (Map.Entry<String, Room> e : rooms.entrySet())
			if (e.getValue().members.remove(auid))
				for (int p : e.getValue().members)
					push(p, reply("arena_internal_player_left_room").put("room_name", Accounts.b64(e.getKey()))
							.put("sender", player(auid)));
	}

	private boolean ignores(int auid, int sender) {
		return ignored.getOrDefault(auid, new LinkedHashSet<>()).contains(sender);
	}

	/** Sends to every member of the room but one, skipping members who ignore that one. */
	private void toOthers(Room room, int sender, JSONObject message) {
		for (int p : room.members)
			if (p != sender && !ignores(p, sender))
				push(p, message);
	}
}
