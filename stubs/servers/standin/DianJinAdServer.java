package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in ad server for the offer-wall SDK's web ad banner and ad-layer downloads (com.nd.dianjin AdManager,
 * AdBanner, ApkDownloader); not a real ad service. It serves host {@link #HOST} from a small inventory of its own:
 * <ul>
 * <li>GET /ad?appKey=K: the next ad for that app key (each key goes round the inventory on its own) as
 * {"code":0,"adId":..,"url":<the ad's page>}; a request with no key gets {"code":1}.</li>
 * <li>GET /page?adId=A&amp;appKey=K: the ad's HTML page for that key, linking the ad's APK.</li>
 * <li>GET /apk/NAME: the ad's APK (a small zip built here), with Content-Length and Range.</li>
 * </ul>
 */
public final class DianJinAdServer implements HttpHandler {
	public static final String HOST = "ad.offers.example";
	/** id, title, APK file name */
	private static final String[][] ADS = { { "101", "拼图乐园", "pintu.apk" }, { "102", "数字宝宝", "shuzi.apk" },
			{ "103", "涂色画本", "tuse.apk" } };

	private final Map<String, Integer> nextAd = new HashMap<String, Integer>();

	public void handle(HttpExchange exchange) throws IOException {
		String path = StandIn.path(exchange);
		Map<String, String> params = StandIn.params(exchange, StandIn.body(exchange));
		String key = params.get("appKey");
		if (path.equals("/ad")) {
			if (key == null || key.isEmpty()) {
				json(exchange, "{\"code\":1}");
				return;
			}
			String[] ad;
			synchronized (this) {
				Integer n = nextAd.get(key);
				int i = n == null ? 0 : n;
				nextAd.put(key, (i + 1) % ADS.length);
				ad = ADS[i];
			}
			String page = "http://" + HOST + "/page?adId=" + ad[0] + "&appKey=" + java.net.URLEncoder.encode(key, "UTF-8");
			json(exchange, "{\"code\":0,\"adId\":\"" + ad[0] + "\",\"url\":\"" + page + "\"}");
		} else if (path.equals("/page") && find(params.get("adId")) != null) {
			String[] ad = find(params.get("adId"));
			String apk = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/" + HOST + "/apk/" + ad[2];
			String html = "<html><body data-app-key=\"" + key + "\"><a href=\"" + apk + "\">" + ad[1] + "</a></body></html>";
			StandIn.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
		} else if (path.startsWith("/apk/") && findApk(path.substring(5)) != null) {
			StandIn.sendFile(exchange, "application/vnd.android.package-archive", apk(path.substring(5)));
		} else {
			StandIn.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	/** The bytes served for APK {@code name}: a zip holding a manifest line and some filler. */
	public byte[] apk(String name) throws IOException {
		String[] ad = findApk(name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(entry("AndroidManifest.xml"));
		zip.write(("ad " + ad[0] + " " + ad[1]).getBytes("UTF-8"));
		zip.putNextEntry(entry("classes.dex"));
		byte[] filler = new byte[48 * 1024];
		new Random(Long.parseLong(ad[0])).nextBytes(filler);
		zip.write(filler);
		zip.close();
		return bytes.toByteArray();
	}

	/** A zip entry with a fixed time, so that each request (and each Range of it) gets the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(946684800000L);
		return entry;
	}

	private static String[] find(String id) {
		for (String[] ad : ADS)
			if (ad[0].equals(id)) return ad;
		return null;
	}

	private static String[] findApk(String name) {
		for (String[] ad : ADS)
			if (ad[2].equals(name)) return ad;
		return null;
	}

	private static void json(HttpExchange exchange, String body) throws IOException {
		StandIn.send(exchange, 200, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}
}
