// Stand-in for the game's server behind the config's configUrl and analyticsUrl, on this machine:
// GET serves files from a folder (config, resources, cross-promo icons); POST takes the analytics
// form and keeps each "events" field it received.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
	public final List<String> events = new CopyOnWriteArrayList<String>();
	private final HttpServer server;
	private final File folder;

	/** Port 0 takes a free port; see port(). */
	public StubServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = new byte[0];
		int status = 404;
		if ("POST".equals(ex.getRequestMethod())) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : form.split("&"))
				if (field.startsWith("events="))
					events.add(URLDecoder.decode(field.substring(7), StandardCharsets.UTF_8));
			status = 200;
		} else {
			File file = new File(folder, ex.getRequestURI().getPath());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				status = 200;
			}
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** java stubserver.StubServer PORT FOLDER */
	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stub server on http://localhost:" + s.port() + "/ serving " + args[1]);
	}
}
