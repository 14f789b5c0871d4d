/*
 * Stand-in for the ad server, an outside service that can't be had here (not the real service).
 * It answers the library's protocol from a small data file (ads.properties beside it), prints each
 * request and keeps the impressions and reports it gets. Run: java stubs/AdServer.java [port] [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdServer {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final Properties data = new Properties();
	private final HttpServer server;
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());

	public AdServer(int port, String dataFile) throws IOException {
		try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/ads.properties");
		System.out.println("Stand-in ad server at " + server.baseUrl());
	}

	/** The base URL that the library's AppConfig.serverUrl takes. */
	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The requests (path and query) received so far whose path starts with the given one. */
	public List<String> received(String path) {
		List<String> found = new ArrayList<>();
		synchronized (received) {
			for (String request : received) {
				if (request.startsWith("/" + path)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().toString();
		System.out.println("AdServer: " + exchange.getRequestMethod() + " " + request);
		received.add(request);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String path = exchange.getRequestURI().getPath();
		String[] ad = ad(query.get("adId"));
		switch (path) {
		case "/status":
			boolean open = data.containsKey("slot." + query.get("adCode"));
			send(exchange, 200, "application/json", json("result", open, "msg", open ? "open" : "unknown ad code"));
			break;
		case "/ad":
			String adId = data.getProperty("slot." + query.get("adCode"));
			ad = ad(adId);
			if (ad == null) {
				send(exchange, 200, "application/json", json("error", "NO_AD"));
				break;
			}
			send(exchange, 200, "application/json", json("adId", adId, "planId", ad[0], "creativeId", ad[1],
					"url", baseUrl() + "creative?adId=" + adId + "&width=" + query.get("width") + "&height=" + query.get("height"),
					"clickUrl", baseUrl() + "click", "packageName", ad[2]));
			break;
		case "/impression":
		case "/report":
			send(exchange, 200, "application/json", json("result", ad != null));
			break;
		case "/creative":
			if (ad == null) {
				send(exchange, 404, "text/plain", "no such ad");
				break;
			}
			send(exchange, 200, "text/html", "<html><body style=\"margin:0\"><div style=\"width:" + query.get("width")
					+ "px;height:" + query.get("height") + "px;background:#1565C0;color:#fff\">" + ad[4] + "</div></body></html>");
			break;
		case "/click":
			exchange.getResponseHeaders().add("Location", baseUrl() + "landing?adId=" + query.get("adId"));
			send(exchange, 302, "text/plain", "");
			break;
		case "/landing":
			if (ad == null) {
				send(exchange, 404, "text/plain", "no such ad");
				break;
			}
			send(exchange, 200, "text/html", "<html><body><h1>" + ad[4] + "</h1><a href=\"" + baseUrl() + "download/"
					+ query.get("adId") + ".apk\">" + ad[2] + "</a></body></html>");
			break;
		default:
			download(exchange, path);
		}
	}

	/** planId, creativeId, package, download size, title of an ad; null when there is none. */
	private String[] ad(String adId) {
		String line = adId == null ? null : data.getProperty("ad." + adId);
		return line == null ? null : line.split(",", 5);
	}

	/** /download/<adId>.apk: the ad's download, its bytes made from its size; a Range is honoured. */
	private void download(HttpExchange exchange, String path) throws IOException {
		String[] ad = path.startsWith("/download/") && path.endsWith(".apk")
				? ad(path.substring("/download/".length(), path.length() - ".apk".length())) : null;
		if (ad == null) {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		int size = Integer.parseInt(ad[3]);
		int start = 0;
		int end = size - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher != null && matcher.matches()) {
			start = Integer.parseInt(matcher.group(1));
			end = matcher.group(2).isEmpty() ? end : Math.min(end, Integer.parseInt(matcher.group(2)));
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		byte[] body = new byte[Math.max(0, end - start + 1)];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) ((start + i) * 31 + 7);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** A JSON object of names and values; strings are quoted, booleans are not. */
	private static String json(Object... namesAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			json.append(i == 0 ? "" : ",").append('"').append(namesAndValues[i]).append("\":")
					.append(value instanceof Boolean ? value : "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
		}
		return json.append('}').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
