package com.norvatia.bbxbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvatia.common.RDDownloadFile;
import com.norvatia.common.RDDownloadFileListener;
import com.norvatia.common.RDDownloadViewListener;
import com.norvatia.common.RDDownloadingView;
import com.norvatia.common.RDLoadingView;
import com.norvatia.common.RDProperties;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;

// 故事商店：网页里的故事链接(zip)下载解压到下载目录，完成后加入"我的故事"
public class BBXAllStoryView extends RDUIRelativeLayout implements RDDownloadFileListener {
	private WebView webview;
	private RDLoadingView loadingView;
	private RDDownloadingView downloadingView;
	private RDDownloadFile downloadFile;
	private String downloadPath;

	public BBXAllStoryView(Context context) {
		super(context);
	}

	public void setupView() {
		RDUIImageView background = new RDUIImageView(getContext(), "webbackground.png");
		addView(background, 0, 0, 1, 1);

		webview = new WebView(getContext());
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.endsWith(".zip")) return false;
				download(url);
				return true;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.start();
			}
			public void onPageFinished(WebView view, String url) {
				loadingView.stop();
			}
		});
		addView(webview, 0.05, 0.05, 0.9, 0.9);

		loadingView = new RDLoadingView(getContext());
		loadingView.setText("加载中...", true);
		addLayout(loadingView, 0, 0, 1, 1);
		loadingView.stop();

		downloadingView = new RDDownloadingView(getContext());
		addLayout(downloadingView, 0, 0, 1, 1);
		downloadingView.stop();
		downloadingView.setListener(new RDDownloadViewListener() {
			public void onDownloadCancel() {
				downloadFile.cancel(true);
			}
		});

		webview.loadUrl(new RDProperties(getContext()).getString("store_url"));
	}

	private void download(String url) {
		String title = BBXUtils.getFileNameWithoutExtension(url);
		downloadPath = BBXUtils.getDownloadFilePath(getContext(), BBXUtils.getFileName(url));
		downloadFile = new RDDownloadFile(getContext(), url, downloadPath, title);
		downloadFile.setUnzip(true);
		downloadFile.setListener(this);
		downloadingView.setTitle(title);
		downloadFile.execute();
	}

	public void onDownloadStart() {
		downloadingView.start();
	}

	public void onDownloadProgress(int progress, int total) {
		downloadingView.setProgress(progress, total);
	}

	public void onDownloadFinished(String title) {
		downloadingView.stop();
		BBXData.sharedData().addVideo(new BBXVideo(downloadPath.replace(".zip", ".mp4")));
	}

	public void onDownloadError() {
		downloadingView.stop();
	}

	public void onDownloadCancel() {
		downloadingView.stop();
	}
}
