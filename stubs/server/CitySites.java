// Stand-in for the cities' bus sites (arrival times and Taichung's fares), which can't be had: it answers their paths from the sample pages in sites/.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the cities' sites on the server that DataServer.start() makes. Each file in
 * stubs/server/sites holds one city's pages: a line "page &lt;path&gt; &lt;route&gt;" starts the page of a
 * route, and the lines up to the next such line are its body. The route is the value of the URL's
 * route parameter (the last comma field of index-js.asp's Parser; the car query sends it as UTF-8
 * byte values). A route with no page answers 404, and a host with a status in DataServer.faults
 * answers that status. The fare between two stops (showBusprice2.inc.asp) is worked out from the
 * route's fare tables (index-js.asp).
 */
public class CitySites {
	static final Map<String, String> pages = new HashMap<String, String>();
	static final Pattern ROUTE = Pattern.compile("(?i)(?:^|&)(?:glid|route|rid|routeids?|runid|line|id|parser)=([^&]*)");

	static void start(HttpServer server) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/server/sites"))) {
			for (Path file : files) {
				String key = null;
				for (String line : Files.readAllLines(file)) {
					if (line.startsWith("page "))
						pages.put(key = line.substring(5), "");
					else if (key != null)
						pages.put(key, pages.get(key) + line + "\n");
				}
			}
		}
		server.createContext("/", CitySites::answer);
	}

	static void answer(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery()), path = exchange.getRequestURI().getPath();
		Matcher m = ROUTE.matcher(query);
		String route = m.find() ? m.group(1) : "";
		if (route.matches("(\\d+,)+")) {
			String[] values = route.split(",");
			byte[] bytes = new byte[values.length];
			for (int i = 0; i < values.length; i++)
				bytes[i] = (byte) Integer.parseInt(values[i]);
			route = new String(bytes, StandardCharsets.UTF_8);
		}
		route = route.substring(route.lastIndexOf(',') + 1);
		String page = pages.get(path + " " + route);
		if (path.endsWith("/showBusprice2.inc.asp") && (page = pages.get("/bus_price/index-js.asp " + route)) != null) {
			int source = Integer.parseInt(query.replaceAll(".*SOURCE=(\\d+).*", "$1"));
			int dest = Integer.parseInt(query.replaceAll(".*DEST=(\\d+).*", "$1"));
			page = "<div>查詢票價<br />全票<input type=\"text\" value=\"" + fare(page, "ticket_info", source, dest)
					+ "\" />元<br />半票<input type=\"text\" value=\"" + fare(page, "ticket_half_info", source, dest) + "\" />元</div>";
		}
		String fault = DataServer.faults.get(String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""));
		int status = fault != null ? Integer.parseInt(fault) : page == null ? 404 : 200;
		byte[] body = status == 200 ? page.getBytes(StandardCharsets.UTF_8) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (status == 200)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** A fare of the triangle table "name": row r holds the fares from stop r to stops 0 to r-1. */
	static String fare(String page, String name, int source, int dest) {
		int row = Math.max(source, dest);
		String[] fares = page.replaceAll("(?s).*" + name + " = new Array\\(([^)]*)\\).*", "$1").split(",");
		return source == dest ? "0" : fares[row * (row - 1) / 2 + Math.min(source, dest)].trim();
	}
}
