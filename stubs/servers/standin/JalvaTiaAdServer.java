package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in ad server of the com.jalvatia SDK (not the product's server), for tests and the example. It serves the
 * SDK's hosts through {@link StandIn}: the switch config and app info it keeps per app id (switch.ads.example,
 * mga.api.appstore.example /mrg/info/), the full-screen and recommended pages (/mrg/full/, /mrg/list/) and the
 * banner and event ads (atm.adserver.example /imp/, /evt/) from its inventory (or, for an app set so, a hand-over
 * to the other SDKs), the virtual goods with a balance per
 * device that a purchase lowers (www.adserver.example /click/get_vg, /click/purchase_vg/spend), the feedback reports
 * (stat.sdkvendor.example) and the advertised APKs with Range (straight at 127.0.0.1, host apk.jalvatia.example;
 * the inner ad's market app under /mrg/).
 */
public final class JalvaTiaAdServer implements HttpHandler {
	public static final String APP_ID = "jt2024demo";
	/** an app whose banner and event ads the server hands to the other SDKs (AdMob) */
	public static final String OTHER_SDKS_APP_ID = "jt2024mob";
	static final String APK_HOST = "apk.jalvatia.example";

	/** per app id: Impress-Interval, scan, up, switch, newcon, sizetpl, fulltpl, other-sdks */
	final Map<String, Map<String, Object>> apps = new ConcurrentHashMap<String, Map<String, Object>>();
	/** the ads: APK name -> title; the banner ad by size and the event ad by event name */
	final Map<String, String> ads = new LinkedHashMap<String, String>();
	final Map<String, String> banners = new LinkedHashMap<String, String>();
	final Map<String, String> eventAds = new LinkedHashMap<String, String>();
	/** item id -> name and price */
	final Map<String, Object[]> goods = new LinkedHashMap<String, Object[]>();
	/** device -> balance: nothing in the SDK earns one, so a device has none (0) unless a test puts one here */
	public final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
	final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();
	/** the bodies of the feedback reports, the events posted, and the Range headers of APK requests */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/** APK requests for a range that starts below this offset break off after half of what they were to send */
	public volatile int breakBelow = 0;
	/** when set, APK requests for a closed range (a section) get this status: 200 with the whole file, or an error */
	public volatile int sectionStatus = 0;
	private final StandIn standIn;

	public JalvaTiaAdServer(StandIn standIn) {
		this.standIn = standIn;
		Map<String, Object> app = new LinkedHashMap<String, Object>();
		app.put("Impress-Interval", 30);
		app.put("scan", 1);
		app.put("up", 1);
		app.put("screen", 2);
		app.put("switch", 1);
		app.put("sizetpl", 0.8);
		app.put("newcon", 3);
		app.put("full", 1);
		app.put("fulltpl", 0.9);
		app.put("fullscreen", 1);
		app.put("other-sdks", 0);
		apps.put(APP_ID, app);
		Map<String, Object> otherSdks = new LinkedHashMap<String, Object>(app);
		otherSdks.put("other-sdks", 1);
		apps.put(OTHER_SDKS_APP_ID, otherSdks);
		ads.put("puzzle-garden.apk", "Puzzle Garden");
		ads.put("star-racer.apk", "Star Racer");
		for (String size : new String[] { "320x50", "480x75", "640x100", "480x60", "728x90" })
			banners.put(size, "puzzle-garden.apk");
		eventAds.put("levelup", "star-racer.apk");
		goods.put("sword", new Object[] { "Silver sword", 30 });
		goods.put("shield", new Object[] { "Oak shield", 20 });
		goods.put("castle", new Object[] { "Castle", 500 });
		for (String apk : ads.keySet())
			apks.put(apk, read(new File("stubs/servers/standin/apk/" + apk)));
		String market = "com.anzhuoshangdian.market.apk"; // the market app of the inner ad
		apks.put(market, read(new File("stubs/servers/standin/apk/" + market)));
		for (String host : new String[] { "switch.ads.example", "mga.api.appstore.example", "atm.adserver.example",
				"www.adserver.example", "stat.sdkvendor.example", APK_HOST })
			standIn.host(host, this);
	}

	/** The bytes of an APK in stubs/servers/standin/apk/ (tiny packages built with aapt). */
	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new IllegalStateException("run from the project folder: " + e);
		}
	}

	public String apkUrl(String name) {
		return standIn.local(APK_HOST, "/apk/" + name);
	}

	public byte[] apkBytes(String name) {
		return apks.get(name);
	}

	public int balance(String device) {
		Integer balance = balances.get(device);
		return balance == null ? 0 : balance;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = StandIn.host(exchange);
		String path = StandIn.path(exchange);
		byte[] body = StandIn.body(exchange);
		Map<String, String> params = StandIn.params(exchange, body);
		if (host.equals(APK_HOST)) {
			serveApk(exchange, path.substring(path.lastIndexOf('/') + 1));
		} else if (host.equals("stat.sdkvendor.example")) {
			reports.add(new String(body, "UTF-8"));
			json(exchange, 200, "{\"result\":true,\"received\":" + reports.size() + "}");
		} else if (host.equals("switch.ads.example")) {
			Map<String, Object> app = apps.get(String.valueOf(params.get("appid")));
			if (app == null) json(exchange, 404, "{\"err\":\"unknown app\"}");
			else json(exchange, 200, "{\"JalvaTia\":{\"Impress-Interval\":" + app.get("Impress-Interval")
					+ "},\"other-sdks\":{\"scan\":" + app.get("scan") + "},\"scan\":{\"scan\":" + app.get("scan")
					+ ",\"up\":" + app.get("up") + "}}");
		} else if (path.startsWith("/mrg/") && path.endsWith(".apk")) {
			serveApk(exchange, path.substring(path.lastIndexOf('/') + 1));
		} else if (path.startsWith("/mrg/")) {
			Map<String, Object> app = apps.get(String.valueOf(params.get("app")));
			if (app == null) json(exchange, 404, "{\"err\":\"unknown app\"}");
			else if (path.startsWith("/mrg/info")) json(exchange, 200, object(app, "screen", "switch", "sizetpl",
					"newcon", "full", "fulltpl", "fullscreen"));
			else if (path.startsWith("/mrg/full")) html(exchange, page("Games for you " + params.get("osr")));
			else if (path.startsWith("/mrg/list")) html(exchange, page("Recommended"));
			else json(exchange, 404, "{}");
		} else if (path.startsWith("/imp")) {
			String slot = new String(Base64.getUrlDecoder().decode(String.valueOf(params.get("n"))), "UTF-8");
			adResponse(exchange, params, slot.equals("fixedAdName") ? banners.get(params.get("size")) : null);
		} else if (path.startsWith("/evt")) {
			String text = new String(body, "UTF-8");
			Matcher name = Pattern.compile("\"n\"\\s*:\\s*\"([^\"]*)\"").matcher(text);
			events.add(text);
			adResponse(exchange, params, name.find() ? eventAds.get(name.group(1)) : null);
		} else if (path.endsWith("/get_vg")) {
			String device = String.valueOf(params.get("udid"));
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, Object[]> item : goods.entrySet())
				list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(item.getKey())
						.append("\",\"name\":\"").append(item.getValue()[0]).append("\",\"price\":")
						.append(item.getValue()[1]).append('}');
			json(exchange, 200, "{\"balance\":" + balance(device) + ",\"goods\":[" + list + "]}");
		} else if (path.endsWith("/purchase_vg/spend")) {
			spend(exchange, String.valueOf(params.get("udid")), new String(body, "UTF-8").trim());
		} else {
			json(exchange, 404, "{}");
		}
	}

	private void spend(HttpExchange exchange, String device, String itemId) throws IOException {
		Object[] item = goods.get(itemId);
		synchronized (balances) {
			int balance = balance(device);
			if (item == null) {
				json(exchange, 200, "{\"result\":false,\"err\":\"no such item\",\"balance\":" + balance + "}");
			} else if ((Integer) item[1] > balance) {
				json(exchange, 200, "{\"result\":false,\"err\":\"balance too low\",\"item\":\"" + itemId
						+ "\",\"balance\":" + balance + "}");
			} else {
				balances.put(device, balance - (Integer) item[1]);
				json(exchange, 200, "{\"result\":true,\"item\":\"" + itemId + "\",\"price\":" + item[1]
						+ ",\"balance\":" + balance(device) + "}");
			}
		}
	}

	private void adResponse(HttpExchange exchange, Map<String, String> params, String ad) throws IOException {
		Map<String, Object> app = apps.get(String.valueOf(params.get("app")));
		String size = String.valueOf(params.get("size"));
		if (app == null) {
			json(exchange, 200, "-1");
		} else if ((Integer) app.get("other-sdks") > 0) {
			json(exchange, 200, "{\"result\":false,\"err\":0,\"size\":\"" + size + "\",\"other-sdks\":"
					+ app.get("other-sdks") + ",\"ad-act-ctrl\":{\"req-interval\":" + app.get("Impress-Interval") + "}}");
		} else if (ad == null) {
			json(exchange, 200, "{\"result\":false,\"err\":-1}");
		} else {
			String[] wh = size.split("x");
			String banner = "<html><body style=\"margin:0\"><a href=\"" + apkUrl(ad) + "\"><div style=\"width:"
					+ wh[0] + "px;height:" + wh[1] + "px;background:#2a6fdb;color:#fff\">" + ads.get(ad) + " " + size
					+ "</div></a></body></html>";
			json(exchange, 200, "{\"result\":true,\"err\":0,\"ver\":1,\"pos\":\"0\",\"size\":\"" + size
					+ "\",\"fullscr\":0,\"vbf\":0,\"domain\":\"http://atm.adserver.example/\",\"other-sdks\":0,"
					+ "\"items\":1,\"datas\":[{\"type\":\"html\",\"body\":\"" + banner.replace("\"", "\\\"")
					+ "\",\"surl\":\"\",\"pturl\":\"\"}],\"ad-act-ctrl\":{\"req-interval\":"
					+ app.get("Impress-Interval") + "}}");
		}
	}

	private String page(String title) {
		StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1><ul>");
		for (Map.Entry<String, String> ad : ads.entrySet())
			html.append("<li><a href=\"").append(apkUrl(ad.getKey())).append("\">").append(ad.getValue()).append("</a></li>");
		return html.append("</ul></body></html>").toString();
	}

	private void serveApk(HttpExchange exchange, String name) throws IOException {
		byte[] data = apks.get(name);
		ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
		if (data == null) {
			json(exchange, 404, "{}");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher bounds = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(range));
		if (sectionStatus != 0 && bounds.matches() && !bounds.group(2).isEmpty()) {
			StandIn.send(exchange, sectionStatus, "application/vnd.android.package-archive", sectionStatus == 200 ? data : new byte[0]);
			return;
		}
		if (bounds.matches() && Integer.parseInt(bounds.group(1)) < breakBelow) {
			int from = Integer.parseInt(bounds.group(1));
			int to = bounds.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds.group(2)), data.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			exchange.sendResponseHeaders(206, to - from + 1);
			exchange.getResponseBody().write(data, from, (to - from + 1) / 2);
			exchange.getResponseBody().flush();
			return; // closing the exchange short of its length drops the connection
		}
		StandIn.sendFile(exchange, "application/vnd.android.package-archive", data);
	}

	private static String object(Map<String, Object> map, String... keys) {
		StringBuilder json = new StringBuilder("{");
		for (String key : keys)
			json.append(json.length() == 1 ? "" : ",").append('"').append(key).append("\":").append(map.get(key));
		return json.append('}').toString();
	}

	private static void json(HttpExchange exchange, int code, String text) throws IOException {
		StandIn.send(exchange, code, "application/json; charset=utf-8", text.getBytes("UTF-8"));
	}

	private static void html(HttpExchange exchange, String text) throws IOException {
		StandIn.send(exchange, 200, "text/html; charset=utf-8", text.getBytes("UTF-8"));
	}
}
