/*
 * Stand-in for the Arena REST API (https://api.backend-service.example/, port 443): a plain
 * HTTP/1.1 server over TLS, one request per connection. Requests are routed by their path with
 * the leading slashes dropped. The HTTPS key is the one keytool
 * makes at build time (target/arena.jks), named by -Djavax.net.ssl.trustStore, which the client
 * side trusts. Other servers of this program add their scripts with route().
 */
package arena;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import arena.Accounts.Player;

public class RestServer {

	public static final String URL = "https://api.backend-service.example/";
	public static final int PORT = 443;
	public static final int THUMB_SIZE = 64;

	/** Answers a request for one path with its body; null means 404. */
	public interface Script {
		byte[] answer(String path, byte[] body) throws Exception;
	}

	private static final Map<String, Script> routes = new ConcurrentHashMap<>();

	/** Serves URL + name (a name ending in "/" takes every path under it); returns the script it served before. */
	public static Script route(String name, Script script) {
		return routes.put(name, script);
	}

	public static void start() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Listens on the loopback address only, so only clients on this machine reach it, unlike
		// the public API host.
		final ServerSocket server = ssl.getServerSocketFactory().createServerSocket(PORT, 50,
				InetAddress.getLoopbackAddress());
		SocketServer.accept(server, "arena-rest", RestServer::exchange);

		route("generate_udid.php", RestServer::generateUdid);
		route("avatars/", RestServer::avatar);
	}

	private static void exchange(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			String[] request = line(in).split(" ");
			int length = 0;
			// Only Content-Length sets the body size, so a chunked request body is read as empty,
			// whereas an HTTP/1.1 server must decode chunked bodies.
			for (String header; !(header = line(in)).isEmpty();)
				if (header.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(header.substring(15).trim());
			byte[] body = in.readNBytes(length);
			String path = request.length > 1 ? request[1].replaceFirst("\\?.*", "").replaceFirst("^/+", "") : "";
			Script script = routes.get(path);
			if (script == null && path.contains("/"))
				script = routes.get(path.substring(0, path.indexOf('/') + 1));
			byte[] reply = null;
			try {
				reply = script == null ? null : script.answer(path, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String status = reply != null ? "200 OK" : "404 Not Found";
			String type = path.endsWith(".png") && reply != null ? "image/png" : "text/plain";
			if (reply == null)
				reply = "not found".getBytes();
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(reply);
			out.flush();
		} catch (IOException e) {
			// client gone
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	/** A new UDID, as plain JSON: {"result":"success","udid":...}. */
	private static byte[] generateUdid(String path, byte[] body) {
		String udid = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
		synchronized (Accounts.class) {
			Accounts.udids.add(udid);
		}
		return ("{\"result\":\"success\",\"udid\":\"" + udid + "\"}").getBytes();
	}

	/** avatars/<auid>-<version>.png and its _thumb.png: the image the player uploaded. */
	private static byte[] avatar(String path, byte[] body) throws IOException {
		String file = path.substring(path.lastIndexOf('/') + 1);
		byte[] image;
		synchronized (Accounts.class) {
			Player p = Accounts.players.get(Integer.valueOf(file.substring(0, file.indexOf('-'))));
			image = p == null ? null : p.avatar;
		}
		if (image == null || !file.endsWith("_thumb.png"))
			return image;
		BufferedImage original = ImageIO.read(new ByteArrayInputStream(image));
		if (original == null)
			return image;
		BufferedImage thumb = new BufferedImage(THUMB_SIZE, THUMB_SIZE, BufferedImage.TYPE_INT_ARGB);
		thumb.createGraphics().drawImage(original, 0, 0, THUMB_SIZE, THUMB_SIZE, null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(thumb, "png", png);
		return png.toByteArray();
	}
}
