/*
 * Stand-in for the Arena push feedback daemon (daemons.backend-service.example:4030), which
 * BDArenaPushFeedback tells that a push was opened: it keeps the identifiers of the opened pushes.
 * State in memory.
 */
package arena;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArenaPushFeedback extends SocketServer {

	static final int PORT = 4030;

	private static final List<String> opened = new ArrayList<>();

	ArenaPushFeedback() {
		super("welcome to arenapush\n");
	}

	/** The identifiers of the pushes reported opened, in the order they came. */
	public static synchronized List<String> opened() {
		return new ArrayList<>(opened);
	}

	@Override
	protected void serve(JSONObject request, Client client) throws IOException, JSONException {
		JSONObject p = request.optJSONObject("params");
		if (!request.optString("method").equals("save_feedback") || p == null || p.optString("identifier").isEmpty()) {
			client.send(error(400, "Bad request"));
			return;
		}
		synchronized (ArenaPushFeedback.class) {
			opened.add(p.getString("identifier"));
		}
		client.send(new JSONObject().put("error_code", "0"));
	}
}
