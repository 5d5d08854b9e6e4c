/*
 * Stand-in for the Arena backend's player store (a game's server, not rebuilt here): players,
 * the devices (UDIDs) bound to them and the access tokens handed out, all in memory. Shared by the
 * gate, the REST API and the other servers of this program.
 */
package arena;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {

	public static class Player {
		public final int auid;
		public String nickname, email = "", password = "", gender = "";
		public int dateOfBirth;
		public boolean registered;
		public byte[] avatar;
		public int avatarVersion;
		public String deviceModel = "", systemName = "", systemVersion = "";

		Player(int auid) {
			this.auid = auid;
			this.nickname = "Player" + auid;
		}
	}

	private static int nextAuid = 1001;
	/** Every player by auid. */
	public static final Map<Integer, Player> players = new HashMap<>();
	/** The UDIDs handed out by generate_udid.php or seen by the gate. */
	public static final Set<String> udids = new HashSet<>();
	/** The player each device is signed in as. */
	public static final Map<String, Integer> devices = new HashMap<>();
	/** The player each access token belongs to. */
	public static final Map<String, Integer> tokens = new HashMap<>();

	public static synchronized Player newPlayer() {
		Player p = new Player(nextAuid++);
		players.put(p.auid, p);
		return p;
	}

	public static synchronized String newToken(int auid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, auid);
		return token;
	}

	/** The player an access token belongs to, null for an unknown token. */
	public static synchronized Player byToken(String token) {
		Integer auid = tokens.get(token);
		return auid == null ? null : players.get(auid);
	}

	public static synchronized Player byEmail(String email) {
		for (Player p : players.values())
			if (p.registered && p.email.equalsIgnoreCase(email))
				return p;
		return null;
	}

	public static synchronized Player byNickname(String nickname) {
		for (Player p : players.values())
			if (p.registered && p.nickname.equalsIgnoreCase(nickname))
				return p;
		return null;
	}

	public static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** A player as the SDK reads it (BDArenaPlayerData.initWith64). */
	public static synchronized JSONObject json(Player p) throws JSONException {
		String avatar = p.avatar == null ? "" : RestServer.URL + "avatars/" + p.auid + "-" + p.avatarVersion;
		return new JSONObject()
				.put("auid", String.valueOf(p.auid))
				.put("nickname", b64(p.nickname))
				.put("email", b64(p.email))
				.put("registered", p.registered ? "1" : "0")
				.put("gender", p.gender)
				.put("date_of_birth", p.dateOfBirth)
				.put("avatar_image_original", b64(avatar.isEmpty() ? "" : avatar + ".png"))
				.put("avatar_image_thumb", b64(avatar.isEmpty() ? "" : avatar + "_thumb.png"))
				.put("device_model", b64(p.deviceModel))
				.put("device_system_name", b64(p.systemName))
				.put("device_system_version", b64(p.systemVersion));
	}
}
