/*
 * Stand-in for the Arena leaderboards daemon (api.backend-service.example:3030), which
 * BDArenaLeaderboards talks to: the app's leaderboards with titles and each player's score on
 * them, ranked by score. State in memory.
 */
package arena;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArenaLeaderboards extends SocketServer {

	static final int PORT = 3030;
	private final Map<Integer, String> titles = new TreeMap<>();
	/** leaderboard id -> (auid -> score) */
	private final Map<Integer, Map<Integer, Integer>> scores = new HashMap<>();

	ArenaLeaderboards() {
		super("welcome to arenaleaderboard\n");
		// the word game's one leaderboard: the total of its puzzle points (CongratulationActivity)
		titles.put(100, "Classifica generale");
		for (int id : titles.keySet())
			scores.put(id, new HashMap<>());
	}

	@Override
	protected synchronized void serve(JSONObject request, Client client) throws IOException, JSONException {
		client.send(answer(request.getString("method"), request.getJSONObject("params")));
	}

	/** Whether the request's accessToken is the one the gate gave to the player of its auid. */
	static boolean signedIn(JSONObject p) {
		Accounts.Player player = Accounts.byToken(p.optString("accessToken"));
		return player != null && String.valueOf(player.auid).equals(p.optString("auid"));
	}

	static JSONObject player(int auid) throws JSONException {
		synchronized (Accounts.class) {
			Accounts.Player p = Accounts.players.get(auid);
			return p == null ? null : Accounts.json(p);
		}
	}

	private JSONObject answer(String method, JSONObject p) throws JSONException {
		int auid = p.getInt("auid");
		if (!signedIn(p))
			return error(401, "Invalid access token");
		JSONObject ok = new JSONObject().put("error_code", 0);
		if (method.equals("get_leaderboards")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, String> t : titles.entrySet())
				list.put(new JSONObject().put("id", t.getKey()).put("leaderboard_title", Accounts.b64(t.getValue())));
			return ok.put("leaderboards", list);
		}
		int id = p.getInt("leaderboardId");
		Map<Integer, Integer> board = scores.get(id);
		if (board == null)
			return error(404, "Leaderboard " + id + " not found");
		switch (method) {
		case "post_score": {
			int score = p.getInt("score");
			int total = board.merge(auid, score, Integer::sum);
			return ok.put("score", score).put("new_score", total).put("placement", placement(board, total));
		}
		case "set_score": {
			int score = p.getInt("score");
			board.put(auid, score);
			return ok.put("score", score).put("placement", placement(board, score));
		}
		case "set_highscore": {
			int score = p.getInt("score");
			Integer old = board.get(auid);
			boolean overwrite = old == null || score > old;
			if (overwrite)
				board.put(auid, score);
			int high = board.get(auid);
			return ok.put("old_high_score", old == null ? 0 : old).put("score", high)
					.put("placement", placement(board, high)).put("did_overwrite_previous_value", overwrite);
		}
		case "get_score_for_leaderboard": {
			List<Map.Entry<Integer, Integer>> ranking = new ArrayList<>(board.entrySet());
			ranking.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey() - b.getKey() : b.getValue() - a.getValue());
			int start = p.getInt("start");
			JSONArray page = new JSONArray();
			for (int i = start; i < ranking.size() && i < start + p.getInt("limit"); i++)
				page.put(new JSONObject().put("id", id).put("score", ranking.get(i).getValue())
						.put("player_data", player(ranking.get(i).getKey())));
			return ok.put("scores", page);
		}
		case "get_score_for_player": {
			int requested = p.getInt("requestedAuid");
			Integer score = board.get(requested);
			if (score == null)
				return error(404, "No score for player " + requested + " on leaderboard " + id);
			return ok.put("score", score).put("placement", placement(board, score)).put("player_data", player(requested));
		}
		default:
			return error(400, "Unknown method " + method);
		}
	}

	/** 1 + the number of players with a higher score; equal scores share a placement. */
	private static int placement(Map<Integer, Integer> board, int score) {
		return 1 + (int) board.values().stream().filter(s -> s > score).count();
	}
}
