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

public class ArenaPushFeedback extends ArenaSocketServer {

	private static final List<String> opened = new ArrayList<>();

	ArenaPushFeedback() throws IOException {
		super(4030, "welcome to arenapush\n");
	}

	/** The identifiers of the pushes reported opened, in the order they came. */
	public static synchronized List<String> opened() {
		return new ArrayList<>(opened);
	}

	@Override
	JSONObject handle(String method, JSONObject p) throws JSONException {
		if (!method.equals("save_feedback") || p.optString("identifier").isEmpty())
			return error(400, "Bad request");
		synchronized (ArenaPushFeedback.class) {
			opened.add(p.getString("identifier"));
		}
		return new JSONObject().put("error_code", "0");
	}
}
