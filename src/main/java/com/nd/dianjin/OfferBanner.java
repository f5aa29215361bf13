/*
 * Shows a rotating advertisement strip of app offers: two banner views inside a view switcher take
 * turns showing entries from a cached app list for the current request type. Settings come either
 * from code or from XML attributes: a shared style object, a refresh interval of at least five
 * seconds, a request type and a transition animation, all fixed before the banner views are built.
 * Playback is a single pending handler message that playDelayed replaces and stopPlay clears,
 * while playNext moves an index through the cached list, skips installed apps and asks for another
 * page when the list runs out. Attach and detach register and release a user-present receiver, and
 * detach also drops the download registrations made under this context's class name.
 */
package com.nd.dianjin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInfoCallback;
import com.nd.dianjin.other.AppListService;
import com.nd.dianjin.other.AppInstallInfo;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.AnimationFactory;
import com.nd.dianjin.other.BannerAnimationListener;
import com.nd.dianjin.other.BannerViewListener;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.PlayHandler;
import com.nd.dianjin.other.UserPresentReceiver;
import com.nd.dianjin.resource.BannerConfig;
import com.nd.dianjin.ui.widget.BannerView;

import java.util.HashMap;

public class OfferBanner extends RelativeLayout implements View.OnTouchListener{

	private static final String TAG = "OfferBanner";
	/**
	 * Only message code used with mHandler; removing it cancels the pending step of the rotation.
	 */
	private static final int MSG_WHAT_BANNER_LOOP = 1;

	/**
	 * Ordinal order matters: the XML transition attribute is read as an index into values(), so 0
	 * means PUSHLEFT and 3 means HYPERSPACE.
	 */
	public enum AnimationType {
		ANIMATION_PUSHLEFT, ANIMATION_PUSHUP, ANIMATION_FADE, ANIMATION_HYPERSPACE;
	}
	
	/**
	 * Also indexed by ordinal, from the XML banner_style attribute; 0 (BLUE) is the default.
	 */
	public enum OfferBannerStyle {
		BLUE, BROWN, ORANGE, PINK;
	}

	/**
	 * 默认播放广告索引
	 */
	private int mPlayingIndex = -1;

	/**
	 * 每次播放的广告数据（显示条目）
	 */
	private int mPageSize = 10;

	/**
	 * 每个广告的播放时长
	 */
	public int mRefreshInterval = DEFAULT_REFRESHINTERVAL;

	/**
	 * 动画设置
	 */
	private HashMap<AnimationType, AnimationSet> mAnimationInMap;
	/**
	 * Both maps are filled for all four types in initMembers, so lookups in setAnimationType find
	 * an entry for any AnimationType.
	 */
	private HashMap<AnimationType, AnimationSet> mAnimationOutMap;
	
	/**
	 * Banner配置
	 */
	private BannerConfig mBannerConfig;
	
	/**
	 * 控件设置
	 */
	public ViewSwitcher mBannersSwitcher;
	private Animation.AnimationListener mAnimationListener;
	/**
	 * Zero or less means no cap in onMeasure.
	 */
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	
	/**
	 * 请求类型
	 */
	private int mRequestType = 0;

	/**
	 * Also the floor: setRefreshInterval raises any smaller value to this.
	 */
	private static final int DEFAULT_REFRESHINTERVAL = 5000;

	/**
	 * Public and read on every intercept and key dispatch, so it can be toggled from outside to
	 * make this layout take input itself.
	 */
	public boolean mIsHandleTouchEvent = false;
	/**
	 * Created per instance and registered for ACTION_USER_PRESENT only while attached.
	 */
	private final BroadcastReceiver receiver = new UserPresentReceiver(this);

	
	public OfferBanner(Context context) {
		// Defaults: 5000 ms, push-left transition, the default blue style and request type 0.
		this(context, DEFAULT_REFRESHINTERVAL, AnimationType.ANIMATION_PUSHLEFT, null);
	}
	
	public OfferBanner(Context context,int refreshInterval,AnimationType animationType,BannerConfig bannerConfig){
		// -1 matches neither accepted request type, so mRequestType stays 0.
		this(context,refreshInterval,animationType,bannerConfig,-1);
	}
	
	/**
	 * 自定义参数构造器
	 * @param context			上下文
	 * @param refreshInterval	轮播间隔（毫秒）
	 * @param animationType		动画效果（AnimationType）
	 * @param bannerConfig		样式配置
	 * @param requestType		请求类型
	 */
	public OfferBanner(Context context,int refreshInterval,AnimationType animationType,BannerConfig bannerConfig,int requestType) {
		super(context);
		
		// Must run first, because it creates the maps, switcher and default style that every later
		// step reads. setBannerConfig must also come before initView, since the two banner views
		// are built with whatever config is current then.
		this.initMembers();
		//设置样式
		this.setBannerConfig(bannerConfig);									
		//设置轮播间隔（毫秒）
		this.setRefreshInterval(refreshInterval);
		//设置请求类型
		this.setRequestType(requestType);
		//初始化视图
		this.initView();													
		//设置动画效果
		this.setAnimationType(animationType);

	}
	
	public OfferBanner(Context context,AttributeSet attributeSet){
		super(context, attributeSet);
		
		String nameSpace = this.getNameSpace(context);								//获取XML中的命名空间
		this.initMembers();
		// Writes the XML colors and style into the default config created by initMembers and
		// returns that same object.
		BannerConfig bannerConfig = this.setupBannerConfig(mBannerConfig, nameSpace, attributeSet);
		// Unsigned read with a 5000 default; values below 5000 are raised later by
		// setRefreshInterval.
		int refreshInterval = attributeSet.getAttributeUnsignedIntValue(nameSpace, "refresh_interval", DEFAULT_REFRESHINTERVAL);
		int index = attributeSet.getAttributeIntValue(nameSpace, "transition", 0);	//获取转换样式索引
		// The index maps straight to an ordinal, e.g. transition=2 gives ANIMATION_FADE.
		AnimationType animationType = AnimationType.values()[index];					//获取转换动画
		// Values other than the two accepted request constants leave the type at 0.
		int requestType = attributeSet.getAttributeUnsignedIntValue(nameSpace, "request_type", 0);
		//设置Banner样式
		this.setBannerConfig(bannerConfig);											
		//设置轮播间隔（毫秒）
		this.setRefreshInterval(refreshInterval);
		//设置请求类型
		this.setRequestType(requestType);
		//初始化视图
		this.initView();													
		//设置动画效果
		this.setAnimationType(animationType);
	}

	/**
	 * 设置控件最大宽度和高度
	 */
	public void setMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.mMaxHeight = maxHeight;
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Each attach registers the receiver and each detach unregisters it, so the pair stays
		// balanced across reattachment.
		super.onAttachedToWindow();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(Intent.ACTION_USER_PRESENT);
		getContext().registerReceiver(receiver,itFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// 消除Activity对象
		DownloadReceiver.getInstance().removeViewsByOwner(getContext().getClass().getName());
		// Download registrations were made under the context's class name in registerShowView, so
		// the line above drops all of them for that owner before the receiver is released and the
		// loop cancelled.
		getContext().unregisterReceiver(receiver);
		stopPlay();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Any visibility other than VISIBLE stops the rotation; becoming visible resumes it.
		boolean isStop = true;												//是否停止播放
		int delayMillis = 0;
		if (visibility == View.VISIBLE) {
			isStop = false;
			// Before any ad has been shown the current view has no bean, so the loop restarts with
			// no delay.
			BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();
			AppBean adBeanEntity = bannerView.getAppBean();
			if (adBeanEntity != null) {
				// Reapplying the same bean and the current config refreshes the shown banner's
				// contents.
				bannerView.setAppBean(adBeanEntity);
				bannerView.setBannerConfig(mBannerConfig);
				if (adBeanEntity.getAppInstallState() == AppInstallInfo.AppInstallState.APP_DOWNLOADING) {
					// A banner whose app is downloading keeps its slot for a full interval, e.g.
					// 5000 ms, before the next loop message fires.
					delayMillis = mRefreshInterval;
				}
			}
		}

		if (isStop) {
			stopPlay();
		} else {
			playDelayed(delayMillis);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Only shrinks: with a max of 300 and a 480 px spec the spec becomes AT_MOST 300, while a
		// 200 px spec or a max of 0 is left as given. The mode also changes to AT_MOST.
		if (mMaxWidth > 0 && measuredWidth > mMaxWidth)
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
		if (mMaxHeight > 0 && measuredHeight > mMaxHeight)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始成员对象
	 */
	private void initMembers() {
		this.initBannerConfig();
		this.mAnimationInMap = new HashMap<AnimationType, AnimationSet>();
		this.mAnimationOutMap = new HashMap<AnimationType, AnimationSet>();
		// Created here but only filled and added to the layout in attachBanners.
		this.mBannersSwitcher = new ViewSwitcher(getContext());
		this.initBannerInAnimation();
		this.initBannerOutAnimation();
		// One listener instance is shared by the in and out animations of whichever type is
		// chosen.
		this.mAnimationListener = new BannerAnimationListener(this);
	}
	
	/**
	 * 初始化默认Banner样式
	 */
	private void initBannerConfig() {
		// Default style used when no config is passed; for XML inflation setupBannerConfig edits
		// this object in place.
		this.mBannerConfig = new BannerConfig();
		this.mBannerConfig.setBannerStyle(OfferBannerStyle.BLUE);
		this.mBannerConfig.setBackgroundColor(Color.rgb(2, 157, 252));
		this.mBannerConfig.setDetailColor(Color.WHITE);
		this.mBannerConfig.setNameColor(Color.WHITE);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// onTouch returns false, so touches on this view are observed but never consumed there.
		setOnTouchListener(this);
		this.initialize();
		this.attachBanners();
	}

	/**
	 * 初始一些配置信息
	 */
	private void initialize() {
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * 获取Banner配置
	 * @param bannerConfig 配置对象
	 * @param nameSpace    命名空间
	 * @param attrs	       属性
	 * @return	BannerConfig
	 */
	private BannerConfig setupBannerConfig(BannerConfig bannerConfig,String nameSpace,AttributeSet attrs){
		// Every color falls back to white except the background, which uses the config class
		// default.
		int backgroundColor = attrs.getAttributeUnsignedIntValue(nameSpace, "background_color", BannerConfig.DEFAULT_BACKGROUND_COLOR);
		int nameColor = attrs.getAttributeUnsignedIntValue(nameSpace, "name_color", Color.WHITE);
		int detailColor = attrs.getAttributeUnsignedIntValue(nameSpace, "content_color", Color.WHITE);
		int bannerStyleIndex = attrs.getAttributeIntValue(nameSpace, "banner_style", 0);
		int overlayColor = attrs.getAttributeUnsignedIntValue(nameSpace, "overlay_color", Color.WHITE);
		
		bannerConfig.setOverlayColor(overlayColor);
		bannerConfig.setBackgroundColor(backgroundColor);
		bannerConfig.setNameColor(nameColor);
		bannerConfig.setDetailColor(detailColor);
		// -1 keeps the style already in the config; any other value is used as an OfferBannerStyle
		// ordinal, e.g. 2 selects ORANGE.
		if(bannerStyleIndex != -1){
			OfferBannerStyle bannerStyle = OfferBannerStyle.values()[bannerStyleIndex];
			bannerConfig.setBannerStyle(bannerStyle);
		}
		
		return bannerConfig;
	}
	
	/**
	 * 根据参数设置BannerView的样式
	 * @param bannerView
	 * @param bannerConfig
	 * @return
	 */
	private BannerView setupBannerView(BannerView bannerView,BannerConfig bannerConfig){
		//设置宽度显示为整行
		bannerView.setLayoutParams(new LinearLayout.LayoutParams(
				new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)));
		return bannerView;
	}
	
	/**
	 * 将BannerView添加到ViewSwitcher，将ViewSwitcher添加到ChirdView
	 */
	private void attachBanners() {
		// Fixed banner height of 60 dp, converted to pixels for the current screen density.
		int bannerHeight = DensityUtil.dipToPx(getContext(),60);
		// The layout itself takes focus only if no descendant wants it.
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		
		//初始化显示控件
		LinearLayout.LayoutParams 	bannerSwitcherParams = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mBannersSwitcher.setLayoutParams(bannerSwitcherParams);

		//设置广告显示控件样式
		BannerViewListener bannerViewListener = new BannerViewListener(this);					
		// Exactly two banner views share the config and listener; the switcher alternates them, so
		// getNextView always returns the hidden one to be filled.
		BannerView bannerView1 = new BannerView(getContext(), mBannerConfig, bannerViewListener);
		BannerView bannerView2 = new BannerView(getContext(), mBannerConfig, bannerViewListener);
		mBannersSwitcher.addView(setupBannerView(bannerView1,mBannerConfig));
		mBannersSwitcher.addView(setupBannerView(bannerView2,mBannerConfig));

		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bannerHeight);
		addView(mBannersSwitcher, bannerParams);
	}

	/**
	 * 发送延时消息
	 * @param delayMillis  消息发送的延时
	 */
	public final void playDelayed(int delayMillis) {
		// Removing first keeps at most one loop message pending, so repeated calls reschedule
		// rather than stack.
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_BANNER_LOOP, delayMillis);
	}
	
	/**
	 * 停止播放
	 */
	public final void stopPlay() {
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
	}
	
	/**
	 * 获取XMl中的命名空间
	 * 
	 * @param context 上下文
	 * @return        命名空间
	 */
	private String getNameSpace(Context context) {
		// Builds the namespace for custom attributes under the app's own package, so layouts must
		// declare that package namespace.
		return "http://schemas.android.com/apk/res/" + context.getPackageName();
	}
	
	/**
	 * 请求下一页广告
	 */
	private void requestAppInfo() {
		// The next page starts after the last played entry: after index 9 it asks for entries from
		// 10, up to mPageSize of them, and the result goes to AppInfoCallback.
		final int start = mPlayingIndex + 1;
		
		AppListService.getAppList(start, mPageSize, mRequestType, new AppInfoCallback(this));
	}

	/**
	 * 注册广告显示控件
	 * @param bannerView
	 */
	private void registerShowView(BannerView bannerView) {
		// With an empty download URL the view stays unregistered and only a warning is logged.
		if(!TextUtils.isEmpty(bannerView.getAppBean().getDownloadUrl())) {
			String owner = getContext().getClass().getName();								//依附的Activity类名

			// Removing before registering keeps each view in the download receiver only once, for
			// the current URL.
			DownloadReceiver.getInstance().removeView(bannerView);						//防止下载刷新View，先移除再添加
			DownloadReceiver.getInstance().removeView(bannerView.progressButton);

			DownloadReceiver.getInstance().registerView(bannerView, bannerView.getAppBean().getDownloadUrl(), owner);
			DownloadReceiver.getInstance().registerView(bannerView.progressButton, bannerView.getAppBean().getDownloadUrl(), owner);
		} else {
			Logger.warn(TAG, "registerShowView bannerView.url is null");
		}
	}
	
	/**
	 * 获取应用在缓存中的信息
	 * @return
	 */
	private AppBean getAppBean(int requestType) {
		// For mPlayingIndex of -1 or above this is always mPlayingIndex + 1, e.g. -1 gives 0 and 4
		// gives 5; playNext checks the list size before calling it.
		int appIndex = mPlayingIndex >= 0 ? mPlayingIndex + 1 : 0;
		return AppListManager.getAppList(requestType).get(appIndex);
	}

	/**
	 * 设置刷新间隔
	 * @param refreshInterval 单位毫秒数
	 */
	private void setRefreshInterval(int refreshInterval) {
		// E.g. 3000 becomes 5000, while 8000 stays 8000.
		mRefreshInterval = refreshInterval < DEFAULT_REFRESHINTERVAL ? DEFAULT_REFRESHINTERVAL : refreshInterval;
	}
	
	/**
	 * 设置BannerConfig样式配置
	 * @param bannerConfig
	 */
	private void setBannerConfig(BannerConfig bannerConfig) {
		// Null keeps the default blue config from initBannerConfig.
		if(bannerConfig != null){
			this.mBannerConfig = bannerConfig;
		}
	}
	
	/**
	 * 设置请求类型
	 * @param requestType
	 */
	private void setRequestType(int requestType) {
		if(requestType == DianJinPlatform.REQUEST_SOFTWARE || requestType == DianJinPlatform.REQUEST_GAME) {
			this.mRequestType = requestType;
		}
	}

	/**
	 * 设置转场动画
	 * @param animationType
	 */
	private void setAnimationType(AnimationType animationType) {
		// Both animations get the shared listener; the lookups cannot miss, because initMembers
		// filled every type.
		AnimationSet inAnimation = mAnimationInMap.get(animationType);
		inAnimation.setAnimationListener(mAnimationListener);

		AnimationSet outAnimation = mAnimationOutMap.get(animationType);
		outAnimation.setAnimationListener(mAnimationListener);

		mBannersSwitcher.setInAnimation(inAnimation);
		mBannersSwitcher.setOutAnimation(mAnimationOutMap.get(animationType));
	}
	
	/**
	 * 初始进入动画
	 */
	private void initBannerInAnimation() {
		mAnimationInMap.put(AnimationType.ANIMATION_FADE, AnimationFactory.fadeIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_HYPERSPACE, AnimationFactory.hyperspaceIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHLEFT, AnimationFactory.pushLeftIn(getContext()));
		mAnimationInMap.put(AnimationType.ANIMATION_PUSHUP, AnimationFactory.pushUpIn(getContext()));
	}

	/**
	 * Key events are not passed to children; the flag alone decides whether they are reported as
	 * handled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug(TAG, "dispatchKeyEvent-----mIsHandleTouchEvent=" + mIsHandleTouchEvent);
		return mIsHandleTouchEvent;
	}
	
	/**
	 * 初始指出动画
	 */
	private void initBannerOutAnimation() {
		mAnimationOutMap.put(AnimationType.ANIMATION_FADE, AnimationFactory.fadeOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_HYPERSPACE, AnimationFactory.hyperspaceOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHLEFT, AnimationFactory.pushLeftOut(getContext()));
		mAnimationOutMap.put(AnimationType.ANIMATION_PUSHUP, AnimationFactory.pushUpOut(getContext()));	
	}

	/**
	 * 播放下一个
	 */
	public final void playNext() {
		//是否已播放到列表末尾
		if (mPlayingIndex + 1 >= AppListManager.getAppList(mRequestType).size()) {															
			// Here the cached list is used up. If no request is in flight and the list has a limit
			// that is reached, the rotation wraps: the index resets to -1 so the next step shows
			// entry 0. Otherwise the next page is requested and the loop stops until something
			// reschedules it.
			if (!AppListManager.isRequesting(mRequestType) && AppListManager.hasLimit(mRequestType) && !AppListManager.canAddMore(mRequestType)) {		//判断是否为最后一页
				mPlayingIndex = -1;
				playDelayed(0);
			} else {
				requestAppInfo();
				stopPlay();
			}
		} else {
			// The bean is read before the index advances, since getAppBean looks one past
			// mPlayingIndex.
			AppBean	adBean = getAppBean(mRequestType);
			mPlayingIndex++;
			
			// Installed apps are skipped at once: the index has already moved on, and a zero-delay
			// step tries the next entry.
			if(InstallHelper.isAppInstalled(getContext(), adBean.getPackageName())) {
				playDelayed(0);
			} else {
				BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();
				// The outgoing view stops receiving download updates before it is reused.
				DownloadReceiver.getInstance().removeView(bannerView);						//移除上一个View
				DownloadReceiver.getInstance().removeView(bannerView.progressButton);

				// Fill and register the hidden view, switch to it, then wait a full interval
				// before the next step.
				bannerView = (BannerView) mBannersSwitcher.getNextView();
				bannerView.setAppBean(adBean);
				registerShowView(bannerView);
				mBannersSwitcher.showNext();
				playDelayed(mRefreshInterval);
			}
				
		}
	}

	//消息处理
	private Handler mHandler = new PlayHandler(this);
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/*
		 * 若返回true，则点击事件传递给本身执行onTouchEvent
		 * 若返回false，则交由子控件处理
		 */
		return mIsHandleTouchEvent;
	}

	/**
	 * Registered on this view in initView; returning false leaves the event to normal touch
	 * handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug(TAG, "onTouch");
		return false;
	}
	
}
