/*
 * Settings screen that explains how to switch off ads and shows progress toward doing so. The
 * screen has a text label and a button that opens the same offer wall as BBXMyStoryView. setupView
 * adds the background, then the label, then the button. setupLabel creates the TextView and must
 * run before updateLabel.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;

public class BBXSettingView extends RDUIRelativeLayout {
	
	public BBXSettingView(Context context) {
		super(context);
	}
   
    private TextView textview;
	/**
	 * When ads are already off, the label gives only the method and that status. Otherwise it
	 * shows the count done and the count left, computed as needc minus installc. For example,
	 * needing 3 with 1 installed shows 1 done and 2 left.
	 */
	public void updateLabel() {
		if (BBXSetting.closeAd(getContext())) {
			textview.setText(
					"【方法】安装并打开 " + BBXSetting.needSoftwareCount(getContext()) + " 个推荐软件，就永久关闭广告啦！\n\n" +
			        "【当前】已经关闭广告啦！");
		} else {
			int needc = BBXSetting.needSoftwareCount(getContext());
			int installc = BBXSetting.installSoftwareCount(getContext());
			textview.setText(
					"【方法】安装并打开 " + needc + " 个推荐软件，就永久关闭广告啦！\n\n" +
			        "【当前】已完成 " + installc + " 个/还需 " + (needc - installc) + " 个。\n\n" +
					"【提示】如果安装后未计数，则进入推荐软件运行10秒钟，然后再进入免费安装界面刷新一次");
		}
	}
	
	public void setupBtn() {
		final RDUIImageView btn = new RDUIImageView(getContext(),"installbtn.png");
		addView(btn,0.05,0.7,0.29,0.121);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BBXMyStoryView.showOfferWall();
			}
		});
	}
	
    public void setupLabel() {
    	textview = new TextView(getContext());
        textview.setTextColor(0xff2c8eff);
        addView(textview,0.03,0.2,0.97,0.5);
    	
    	// Persists the flag first if the threshold is already reached, so the label drawn next
    	// reflects it.
    	BBXSetting.update(getContext());
    	updateLabel();
    }
    
	public void setupView() {
		// setup background
		RDUIImageView background = new RDUIImageView(getContext(),"webbackground.png");
		background.setAlpha(120);
		addView(background,0,0,1,1);
	    
	    setupLabel();
        setupBtn();
	}
}
