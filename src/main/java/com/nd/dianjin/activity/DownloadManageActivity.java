package com.nd.dianjin.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppInstallInfo.AppInstallState;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.DownloadStore;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.InstallHelper;
import com.nd.dianjin.other.ResourceHelper;
import com.nd.dianjin.ui.widget.DownloadBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：“下载管理”按钮和 ShowMenuLayout 打开（extra：style、oriention）。
 * 上面是正在下载的应用（暂停/继续、删除），下面是已下载的应用（安装、删除）
 */
public class DownloadManageActivity extends BaseActivity {

    private static final String VIEW_ID = DownloadManageActivity.class.getSimpleName();
    private OfferWallStyle style;
    private ListView downloadingList;
    private ListView downloadedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        style = readStyleAndOrientation();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(createTitleBar("下载管理", style));
        downloadingList = addSection(root, false);
        downloadedList = addSection(root, true);
        setContentView(root);
    }

    private ListView addSection(LinearLayout root, boolean downloaded) {
        TextView title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(ResourceHelper.getStyleConfig(style).getColor());
        int padding = DensityUtil.dipToPx(this, 4);
        title.setPadding(padding * 2, padding, padding, padding);
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new DownloadListAdapter(this, downloaded, title));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 下载广播到来时 DownloadReceiver 刷新这两个列表，行里的进度条按下载地址单独登记
        DownloadReceiver.getInstance().registerView(downloadingList, null, VIEW_ID);
        DownloadReceiver.getInstance().registerView(downloadedList, null, VIEW_ID);
        ((BaseAdapter) downloadingList.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) downloadedList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        DownloadReceiver.getInstance().removeViewsByOwner(VIEW_ID);
        super.onPause();
    }

    private class DownloadListAdapter extends BaseAdapter implements View.OnClickListener {
        private final Context context;
        private final boolean downloaded;
        private final TextView title;
        private List<AppBean> apps = new ArrayList<AppBean>();

        DownloadListAdapter(Context context, boolean downloaded, TextView title) {
            this.context = context;
            this.downloaded = downloaded;
            this.title = title;
            reload();
        }

        private void reload() {
            apps = downloaded ? DownloadStore.getInstance().getDownloadedList()
                    : DownloadStore.getInstance().getDownloadingList();
            title.setText((downloaded ? "已下载" : "正在下载") + "（" + apps.size() + "）");
        }

        @Override
        public void notifyDataSetChanged() {
            reload();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView != null ? (Row) convertView.getTag() : new Row(context, this);
            row.bind(apps.get(position));
            return row.layout;
        }

        @Override
        public void onClick(View v) {
            AppBean bean = (AppBean) ((View) v.getParent()).getTag();
            if (v.getId() == 1) {
                AppInstaller.cancel(context, bean.getDownloadUrl());
            } else if (bean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_PAUSE) {
                AppInstaller.resume(context, bean);
            } else if (bean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
                DownloadStore.getInstance().addInstallableAppId(bean.getId());
                InstallHelper.installDownloadedApk(context, bean.getDownloadUrl());
            } else if (bean.getAppInstallState() != AppInstallState.APP_INSTALLED) {
                AppInstaller.pause(context, bean.getDownloadUrl());
            }
        }
    }

    /**
     * 一行：图标、名称和进度条、操作按钮（id 0）和删除按钮（id 1）
     */
    private class Row {
        final LinearLayout layout;
        final ImageView icon;
        final TextView name;
        final DownloadBar bar;
        final Button action;
        final Button delete;

        Row(Context context, View.OnClickListener listener) {
            layout = new LinearLayout(context);
            layout.setTag(this);
            int padding = DensityUtil.dipToPx(context, 6);
            layout.setPadding(padding, padding, padding, padding);
            icon = new ImageView(context);
            int size = DensityUtil.dipToPx(context, 40);
            layout.addView(icon, new LinearLayout.LayoutParams(size, size));
            LinearLayout middle = new LinearLayout(context);
            middle.setOrientation(LinearLayout.VERTICAL);
            middle.setPadding(padding, 0, padding, 0);
            name = new TextView(context);
            name.setTextColor(Color.BLACK);
            middle.addView(name);
            bar = new DownloadBar(context, DownloadBar.ColorStyle.values()[style.ordinal()]);
            middle.addView(bar);
            layout.addView(middle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout buttons = new LinearLayout(context);
            action = new Button(context);
            action.setId(0);
            delete = new Button(context);
            delete.setId(1);
            delete.setText("删除");
            for (Button button : new Button[] { action, delete }) {
                button.setFocusable(false);
                button.setOnClickListener(listener);
                ResourceHelper.setOfferWallButtonTheme(context, button, style, true);
                buttons.addView(button);
            }
            layout.addView(buttons);
        }

        void bind(AppBean bean) {
            ((View) action.getParent()).setTag(bean);
            name.setText(bean.getName());
            ImageLoader.getLoader(layout.getContext(), "dianjin_default_img.png").display(bean.getIconUrl(), icon);
            bar.setDownloadStatus(bean);
            switch (bean.getAppInstallState()) {
                case APP_DOWNLOAD_PAUSE:
                    action.setText("继续");
                    break;
                case APP_DOWNLOADED_NOT_INSTALL:
                    action.setText("安装");
                    break;
                case APP_INSTALLED:
                    action.setText("已安装");
                    break;
                default:
                    action.setText("暂停");
                    break;
            }
            action.setEnabled(bean.getAppInstallState() != AppInstallState.APP_INSTALLED);
            DownloadReceiver.getInstance().removeView(bar);
            DownloadReceiver.getInstance().registerView(bar, bean.getDownloadUrl(), VIEW_ID);
        }
    }
}
