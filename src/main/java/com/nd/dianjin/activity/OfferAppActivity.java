/*
 * Hosts a two-tab screen in which a ViewPager switches between two OfferAppListPage lists. onCreate
 * reads orientation, default tab type and style from the launching Intent, builds the pages, then
 * builds the view tree in code: a title bar, a tab bar holding a ViewPagerTitleIndicator, and the
 * ViewPager. Tab order comes from defaultAppType, applied the same way to both the page map and
 * the title list. A static OfferWallStateListener, shared by all instances, is told 1 after
 * creation and 0 on destroy. onResume refreshes app states, registers each page's download
 * receiver and sets whether each list can pull to refresh.
 */
package com.nd.dianjin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.DianJinPlatform.DefaultAppType;
import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.activity.pager.ViewPagerTitleIndicator;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.other.ActivityTracker;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.OfferAppFinishListener;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DisplayHelper;
import com.nd.dianjin.other.DownloadManageClickListener;
import com.nd.dianjin.other.OfferAppResumeRunnable;
import com.nd.dianjin.other.OfferAppListPage;
import com.nd.dianjin.other.OfferWallTheme;
import com.nd.dianjin.other.ResourceHelper;
import com.nd.dianjin.other.TitleBarButtonFactory;
import com.nd.dianjin.other.TitlePageChangeListener;
import com.nd.dianjin.other.OfferPagerAdapter;

/**
 * @内容摘要: OfferApp显示界面的页面，目前提供两个tab页面，一个为精品游戏，一个为装机必备应用
 */
public class OfferAppActivity extends BaseActivity implements
                                                  ViewPagerTitleIndicator.OnItemClickListener
{
    /**
     * Built with list id 2; onResume checks its pull-refresh state against
     * AppListManager.getAppList(2).
     */
    private OfferAppListPage featuredPage;
    /**
     * Built with list id 1; onResume checks it against AppListManager.getAppList(1).
     */
    private OfferAppListPage essentialPage;
    /**
     * Starts as the first enum constant; onCreate replaces it with the constant at the "style"
     * extra's index.
     */
    private OfferWallStyle style = OfferWallStyle.values()[0];
    /**
     * GAME puts featuredPage and its title at tab 0; any other value puts essentialPage first.
     */
    private DefaultAppType defaultAppType = DefaultAppType.APPLICATION;
    private FrameLayout contentFrame;
    private ViewPager viewPager;
    /**
     * The raw "oriention" extra, -1 when the Intent lacks it; it is also passed into both pages.
     */
    private int orientation;
    /**
     * Static, so one listener serves every instance; onDestroy clears it, so it must be set again
     * before the next launch to hear about that one.
     */
    private static OfferWallStateListener stateListener;

    // 供外部监听器类访问内部状态
    public static OfferWallStyle accessStyle(OfferAppActivity activity) {
        return activity.style;
    }

    public static OfferAppListPage accessEssentialPage(OfferAppActivity activity) {
        return activity.essentialPage;
    }

    public static OfferAppListPage accessFeaturedPage(OfferAppActivity activity) {
        return activity.featuredPage;
    }

    /**
     * Returns the stored extra value, which can be -1 when no orientation was requested.
     */
    public static int accessOrientation(OfferAppActivity activity) {
        return activity.orientation;
    }

    /**
     * Order matters: orientation and defaultAppType must be read before initPagers and initLayout,
     * because the pages take the orientation and the tab order depends on defaultAppType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With the default of -1 no orientation is requested; any other value goes to
        // applyOrientation.
        this.orientation = intent.getIntExtra("oriention", -1);
        // 首先设置屏幕方向
        if (this.orientation != -1) {
            this.applyOrientation(this.orientation);
        }
        // Used as an index into DefaultAppType.values(); a missing extra gives constant 0, and an
        // index outside the enum throws ArrayIndexOutOfBoundsException.
        this.defaultAppType = DefaultAppType.values()[intent.getIntExtra("defaultAppType",
                0)];
        this.setStyleIndex(intent.getIntExtra("style", 0));

        // 2.创建ViewPager和页面
        this.initPagers();
        // 3.初始化和绑定整个布局
        this.initLayout();
        // Fires only after the whole layout is set, so the listener sees a fully built screen.
        if (stateListener != null) {
            stateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_START);
        }
    }

    /**
     * Static setter; call it before starting the activity so onCreate can report state 1 to it.
     */
    public static void setStateListener(OfferWallStateListener stateListener) {
        OfferAppActivity.stateListener = stateListener;
    }

    @Override
    protected void onPause() {
        // Drops the download views that DownloadReceiver keeps under this class's simple name,
        // before the activity leaves the foreground.
        DownloadReceiver.getInstance().removeViewsByOwner(OfferAppActivity.class.getSimpleName());
        ActivityTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 更新下载按钮
        AppListManager.updateAllAppStates(this);
        // Receivers are registered again on every resume, after AppListManager has updated app
        // states.
        essentialPage.registerDownloadReceiver();
        featuredPage.registerDownloadReceiver();
        Handler handler = new Handler();
        // The Handler is bound to the main thread, so the runnable runs after onResume returns
        // rather than inside it.
        handler.post(new OfferAppResumeRunnable(this));
        // Pull-to-refresh stays off while a list is empty; otherwise it is on only when no app
        // download is running. For example, a non-empty list with a download in progress gets
        // false.
        if (AppListManager.getAppList(DianJinPlatform.REQUEST_SOFTWARE).size() == 0) {
            essentialPage.getListView().setPullRefreshEnable(false);
        } else {
            essentialPage.getListView().setPullRefreshEnable(!DownloadStore.getInstance().isAppDownloading());
        }
        if (AppListManager.getAppList(DianJinPlatform.REQUEST_GAME).size() == 0) {
            featuredPage.getListView().setPullRefreshEnable(false);
        } else {
            featuredPage.getListView().setPullRefreshEnable(!DownloadStore.getInstance().isAppDownloading());
        }
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Reports 0 and then clears the static reference, so a later instance will not notify this
        // listener unless it is set again.
        if (stateListener != null) {
            stateListener.onOfferWallState(DianJinPlatform.DIANJIN_OFFERWALL_DESTROY);
            stateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int index, String title) {
        // Called by the indicator on a tap; the tab index maps straight to the pager position,
        // with a smooth scroll.
        this.viewPager.setCurrentItem(index, true);
    }

    /**
     * 加载Drawable资源
     */
    private Drawable loadStyleIcon(OfferWallStyle style) {
        // The title bar background is the navbar image named in the style's OfferWallTheme.
        OfferWallTheme theme = ResourceHelper.getStyleConfig(style);
        return ResourceHelper.loadDrawable(this, theme.getNavbarImage());
    }

    /**
     * 初始化整个界面的布局 1.contentFrameLayout 2.headerLayout 包括1.titleBar 2.indicatorFrameLayout包括indicator+ViewPager
     */
    private void initLayout() {
        // Final tree: RelativeLayout root, then FrameLayout contentFrame, then a vertical
        // headerLayout holding the title bar, the tab bar and the ViewPager. Needs initPagers to
        // have run first.
        RelativeLayout contentFrameLayout = this.createRootLayout();
        // 1.创建整个content
        this.contentFrame = this.createContentFrame();
        // 3.创建HeaderLayout--->标题栏加二级导航
        LinearLayout headerLayout = this.createHeaderContainer();

        // 3.2、标签栏
        LinearLayout tabLayout = this.createTabBar();
        // 3.3、绑定TabBar和ViewPager
        this.attachIndicator(tabLayout);

        // 3.4、组成一个headerLayout
        headerLayout.addView(tabLayout);
        // Added last, after the tab bar; its weight of 1 in attachIndicator lets it fill the
        // height the title bar and tab bar leave.
        headerLayout.addView(this.viewPager);
        // 3.5 把headerLayout加入到主布局
        this.contentFrame.addView(headerLayout);
        // 4.加入跟主布局
        contentFrameLayout.addView(this.contentFrame);
        // 5.绑定显示
        this.setContentView(contentFrameLayout);
    }

    /**
     * 创建主布局
     */
    private RelativeLayout createRootLayout() {
        RelativeLayout contentFrameLayout = new RelativeLayout(this);// create
        // Fills the window in both directions.
        LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentFrameLayout.setLayoutParams(rootLayoutParams);// set LayoutParams
        return contentFrameLayout;
    }

    /**
     * 创建内容布局
     */
    private FrameLayout createContentFrame() {
        FrameLayout contentFrame = new FrameLayout(this);
        LayoutParams contentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentFrame.setLayoutParams(contentParams);
        return contentFrame;
    }

    /**
     * 创建ViewPager和两个页面
     */
    private void initPagers() {
        // Must run before initLayout, because attachIndicator and createPageMap use viewPager and
        // both pages.
        this.viewPager = new ViewPager(this);
        this.featuredPage = new OfferAppListPage(this, DianJinPlatform.REQUEST_GAME,this.orientation);
        this.essentialPage = new OfferAppListPage(this, DianJinPlatform.REQUEST_SOFTWARE,this.orientation);
    }

    /**
     * 创建Header布局
     */
    private LinearLayout createHeaderContainer() {
        LinearLayout headerLayout = new LinearLayout(this);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        headerLayout.setLayoutParams(params);
        // Vertical, so children stack in the order they are added: title bar, tab bar, pager.
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        // 标题栏
        RelativeLayout titleBar = this.createTitleBar();
        headerLayout.addView(titleBar);
        headerLayout.setBackgroundColor(Color.BLACK);
        return headerLayout;
    }

    /**
     * 创建TabBar
     */
    private LinearLayout createTabBar() {
        LinearLayout tabLayout = new LinearLayout(this);
        // 居中
        tabLayout.setGravity(Gravity.CENTER);
        // 背景
        tabLayout.setBackgroundDrawable(ResourceHelper.loadDrawable(this,
                "dianjin_tab_bar_bg.png"));
        // 大小

        int height = DensityUtil.dipToPx(this, 30);
        // Fixed height of 30 dip through DensityUtil.dipToPx, full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        tabLayout.setLayoutParams(params);
        return tabLayout;
    }

    /**
     * 绑定linearLayout和ViewPager
     *
     * @param linearLayout
     */
    private void attachIndicator(LinearLayout linearLayout) {
        // 1、创建ViewPagerIndicator
        ViewPagerTitleIndicator indicator = this.createIndicator();
        // 2、创建OnPageChangeListener
        TitlePageChangeListener onPageChangeListener = this.createPageChangeListener(indicator);
        // 3.绑定pageChangeListener与ViewPager
        this.viewPager.setOnPageChangeListener(onPageChangeListener);
        // 4.设置adapter
        OfferPagerAdapter titlePageAdapter = this.createPagerAdapter();
        // The adapter must be in place before indicator.setViewPager, which reads the titles from
        // it.
        this.viewPager.setAdapter(titlePageAdapter);
        // 5.设置背景
        this.viewPager.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 in the vertical header makes the pager take all space left after the
        // fixed-height bars.
        viewPagerParams.weight = 1.0f;
        this.viewPager.setLayoutParams(viewPagerParams);
        // 6.绑定指示器和ViewPager
        indicator.setViewPager(this.viewPager);
        // 7.初始化指示器的位置
        onPageChangeListener.onPageSelected(0);
        // 8.绑定指示器和TabBar
        linearLayout.addView(indicator);
    }

    /**
     * 设置屏幕方向
     */
    private void applyOrientation(int orientation)
    {
        // Value 0 gives landscape and 1 gives portrait; any other value except -1, which onCreate
        // filters out, gives sensor-driven orientation.
        if (orientation == 0)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (orientation == 1)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        // 自动获取
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * 设置样式
     */
    private void setStyleIndex(int showStyle) {
        // An index outside OfferWallStyle.values() throws ArrayIndexOutOfBoundsException.
        this.style = OfferWallStyle.values()[showStyle];
    }

    public OfferWallStyle getStyle() {
        return this.style;
    }

    /**
     * 创建ViewIndicator
     */
    private ViewPagerTitleIndicator createIndicator() {
        // The indicator bitmap and the selected-title color both come from the current style's
        // OfferWallTheme.
        OfferWallTheme theme = ResourceHelper.getStyleConfig(this.style);
        Drawable indicatorDrawable = ResourceHelper.loadDrawable(
                this, theme.getIndicatorImage());
        ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(this,
                indicatorDrawable, theme.getColor());
        indicator.setOnItemClickListener(this);
        // With two visible titles, the indicator splits its width into four slots, two for each
        // title.
        indicator.setVisbilityTitleCount(2);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return indicator;
    }

    /**
     * 创建OnPageChangeListener
     */
    private TitlePageChangeListener createPageChangeListener(
            ViewPagerTitleIndicator indicator) {
        // 创建pageIndex和OfferWallListView的Map
        SparseArray<OfferAppListPage> pageMaps = this.createPageMap();
        // 创建pageChangeListener
        // Gets its own SparseArray from createPageMap, but it holds the same two page objects as
        // the adapter's map, so indices agree.
        return new TitlePageChangeListener(pageMaps, indicator);
    }

    /**
     * 创建viewPager的adapter
     */
    private OfferPagerAdapter createPagerAdapter() {
        // 创建title
        SparseArray<OfferAppListPage> pageMaps = this.createPageMap();
        // Titles and pages are built by separate methods with the same defaultAppType test, so
        // title i always labels page i.
        SparseArray<String> titles = this.createTitles();
        return new OfferPagerAdapter(pageMaps, titles, this);
    }

    /**
     * 创建标题
     */
    private SparseArray<String> createTitles() {
        SparseArray<String> titles = new SparseArray<String>();
        // GAME order is featured first and essential second; otherwise the order is reversed, as
        // in createPageMap.
        if (this.defaultAppType == DefaultAppType.GAME) {
            titles.put(0, "精品游戏");
            titles.put(1, "必备应用");
        } else {
            titles.put(0, "必备应用");
            titles.put(1, "精品游戏");
        }
        return titles;
    }

    /**
     * 创建Page-->viewPager的Map
     */
    private SparseArray<OfferAppListPage> createPageMap() {
        SparseArray<OfferAppListPage> pageMaps = new SparseArray<OfferAppListPage>();
        // Must stay in step with createTitles; changing one order without the other mislabels the
        // tabs.
        if (this.defaultAppType == DefaultAppType.GAME) {
            pageMaps.put(0, this.featuredPage);
            pageMaps.put(1, this.essentialPage);
        } else {
            pageMaps.put(0, this.essentialPage);
            pageMaps.put(1, this.featuredPage);
        }

        return pageMaps;
    }

    /**
     * 创建appstore顶部的导航栏
     */

    private RelativeLayout createTitleBar() {
        // Full width and 50 dip tall; the back button, manage button and centered title are added
        // in that order, so the title view is drawn last.
        RelativeLayout titleBar = new RelativeLayout(this);
        // 设置大小

        int height = DensityUtil.dipToPx(this, 50);
        LinearLayout.LayoutParams titlebarlayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        titleBar.setLayoutParams(titlebarlayoutParams);
        // 设置背景图

        titleBar.setBackgroundDrawable(this.loadStyleIcon(this.style));
        // 创建返回按钮
        Button backButton = this.createBackButton();
        // 加入到titleBar
        titleBar.addView(backButton);

        // Right-aligned, so it does not overlap the back button, which is placed by
        // TitleBarButtonFactory.
        Button manageButton = this.createManageButton();

        titleBar.addView(manageButton);
        // 创建标题文本
        TextView titleView = this.createTitleView();
        // 加入到titleBar
        titleBar.addView(titleView);
        return titleBar;
    }

    private Button createManageButton() {
        OfferWallTheme theme = ResourceHelper.getStyleConfig(this.style);
        Button manageButton;
        // The factory picks the button's look from the style; the pressed and normal backgrounds
        // are then set from OfferWallTheme.
        manageButton = TitleBarButtonFactory.createButton(TitleBarButtonFactory.ButtonType.DOWNLOAD_EDIT, this.style);
        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 80);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 34);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                width, height);
        // Sizes here use DianJinPlatform.sContext for dip conversion, while the margin uses the
        // activity.
        buttonParams.rightMargin = DensityUtil.dipToPx(this, 6);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        manageButton.setLayoutParams(buttonParams);
        ResourceHelper.setButtonDrawableBackground(this, manageButton,
                theme.getButtonClickImage(), theme.getButtonImage());
        // The manage button's label, fixed in code.
        manageButton.setText("下载管理");
        DensityUtil.dipToPx(DianJinPlatform.sContext, 6);
        new DisplayHelper(DianJinPlatform.sContext);
        manageButton.setOnClickListener(new DownloadManageClickListener(this));
        return manageButton;
    }

    /**
     * 创建标题view--->默认这个是居中显示的
     */
    private TextView createTitleView() {
        TextView titleView = new TextView(this);
        // Fixed label that does not follow the selected tab.
        titleView.setText("装机必备");
        int height = DensityUtil.dipToPx(this, 45);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        layoutParams.topMargin = DensityUtil.dipToPx(this, 6);
        // Full width with centered gravity, so the text sits in the middle of the title bar
        // whatever the side buttons are.
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    /**
     * 创建返回键
     */
    private Button createBackButton() {
        Button backButton;
        // Clicks go to a OfferAppFinishListener that holds this activity.
        backButton = TitleBarButtonFactory.createButton(TitleBarButtonFactory.ButtonType.BACK, this.style);
        backButton.setOnClickListener(new OfferAppFinishListener(this));
        return backButton;
    }

}
