/*
 * Stand-in for the framing the Arena backend's socket services share (gate, and the services
 * later added to this program): on each connection the server speaks first with its greeting, then
 * reads requests (plain JSON ended by "\r") and answers with Base64(JSON) ended by "\r", until the
 * client closes. One class per service extends it.
 */
package arena;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocketServer {

	/** One connected client; send() may be called from any thread. */
	public static class Client {
		private final OutputStream out;

		Client(Socket socket) throws IOException {
			out = socket.getOutputStream();
		}

		public synchronized void send(JSONObject message) throws IOException {
			out.write((Base64.getEncoder().encodeToString(message.toString().getBytes(StandardCharsets.UTF_8)) + "\r")
					.getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
	}

	private final String greeting;
	private ServerSocket server;

	protected SocketServer(String greeting) {
		this.greeting = greeting;
	}

	/** A reply carrying error_code and error_description (error_code 0 is success). */
	public static JSONObject error(int code, String description) {
		try {
			return new JSONObject().put("error_code", code).put("error_description", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers one request; the reply, if any, goes through client.send(). */
	protected abstract void serve(JSONObject request, Client client) throws IOException, JSONException;

	public void start(int port) throws IOException {
		final ServerSocket server = this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		accept(server, "arena-" + port, this::talk);
	}

	/** Hands each connection to the server to the handler on a daemon thread of its own. */
	static void accept(final ServerSocket server, String name, final Consumer<Socket> handler) {
		Thread accepter = new Thread(name) {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(() -> handler.accept(socket));
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accepter.setDaemon(true);
		accepter.start();
	}

	/** Called once a client's connection is over. */
	protected void closed(Client client) {
	}

	/** Stops taking connections (a test's unreachable backend); start() serves again. */
	public void stop() throws IOException {
		server.close();
	}

	private void talk(Socket socket) {
		Client client = null;
		try (Socket s = socket) {
			OutputStream out = s.getOutputStream();
			out.write(greeting.getBytes(StandardCharsets.US_ASCII));
			out.flush();
			client = new Client(s);
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c != '\r') {
					line.append((char) c);
					continue;
				}
				String text = line.toString().trim();
				line.setLength(0);
				if (text.isEmpty())
					continue;
				try {
					serve(new JSONObject(text), client);
				} catch (JSONException e) {
					client.send(error(400, "Bad request: " + e.getMessage()));
				}
			}
		} catch (IOException e) {
			// client gone
		}
		if (client != null)
			closed(client);
	}
}
