package com.nd.dianjin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AppBean;
import com.nd.dianjin.other.AppListManager;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.ui.widget.DetailActionBar;
import com.nd.dianjin.ui.widget.gallery.GalleryIndicator;
import com.nd.dianjin.ui.widget.gallery.PageGallery;

/**
 * 应用详情页：列表行点开（extra：detail 应用、style 风格、oriention 朝向），
 * 显示应用图片画廊、名称、版本大小和介绍，底部的操作栏跟随下载进度
 */
public class DetailActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private AppBean appBean;
    private DetailActionBar actionBar;
    private GalleryIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OfferWallStyle style = readStyleAndOrientation();
        appBean = (AppBean) getIntent().getSerializableExtra("detail");
        // 列表里的同一个应用对象随下载广播更新，优先用它
        AppBean listed = AppListManager.getAppByUrl(appBean.getDownloadUrl());
        if (listed != null) {
            appBean = listed;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(createTitleBar(appBean.getName(), style));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dipToPx(this, 10);
        content.setPadding(padding, padding, padding, padding);
        PageGallery gallery = new PageGallery(this);
        gallery.setAdapter(new PictureAdapter());
        gallery.setOnItemSelectedListener(this);
        content.addView(gallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(this, 120)));
        indicator = new GalleryIndicator(this);
        indicator.setCount(1);
        content.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(createText(appBean.getName(), 18, Color.BLACK));
        content.addView(createText("版本" + appBean.getVersion() + "|"
                + DensityUtil.formatSize(this, appBean.getSize()), 13, Color.GRAY));
        content.addView(createText(appBean.getDesc(), 14, Color.DKGRAY));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        actionBar = new DetailActionBar(this, style);
        actionBar.refreshByAppBean(appBean);
        root.addView(actionBar);
        setContentView(root);
    }

    private TextView createText(String text, float size, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBar.refreshByAppBean(appBean);
        DownloadReceiver.getInstance().registerView(actionBar, appBean.getDownloadUrl(),
                DetailActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        DownloadReceiver.getInstance().removeViewsByOwner(DetailActivity.class.getSimpleName());
        super.onPause();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        indicator.setSeletion(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * 画廊的图片：应用图标
     */
    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return appBean.getIconUrl();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView != null ? (ImageView) convertView : new ImageView(DetailActivity.this);
            int size = DensityUtil.dipToPx(DetailActivity.this, 110);
            image.setLayoutParams(new Gallery.LayoutParams(size, size));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getLoader(DetailActivity.this, "dianjin_default_img.png").display(appBean.getIconUrl(), image);
            return image;
        }
    }
}
