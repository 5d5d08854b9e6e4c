/*
 * Stand-in for the Arena backend: what its services (leaderboards, achievements, push) ask the
 * gate stand-in about players. ArenaStandIn hands the gate's players to them through this.
 */
package arena;

import org.json.JSONObject;

public interface ArenaPlayers {

	/** The player's data as the gate sends it (base64 nickname, auid, ...), or null for an unknown auid. */
	JSONObject player(int auid);

	/** Whether accessToken is the token the gate gave to the player auid. */
	boolean authenticated(int auid, String accessToken);
}
