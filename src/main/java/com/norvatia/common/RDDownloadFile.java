/*
 * Downloads a URL to a local file on a background thread, can extract it with
 * RDContext.extractFolder and then delete the archive, and reports each stage to the registered
 * listeners. onPreExecute announces the start on the UI thread. doInBackground then streams the
 * bytes and publishes percentages, and onProgressUpdate passes each percentage on with the content
 * length. onPostExecute chooses the error or the finish path from resulterror. Listeners added
 * after execute miss onDownloadStart. fileLength is written on the background thread and read in
 * onProgressUpdate.
 */
package com.norvatia.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class RDDownloadFile extends AsyncTask<String, Integer, String> {
	private String despath = null;
	private String url = null;
	private boolean resulterror = false;
	private Context context = null;
	private String title = null;
	private boolean unzip = false;
	/**
	 * Set from getContentLength, which is -1 when the server sends no length; in that case no
	 * progress is published.
	 */
	private int fileLength = 0;
	/**
	 * setListener only appends, so a listener added twice is called twice for each event.
	 */
	private ArrayList<RDDownloadFileListener> listeners = new ArrayList<RDDownloadFileListener>();
	public RDDownloadFile(Context context, String url, String despath, String title)
	{
		super();
		this.url = url;
		this.despath = despath;
		this.context = context;
		this.title = title;
	}
	
	public void setUnzip(boolean unzip)
	{
		this.unzip = unzip;
	}
	public void setListener(RDDownloadFileListener listener)
	{
		this.listeners.add(listener);
	}
	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(this.url);
			URLConnection conection = url.openConnection();
			conection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			fileLength = conection.getContentLength();
	 
			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(this.despath);
	 
			byte data[] = new byte[1024];
			// Kept as a long so that total * 100 cannot overflow for files larger than about 21
			// MB.
			long total = 0;
			int count;
			// read may return fewer than 1024 bytes, so only count bytes are added and written.
			while ((count = input.read(data, 0, 1024)) != -1) {
				// Cancellation is checked once per chunk, and the partly written file stays at
				// despath.
				if(this.isCancelled()) break;
			    total += count;
			    // publishing the progress....
			    if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));
			    output.write(data, 0, count);
			}
	 
			output.flush();
			output.close();
			input.close();
			// Extraction is skipped for a cancelled task; otherwise the archive is deleted whether
			// or not extraction succeeded.
			if(this.unzip && !this.isCancelled())
			{
				
				if(!RDContext.extractFolder(this.despath))
					this.resulterror = true;
				
				File file = new File(this.despath);
				// A failed delete is only logged and does not count as a download error.
				if (!file.delete()) {
					Log.d("test", "delete " + this.despath + " failed");
				} else {
					Log.d("test", "delete " + this.despath);
				}
			}
			else
				this.resulterror = false;
				
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a malformed URL or an I/O error, marks the task as failed; both
			// streams are then closed best-effort and errors from closing are swallowed.
			this.resulterror = true;
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception closeError) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Log.d("test", "post execute");
		
		// A cancelled task shows no toast and calls no finish callback here; cancellation reaches
		// listeners through onCancelled instead.
		if(this.isCancelled()) return ;
		
		if(this.resulterror)
		{
			Toast.makeText(context, "网络出故障啦，请稍后重试。", Toast.LENGTH_LONG).show();
			Log.d("test", "rddownloadfile error");
			for(RDDownloadFileListener listener : listeners)
			{
				listener.onDownloadError();
			}
		}
		
		else
		{
			Log.d("test", "rddownloadfile finish");
			Toast.makeText(context, this.title + "下载完成。", Toast.LENGTH_LONG).show();
			for(RDDownloadFileListener listener : listeners)
			{
				listener.onDownloadFinished(this.title);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("test", "rddownloadfile start");
		
		for(RDDownloadFileListener listener : listeners)
		{
			listener.onDownloadStart();
		}
	}

	@Override
	protected void onCancelled()
	{
	    super.onCancelled();
	    Log.d("test", "rddownloadfile cancle");
		for(RDDownloadFileListener listener : listeners)
		{
			listener.onDownloadCancel();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		for(RDDownloadFileListener listener : listeners)
		{
			// progress[0] is a percentage from 0 to 100, and the second argument is the total
			// length in bytes.
			listener.onDownloadProgress(progress[0], fileLength);
		}
	}
}
