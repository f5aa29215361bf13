package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in network for tests, starts and examples (not a product server): one HTTP server on 127.0.0.1
 * that the JVM proxy settings (http.proxyHost/http.proxyPort) point at while it runs. It routes each
 * request by its Host header to the stand-in registered for that host; a request sent straight to
 * 127.0.0.1 names the host in its first path segment (see {@link #local}).
 */
public final class StandIn {
	private final HttpServer server;
	/** one request at a time would hold all behind a slow download */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
	private final String savedHost = System.getProperty("http.proxyHost");
	private final String savedPort = System.getProperty("http.proxyPort");

	private StandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				HttpHandler handler = hosts.get(host(exchange));
				try {
					if (handler == null) send(exchange, 404, "text/plain", "no such host".getBytes("UTF-8"));
					else handler.handle(exchange);
				} catch (RuntimeException e) {
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(executor);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Starts the server and points the JVM proxy settings at it. */
	public static StandIn start() throws IOException {
		return new StandIn();
	}

	/** Serves {@code host} (and any sub-path sent straight to 127.0.0.1 under it) with {@code handler}. */
	public StandIn host(String host, HttpHandler handler) {
		hosts.put(host, handler);
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A URL straight at this machine for {@code path} of {@code host}. */
	public String local(String host, String path) {
		return "http://127.0.0.1:" + port() + "/" + host + path;
	}

	/** Stops the server and restores the proxy settings. */
	public void stop() {
		server.stop(0);
		executor.shutdown();
		restore("http.proxyHost", savedHost);
		restore("http.proxyPort", savedPort);
	}

	private static void restore(String key, String value) {
		if (value == null) System.clearProperty(key);
		else System.setProperty(key, value);
	}

	private static boolean loopback(String host) {
		return host.equals("127.0.0.1") || host.equals("localhost");
	}

	/** The host a request is for: its Host header, or the first path segment of a request sent straight here. */
	public static String host(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) host = exchange.getRequestURI().getHost();
		if (host == null) return "";
		host = host.replaceFirst(":\\d+$", "");
		if (!loopback(host)) return host;
		String path = exchange.getRequestURI().getPath();
		int end = path.indexOf('/', 1);
		return end < 0 ? path.substring(1) : path.substring(1, end);
	}

	/** The request's path on its host. */
	public static String path(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && loopback(host.replaceFirst(":\\d+$", ""))) {
			int end = path.indexOf('/', 1);
			path = end < 0 ? "/" : path.substring(end);
		}
		return path;
	}

	/** The query's and, for a form post, the body's parameters, decoded. */
	public static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded"))
			parse(new String(body), params);
		return params;
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		exchange.sendResponseHeaders(code, head ? -1 : body.length);
		if (head) return;
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Serves a whole file, or the part that a {@code Range: bytes=a-b} header asks for, with its lengths. */
	public static void sendFile(HttpExchange exchange, String type, byte[] data) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			send(exchange, 200, type, data);
			return;
		}
		String[] bounds = range.substring(6).split("-", -1);
		int from = bounds[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
		int to = bounds[0].isEmpty() || bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
		if (from >= data.length || from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(exchange, 416, type, new byte[0]);
			return;
		}
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		exchange.getResponseHeaders().set("Content-Length", String.valueOf(part.length));
		send(exchange, 206, type, part);
	}
}
