/*
 * Stand-in for the Arena gate (daemons.backend-service.example:1030), the server that
 * authenticates devices and keeps player accounts: auth by UDID, register, login, logout, reset
 * password, update profile and player data, with the error codes the SDK's account screens
 * switch on. One request per connection: {"method":M,"params":{...}}, answered with error_code
 * (0 = success), error_description and the method's fields.
 */
package arena;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import arena.Accounts.Player;

public class GateServer extends SocketServer {

	public static final int PORT = 1030;
	public static final String DAEMONS_HOST = "daemons.backend-service.example";
	public static final int PLAY_PORT = 5030;
	public static final int CHAT_PORT = 6030;
	public static final String PUSH_SENDER_ID = "103010301030";

	private static final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<String, Map<String, Object>>();

	/** What the app key's app_data carries besides the hosts: its ad slots' "cap_<slot>" and "skip_<slot>"; none by default. */
	public static Map<String, Object> app(String appKey) {
		return apps.computeIfAbsent(appKey, k -> new ConcurrentHashMap<String, Object>());
	}

	public GateServer() {
		super("welcome to arenagate\n");
	}

	@Override
	protected void serve(JSONObject request, Client client) throws IOException, JSONException {
		JSONObject params = request.optJSONObject("params");
		if (params == null)
			params = new JSONObject();
		JSONObject reply;
		synchronized (Accounts.class) {
			reply = answer(request.optString("method"), params);
		}
		client.send(reply);
	}

	private static JSONObject ok() throws JSONException {
		return error(0, "");
	}

	private JSONObject answer(String method, JSONObject params) throws JSONException {
		switch (method) {
		case "auth_with_udid":
			return auth(params);
		case "login_with_email":
			return login(params);
		case "reset_password":
			return resetPassword(params);
		case "get_player_info":
		case "get_players_info":
			if (Accounts.byToken(params.optString("accessToken")) == null)
				return error(401, "Player not found");
			return method.equals("get_player_info") ? playerInfo(params) : playersInfo(params);
		}
		Player me = Accounts.byToken(params.optString("accessToken"));
		if (me == null)
			return error(401, "Player not found");
		switch (method) {
		case "register_profile":
			return register(me, params);
		case "update_profile":
			return update(me, params);
		case "logout":
			return logout(me, params);
		}
		return error(400, "Unknown method " + method);
	}

	private JSONObject auth(JSONObject params) throws JSONException {
		String udid = params.optString("udid");
		if (udid.isEmpty())
			return error(400, "Missing parameters");
		Accounts.udids.add(udid);
		Integer auid = Accounts.devices.get(udid);
		Player p = auid == null ? null : Accounts.players.get(auid);
		boolean alreadyMet = p != null;
		if (p == null) {
			p = Accounts.newPlayer();
			Accounts.devices.put(udid, p.auid);
		}
		p.deviceModel = text(params, "deviceModel");
		p.systemName = text(params, "deviceSystemName");
		p.systemVersion = text(params, "deviceSystemVersion");
		JSONObject appData = new JSONObject().put("play_host", DAEMONS_HOST).put("play_port", PLAY_PORT)
				.put("chat_host", DAEMONS_HOST).put("chat_port", CHAT_PORT).put("android_push_sender_id", PUSH_SENDER_ID);
		for (Map.Entry<String, Object> setting : app(params.optString("appKey")).entrySet())
			appData.put(setting.getKey(), setting.getValue());
		return signedIn(p).put("already_met", alreadyMet ? 1 : 0).put("app_data", appData);
	}

	private JSONObject login(JSONObject params) throws JSONException {
		String email = params.optString("email"), password = params.optString("password");
		if (email.isEmpty() || password.isEmpty())
			return error(400, "Missing parameters");
		Player p = Accounts.byEmail(email);
		if (p == null || !p.password.equals(password))
			return error(409, "No player with the given credentials");
		String udid = params.optString("udid");
		if (!Accounts.udids.contains(udid))
			return error(410, "Unable to bind the device to the player");
		Accounts.devices.put(udid, p.auid);
		return signedIn(p);
	}

	private JSONObject logout(Player me, JSONObject params) throws JSONException {
		if (!me.registered)
			return error(411, "Player not registered yet");
		Accounts.devices.remove(params.optString("udid"));
		Accounts.tokens.remove(params.optString("accessToken"));
		return ok();
	}

	private JSONObject register(Player me, JSONObject params) throws JSONException {
		String email = params.optString("email"), nickname = params.optString("nickname"),
				password = params.optString("password");
		if (email.isEmpty() || nickname.isEmpty() || password.isEmpty() || !params.has("dateOfBirth")
				|| !params.has("gender"))
			return error(400, "Missing parameters");
		if (me.registered)
			return error(402, "Player already registered");
		if (Accounts.byNickname(nickname) != null)
			return error(403, "Nickname already in use");
		if (Accounts.byEmail(email) != null)
			return error(404, "Email already in use");
		me.email = email;
		me.password = password;
		me.registered = true;
		return profile(me, params);
	}

	private JSONObject update(Player me, JSONObject params) throws JSONException {
		if (!me.registered)
			return error(411, "Player not registered yet");
		String nickname = params.optString("nickname"), newPassword = params.optString("newPassword"),
				oldPassword = params.optString("oldPassword");
		if (nickname.isEmpty() || !params.has("dateOfBirth") || !params.has("gender"))
			return error(400, "Missing parameters");
		Player other = Accounts.byNickname(nickname);
		if (other != null && other != me)
			return error(403, "Nickname already in use");
		if (!newPassword.isEmpty()) {
			if (oldPassword.isEmpty())
				return error(405, "Old password missing");
			if (!oldPassword.equals(me.password))
				return error(406, "Old password wrong");
			me.password = newPassword;
		}
		return profile(me, params);
	}

	/** Sets the profile fields register and update share; answers with the player. */
	private JSONObject profile(Player me, JSONObject params) throws JSONException {
		me.nickname = params.getString("nickname");
		me.gender = params.getString("gender");
		me.dateOfBirth = params.getInt("dateOfBirth");
		String image = params.optString("image");
		if (!image.isEmpty()) {
			me.avatar = Base64.getMimeDecoder().decode(image);
			me.avatarVersion++;
		}
		return ok().put("player", Accounts.json(me));
	}

	private JSONObject resetPassword(JSONObject params) throws JSONException {
		String email = params.optString("email");
		if (email.isEmpty())
			return error(400, "Missing parameters");
		Player me = Accounts.byToken(params.optString("accessToken"));
		if (me == null || !String.valueOf(me.auid).equals(params.optString("auid")))
			return error(401, "Player not found");
		if (!params.optString("hash").equals(resetHash(params)))
			return error(407, "Internal error: bad request hash");
		Player p = Accounts.byEmail(email);
		if (p == null)
			return error(401, "No player registered with this email");
		p.password = UUID.randomUUID().toString().substring(0, 8);
		System.out.println("arena gate: mail to " + email + ": your new password is " + p.password);
		return ok();
	}

	/** The hash BDHashing.hashForResetPassword makes, recomputed with the request's timestamp. */
	private static String resetHash(JSONObject params) {
		String hash = params.optString("hash");
		int colon = hash.indexOf(':');
		String udid = params.optString("udid");
		if (colon < 0 || udid.isEmpty())
			return null;
		long ts = Long.parseLong(hash.substring(0, colon));
		String tmpKey = Accounts.b64(params.optString("email") + params.optString("accessToken"));
		String key = ts + "\r" + (ts - (100 + Integer.parseInt(params.optString("auid")) * (int) udid.charAt(0))) + "\r"
				+ md5(tmpKey);
		return ts + ":" + md5(Accounts.b64(key));
	}

	private JSONObject playerInfo(JSONObject params) throws JSONException {
		Player p = Accounts.players.get(params.optInt("auid", -1));
		if (p == null)
			return error(401, "Player not found");
		return ok().put("player", Accounts.json(p));
	}

	private JSONObject playersInfo(JSONObject params) throws JSONException {
		JSONArray auids = params.optJSONArray("auids");
		JSONArray found = new JSONArray();
		for (int i = 0; auids != null && i < auids.length(); i++) {
			Player p = Accounts.players.get(auids.optInt(i, -1));
			if (p != null)
				found.put(Accounts.json(p));
		}
		return ok().put("players", found);
	}

	private static JSONObject signedIn(Player p) throws JSONException {
		return ok().put("access_token", Accounts.newToken(p.auid)).put("player", Accounts.json(p));
	}

	/** A Base64 request field as text. */
	private static String text(JSONObject params, String key) {
		return new String(Base64.getMimeDecoder().decode(params.optString(key)));
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
