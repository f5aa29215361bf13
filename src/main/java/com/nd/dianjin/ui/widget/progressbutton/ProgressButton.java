/*
 * A composite button showing an app's download and install state: a circular progress ring with a
 * state icon on top and a text label below it. setStates is the main entry point: it stores the
 * state, routes progress through setProgress, then picks the background and the icon whose index
 * is the state's ordinal. The icons live in a static array tied to the static style, so a style
 * change or a detach in one instance replaces or releases them for every instance. The constructor
 * builds the views that all the setters dereference.
 */
package com.nd.dianjin.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.ProgressClickListener;
import com.nd.dianjin.other.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/*
 * 下载，安装，更新，继续，暂停等逻辑中 显示不同状态 的按钮
 *
 */
public class ProgressButton extends FrameLayout {

	private String tag = "ProgressButton";

	/**
	 * Returns the listener stored by setOnClickListener, which is null until one is set.
	 */
	public static View.OnClickListener getClickListener(ProgressButton progressButton) {
		return progressButton.clickListener;
	}

	/**
	 * Indexed by AppInstallState ordinal; it is filled lazily by loadBitmaps and set to null when
	 * released so that the next load rebuilds it.
	 */
	private static Bitmap[] stateBitmaps;

	/**
	 * 应用对应的动态信息bean
	 */
	private AppBean appBean;

	/**
	 * Static, so the latest non-null style passed to any instance decides the icons that every
	 * instance draws.
	 */
	private static OfferWallStyle style = OfferWallStyle.ORANGE;

	private RoundProgressView progressView;

	private ProgressImageButton actionButton;

	private AppInstallState state;
	private float progress;

	private TextView label;
	private Map<AppInstallState, String> stateTexts;

	private OnClickListener clickListener;

	/**
	 * 构造进度条
	 */
	public ProgressButton(Context context, OfferWallStyle style) {
		super(context);

		// A different style invalidates the cached icons, so they are released before loadBitmaps
		// reloads them for the new style.
		if (style != null && ProgressButton.style != style) {
			ProgressButton.style = style;
			this.recycleBitmaps();
		}

		loadBitmaps();
		initStateTexts();
		// Creates progressView, actionButton and label, which setProgress and setStates use
		// without null checks.
		initViews();
	}

	/**
	 * 设置监听事件
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Kept so that getClickListener can hand it out; the action button's own
		// ProgressClickListener is attached separately in createActionButton.
		clickListener = l;
		super.setOnClickListener(l);
	}

	/**
	 * 设置风格
	 */
	public void setStyle(OfferWallStyle style) {
		if (ProgressButton.style == null || ProgressButton.style != style) {
			ProgressButton.style = style;
			this.recycleBitmaps();
			loadBitmaps();
			// Needs setStates to have run first, because state is null until then and its ordinal
			// picks the icon.
			actionButton.setImageBitmap(stateBitmaps[state.ordinal()]);
		}
	}

	/**
	 * 设置进度
	 */
	public void setProgress(float progress) {
		// Progress is kept only while a download is running, waiting or paused; in every other
		// state the ring is cleared to 0.
		if (state != AppInstallState.APP_DOWNLOADING && state != AppInstallState.APP_DOWNLOAD_WAITING
				&& state != AppInstallState.APP_DOWNLOAD_PAUSE) {
			this.progress = 0.0f;
			progressView.setProgress(0f);
		} else {
			this.progress = progress;
			progressView.setProgress(progress);
		}

		// The label is refreshed on every progress change so that a downloading button shows its
		// percentage.
		label.setText(getText());
	}

	public void setStates(AppInstallState state, float progress) {
		this.state = state;

		this.progress = progress;

		// Runs after state is assigned because setProgress checks the new state when deciding
		// whether to keep the value.
		this.setProgress(this.progress);

		actionButton.setEnabled(true);
		// Installed apps get the single disabled-looking background; every other state gets the
		// normal and pressed pair.
		if (state != AppInstallState.APP_INSTALLED) {
			actionButton.setBackgroundDrawable("dianjin_progress_but_normal.png", "dianjin_progress_but_sel.png");
		} else {
			actionButton.setBackgroundDrawable("dianjin_progress_button_disable_bg.png");
		}

		// The shared icons may have been released by another instance's detach or style change, so
		// they are reloaded before use.
		if (stateBitmaps == null || stateBitmaps[0] == null) {
			stateBitmaps = null;
			this.loadBitmaps();

		}

		// The array is indexed by the state's ordinal, so the enum order must match the order in
		// which loadBitmaps loads the images by index.
		actionButton.setImageBitmap(stateBitmaps[this.state.ordinal()]);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Because the icon array is static, detaching one button releases the icons for every
		// button; setStates reloads them when they are next needed.
		recycleBitmaps();
		super.onDetachedFromWindow();
	}

	public void recycleBitmaps() {
		if (stateBitmaps != null) {
			stateBitmaps = new Bitmap[6];
			for (int i = 0; i < 6; i++) {
				if (stateBitmaps[i] != null) {
					stateBitmaps[i].recycle();
				}
			}
			stateBitmaps = null;
		}
	}

	private String getText() {
		if (state == AppInstallState.APP_DOWNLOADING) {
			// The cast truncates, so a progress of 99.9 shows as 99%.
			return (int) progress + "%";
		} else {
			return stateTexts.get(state);
		}
	}

	private void initStateTexts() {
		stateTexts = new HashMap<AppInstallState, String>();
		stateTexts.put(AppInstallState.APP_CAN_UPDATE, "升级");
		stateTexts.put(AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
		stateTexts.put(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
		stateTexts.put(AppInstallState.APP_DOWNLOADING, "下载中");
		stateTexts.put(AppInstallState.APP_INSTALLED, "已安装");
		stateTexts.put(AppInstallState.APP_NOT_INSTALLED, "下载");
		stateTexts.put(AppInstallState.APP_DOWNLOAD_WAITING, "等待中");
	}

	private void loadBitmaps() {
		// Loads only when nothing is cached; image i is named by substituting i into the style's
		// format string, for i from 0 to 6.
		if (stateBitmaps == null) {
			stateBitmaps = new Bitmap[7];
			for (int i = 0; i < 7; i++) {
				String name = String.format(ResourceHelper.getStyleConfig(style).getStateImageFormat(),
						String.valueOf(i));
				stateBitmaps[i] = ResourceHelper.loadBitmap(getContext(), name);
			}
		}
	}

	private void initViews() {
		LinearLayout container = createContainer();

		container.addView(createProgressLayout());
		label = createLabel();
		container.addView(label);

		this.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private LinearLayout createContainer() {
		LinearLayout container = new LinearLayout(getContext());
		container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		return container;
	}

	private FrameLayout createProgressLayout() {
		FrameLayout container = new FrameLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		progressView = createRoundProgress();
		actionButton = createActionButton();
		container.addView(progressView);
		container.addView(actionButton);
		return container;
	}

	private RoundProgressView createRoundProgress() {
		// The ring takes the current static style for its fill colour.
		RoundProgressView progress = new RoundProgressView(getContext(), style);
		FrameLayout.LayoutParams params = new LayoutParams(DensityUtil.dipToPx(getContext(), 35f), DensityUtil.dipToPx(
				getContext(), 35f));
		progress.setLayoutParams(params);
		progress.setId(0x277d);
		return progress;
	}

	private ProgressImageButton createActionButton() {
		// The button is 34dp square and centred over the 35dp ring, and its inner icon is 20dp
		// square and centred inside the button.
		LayoutParams buttonParams = new LayoutParams(DensityUtil.dipToPx(getContext(), 34f), DensityUtil.dipToPx(getContext(), 34f));
		buttonParams.gravity = Gravity.CENTER;

		LayoutParams iconParams = new LayoutParams(DensityUtil.dipToPx(getContext(), 20f), DensityUtil.dipToPx(getContext(), 20f));
		iconParams.gravity = Gravity.CENTER;
		ProgressImageButton button = new ProgressImageButton(getContext(), iconParams);
		button.setLayoutParams(buttonParams);
		button.setBackgroundDrawable("dianjin_progress_but_normal.png", "dianjin_progress_but_sel.png");
		button.setId(0x277c);
		// Taps on the icon go to a ProgressClickListener that receives this button, not to the
		// listener set through setOnClickListener.
		button.setOnClickListener(new ProgressClickListener(this));
		return button;
	}

	private TextView createLabel() {

		TextView label = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		label.setLayoutParams(params);
		label.setTextColor(Color.parseColor("#666666"));
		label.setTextSize(12f);
		label.setId(0x277e);
		return label;
	}

	public void setAppBean(AppBean appBean) {
		this.appBean = appBean;
	}

	public AppBean getAppBean() {
		return this.appBean;
	}

}
