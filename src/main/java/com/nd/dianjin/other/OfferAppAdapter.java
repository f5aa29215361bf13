/*
 * Supplies the rows of the offer list, building each row in code from an icon, a name, a two-line
 * summary, a reward status line and a progress action button, all placed by fixed view ids.
 * getView reuses recycled rows through the ViewHolder stored in the row tag, then bindViewHolder
 * fills in the text and button state and links downloading rows to DownloadReceiver for progress.
 * Clicks on the row container open the detail screen. Clicks on the action button run
 * handleAppClick, which checks the network, may ask for confirmation through a dialog whose
 * listener calls back into downloadApp, and then maps the install state to an install, resume,
 * pause or install-downloaded action.
 */
package com.nd.dianjin.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.DetailActivity;
import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;

import java.util.HashMap;
import java.util.List;

/**
 * 推荐应用列表数据适配器
 */
public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The constructor casts its context to this type; it supplies the button style and starts the
     * detail screen.
     */
    private OfferAppActivity activity = null;
    private List<AppBean> appList = null;
    private int lastPosition = -1;
    private int orientation;
    /**
     * Button label for each install state, filled by initButtonTexts.
     */
    private HashMap<AppInstallInfo.AppInstallState, String> buttonTextMap;


    /**
     * The context must be an OfferAppActivity, or the cast throws ClassCastException. The list is
     * kept by reference, so a caller that changes it must call notifyDataSetChanged.
     */
    public OfferAppAdapter(Context context,
            List<AppBean> appList, int orientation) {
        super();

        this.orientation = orientation;
        this.activity = (OfferAppActivity) context;

        initButtonTexts();

        this.appList = appList;
    }


    /**
     * Gives one label to each of seven states. For example, downloading shows "暂停" (pause),
     * matching downloadApp, which pauses a downloading app when its button is pressed.
     */
    private void initButtonTexts() {
        buttonTextMap = new HashMap<AppInstallInfo.AppInstallState, String>();
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_CAN_UPDATE, "升级");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_DOWNLOADING, "暂停");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_INSTALLED, "已安装");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_NOT_INSTALLED, "下载");
        buttonTextMap.put(AppInstallInfo.AppInstallState.APP_DOWNLOAD_WAITING, "等待中");

    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..getCount()-1; getView and onClick
     * pass positions from the current list.
     */
    public AppBean getAppAt(int index) {
        return appList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when items before it are added or
        // removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a null convertView gets a new row. A recycled row already carries the ViewHolder
        // that createItemView put in its tag, so the cast below holds only for rows built here.
        if (convertView == null) {
            convertView = createItemView();
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Updated on every bind, so AppClickListener logs the row's current position rather than
        // the one it was created at.
        holder.position = position;

        AppBean appBean = getAppAt(position);
        holder.nameView.setText(appBean.getName());
        holder.actionButton.setAppBean(appBean);
        // onClick reads this back with Integer.valueOf(tag.toString()); for example, row 3 gets
        // tag 3 and a tap opens getAppAt(3).
        holder.itemContainer.setTag(position);// set the position in tag

        ImageLoader loader = ImageLoader.getLoader(activity,
                "dianjin_default_img.png");
        loader.display(getAppAt(position).getIconUrl(), holder.iconView);

        // A recycled button may still be registered for another app, so binding always either
        // registers the button again or removes it.
        bindViewHolder(appBean, holder);
        return convertView;
    }

    @Override
    public void onClick(View view) {

        // Dispatches on the fixed ids set in createItemContainer (10102) and createActionButton
        // (10009); any other id does nothing.
        switch (view.getId()) {
            case 10102:// item container
                openDetail(getAppAt(Integer.valueOf(view.getTag().toString())));
                break;
            case 10009:// action button
                // getView gives the button its AppBean through setAppBean, so the app comes from
                // the button rather than from a position.
                handleAppClick(((ProgressButton) view).getAppBean());
                break;

        }

    }

    /**
     * The outer LinearLayout is sized for the list. The inner RelativeLayout places its children
     * with rules that refer to sibling ids, so each child must be added to this same container.
     */
    private LinearLayout createItemView() {
        ViewHolder holder = new ViewHolder();
        LinearLayout itemLayout = createItemLayout();
        RelativeLayout itemContainer = createItemContainer();
        final ImageView iconView = createIconView();
        TextView nameView = createNameView();
        TextView summaryView = createSummaryView();
        TextView appStatusView = createStatusView();
        ProgressButton actionButton = createActionButton();
        itemLayout.addView(itemContainer);
        itemContainer.addView(iconView);
        itemContainer.addView(nameView);
        itemContainer.addView(actionButton);
        itemContainer.addView(summaryView);
        itemContainer.addView(appStatusView);

        holder.nameView = nameView;
        holder.statusView = appStatusView;
        holder.summaryView = summaryView;
        holder.iconView = iconView;
        holder.actionButton = actionButton;
        holder.itemContainer = itemContainer;
        // The tag goes on the outer layout because that is the view returned to the list and later
        // handed back as convertView.
        itemLayout.setTag(holder);
        // Each row gets its own listener, which keeps that row's holder and forwards the click to
        // this adapter's onClick.
        actionButton.setOnClickListener(new AppClickListener(this, holder));
        return itemLayout;
    }

    private LinearLayout createItemLayout() {
        LinearLayout itemLayout = new LinearLayout(activity);
        // A fixed 62dp row height, converted to pixels for the screen density.
        int itemHeight = DensityUtil.dipToPx(activity, 62.0F);
        // AbsListView.LayoutParams is used because the row's parent is the list itself.
        itemLayout.setLayoutParams(new AbsListView.LayoutParams(
                new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)));
        return itemLayout;
    }

    private RelativeLayout createItemContainer() {
        RelativeLayout itemContainer = new RelativeLayout(activity);
        itemContainer.setId(10102);
        itemContainer.setClickable(true);
        itemContainer.setPadding(DensityUtil.dipToPx(activity, 10.0F), 0, 0, 0);
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        itemContainer.setBackgroundDrawable(ResourceHelper.createTwoStateDrawable(activity,
                "dianjin_listviewbackground_click.png", "dianjin_listviewbackground.png"));

        // The adapter handles the container's clicks itself, matched in onClick by id 10102.
        itemContainer.setOnClickListener(this);
        return itemContainer;
    }

    private void bindViewHolder(AppBean app, ViewHolder holder) {
        // Passes the button the app's current install state and download progress.
        holder.actionButton.setStates(app.getAppInstallState(), app.getProgress());
        holder.summaryView.setText(buildDescription(app));
        // The money is cut to an int before formatting; for example, money 5.8 with unit U and
        // name N gives "5UN".
        String line1Text = String.format("%s%s%s", (int) app.getMoney(), app.getMoneyUnit(), app.getMoneyName());
        // The earned text is appended only when the active time is non-zero, no registration is
        // needed and the text is non-empty.
        if (app.getActiveTime() != 0 && !app.isNeedRegister()
                && !TextUtils.isEmpty(app.getEarnedDesc()))
            line1Text = line1Text.concat(app.getEarnedDesc());
        holder.statusView.setText(app.getOperate() + " " + line1Text);

        // Only downloading rows are registered, keyed by download URL, so that progress reaches
        // this button. In any other state the button is removed, so a recycled row stops receiving
        // another app's progress.
        if (app.getAppInstallState() == AppInstallInfo.AppInstallState.APP_DOWNLOADING) {
            DownloadReceiver.getInstance().registerView(holder.actionButton,
                    app.getDownloadUrl(), OfferAppActivity.class.getSimpleName());
        } else {
            DownloadReceiver.getInstance().removeView(holder.actionButton);
        }
    }

    /**
     * The positive button downloads the given app through ConfirmDownloadListener; the negative
     * button only closes the dialog.
     */
    private void showConfirmDialog(String message, final AppBean appBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("确定",
                new ConfirmDownloadListener(this, appBean));
        builder.setNegativeButton("取消下载", new CancelDownloadListener(this));
        builder.show();
    }

    /**
     * Without a network, only a toast is shown. A not-installed app that AppListService reports as
     * downloaded before needs confirmation, since the message warns that a repeat download earns
     * no reward. All other cases go straight to downloadApp.
     */
    private void handleAppClick(AppBean app) {
        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (app.getAppInstallState() == AppInstallInfo.AppInstallState.APP_NOT_INSTALLED
                    && AppListService.hasDownloadedBefore(app)) {
                showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", app);
            } else {
                downloadApp(app);
            }
        } else {
            Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Action ids come from downloadApp: 0 installs (new download or update), 1 resumes, 2 pauses
     * by download URL, 3 installs the finished download. Any other id does nothing.
     */
    private void performInstallAction(int actionId, AppBean app) {
        switch (actionId) {
            case 0:
                AppInstaller.install(activity, app);
                break;
            case 1:
                AppInstaller.resume(activity, app);
                break;
            case 2:
                AppInstaller.pause(activity, app.getDownloadUrl());
                break;
            case 3:
                // The app id is recorded as installable in DownloadStore before the install is
                // tried.
                DownloadStore.getInstance().addInstallableAppId(app.getId());
                // If installing the downloaded APK reports failure, this falls back to
                // AppInstaller.install. The list is then redrawn so the button states update.
                if (!InstallHelper.installDownloadedApk(activity,
                        app.getDownloadUrl())) {
                    AppInstaller.install(activity, app);
                }
                notifyDataSetChanged();
                break;
        }

    }

    /**
     * 下载或安装应用程序
     *
     * @param app 目标应用信息
     */
    final void downloadApp(AppBean app) {
        Logger.info("download", "OfferAppAdapter中的downloadApp");
        // Update and not-installed both install; paused resumes; downloading and waiting both
        // pause; downloaded-not-installed installs the file. APP_INSTALLED and any other state
        // match no case, so nothing happens. ConfirmDownloadListener also calls this after the
        // repeat-download dialog.
        switch (app.getAppInstallState()) {
            case APP_CAN_UPDATE:// update
            case APP_NOT_INSTALLED:// download
                performInstallAction(0, app);
                break;
            case APP_DOWNLOAD_PAUSE:// continue
                performInstallAction(1, app);
                break;
            case APP_DOWNLOADING:// pause
            case APP_DOWNLOAD_WAITING:// waiting
                performInstallAction(2, app);
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                performInstallAction(3, app);
                break;
        }
    }


    /**
     * The first line is "版本" plus the version, "|" and the formatted size; the description follows
     * on a second line. For example, version 1.2 gives "版本1.2|<size>\n<desc>".
     */
    private String buildDescription(AppBean app) {
        String version = "版本";
        return String.format("%s%s|%s\n%s", version, app.getVersion(),
                DensityUtil.formatSize(activity, app.getSize()), app.getDesc());
    }

    /**
     * The icon is 43x48dp and centred vertically. Its id 10000 is the RIGHT_OF anchor for the
     * name, summary and status views.
     */
    private ImageView createIconView() {
        ImageView iconView = new ImageView(activity);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconWidth = DensityUtil.dipToPx(activity, 43.0F);
        int iconHeight = DensityUtil.dipToPx(activity, 48.0F);
        iconView.setId(10000);
        RelativeLayout.LayoutParams rllCenterVertical = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(iconWidth, iconHeight));
        rllCenterVertical.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(rllCenterVertical);
        return iconView;
    }

    private ProgressButton createActionButton() {
        // The right margin is converted with DianJinPlatform.sContext, while the 45dp width is
        // converted with the activity.
        int rightMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 2.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtil.dipToPx(
                activity, 45.0F), RelativeLayout.LayoutParams.WRAP_CONTENT));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = rightMargin;

        // The button takes the activity's current style.
        ProgressButton btn = new ProgressButton(activity, activity.getStyle());
        btn.setLayoutParams(params);
        // Id 10009 is both onClick's dispatch key and the LEFT_OF anchor for the summary.
        btn.setId(10009);
        return btn;
    }

    private TextView createSummaryView() {
        TextView summaryView = ViewFactory
                .createView(ViewFactory.ViewType.APPSUMMARY);
        summaryView.setId(10010);
        RelativeLayout.LayoutParams summaryParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        int leftMargin = DensityUtil.dipToPx(activity,
                6.67F);
        summaryParams.setMargins(leftMargin,
                DensityUtil.dipToPx(activity, 1.34F),
                DensityUtil.dipToPx(activity, 1.34F), 0);

        // right of the icon, left of the action button, below the name
        summaryParams.addRule(RelativeLayout.RIGHT_OF, 10000);
        // These anchors resolve only because the icon, button and name views with ids 10000, 10009
        // and 10001 sit in the same container.
        summaryParams.addRule(RelativeLayout.LEFT_OF,
                10009);
        summaryParams.addRule(RelativeLayout.BELOW, 10001);

        summaryView.setLayoutParams(summaryParams);
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        // Exactly two lines, cut at the end, matching the two-line text from buildDescription.
        summaryView.setLines(2);
        return summaryView;
    }

    private TextView createStatusView() {
        TextView statusView = ViewFactory
                .createView(ViewFactory.ViewType.APPSUMMARY);
        statusView.setId(10021);
        // The reward line is drawn in red below the summary (id 10010).
        statusView.setTextColor(Color.parseColor("#e3201e"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        int leftMargin = DensityUtil.dipToPx(activity,
                6.67F);
        params.setMargins(leftMargin, 0,
                DensityUtil.dipToPx(activity, 1.34F), 0);

        // right of the icon, below the summary
        params.addRule(RelativeLayout.RIGHT_OF, 10000);
        params.addRule(RelativeLayout.BELOW, 10010);
        statusView.setLayoutParams(params);
        statusView.requestLayout();
        return statusView;
    }

    private TextView createNameView() {
        TextView nameView = ViewFactory
                .createView(ViewFactory.ViewType.OFFERWALL_ITEM_APPNAME);
        nameView.setId(10001);
        // ViewFactory must already have given this view RelativeLayout.LayoutParams, or the cast
        // fails; the RIGHT_OF rule is added to those existing params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameView
                .getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 10000);
        nameView.setLayoutParams(layoutParams);
        return nameView;
    }

    /**
     * The detail screen receives the style ordinal, the AppBean itself and the orientation under
     * the key "oriention", so it must read that exact key.
     */
    private void openDetail(AppBean app) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("style", activity.getStyle().ordinal());
        intent.putExtra("detail", app);
        intent.putExtra("oriention", orientation);
        activity.startActivity(intent);
    }

    /**
     * One per row, created only in createItemView; position stays -1 until getView binds the row.
     */
    static class ViewHolder {
        TextView nameView;
        TextView statusView;
        TextView summaryView;
        ImageView iconView;
        ProgressButton actionButton;
        RelativeLayout itemContainer;
        int position = -1;

        private ViewHolder() {
        }
    }


}
