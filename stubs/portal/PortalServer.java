/*
 * Stand-in for the game's portal server, which is not rebuilt: it answers POSTs to /appli_catalog
 * with the catalog JSON file beside it, read from disk on each request.
 * Run alone from the project root: java stubs/portal/PortalServer.java [port] [catalog file]
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PortalServer {
	/** The port that the app's url_appli_catalog names. */
	public static final int PORT = 18765;
	public static final Path CATALOG = Paths.get("stubs", "portal", "appli_catalog.json");

	private final HttpServer server;

	private PortalServer(HttpServer server) {
		this.server = server;
	}

	public static PortalServer start(int port, Path catalog) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/appli_catalog", exchange -> {
			byte[] body;
			int status;
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				body = new byte[0];
			} else {
				try {
					body = Files.readAllBytes(catalog);
					status = 200;
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				} catch (IOException e) {
					status = 500;
					body = e.toString().getBytes("UTF-8");
				}
			}
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return new PortalServer(server);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		Path catalog = args.length > 1 ? Paths.get(args[1]) : CATALOG;
		start(port, catalog);
		System.out.println("portal stand-in on http://localhost:" + port + "/appli_catalog serving " + catalog);
	}
}
