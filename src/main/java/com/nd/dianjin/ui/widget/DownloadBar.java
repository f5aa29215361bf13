/*
 * Builds a 30-unit-high download strip with a status label at the top left, a remaining-size label
 * at the top right and a CustomProgressBar along the bottom, all created once by the constructor.
 * Callers usually pass an AppBean to setDownloadStatus. That call stores the file size and picks
 * the status text from the install state. It then either hides the bar and size label or shows
 * them with the computed remaining size. setMax and setProgress drive the bar directly, and
 * setProgress reuses the stored total size, so that size should be set first.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.ViewFactory;
import com.nd.dianjin.other.ViewFactory.ViewType;

/**
 * 下载进度条封装
 * 
 */
public class DownloadBar extends RelativeLayout {

	/**
	 * 进度条的颜色
	 */
	public enum ColorStyle {
		// 蓝色
		BLUE,

		// 暗色
		BROWN,

		// 橘色
		ORANGE,

		// 粉色
		PINK
	}

	/**
	 * Read only by createProgressBar; a null value falls back to BLUE.
	 */
	private ColorStyle colorStyle;

	// 下载状态提示
	private TextView statusView;

	// 剩余文件大小提示
	private TextView remainSizeView;

	// 进度条
	private CustomProgressBar progressBar;

	// 总文件大小
	private long totalFileSize;

	// 更新剩余文件大小、进行进度条的进度
	private float progress;

	// 进度条的最大长度
	private int max = 100;

	/**
	 * 
	 * @param context
	 * @param colorStyle
	 *            进度条的提示样式
	 */
	public DownloadBar(Context context, ColorStyle colorStyle) {
		super(context);
		this.colorStyle = colorStyle;
		// initViews must run after colorStyle is stored, because createProgressBar reads it.
		initViews();
	}

	/**
	 * 获取ProgressBar
	 * 
	 * @return
	 */
	public CustomProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * 设置总文件大小
	 * 
	 * @param totalFileSize
	 */
	public void setTotalFileSize(long totalFileSize) {
		// Only setProgress reads this total; setDownloadStatus overwrites it on every call.
		this.totalFileSize = totalFileSize;
	}

	/**
	 * 设置文字显示颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {

		remainSizeView.setTextColor(color);
		statusView.setTextColor(color);

	}

	/**
	 * Only the downloading, paused and waiting states show a label; every other state uses GONE,
	 * so the label takes no space.
	 */
	private void setDownloadProgressState(AppInstallState appInstallState) {

		switch (appInstallState) {

		case APP_DOWNLOADING:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("下载中");
			break;
		case APP_DOWNLOAD_PAUSE:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("暂停");
			break;
		case APP_DOWNLOAD_WAITING:
			statusView.setVisibility(View.VISIBLE);
			statusView.setText("等待中");
			break;
		default:
			statusView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 设置下载状体，剩余大小，当前进度
	 * 
	 * @param appInfo
	 */
	public void setDownloadStatus(AppBean appInfo) {
		// Stored first so that later setProgress calls compute against the same total that is
		// shown now.
		setTotalFileSize(appInfo.getSize());
		setDownloadProgressState(appInfo.getAppInstallState());
		updateRemainSize(appInfo.getAppInstallState(), appInfo.getProgress(),
				appInfo.getSize());
	}

	/**
	 * Here progress is read as a percentage out of 100, separate from the max field; for example,
	 * appSize 2000 at progress 25 gives 2000 * 75 / 100 = 1500 remaining.
	 */
	private void updateRemainSize(AppInstallState appInstallStatus,
			float progress, int appSize) {

		// These states have no download running, so the bar and size label are hidden and at most
		// the status text remains.
		if (appInstallStatus == AppInstallState.APP_NOT_INSTALLED
				|| appInstallStatus == AppInstallState.APP_CAN_UPDATE
				|| appInstallStatus == AppInstallState.APP_DOWNLOADED_NOT_INSTALL
				|| appInstallStatus == AppInstallState.APP_INSTALLED) {
			progressBar.setVisibility(View.GONE);
			remainSizeView.setVisibility(View.GONE);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		remainSizeView.setVisibility(View.VISIBLE);

		// The cast to long truncates any fraction, so 1500.9 shows as 1500.
		long remainSize = (long) (appSize * (100 - progress) / 100);

		remainSizeView.setText("剩余:" + DensityUtil.formatSize(getContext(), remainSize));

		progressBar.setProgress(progress);

	}

	/**
	 * 设置进度条的最大长度
	 * 
	 * @param max
	 *            >=0
	 */
	public void setMax(int max) {

		// A negative value is ignored and the previous max is kept; zero is accepted.
		if (max < 0) {
			return;
		}

		this.max = max;
		progressBar.setMax(max);
	}

	/**
	 * 设置进度条的进度
	 * 
	 * @param progress
	 *            >0
	 */
	public synchronized void setProgress(float progress) {

		// Clamps progress into 0..max; with max 100, an input of 120 becomes 100 and -5 becomes 0.
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > this.max) {
			this.progress = max;
		} else {
			this.progress = progress;
		}

		// The remaining size scales the stored total by the unfinished share of max; total 4000,
		// max 200 and progress 50 give 4000 * 150 / 200 = 3000.
		progressBar.setProgress(this.progress);
		// 更新剩余文件大小
		long remainSize = (long) (totalFileSize * (max - this.progress) / max);
		remainSizeView.setText("剩余:" + DensityUtil.formatSize(getContext(), remainSize));
	}

	private void initViews() {

		// The children go into an inner fixed-height container, and the progress bar is added
		// last, so it draws above the labels.
		RelativeLayout container = createContainer();

		statusView = createStatusView();

		progressBar = createProgressBar();

		remainSizeView = createRemainSizeView();

		container.addView(statusView);
		container.addView(remainSizeView);
		container.addView(progressBar);

		addView(container);
	}

	private RelativeLayout createContainer() {

		RelativeLayout container = new RelativeLayout(getContext());

		// Fills the width at 30 units high; the 12-unit bar at the bottom and the top-aligned
		// labels share this space.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.toPixels(getContext(), 30));

		container.setLayoutParams(params);
		return container;
	}

	private CustomProgressBar createProgressBar() {

		CustomProgressBar progressBar;

		if (colorStyle != null) {
			progressBar = new CustomProgressBar(getContext(), colorStyle);
		} else {
			progressBar = new CustomProgressBar(getContext(),DownloadBar.ColorStyle.BLUE);
		}

		int progressHeight = DensityUtil.toPixels(getContext(), 12);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, progressHeight);
		// 底部对齐
		params.addRule(ALIGN_PARENT_BOTTOM);
		progressBar.setLayoutParams(params);
		return progressBar;
	}

	private TextView createStatusView() {

		TextView statusView = ViewFactory.createView(ViewType.APPSUMMARY);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 左上对齐
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		statusView.setLayoutParams(params);
		// Shows the downloading text until setDownloadStatus applies a real state.
		statusView.setText("下载中");
		return statusView;
	}

	private TextView createRemainSizeView() {

		TextView remainSizeView = ViewFactory.createView(ViewType.REMAIN_FILE_SIZE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// 右上对齐
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_RIGHT);
		remainSizeView.setLayoutParams(params);
		return remainSizeView;
	}

}
