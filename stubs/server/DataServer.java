// Stand-in for the app's data server (ApiHostPool's hosts), which can't be had: it answers BusApi's commands from data.txt.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Listens on 127.0.0.1 port 80 and answers {@code GET /twbus/twbus,<versionCode>,<command>} with the
 * status line {@code OK_,<route>_,<stop>_,<line>_,<time>} and, on the second line, the payload that
 * the command asks for, or {@code ERROR} for an unknown route, stop or city. Start it by hand from
 * the project directory: {@code mvn -q -B compile && java -cp target/classes server.DataServer}.
 */
public class DataServer {
	/**
	 * Faults by host name (the Host header), set only by a test's own call: an HTTP status such as
	 * "500", or the status line to send instead of the data's, optionally with "\n" and the payload.
	 * The cities' sites (CitySites) answer the status alone.
	 */
	public static final Map<String, String> faults = new ConcurrentHashMap<String, String>();

	/** A route, or a route group of type 10: its data record, stops, buses and groups. */
	static class Node {
		String[] record;
		List<String[]> stops = new ArrayList<String[]>(), buses = new ArrayList<String[]>();
		List<Node> groups = new ArrayList<Node>();

		Node(String[] record) { this.record = record; }
	}

	static HttpServer server;
	static String versions;
	/** The newest version code of the app (data.txt's "app" record). */
	public static String newestVersion;
	static List<Node> routes = new ArrayList<Node>();
	static List<String[]> bikes = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Data server on http://127.0.0.1:80/");
	}

	/** Loads the data and starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		load("stubs/server/data.txt");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/twbus/", DataServer::busApi);
		CitySites.start(server);
		server.start();
	}

	static void load(String file) throws IOException {
		Node route = null, holder = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.split(",", -1);
			switch (f[0]) {
			case "versions": versions = String.join("_,", Arrays.copyOfRange(f, 1, f.length)); break;
			case "app": newestVersion = f[1]; break;
			case "route": routes.add(route = holder = new Node(f)); break;
			case "group": route.groups.add(holder = new Node(f)); break;
			case "stop": holder.stops.add(f); break;
			case "bus": holder.buses.add(f); break;
			case "bike": bikes.add(f); break;
			}
		}
	}

	static void busApi(HttpExchange exchange) throws IOException {
		String fault = faults.get(String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""));
		if (fault != null && fault.matches("\\d+")) {
			exchange.sendResponseHeaders(Integer.parseInt(fault), -1);
			exchange.close();
			return;
		}
		String path = exchange.getRequestURI().getPath(), reply = fault != null ? fault : "OK_," + versions;
		if (!reply.contains("\n")) {
			String payload;
			try {
				payload = reply(path.substring(path.lastIndexOf('/') + 1).split(","));
			} catch (RuntimeException ex) {
				payload = "ERROR";
			}
			reply += "\n" + payload;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The payload for a request split on ',': app abbreviation, version code, command, its fields. */
	static String reply(String[] a) {
		List<String> rows = new ArrayList<String>();
		switch (a[2]) {
		case "0": // the newest version of the app
			return newestVersion;
		case "1": // a route with stops and buses (by id or start stop), or type 10's route groups
		case "2": // the same, brief
			boolean full = a[2].equals("1");
			Node route = find(a[3], a[4]);
			if (!a[3].equals("10"))
				return section(route, full);
			for (Node g : route.groups)
				rows.add(g.record[1] + "_@" + g.record[2] + "_@" + section(g, full));
			return String.join("_||", rows);
		case "3": // etas of stops, four fields each: type, route id, direction, stop id
			for (int i = 3; i + 3 < a.length; i += 4) {
				String direction = a[i + 2], id = a[i + 3];
				String[] s = find(a[i], a[i + 1]).stops.stream()
						.filter(x -> x[1].equals(id) && x[2].equals(direction)).findFirst().get();
				// type 2 adds the stop's sequence, the others the eta text
				rows.add(s[5] + "_," + (a[i].equals("2") ? s[3] : s[6]));
			}
			break;
		case "4": // where buses are, two fields each: type, plate; a bus on no route gives route id 0 alone
			for (int i = 3; i + 1 < a.length; i += 2) {
				String row = "0";
				for (Node r : routes)
					for (Node h : r.groups.isEmpty() ? List.of(r) : r.groups)
						for (String[] b : h.buses)
							if (b[1].equals(a[i + 1]))
								row = r.record[2] + "_," + fields(b, 7, 5, 2, 3, 4, 6, 8, 9, 10, 11) + "_," + r.record[1];
				rows.add(row);
			}
			break;
		case "5": // a city's bike stations
			for (String[] b : bikes)
				if (b[1].equals(a[3]))
					rows.add(fields(b, 2, 3, 4, 5, 6, 7, 8, 9, 10));
			if (rows.isEmpty())
				throw new IllegalArgumentException("no city " + a[3]);
			break;
		default:
			throw new IllegalArgumentException("no command " + a[2]);
		}
		return String.join("_|", rows);
	}

	/** The route of this type whose id or start stop is key. */
	static Node find(String type, String key) {
		return routes.stream().filter(r -> r.record[1].equals(type) && (r.record[2].equals(key) || r.record[3].equals(key)))
				.findFirst().get();
	}

	/** Stop rows, in full or brief (id, direction, eta, eta text), then "_@" and the bus rows if any. */
	static String section(Node n, boolean full) {
		String s = n.stops.stream().map(x -> full ? fields(x, 1, 2, 3, 4, 5, 6, 7, 8, 9) : fields(x, 1, 2, 5, 6))
				.collect(Collectors.joining("_|"));
		if (!n.buses.isEmpty())
			s += "_@" + n.buses.stream().map(x -> fields(x, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)).collect(Collectors.joining("_|"));
		return s;
	}

	static String fields(String[] record, int... index) {
		return Arrays.stream(index).mapToObj(i -> record[i]).collect(Collectors.joining("_,"));
	}
}
