// Stand-in for the app's content server and reporting server, which cannot be had here.
// Serves each file under the content folder at its path and answers the reporting path with 200,
// printing each usage report it receives.
// Run: java stubs/server/ContentServer.java <folder> [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {
	static final String REPORTING_PATH = "/report";

	public static void main(String[] args) throws IOException {
		Path root = Paths.get(args.length > 0 ? args[0] : "stubs/content").toAbsolutePath().normalize();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> serve(root, exchange));
		server.start();
		System.out.println("Content server on port " + port + " serving " + root);
	}

	static void serve(Path root, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals(REPORTING_PATH)) {
			System.out.println("Report: " + exchange.getRequestURI().getRawQuery());
			reply(exchange, 200, new byte[0]);
			return;
		}
		Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		reply(exchange, 200, Files.readAllBytes(file));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
