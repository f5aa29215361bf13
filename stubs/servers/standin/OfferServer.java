package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in offer server of the offer-wall SDK com.nd.dianjin (not the product's server), for host {@link #HOST}.
 * It holds a small catalogue of apps (name, package, version, type 1 software / 2 game, icon colour, APK size) and
 * answers under /dianjin/: {@code applist} (paged by type 0/1/2 and item offset, with the total), {@code install}
 * and {@code activate} reports kept per device and app (a repeat activation answers 4000), {@code report}
 * (start-up), and the icons (PNG) and APK files (a zip built from the catalogue entry), served with
 * Content-Length and Range. Every answer is JSON with a {@code code}, 0 for success.
 */
public final class OfferServer implements HttpHandler {
	public static final String HOST = "offers.example";
	private static final String BASE = "http://" + HOST + "/dianjin/";

	/** name, package, version, type, icon colour, APK size in KB */
	private static final Object[][] CATALOGUE = {
		{ "记事本", "com.example.notes", "1.2.0", 1, 0x3366cc, 24 },
		{ "天气", "com.example.weather", "2.0.1", 1, 0x33aaee, 32 },
		{ "相册", "com.example.gallery", "1.0.3", 1, 0xcc9933, 28 },
		{ "计算器", "com.example.calc", "3.1", 1, 0x666666, 12 },
		{ "闹钟", "com.example.alarm", "1.4", 1, 0xdd3333, 16 },
		{ "词典", "com.example.dict", "5.0.2", 1, 0x339966, 40 },
		{ "地图", "com.example.maps", "7.2", 1, 0x44bb44, 48 },
		{ "音乐", "com.example.music", "2.3.1", 1, 0xaa33aa, 36 },
		{ "阅读", "com.example.reader", "4.0", 1, 0x996633, 30 },
		{ "手电筒", "com.example.torch", "1.0", 1, 0xeecc22, 8 },
		{ "录音机", "com.example.recorder", "1.1", 1, 0xcc3366, 14 },
		{ "日历", "com.example.calendar", "2.2", 1, 0x3399cc, 20 },
		{ "消消乐", "com.example.match", "1.5", 2, 0xff6699, 64 },
		{ "赛车", "com.example.racing", "3.0.4", 2, 0xff3300, 72 },
		{ "象棋", "com.example.chess", "2.1", 2, 0x884400, 26 },
		{ "跳一跳", "com.example.jump", "1.0.2", 2, 0x22cccc, 18 },
	};

	private final List<JSONObject> apps = new ArrayList<JSONObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> installs = new HashSet<String>();
	private final Set<String> activations = new HashSet<String>();

	public OfferServer() {
		try {
			for (int i = 0; i < CATALOGUE.length; i++) {
				Object[] row = CATALOGUE[i];
				String pkg = (String) row[1];
				byte[] apk = apk(pkg, (String) row[2], (Integer) row[5] * 1024);
				files.put("apk/" + pkg + ".apk", apk);
				files.put("icon/" + pkg + ".png", icon((Integer) row[4]));
				JSONObject app = new JSONObject();
				app.put("id", 1001 + i).put("name", row[0]).put("packageName", pkg).put("version", row[2])
						.put("type", row[3]).put("size", apk.length).put("iconUrl", BASE + "icon/" + pkg + ".png")
						.put("downloadUrl", BASE + "apk/" + pkg + ".apk").put("desc", row[0] + "，版本" + row[2])
						.put("operate", "安装并打开").put("money", 10).put("moneyUnit", "个").put("moneyName", "金币")
						.put("activeTime", 0).put("needRegister", false).put("earnedDesc", "");
				apps.add(app);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a {@link StandIn} serving this offer server. */
	public static StandIn start() throws IOException {
		return StandIn.start().host(HOST, new OfferServer());
	}

	/** The APK file a catalogue app's download URL serves. */
	public byte[] file(String downloadUrl) {
		return files.get(downloadUrl.substring(BASE.length()));
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = StandIn.path(exchange);
		if (!path.startsWith("/dianjin/")) {
			StandIn.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		path = path.substring("/dianjin/".length());
		byte[] file = files.get(path);
		if (file != null) {
			StandIn.sendFile(exchange, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
			return;
		}
		Map<String, String> params = StandIn.params(exchange, null);
		try {
			JSONObject answer;
			if (path.equals("applist")) answer = list(params);
			else if (path.equals("install")) answer = install(params);
			else if (path.equals("activate")) answer = activate(params);
			else if (path.equals("report")) answer = new JSONObject().put("code", 0);
			else {
				StandIn.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			StandIn.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized JSONObject list(Map<String, String> params) throws JSONException {
		int type = number(params, "type", 0);
		int start = number(params, "start", 0);
		int size = number(params, "size", 10);
		String device = params.get("device");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject app : apps) {
			if (type == 0 || app.getInt("type") == type) matching.add(app);
		}
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, start); i < matching.size() && i < start + size; i++) {
			JSONObject app = new JSONObject(matching.get(i).toString());
			if (activations.contains(device + "/" + app.getInt("id"))) app.put("activeTime", 1);
			page.put(app);
		}
		return new JSONObject().put("code", 0).put("total", matching.size()).put("apps", page);
	}

	/** 0 recorded; 3001 no such app; 3000 no device given. */
	private synchronized JSONObject install(Map<String, String> params) throws JSONException {
		String device = params.get("device");
		int id = number(params, "adId", -1);
		int code = find(id) == null ? 3001 : device == null ? 3000 : 0;
		if (code == 0) installs.add(device + "/" + id);
		return new JSONObject().put("code", code);
	}

	/** 0 activated; 4000 already activated; 4001 no install reported; 4004 no such app. */
	private synchronized JSONObject activate(Map<String, String> params) throws JSONException {
		String key = params.get("device") + "/" + number(params, "adId", -1);
		int code = find(number(params, "adId", -1)) == null ? 4004 : activations.contains(key) ? 4000
				: !installs.contains(key) ? 4001 : 0;
		if (code == 0) activations.add(key);
		return new JSONObject().put("code", code);
	}

	private JSONObject find(int id) throws JSONException {
		for (JSONObject app : apps) {
			if (app.getInt("id") == id) return app;
		}
		return null;
	}

	private static int number(Map<String, String> params, String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** A zip holding a small manifest text and a stored filler entry, about {@code size} bytes long. */
	private static byte[] apk(String pkg, String version, int size) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\npackage: " + pkg + "\nversion: " + version + "\n").getBytes("UTF-8"));
		byte[] filler = new byte[size];
		new Random(pkg.hashCode()).nextBytes(filler);
		ZipEntry entry = new ZipEntry("assets/data.bin");
		entry.setMethod(ZipEntry.STORED);
		entry.setSize(size);
		CRC32 crc = new CRC32();
		crc.update(filler);
		entry.setCrc(crc.getValue());
		zip.putNextEntry(entry);
		zip.write(filler);
		zip.close();
		return bytes.toByteArray();
	}

	private static byte[] icon(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
