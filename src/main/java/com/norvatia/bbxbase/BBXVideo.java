/*
 * Represents one video by its path. A path with no "/" is treated as an asset name (inLine); on
 * first play it is copied into the "inline" folder of external storage and played from there. The
 * thumbnail path is derived by replacing every ".mp4" with ".png".
 */
package com.norvatia.bbxbase;

import android.util.Log;
import android.widget.Toast;

import com.norvatia.babaxiong.MainActivity;
import com.norvatia.common.RDContext;

import java.io.File;

public class BBXVideo {
	public String videoImage;
	public String videoUrl;
	public Boolean inLine = false;
	
	public BBXVideo(String filepath) {
		videoImage = filepath.replace(".mp4", ".png");
		videoUrl = filepath;
		
		if (!videoUrl.contains("/")) {
			inLine =true;

		}
	 
	}

	public void debug() {
		Log.d("test","bbxvideo: " + videoId());
	}
	
	/**
	 * The exists check and the copy run under a lock on this object, so two calls on the same
	 * video do not both copy it. mkdir creates only the "inline" folder itself.
	 */
	public String getVideoPlayUrl() {
		String res;
		if (videoUrl.contains("/")) {
			res = videoUrl;
		} else {
			String sddir = MainActivity.sharedActivity.getExternalFilesDir("") + "/inline/" + videoUrl;
			File sddirfile = new File(sddir);
			res = sddir;
			synchronized(this) {
				if (!sddirfile.exists()) {
					Toast.makeText(MainActivity.sharedActivity, "第一次加载较慢，稍等片刻", Toast.LENGTH_SHORT).show();
					sddirfile.getParentFile().mkdir();
					RDContext.copyAssets(MainActivity.sharedActivity, videoUrl, sddir);
					Log.d("test",sddir + " copy file sdcard");
				} else {
					Log.d("test",sddir + " already existed");
				}
			}
		}
		return res;
	}
	
	/**
	 * Takes the text between the last "/" and the first "." after it, so "a/b/song.v2.mp4" gives
	 * "song". The appended "." guarantees a dot exists when the name has none.
	 */
	public String videoId() {
		String tmp = "/" + videoUrl + ".";
		int begin = tmp.lastIndexOf("/");
		int end = tmp.indexOf(".", begin + 1);
		return tmp.substring(begin+1, end);
	}
	
	/**
	 * Deletes only non-inline files; asset-backed videos are left alone.
	 */
	public void remove() {
		if (!inLine) {
			File file = new File(videoUrl);
			file.delete();
		}
	}
}
