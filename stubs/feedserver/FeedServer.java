/*
 * Replacement for the feed servers (www.tvfeed.example, www.feeds-host.example, www.tvlogos.example):
 * a small HTTP server on loopback that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort).
 * It serves a data folder laid out as <host>/<path>; when X.xml.zip is asked for and no such file
 * exists, X.xml is answered zipped into a one-entry archive; anything missing is a 404.
 * The basic authentication header is ignored.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedServer {
	private final HttpServer server;

	private FeedServer(HttpServer server) {
		this.server = server;
	}

	public static FeedServer start(File dataDir, int port) throws IOException {
		final File root = dataDir.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					byte[] body = read(root, exchange);
					if (body == null) {
						exchange.sendResponseHeaders(404, -1);
					} else {
						exchange.sendResponseHeaders(200, body.length);
						exchange.getResponseBody().write(body);
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return new FeedServer(server);
	}

	// the file for <host>/<path> under root, or a zip of X.xml for a missing X.xml.zip; null when missing
	private static byte[] read(File root, HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		if (host == null)
			return null;
		File file = new File(root, host.replaceFirst(":\\d+$", "") + uri.getPath()).getCanonicalFile();
		if (!file.getPath().startsWith(root.getPath() + File.separator))
			return null;
		if (file.isFile())
			return Files.readAllBytes(file.toPath());
		String name = file.getName();
		if (!name.endsWith(".xml.zip"))
			return null;
		File xml = new File(file.getParentFile(), name.substring(0, name.length() - 4));
		if (!xml.isFile())
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(xml.getName()));
		zip.write(Files.readAllBytes(xml.toPath()));
		zip.close();
		return bytes.toByteArray();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// args: data folder, port (0 or none = any free port); prints the port
	public static void main(String[] args) throws IOException {
		FeedServer feedServer = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println(feedServer.getPort());
	}
}
