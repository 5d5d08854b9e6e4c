/*
 * Stand-in for the Arena adv daemon (the game's ad server, daemons.backend-service.example:2030), part of
 * arena.ArenaStandIn. One TCP connection per request: the greeting in one write, one get_ad JSON line
 * ended by "\r", one JSON reply ended by "\r". What it answers comes from its state in memory, per app key
 * and slot (ad type + banner format): a banner's HTML, or a clip's player and VAST URL.
 */
package arena;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdvDaemon {

	public static final int PORT = 2030;

	/** What the ad server holds for one app key. */
	public static class App {
		/** false: the adv feature is off for the app (adv_not_enabled). */
		public volatile boolean enabled = true;
		/** Slot ("banner/1".."banner/4", "fullscreen_image/5", "fullscreen_image/6", "clip") to its ad; none: no_ad_available. */
		public final Map<String, String> ads = new ConcurrentHashMap<String, String>();

		public App banner(int format, String html) {
			ads.put((format >= 5 ? "fullscreen_image/" : "banner/") + format, html);
			return this;
		}

		/** A clip for the given player ("internal" or "smartclip"), served by the VAST stand-in through its wrapper. */
		public App clip(String videoPlayer) {
			String vastUrl = "http://localhost:" + VastServer.PORT + "/vast/wrapper?slot=clip";
			ads.put("clip", new JSONObject(Map.of("video_player", videoPlayer, "vast_url", vastUrl)).toString());
			return this;
		}
	}

	private static final Map<String, App> apps = new ConcurrentHashMap<String, App>();

	/** The app's ad settings; an app the server has not seen yet is enabled and has no ads. */
	public static App app(String appKey) {
		return apps.computeIfAbsent(appKey, k -> new App());
	}

	static void start() throws Exception {
		final ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					final Socket s = server.accept();
					new Thread(() -> serve(s), "adv-conn").start();
				} catch (Exception e) {
					return;
				}
			}
		}, "adv-daemon");
		accept.setDaemon(true);
		accept.start();
	}

	private static void serve(Socket s) {
		try (Socket socket = s) {
			OutputStream out = socket.getOutputStream();
			out.write("welcome to arena adv\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			String line = readLine(socket.getInputStream());
			if (line == null)
				return;
			out.write((reply(new JSONObject(line)) + "\r").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			// a bad request closes the connection without a reply; the client reads that as no ad
		}
	}

	private static String readLine(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\r')
			buf.write(c);
		return c == -1 ? null : buf.toString(StandardCharsets.UTF_8);
	}

	static String reply(JSONObject request) throws Exception {
		JSONObject reply = new JSONObject();
		if (!"get_ad".equals(request.getString("method")))
			return reply.put("response", "unknown_method").toString();
		JSONObject p = request.getJSONObject("params");
		App app = app(p.getString("app_key"));
		String type = p.getString("ad_type");
		String ad = app.ads.get("clip".equals(type) ? type : type + "/" + p.optString("banner_format"));
		if (!app.enabled)
			reply.put("response", "adv_not_enabled");
		else if (ad == null)
			reply.put("response", "no_ad_available");
		else {
			String data = b64(ad);
			// a clip's data is encoded twice: the SDK decodes the reply, then the clip info
			reply.put("response", "ad_received").put("data", "clip".equals(type) ? b64(data) : data);
		}
		return reply.toString();
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
