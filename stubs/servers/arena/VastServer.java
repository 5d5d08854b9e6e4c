/*
 * Stand-in for the video ad servers the VAST players fetch from (an outside ad network): plain
 * HTTP on this machine. Serves a VAST 2.0 InLine ad with one video/mp4 media file, a Wrapper
 * pointing at it (or at the path its to= parameter names), a redirect to it by a relative path, a
 * VAST with no ad, the media file (a placeholder) and the tracker URLs, whose hits it records. The
 * URLs in the documents point back at the host the request came to.
 */
package arena;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VastServer {

	public static final int PORT = 8081;
	/** Paths of the tracker requests received, in order. */
	public static final List<String> trackerHits = new CopyOnWriteArrayList<>();

	static void start() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", VastServer::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String type = "text/xml";
		String body;
		if (path.equals("/vast/inline")) {
			StringBuilder tracking = new StringBuilder();
			for (String e : new String[] {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "close"})
				tracking.append("<Tracking event=\"").append(e).append("\">").append(base).append("/track/").append(e).append("</Tracking>");
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"1\"><InLine>"
					+ "<AdSystem>arena</AdSystem><AdTitle>clip</AdTitle>"
					+ "<Impression>" + base + "/track/impression</Impression>"
					+ "<Creatives><Creative><Linear><Duration>00:00:08.000</Duration>"
					+ "<TrackingEvents>" + tracking + "</TrackingEvents>"
					+ "<VideoClicks><ClickThrough>" + base + "/landing</ClickThrough>"
					+ "<ClickTracking>" + base + "/track/click</ClickTracking></VideoClicks>"
					+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"240\">"
					+ base + "/media/clip.mp4</MediaFile></MediaFiles>"
					+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
		} else if (path.equals("/vast/wrapper")) {
			String to = "/vast/inline";
			for (String p : String.valueOf(ex.getRequestURI().getQuery()).split("&"))
				if (p.startsWith("to="))
					to = p.substring(3);
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"2\"><Wrapper>"
					+ "<AdSystem>arena</AdSystem><VASTAdTagURI>" + base + to + "</VASTAdTagURI>"
					+ "<Impression>" + base + "/track/wrapper-impression</Impression>"
					+ "</Wrapper></Ad></VAST>";
		} else if (path.equals("/vast/moved")) {
			ex.getResponseHeaders().set("Location", "/vast/inline");
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		} else if (path.equals("/vast/empty")) {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"></VAST>";
		} else if (path.equals("/media/clip.mp4")) {
			type = "video/mp4";
			// The media file is a short text body labelled video/mp4, not a playable video as a
			// real ad server would deliver.
			body = "placeholder video";
		} else if (path.startsWith("/track/")) {
			trackerHits.add(path);
			body = "";
		} else if (path.equals("/landing")) {
			type = "text/html";
			body = "<html><body>Landing page</body></html>";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
