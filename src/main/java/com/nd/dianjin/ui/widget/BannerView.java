/*
 * Shows one promoted app as a banner with an icon, a name, a scrolling description and a
 * state-aware progress button, and a tinted overlay with one action button that a touch on the
 * banner toggles. The constructor builds both layers and hides the overlay, then setAppBean fills
 * the banner and decides whether the progress button shows. Touches open or close the overlay,
 * tell the BannerListener, and restart or cancel message 1 on the handler. Clicks go by view id to
 * handleButtonClick for the overlay button or to performAction for the progress button.
 * performAction turns the app's install state into an install, resume, pause or open-installer
 * call.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.ResourceHelper;
import com.nd.dianjin.other.BannerOverlayHandler;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.DrawableUtils;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.resource.BannerConfig;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;

public class BannerView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Stays null until setAppBean is called; showOverlay and handleButtonClick treat null as
	 * having no app to promote.
	 */
	private AppBean appBean = null;

	private RelativeLayout mainLayout;
	private ImageView iconView;
	private TextView nameView;
	private MarqueeTextView detailView;
	/**
	 * Public, and shown only while the bound app is waiting or downloading, or after
	 * showProgressButton.
	 */
	public ProgressButton progressButton;

	private RelativeLayout overlayLayout;
	private Button downloadButton;
	private Handler handler = new BannerOverlayHandler(this);
	private BannerConfig config;
	private BannerListener listener;
	
	public interface BannerListener {
		void onShow();
		void onHide();
	}

	/**
	 * TextView only animates a MARQUEE ellipsis while it is focused or selected, so always
	 * reporting focus keeps the description scrolling without taking real focus.
	 */
	public class MarqueeTextView extends TextView {

		public MarqueeTextView(Context context) {
			super(context);
		}

		@Override
		public boolean isFocused() {
			return true;
		}

	}

	/**
	 * config must be stored before initLayout, because every create method reads colours and style
	 * from it.
	 */
	public BannerView(Context context, BannerConfig config, BannerListener listener) {
		super(context);
		this.config = config;
		initLayout();
		this.listener = listener;
		// Registers this view's own onTouch as its listener, so touches toggle the overlay.
		setOnTouchListener(this);
	}
	
	public static BannerListener getListener(BannerView view){
		return view.listener;
	}
	
	/**
	 * Only the text colours and the button style are reapplied; the background and overlay colours
	 * set at build time stay as they were.
	 */
	public void setBannerConfig(BannerConfig config){
		this.config = config;
		nameView.setTextColor(this.config.getNameColor());
		detailView.setTextColor(this.config.getDetailColor());
		// Maps BannerStyle to OfferWallStyle by ordinal, so both enums must keep the same order
		// and length or the index is wrong or out of range.
		progressButton.setStyle(DianJinPlatform.OfferWallStyle.values()[this.config.getBannerStyle().ordinal()]);
	}

	public AppBean getAppBean() {
		return appBean;
	}

	public void showProgressButton() {
		hideOverlay();
		progressButton.setVisibility(VISIBLE);
		// Assumes appBean is set; with a null bean this line throws.
		progressButton.setStates(appBean.getAppInstallState(), appBean.getProgress());
	}

	public void hideProgressButton() {
		progressButton.setVisibility(GONE);
	}

	public void showDownloadable() {
		hideProgressButton();
	}

	public void showNotDownloadable() {
		showProgressButton();
	}

	private ImageView createLogoView() {
		int size = DensityUtil.dipToPx(getContext(), 46);
		iconView = new ImageView(getContext());
		// Copies a fresh params object through the MarginLayoutParams constructor, giving a 46 dp
		// square icon.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(size, size));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = DensityUtil.dipToPx(getContext(), 2);
		iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iconView.setLayoutParams(lp);
		// Ids 10003 and 300015 are what createTextLayout anchors to, and 10022 and 300015 are what
		// onClick dispatches on, so they must stay in step.
		iconView.setId(10003);
		// A bundled logo shows until setAppBean loads the app's own icon.
		Drawable icon = ResourceHelper.loadDrawable(getContext(), "dianjin_logo.png");
		iconView.setImageDrawable(icon);

		return iconView;
	}

	private TextView createNameView() {
		nameView = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		nameView.setTextColor(config.getNameColor());
		nameView.setTextSize(15);
		nameView.setId(10004);
		nameView.setLayoutParams(lp);
		nameView.setText("示例推荐中心");
		int p = DensityUtil.dipToPx(getContext(), 5);
		nameView.setPadding(p, 0, 0, 0);
		return nameView;
	}

	private MarqueeTextView createDetailView() {
		detailView = new MarqueeTextView(getContext());
		detailView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dipToPx(getContext(), 5);
		detailView.setLayoutParams(lp);
		detailView.setSingleLine();
		detailView.setTextSize(14);
		// A repeat limit of -1 scrolls the marquee forever.
		detailView.setMarqueeRepeatLimit(-1);
		detailView.setTextColor(config.getDetailColor());
		detailView.setText("精彩应用，立刻体验");
		int p = DensityUtil.dipToPx(getContext(), 5);
		detailView.setPadding(p, 0, 0, 0);
		return detailView;
	}

	private ProgressButton createProgressButton() {
		progressButton = new ProgressButton(getContext(), DianJinPlatform.OfferWallStyle.values()[config.getBannerStyle().ordinal()]);
		progressButton.setId(300015);
		int width = DensityUtil.dipToPx(getContext(), 45);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = DensityUtil.dipToPx(getContext(), 5);
		params.rightMargin = DensityUtil.dipToPx(getContext(), 5);
		progressButton.setLayoutParams(params);
		progressButton.setOnClickListener(this);
		return progressButton;
	}

	/**
	 * The main layer is added first so the overlay, added second, draws on top of it.
	 */
	private void initLayout() {
		addView(createMainLayout());
		addView(createOverlayLayout());
		overlayLayout.setVisibility(GONE);
	}

	public void showOverlay() {
		overlayLayout.setVisibility(VISIBLE);
		if (appBean != null) {
			// The label depends on the progress button: hidden gives the download label, visible
			// gives the cancel label, and with no app the button offers more apps.
			if (progressButton.getVisibility()!=VISIBLE)
				downloadButton.setText("立即下载");
			else
				downloadButton.setText("取消");
		} else {
			downloadButton.setText("更多应用");
		}
	}

	public void hideOverlay() {
		overlayLayout.setVisibility(GONE);
	}

	public boolean isOverlayVisible() {
		return overlayLayout.getVisibility() == VISIBLE;
	}

	private RelativeLayout createMainLayout() {
		mainLayout = new RelativeLayout(getContext());
		mainLayout.setBackgroundColor(config.getBackgroundColor());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		int p = DensityUtil.dipToPx(getContext(), 2);
		mainLayout.setPadding(p, p, p, 0);
		mainLayout.setLayoutParams(lp);

		mainLayout.addView(createLogoView());
		mainLayout.addView(createProgressButton());
		mainLayout.addView(createTextLayout());

		// Hidden until an app is bound in a waiting or downloading state.
		progressButton.setVisibility(GONE);

		return mainLayout;
	}

	private RelativeLayout createOverlayLayout() {
		overlayLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		int p = DensityUtil.dipToPx(getContext(), 2);
		overlayLayout.setPadding(p, p, p, p);
		overlayLayout.setLayoutParams(lp);
		overlayLayout.addView(createDownloadButton());
		overlayLayout.setBackgroundColor(config.getOverlayColor());
		// Alpha 120 of 255 leaves the overlay colour about 47 percent opaque, so the banner shows
		// through.
		overlayLayout.getBackground().setAlpha(120); // 0-255
		return overlayLayout;
	}

	private Button createDownloadButton() {
		downloadButton = new Button(getContext());
		downloadButton.setId(10022);
		downloadButton.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 80),
				DensityUtil.dipToPx(getContext(), 25));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.rightMargin = DensityUtil.dipToPx(getContext(), 5);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		downloadButton.setLayoutParams(lp);
		downloadButton.setTextSize(13);
		downloadButton.setText("立即下载");
		downloadButton.setOnClickListener(this);
		try {
			downloadButton.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(),
					"dianjin_banner_download.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadButton.setOnClickListener(this);
		return downloadButton;
	}

	private LinearLayout createTextLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The text block is stretched between the icon on the left and the progress button on the
		// right and relies on their ids.
		lp.addRule(RelativeLayout.RIGHT_OF, 10003);
		lp.addRule(RelativeLayout.LEFT_OF, 300015);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.setLayoutParams(lp);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(createNameView());
		layout.addView(createDetailView());
		return layout;
	}

	private void performAction(AppBean bean) {
		// Not installed or updatable starts an install; paused resumes; waiting or downloading
		// pauses the download by URL; downloaded but not installed marks the app as installable
		// and refreshes all app states if InstallHelper finds no downloaded APK.
		switch (bean.getAppInstallState()) {
		case APP_NOT_INSTALLED:
		case APP_CAN_UPDATE:
			AppInstaller.install(getContext(), bean);
			break;
		case APP_DOWNLOAD_PAUSE:
			AppInstaller.resume(getContext(), bean);
			break;
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOADING:
			AppInstaller.pause(getContext(), bean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			DownloadStore.getInstance().addInstallableAppId(bean.getId());
			if (!InstallHelper.installDownloadedApk(getContext(), bean.getDownloadUrl())) {
				AppListManager.updateAllAppStates(getContext());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects a non-null bean; its name, description and icon URL replace the placeholder text and
	 * logo.
	 */
	public void setAppBean(AppBean appBean) {
		this.appBean = appBean;
		nameView.setText(appBean.getName());
		detailView.setText(appBean.getDesc());
		// The default image is shown while the icon loads from getIconUrl.
		ImageLoader.getLoader(getContext(), "dianjin_default_img.png").display(this.appBean.getIconUrl(), iconView);
		progressButton.setStates(appBean.getAppInstallState(), appBean.getProgress());
		// For example, a bean in APP_DOWNLOADING shows the button with its progress, while
		// APP_NOT_INSTALLED hides it.
		if (this.appBean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_WAITING
				|| this.appBean.getAppInstallState() == AppInstallState.APP_DOWNLOADING) {
			progressButton.setVisibility(VISIBLE);
		} else {
			progressButton.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 10022:
			handleButtonClick();
			break;
		case 300015:
			// Clicking the progress button acts on the bound app directly and leaves the overlay
			// as it is.
			performAction(appBean);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only logs the superclass result and returns it unchanged.
		boolean r = super.dispatchTouchEvent(ev);
		Logger.d("BANNER","dispatchTouchEvent=" + r);
		return r;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean r = super.onInterceptTouchEvent(ev);
		Logger.d("BANNER","onInterceptTouchEvent=" + r);
		return r;
	};

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A touch with the overlay hidden shows it and resets a single 5000 ms delayed message 1,
		// and removing it first means repeated touches never queue more than one. A touch with the
		// overlay shown cancels that message and hides it.
		if (overlayLayout.getVisibility() != VISIBLE) {
			// listener is assumed non-null here.
			listener.onShow();
			showOverlay();
			this.handler.removeMessages(1);
			this.handler.sendEmptyMessageDelayed(1, 5000);
		} else {
			this.handler.removeMessages(1);
			hideOverlay();
			listener.onHide();
		}
		Logger.d("BANNER","onTouch");
		// Returning false leaves the touch unconsumed, so normal touch handling still runs after
		// the toggle.
		return false;
	};

	private void handleButtonClick() {
		if (appBean != null) {
			// These three states go to performAction after closing the overlay; every other state,
			// such as paused or downloading, resumes a paused download or cancels a running one.
			if (appBean.getAppInstallState() == AppInstallState.APP_CAN_UPDATE
					|| appBean.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED || appBean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
				hideOverlay();
				performAction(appBean);
			} else {
				if (appBean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE) {
					AppInstaller.resume(getContext(), appBean);
				} else {
					AppInstaller.cancel(getContext(), appBean.getDownloadUrl());
				}
				downloadButton.setText("立即下载");
			}
		} else {
			// With no app bound, the button opens this address in whatever app handles
			// ACTION_VIEW.
			Uri uri = Uri.parse("http://mobile.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		}
	}

}
