/*
 * Stand-in for the Arena play daemon (a game's server, not rebuilt here): tables whose pools of
 * registered players fill into matches, messages among the players of a match, and challenges
 * among connected players, all in memory.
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

public class PlayServer extends ProxyServer {

	private static class Table {
		final String id, symbolicName, referenceName, param;
		final int maxPlayers;
		final List<Integer> pool = new ArrayList<>();
		int matchId;

		Table(String id, String symbolicName, String referenceName, String param, int maxPlayers) {
			this.id = id;
			this.symbolicName = symbolicName;
			this.referenceName = referenceName;
			this.param = param;
			this.maxPlayers = maxPlayers;
		}
	}

	private static class Challenge {
		final String id, name, param;
		final int organizer, matchId;
		final Set<Integer> invited, accepted = new LinkedHashSet<>();

		Challenge(String id, String name, String param, int organizer, int matchId, Set<Integer> invited) {
			this.id = id;
			this.name = name;
			this.param = param;
			this.organizer = organizer;
			this.matchId = matchId;
			this.invited = invited;
		}
	}

	private final Map<String, Table> tables = new LinkedHashMap<>();
	private final Map<Integer, List<Integer>> matches = new HashMap<>();
	private final Map<String, Challenge> challenges = new HashMap<>();
	private int nextMatch = 1, nextChallenge = 1;

	public PlayServer() {
		for (Table t : new Table[] { new Table("1", "duel", "Duel", "{\"minutes\":3}", 2),
				new Table("2", "quartet", "Quartet", "{\"minutes\":5}", 4) })
			tables.put(t.id, t);
	}

	@Override
	protected void request(String method, JSONObject req, int auid, Client client) throws IOException, JSONException {
		JSONObject r = reply(method);
		switch (method) {
		case "arena_internal_get_tables_list": {
			JSONArray list = new JSONArray();
			for (Table t : tables.values())
				list.put(new JSONObject().put("table_id", t.id).put("symbolic_name", Accounts.b64(t.symbolicName))
						.put("reference_name", Accounts.b64(t.referenceName)).put("param", Accounts.b64(t.param))
						.put("max_players", t.maxPlayers).put("registered_players", t.pool.size())
						.put("already_registered", t.pool.contains(auid)));
			r.put("tables", Accounts.b64(list.toString())).put("active_matches", matches.size())
					.put("active_players", online.size());
			break;
		}
		case "arena_internal_get_players_list_for_table":
		case "arena_internal_get_param_for_table":
		case "arena_internal_register_to_table":
		case "arena_internal_unregister_from_table": {
			Table t = tables.get(req.getString("table_id"));
			if (t == null) {
				client.send(fail(404, "Table not found"));
				return;
			}
			r.put("table_id", t.id);
			if (method.equals("arena_internal_get_players_list_for_table"))
				r.put("players", players(t.pool));
			else if (method.equals("arena_internal_get_param_for_table"))
				r.put("param", Accounts.b64(t.param));
			else if (method.equals("arena_internal_unregister_from_table")) {
				boolean was = t.pool.remove((Integer) auid);
				r.put("not_registered_to_table", was ? 0 : 1).put("unregistration_result", was ? 1 : 0);
			} else if (t.pool.contains(auid))
				r.put("already_registered", 1);
			else {
				if (t.pool.isEmpty())
					t.matchId = nextMatch++;
				t.pool.add(auid);
				client.send(r.put("already_registered", 0).put("assigned_match_id", String.valueOf(t.matchId)));
				if (t.pool.size() == t.maxPlayers)
					startMatch(t);
				return;
			}
			break;
		}
		case "arena_internal_get_players_list_for_match":
		case "arena_internal_leave_match":
		case "arena_internal_send_message_to_player_in_match":
		case "arena_internal_send_message_to_players_in_match": {
			int id = req.getInt("match_id");
			List<Integer> m = matches.get(id);
			r.put("match_id", id);
			if (method.equals("arena_internal_leave_match")) {
				int result = m == null ? -1 : !m.remove((Integer) auid) ? -2 : 1;
				r.put("result", result);
				if (result == 1) {
					for (int p : m)
						push(p, reply("arena_internal_player_left_match").put("match_id", id).put("auid", auid));
					if (m.isEmpty())
						matches.remove(id);
				}
				break;
			}
			if (m == null) {
				client.send(fail(711, "Match with given id not found"));
				return;
			}
			if (method.equals("arena_internal_get_players_list_for_match")) {
				r.put("players", players(m));
				break;
			}
			int to = method.equals("arena_internal_send_message_to_player_in_match") ? req.getInt("auid") : 0;
			if (!m.contains(auid) || (to != 0 && !m.contains(to))) {
				client.send(fail(712, "Player not found in match"));
				return;
			}
			JSONObject msg = reply("arena_internal_new_message_from_player").put("match_id", id)
					.put("message", req.getString("message")).put("sender", player(auid));
			for (int p : m)
				if (to == 0 ? p != auid : p == to)
					push(p, msg);
			r.put("message", req.getString("message"));
			if (to != 0)
				r.put("auid", to);
			break;
		}
		case "arena_internal_get_status_for_player": {
			int who = req.getInt("auid");
			r.put("auid", who).put("status", online.containsKey(who) ? 1 : 0);
			break;
		}
		case "arena_internal_create_challenge":
			createChallenge(r, req, auid);
			break;
		case "arena_internal_cancel_challenge":
		case "arena_internal_accept_challenge_invitation":
		case "arena_internal_refuse_challenge_invitation":
		case "arena_internal_leave_challenge":
		case "arena_internal_start_challenge": {
			Challenge c = challenges.get(req.getString("challenge_id"));
			client.send(r.put("challenge_id", req.getString("challenge_id")).put("result", answer(method, c, auid)));
			if (method.equals("arena_internal_start_challenge") && r.getInt("result") == 1) {
				List<Integer> players = new ArrayList<>(c.accepted);
				JSONObject ready = reply("arena_internal_challenge_ready_to_start").put("challenge_id", c.id)
						.put("match_id", c.matchId).put("reference_name", c.name).put("param", c.param)
						.put("organizer", player(c.organizer)).put("players", players(players));
				players.add(0, c.organizer);
				matches.put(c.matchId, players);
				for (int p : players)
					push(p, ready);
			}
			return;
		}
		default:
			client.send(fail(400, "Unknown method " + method));
			return;
		}
		client.send(r);
	}

	/** A player gone leaves the table pools and matches; the challenges the player organized end. */
	@Override
	protected void left(int auid) throws JSONException {
		for (Table t : tables.values())
			t.pool.remove((Integer) auid);
		for (Map.Entry<Integer, List<Integer>> m : matches.entrySet())
			if (m.getValue().remove((Integer) auid))
				for (int p : m.getValue())
					push(p, reply("arena_internal_player_left_match").put("match_id", m.getKey()).put("auid", auid));
		matches.values().removeIf(List::isEmpty);
		for (Challenge c : new ArrayList<>(challenges.values()))
			if (c.organizer == auid) {
				challenges.remove(c.id);
				for (int p : c.invited)
					push(p, reply("arena_internal_challenge_cancelled").put("challenge_id", c.id).put("reason", 1001));
			} else if (c.invited.remove(auid) && c.accepted.remove(auid))
				push(c.organizer, reply("arena_internal_challenge_player_left").put("challenge_id", c.id).put("auid", auid));
	}

	/** The pool of a full table becomes a match, which starts for its players. */
	private void startMatch(Table t) throws JSONException {
		List<Integer> players = new ArrayList<>(t.pool);
		t.pool.clear();
		matches.put(t.matchId, players);
		JSONObject started = reply("arena_internal_match_started").put("table_id", t.id).put("match_id", t.matchId)
				.put("reference_name", Accounts.b64(t.referenceName)).put("param", Accounts.b64(t.param))
				.put("max_players", t.maxPlayers).put("players", players(players));
		for (int p : players)
			push(p, started);
	}

	private void createChallenge(JSONObject r, JSONObject req, int auid) throws JSONException {
		JSONArray list = new JSONArray(unb64(req.getString("players")));
		Set<Integer> invited = new LinkedHashSet<>();
		JSONArray offline = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			invited.add(list.getInt(i));
			if (!online.containsKey(list.getInt(i)))
				offline.put(list.getInt(i));
		}
		int owned = 0;
		for (Challenge c : challenges.values())
			if (c.organizer == auid)
				owned++;
		if (invited.contains(auid))
			r.put("error_code", 701);
		else if (owned >= 10)
			r.put("error_code", 702);
		else if (offline.length() > 0)
			r.put("error_code", 700).put("auids", Accounts.b64(offline.toString()));
		else {
			Challenge c = new Challenge(String.valueOf(nextChallenge++), req.getString("name"), req.getString("param"),
					auid, nextMatch++, invited);
			challenges.put(c.id, c);
			r.put("challenge_id", c.id).put("symbolic_name", c.name).put("param", c.param).put("match_id", c.matchId)
					.put("players", players(invited));
			JSONObject invitation = reply("arena_internal_challenge_invitation").put("challenge_id", c.id)
					.put("match_id", c.matchId).put("symbolic_name", c.name).put("param", c.param)
					.put("organizer", player(auid)).put("players", players(invited));
			for (int p : invited)
				push(p, invitation);
		}
	}

	/** Result of cancel, accept, refuse, leave or start of a challenge; tells the others. */
	private int answer(String method, Challenge c, int auid) throws JSONException {
		if (method.equals("arena_internal_cancel_challenge")) {
			if (c == null)
				return -1;
			if (c.organizer != auid)
				return -2;
			challenges.remove(c.id);
			for (int p : c.invited)
				push(p, reply("arena_internal_challenge_cancelled").put("challenge_id", c.id).put("reason", 1000));
			return 1;
		}
		if (c == null)
			return 703;
		if (method.equals("arena_internal_start_challenge")) {
			if (c.organizer != auid)
				return 704;
			if (c.accepted.isEmpty())
				return 710;
			challenges.remove(c.id);
			return 1;
		}
		if (c.organizer == auid)
			return 709;
		if (!c.invited.contains(auid))
			return 707;
		boolean accepted = c.accepted.contains(auid);
		if (method.equals("arena_internal_leave_challenge")) {
			if (!accepted)
				return 707;
			c.accepted.remove(auid);
			c.invited.remove(auid);
			for (int p : c.accepted)
				push(p, reply("arena_internal_challenge_player_left").put("challenge_id", c.id).put("auid", auid));
			push(c.organizer, reply("arena_internal_challenge_player_left").put("challenge_id", c.id).put("auid", auid));
			return 1;
		}
		if (accepted)
			return 705;
		boolean accept = method.equals("arena_internal_accept_challenge_invitation");
		if (accept)
			c.accepted.add(auid);
		else
			c.invited.remove(auid);
		push(c.organizer, reply(accept ? "arena_internal_player_did_accept_challenge_invitation"
				: "arena_internal_player_did_refuse_challenge_invitation").put("challenge_id", c.id).put("auid", auid));
		return 1;
	}
}
