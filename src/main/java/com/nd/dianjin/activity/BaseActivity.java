package com.nd.dianjin.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.ResourceHelper;
import com.nd.dianjin.other.TitleBarButtonFactory;

/**
 * 点金界面的基类：无标题栏；详情页和下载管理页共用的风格标题栏（返回键和标题）
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    /**
     * 读取启动参数中的风格和朝向（0 横屏，1 竖屏，-1 不指定，其他随重力感应）
     */
    protected OfferWallStyle readStyleAndOrientation() {
        int orientation = getIntent().getIntExtra("oriention", -1);
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation != -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        return OfferWallStyle.values()[getIntent().getIntExtra("style", 0)];
    }

    protected RelativeLayout createTitleBar(String title, OfferWallStyle style) {
        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(this, 50)));
        titleBar.setBackgroundDrawable(ResourceHelper.loadDrawable(this,
                ResourceHelper.getStyleConfig(style).getNavbarImage()));
        Button back = TitleBarButtonFactory.createButton(TitleBarButtonFactory.ButtonType.BACK, style);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleBar.addView(titleView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return titleBar;
    }
}
