package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in story store for the app's all-stories screen (not a product server), host {@value #HOST}.
 * It holds its stories as files in {@code stubs/servers/standin/stories}: a placeholder {@code .mp4} and its
 * {@code .png} thumbnail each, named with their type first ({@code erge_}, {@code gushi_}, {@code guoxue_}).
 * {@code /} is the store page listing every story it holds, each linked as {@code /stories/NAME.zip}: a zip of
 * the story's two files, built from them on request and served with Content-Length.
 */
public class StoryStoreServer implements HttpHandler {
	public static final String HOST = "stories.example";
	private final File folder;

	public StoryStoreServer(File folder) {
		this.folder = folder;
	}

	public StoryStoreServer() {
		this(new File("stubs/servers/standin/stories"));
	}

	/** The names of the stories held, sorted. */
	public List<String> stories() {
		List<String> names = new ArrayList<String>();
		String[] files = folder.list();
		if (files == null) return names;
		Arrays.sort(files);
		for (String file : files)
			if (file.endsWith(".mp4") && new File(folder, file.replace(".mp4", ".png")).isFile())
				names.add(file.substring(0, file.length() - 4));
		return names;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = StandIn.path(exchange);
		if (path.equals("/")) {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>故事商店</title></head><body><ul>\n");
			for (String name : stories())
				page.append("<li><a href=\"http://" + HOST + "/stories/" + name + ".zip\">" + name + "</a></li>\n");
			page.append("</ul></body></html>\n");
			StandIn.send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes("UTF-8"));
		} else if (path.startsWith("/stories/") && path.endsWith(".zip")
				&& stories().contains(path.substring(9, path.length() - 4))) {
			StandIn.sendFile(exchange, "application/zip", zip(path.substring(9, path.length() - 4)));
		} else {
			StandIn.send(exchange, 404, "text/plain", "no such story".getBytes("UTF-8"));
		}
	}

	private byte[] zip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String file : new String[] { name + ".mp4", name + ".png" }) {
			zip.putNextEntry(new ZipEntry(file));
			zip.write(Files.readAllBytes(new File(folder, file).toPath()));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}
}
