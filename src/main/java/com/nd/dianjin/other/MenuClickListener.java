package com.nd.dianjin.other;

import android.content.Intent;
import android.view.View;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.activity.DownloadManageActivity;
import com.nd.dianjin.ui.widget.ShowMenuLayout;

/**
 * ShowMenuLayout 的菜单按钮：打开下载管理（菜单按钮本身是蓝色风格）
 */
public class MenuClickListener implements View.OnClickListener {

    private final ShowMenuLayout layout;

    public MenuClickListener(ShowMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(layout.getContext(), DownloadManageActivity.class);
        intent.putExtra("style", DianJinPlatform.OfferWallStyle.BLUE.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        layout.getContext().startActivity(intent);
    }
}
