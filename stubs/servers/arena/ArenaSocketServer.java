/*
 * Stand-in for the Arena backend: the exchange its one-request socket daemons share (leaderboards,
 * push feedback). Greeting, then one JSON request ended by "\r", then base64(JSON reply) + "\r".
 */
package arena;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ArenaSocketServer extends Thread {

	private final ServerSocket server;
	private final String greeting;

	ArenaSocketServer(int port, String greeting) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.greeting = greeting;
		setDaemon(true);
		start();
	}

	/** The reply to one request; params is the request's "params" object. */
	abstract JSONObject handle(String method, JSONObject params) throws JSONException;

	static JSONObject error(int code, String description) {
		try {
			return new JSONObject().put("error_code", code).put("error_description", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			out.write(greeting);
			out.flush();
			StringBuilder request = new StringBuilder();
			for (int c = in.read(); c != '\r'; c = in.read()) {
				if (c == -1)
					return;
				request.append((char) c);
			}
			JSONObject reply;
			try {
				JSONObject json = new JSONObject(request.toString());
				synchronized (this) {
					reply = handle(json.getString("method"), json.getJSONObject("params"));
				}
			} catch (JSONException e) {
				reply = error(400, "Bad request: " + e.getMessage());
			}
			out.write(Base64.getEncoder().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8)) + "\r");
			out.flush();
		} catch (IOException e) {
			// the client went away; nothing to answer
		}
	}
}
