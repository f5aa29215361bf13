package com.norvatia.bbxbase;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class BBXData {
	public static Context context;
	private static BBXData data = null;
	public ArrayList<BBXVideo> videos = new ArrayList<BBXVideo>();
	private ArrayList<BBXDataDelegate> delegates = new ArrayList<BBXDataDelegate>();

	public static BBXData sharedData() {
		if (data == null) data = new BBXData(context);
		return data;
	}

	// assets里的内置视频，再加下载目录里的视频
	private BBXData(Context context) {
		try {
			for (String name : context.getAssets().list("")) {
				if (name.endsWith(".mp4")) videos.add(new BBXVideo(name));
			}
		} catch (IOException e) {
			Log.d("test", "list assets failed: " + e);
		}
		String[] names = new File(BBXUtils.getDownloadFilePath(context, "")).list();
		if (names == null) return;
		Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(".mp4")) videos.add(new BBXVideo(BBXUtils.getDownloadFilePath(context, name)));
		}
	}

	public void addDataDelegate(BBXDataDelegate delegate) {
		delegates.add(delegate);
	}

	// 新下载的视频放在最前面
	public void addVideo(BBXVideo video) {
		videos.add(0, video);
		for (BBXDataDelegate delegate : delegates) delegate.BBXDataAddVideo(video);
	}

	public void removeVideo(BBXVideo video) {
		for (BBXDataDelegate delegate : delegates) delegate.BBXDataRemoveVideo(video);
		videos.remove(video);
		video.remove();
	}

	public ArrayList<BBXVideo> videosOfVideo(BBXVideo video) {
		VideoType type = getVideoType(video);
		ArrayList<BBXVideo> res = new ArrayList<BBXVideo>();
		for (BBXVideo v : videos) {
			if (getVideoType(v) == type) res.add(v);
		}
		return res;
	}

	public static VideoType getVideoType(BBXVideo video) {
		String id = video.videoId();
		if (id.startsWith("gushi")) return VideoType.VideoTypeGushi;
		if (id.startsWith("guoxue")) return VideoType.VideoTypeGuoxue;
		return VideoType.VideoTypeErge;
	}

	public static void onDestroy() {
		data = null;
	}
}
