// Stand-in for the version server (the app's Play Store version) and the game-list server (the
// list of games with vibration support and their icons), both of which the app's code names but
// that can't be had here. It serves, on this machine, what its data/ folder holds:
//   /game_list/inc/getPlayStoreInfo.php?pkgname=P  the entry for P in appinfo.json
//   /game_list/getsbyjson.php?rowCount=N           games.json, "{server}" replaced by its own URL
//   /icons/NAME                                    the file data/icons/NAME
// Run alone: java -cp target/test-classes server.StubServer [port]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	private final HttpServer mServer;

	public StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/game_list/inc/getPlayStoreInfo.php", exchange -> {
			String pkg = query(exchange, "pkgname");
			// appinfo.json: {"<package>": {"appVer": "<version>"}, ...}
			Matcher m = Pattern.compile("\"" + Pattern.quote(pkg) + "\"\\s*:\\s*(\\{[^}]*\\})").matcher(text("appinfo.json"));
			if (m.find())
				send(exchange, 200, m.group(1).getBytes(StandardCharsets.UTF_8));
			else
				send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
		});
		mServer.createContext("/game_list/getsbyjson.php",
				exchange -> send(exchange, 200, text("games.json").replace("{server}", url()).getBytes(StandardCharsets.UTF_8)));
		mServer.createContext("/icons/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/icons/".length());
			byte[] icon = data("icons/" + name);
			send(exchange, icon == null ? 404 : 200, icon == null ? new byte[0] : icon);
		});
	}

	public StubServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The URL the app is pointed at (its setting "btservice.server"). */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	private static String query(HttpExchange exchange, String name) {
		String q = exchange.getRequestURI().getQuery();
		if (q != null)
			for (String pair : q.split("&"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return "";
	}

	private static String text(String name) {
		byte[] b = data(name);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	private static byte[] data(String name) {
		if (name.contains(".."))
			return null;
		try (InputStream in = StubServer.class.getResourceAsStream("data/" + name)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("Serving at " + server.url());
	}
}
