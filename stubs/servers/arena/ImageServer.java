/*
 * Stand-in for the web servers that host Arena players' avatar and achievement images (outside
 * services, reached by the URLs the backend hands out): plain HTTP on this machine. Any path
 * ending in ".png" gets a small PNG drawn for it, in a colour taken from the path.
 */
package arena;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

public class ImageServer {

	public static final int PORT = 8082;
	public static final int SIZE = 48;

	public static void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", ImageServer::handle);
		server.start();
	}

	/** The colour the image of this path is drawn in. */
	public static int colorOf(String path) {
		return 0xFF000000 | (path.hashCode() & 0xFFFFFF);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.endsWith(".png")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(colorOf(path), true));
		g.fillRect(0, 0, SIZE, SIZE);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		OutputStream out = exchange.getResponseBody();
		out.write(png.toByteArray());
		out.close();
	}
}
