/*
 * Stand-in for what the Arena backend's play and chat daemons share (the "arena proxy"): the
 * greeting, the auth of a device by its access token and UDID (checked against the gate's
 * Accounts), and the players connected to the daemon. PlayServer and ChatServer extend it.
 */
package arena;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProxyServer extends SocketServer {

	/** App versions the daemons refuse to let in (auth result -1). */
	public static final Set<String> refusedAppVersions = new HashSet<>();

	/** The connected client of each authenticated player. */
	protected final Map<Integer, Client> online = new HashMap<>();
	private final Map<Client, Integer> auids = new HashMap<>();

	protected ProxyServer() {
		super("welcome to arena proxy\n");
	}

	/** Answers one request of an authenticated player; called holding the Accounts lock. */
	protected abstract void request(String method, JSONObject req, int auid, Client client)
			throws IOException, JSONException;

	@Override
	protected void serve(JSONObject req, Client client) throws IOException, JSONException {
		String method = req.optString("method");
		synchronized (Accounts.class) {
			if (method.equals("arena_internal_auth_with_udid_and_token")) {
				client.send(reply(method).put("result", auth(req, client)));
				return;
			}
			Integer auid = auids.get(client);
			if (auid == null)
				client.send(fail(401, "Not authenticated"));
			else if (!method.equals("arena_internal_ping") && !method.equals("arena_internal_profile_did_update"))
				request(method, req, auid, client);
		}
	}

	/** 1 when the token belongs to the player the UDID is signed in as, -1 for a refused version, else 0. */
	private int auth(JSONObject req, Client client) throws JSONException {
		if (refusedAppVersions.contains(req.optString("app_version")))
			return -1;
		Accounts.Player p = Accounts.byToken(unb64(req.getString("access_token")));
		if (p == null || !Integer.valueOf(p.auid).equals(Accounts.devices.get(unb64(req.getString("udid")))))
			return 0;
		auids.put(client, p.auid);
		online.put(p.auid, client);
		return 1;
	}

	/** What the daemon does when a player's socket closes; called holding the Accounts lock. */
	protected abstract void left(int auid) throws JSONException;

	@Override
	protected void closed(Client client) {
		synchronized (Accounts.class) {
			Integer auid = auids.remove(client);
			if (auid == null || online.get(auid) != client)
				return;
			online.remove(auid);
			try {
				left(auid);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sends a message to a connected player; a player whose socket is gone goes offline. */
	protected void push(int auid, JSONObject message) {
		Client c = online.get(auid);
		if (c == null)
			return;
		try {
			c.send(message);
		} catch (IOException e) {
			online.remove(auid);
			auids.remove(c);
		}
	}

	protected static JSONObject reply(String response) throws JSONException {
		return new JSONObject().put("response", response);
	}

	/** The "error" reply of these daemons. */
	protected static JSONObject fail(int code, String description) throws JSONException {
		return reply("error").put("code", code).put("description", description);
	}

	protected static JSONObject player(int auid) throws JSONException {
		Accounts.Player p = Accounts.players.get(auid);
		return p == null ? null : Accounts.json(p);
	}

	protected static JSONArray players(Collection<Integer> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (int auid : list)
			a.put(player(auid));
		return a;
	}

	protected static String unb64(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}
}
