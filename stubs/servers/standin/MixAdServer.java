package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in ad server of the MIX ad SDK (com.mirerio.mix) for api.adserver.example, for tests and the example;
 * not the real ad service. It holds a small ad inventory, one ad per placement (tag), and answers the SDK's
 * calls from it: the placements to preload (get_win_pm.php), ad headers (G-ObjID, G-ActID, G-UpdateTime,
 * G-PluType, G-FailUrl, G-ImpInfoUrl; header_only=1 gives headers alone), the ad body as JSON with its three
 * image texts (get_open_ad.php), the assembled page (get_ad.php), and an APK per ad. It counts impressions per
 * device and ad: at an ad's limit it answers G-PluType -1 with its fail URL. It records activations,
 * impressions, clicks, durations, failures and app-list entries, in arrival order ({@link #records()}).
 * Ad pages talk to the SDK through mix:// links: mix://impression?&lt;encoded URL&gt;, mix://click?&lt;URL&gt;,
 * mix://close.
 */
public final class MixAdServer implements HttpHandler {
	public static final String HOST = "api.adserver.example";
	private static final String BASE = "http://" + HOST;

	private static final class Ad {
		final String tag, oid, actId, updated, title, apk;
		final int limit;
		final boolean preload;

		Ad(String tag, String oid, String actId, String updated, String title, String apk, int limit, boolean preload) {
			this.tag = tag; this.oid = oid; this.actId = actId; this.updated = updated;
			this.title = title; this.apk = apk; this.limit = limit; this.preload = preload;
		}
	}

	private final Map<String, Ad> inventory = new LinkedHashMap<String, Ad>();
	private final Map<String, Integer> impressions = new HashMap<String, Integer>();
	private final List<String> records = new ArrayList<String>();

	public MixAdServer() {
		add(new Ad("open", "1001", "51", "2026-12-01 08:00:00", "宝宝学英语", "baby_english.apk", 1, true));
		add(new Ad("exit", "1002", "52", "2026-12-10 09:30:00", "儿童拼图", "kids_puzzle.apk", 3, false));
	}

	private void add(Ad ad) {
		inventory.put(ad.tag, ad);
	}

	/** What the server was told, in arrival order: "activation initial=1", "impression open", "click open",
	 * "duration open 2.5", "fail open", "applist com.example.app". */
	public synchronized List<String> records() {
		return new ArrayList<String>(records);
	}

	private synchronized void record(String what) {
		records.add(what);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = StandIn.path(exchange);
		Map<String, String> p = StandIn.params(exchange, StandIn.body(exchange));
		Ad ad = inventory.get(p.containsKey("pm") ? p.get("pm") : "");
		if (path.equals("/stats_app_activity.php")) {
			record("activation initial=" + p.get("initial"));
			text(exchange, "ok");
		} else if (path.equals("/userinfo.php") && "stats_all_app_list".equals(p.get("type"))) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
				if (pair.startsWith("pkg=")) record("applist " + decode(pair.substring(4)));
			text(exchange, "ok");
		} else if (path.equals("/get_win_pm.php")) {
			StringBuilder tags = new StringBuilder("[");
			for (Ad each : inventory.values())
				if (each.preload) tags.append(tags.length() > 1 ? "," : "").append('"').append(each.tag).append('"');
			text(exchange, tags.append(']').toString());
		} else if (path.matches("/get(_test)?_ad\\.php")) {
			if (!headers(exchange, ad, p.get("uuid"))) text(exchange, "");
			else html(exchange, assemble(page(ad, p.get("uuid")), ad));
		} else if (path.matches("/get(_test)?_open_ad\\.php")) {
			if (!headers(exchange, ad, p.get("uuid")) || "1".equals(p.get("header_only"))) text(exchange, "");
			else if (!ad.oid.equals(p.get("oid")) || !ad.actId.equals(p.get("activity_id"))) StandIn.send(exchange, 404, "text/plain", new byte[0]);
			else text(exchange, "{\"html\":\"" + page(ad, p.get("uuid")).replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"imgs\":{\"plugin_img\":\"" + BASE + "/img.php?name=plugin&pm=" + ad.tag
					+ "\",\"material_img\":\"" + BASE + "/img.php?name=material&pm=" + ad.tag
					+ "\",\"close_img\":\"" + BASE + "/img.php?name=close&pm=" + ad.tag + "\"}}");
		} else if (path.equals("/img.php") && ad != null) {
			text(exchange, image(p.get("name"), ad));
		} else if (path.equals("/imp_info.php") && ad != null) {
			if (p.containsKey("time")) record("duration " + ad.tag + " " + p.get("time"));
			else impression(ad, p.get("uuid"));
			text(exchange, "ok");
		} else if (path.equals("/click.php") && ad != null) {
			record("click " + ad.tag);
			text(exchange, "ok");
		} else if (path.equals("/fail.php") && ad != null) {
			record("fail " + ad.tag);
			text(exchange, "ok");
		} else if (path.startsWith("/apk/")) {
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.substring(5) + "\"");
			StandIn.sendFile(exchange, "application/vnd.android.package-archive", apk(path.substring(5)));
		} else {
			StandIn.send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private synchronized void impression(Ad ad, String uuid) {
		Integer seen = impressions.get(uuid + "/" + ad.oid);
		impressions.put(uuid + "/" + ad.oid, seen == null ? 1 : seen + 1);
		records.add("impression " + ad.tag);
	}

	private synchronized boolean limitReached(Ad ad, String uuid) {
		Integer seen = impressions.get(uuid + "/" + ad.oid);
		return seen != null && seen >= ad.limit;
	}

	/** Sets the ad's headers; false (G-PluType -1) when there is no ad for the placement or its limit is reached. */
	private boolean headers(HttpExchange exchange, Ad ad, String uuid) {
		if (ad == null) {
			exchange.getResponseHeaders().set("G-PluType", "-1");
			return false;
		}
		String query = "?oid=" + ad.oid + "&pm=" + ad.tag + "&uuid=" + encode(uuid);
		exchange.getResponseHeaders().set("G-FailUrl", BASE + "/fail.php" + query);
		if (limitReached(ad, uuid)) {
			exchange.getResponseHeaders().set("G-PluType", "-1");
			return false;
		}
		exchange.getResponseHeaders().set("G-PluType", "1");
		exchange.getResponseHeaders().set("G-ObjID", ad.oid);
		exchange.getResponseHeaders().set("G-ActID", ad.actId);
		exchange.getResponseHeaders().set("G-UpdateTime", ad.updated);
		exchange.getResponseHeaders().set("G-ImpInfoUrl", BASE + "/imp_info.php" + query);
		exchange.getResponseHeaders().set("G-PluStyle", "{\"width\":320,\"height\":240}");
		return true;
	}

	/** The ad page with the image placeholders that the SDK fills in. */
	private static String page(Ad ad, String uuid) {
		String query = "?oid=" + ad.oid + "&pm=" + ad.tag + "&uuid=" + encode(uuid);
		return "<html><head><meta charset=\"utf-8\"></head><body style=\"margin:0;background:black;color:white;text-align:center\">"
				+ "<a href=\"mix://click?" + BASE + "/click.php" + query + "\"><img src=\"[[[material_img]]]\"/></a>"
				+ "<p><img src=\"[[[plugin_img]]]\"/> " + ad.title + " <a href=\"" + BASE + "/apk/" + ad.apk + "\">下载</a></p>"
				+ "<a href=\"mix://close\"><img src=\"[[[close_img]]]\"/></a>"
				+ "<script>location.href='mix://impression?" + encode(BASE + "/imp_info.php" + query) + "';</script>"
				+ "</body></html>";
	}

	private static String assemble(String page, Ad ad) {
		for (String name : new String[] {"plugin", "material", "close"})
			page = page.replace("[[[" + name + "_img]]]", image(name, ad));
		return page;
	}

	/** An image as text: a plain SVG placeholder in a data URI (icon blue, material orange, close grey with an X). */
	private static String image(String name, Ad ad) {
		String svg = "plugin".equals(name) ? "<svg xmlns='http://www.w3.org/2000/svg' width='48' height='48'><rect width='48' height='48' fill='rgb(40,90,200)'/></svg>"
				: "material".equals(name) ? "<svg xmlns='http://www.w3.org/2000/svg' width='320' height='200'><rect width='320' height='200' fill='rgb(240,140,30)'/></svg>"
				: "<svg xmlns='http://www.w3.org/2000/svg' width='32' height='32'><rect width='32' height='32' fill='rgb(90,90,90)'/>"
						+ "<text x='16' y='23' font-size='20' text-anchor='middle' fill='white'>X</text></svg>";
		return "data:image/svg+xml;utf8," + svg;
	}

	/** A small APK-named archive for the ad's app. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("assets/app.txt"));
		zip.write(("placeholder app " + name).getBytes("UTF-8"));
		zip.close();
		return bytes.toByteArray();
	}

	private static void text(HttpExchange exchange, String text) throws IOException {
		StandIn.send(exchange, 200, "text/plain; charset=utf-8", text.getBytes("UTF-8"));
	}

	private static void html(HttpExchange exchange, String html) throws IOException {
		StandIn.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
