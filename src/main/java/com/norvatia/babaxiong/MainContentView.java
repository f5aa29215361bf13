/*
 * Builds the menu screen: a background, a logo, three tab buttons in a left column, and three
 * content panels stacked in the area beside them. Only one panel is visible at a time. Each
 * button's listener shows its own panel and hides the other two. The view sizes itself to the
 * display's pixel dimensions and places each child with four fractional numbers passed to addView
 * or addLayout. Back uses a double-press rule: a second press within 3000 ms sends the user to the
 * home screen, and any other press shows an exit hint toast.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvatia.bbxbase.BBXAllStoryView;
import com.norvatia.bbxbase.BBXMyStoryView;
import com.norvatia.bbxbase.BBXSettingView;
import com.norvatia.bbxbase.ContentView;
import com.norvatia.common.RDUIButton;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;

import java.util.Date;

public class MainContentView extends RDUIRelativeLayout implements ContentView{
	/**
	 * Set in the constructor and cleared in onDestroy, giving other code access to the menu
	 * instance.
	 */
	public static MainContentView sharedMainContentView = null;
	private Toast exittoast = null;
	/**
	 * Starting at 0 means the first press always takes the toast branch, because the current epoch
	 * milliseconds far exceed 3000.
	 */
	private long lastpressbackbuttontime = 0;
	private RDUIButton mystoryBtn = null;
	private RDUIButton allstoryBtn = null;
	private RDUIButton settingBtn = null;
	private BBXMyStoryView storyView;
	private BBXAllStoryView allstoryView;
	private BBXSettingView settingView;
	public MainContentView(Activity context) {
		super(context);
		sharedMainContentView = this;
        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        this.setLayoutParams(lp);
        setupView();
	}
	public void onBackPressed() {
		
		long curtime = new Date().getTime();
		Log.d("test","time:"+curtime + " lasttime:"+lastpressbackbuttontime);
		// For example, a press at 10000 stores 10000 and shows the toast. A press at 12500 differs
		// by 2500, which is at most 3000, so it goes home. A press at 14000 instead would differ
		// by 4000, so it restarts the window.
		if(curtime - lastpressbackbuttontime <= 3000)
		{
			Log.d("test","finish");
			// Launches the home screen in a new task instead of calling finish, so the activity
			// itself stays alive.
			Intent intent = new 
					Intent(Intent.ACTION_MAIN);  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					intent.addCategory(Intent.CATEGORY_HOME);  
					getContext().startActivity(intent);
		}
		else
		{
			lastpressbackbuttontime = curtime;
			// exittoast is created in setupView, which the constructor runs, so it is non-null
			// here.
			exittoast.show();
		}
	}
	public void go2webview() {
		// Runs the second tab's listener, which shows the all-stories panel.
		allstoryBtn.performClick();
	}
	private void setupControl() {
		mystoryBtn = new RDUIButton(getContext(), "mystory.png");
		mystoryBtn.highlightPic = "mystory_a.png";
		addView(mystoryBtn, 0.0, 0.3, 0.25, 0.1);
		// The panels are assigned later in setupContent, but that happens before the constructor
		// returns, so they are set before any click can arrive.
		mystoryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton btn = (RDUIButton) v;
				btn.setButtonActivity(true);
				storyView.setVisibility(View.VISIBLE);
				allstoryView.setVisibility(View.INVISIBLE);
				settingView.setVisibility(View.INVISIBLE);
			}
		});
		allstoryBtn = new RDUIButton(getContext(), "allstory.png");
		allstoryBtn.highlightPic = "allstory_a.png";
		addView(allstoryBtn, 0.0, 0.45, 0.25, 0.1);
		allstoryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton btn = (RDUIButton) v;
				btn.setButtonActivity(true);
				storyView.setVisibility(View.INVISIBLE);
				allstoryView.setVisibility(View.VISIBLE);
				settingView.setVisibility(View.INVISIBLE);
			}
		});
		settingBtn = new RDUIButton(getContext(), "setting.png");
		settingBtn.highlightPic = "setting_a.png";
		addView(settingBtn, 0.0, 0.6, 0.25, 0.1);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton btn = (RDUIButton) v;
				btn.setButtonActivity(true);
				storyView.setVisibility(View.INVISIBLE);
				allstoryView.setVisibility(View.INVISIBLE);
				// The label is refreshed before the panel becomes visible.
				settingView.updateLabel();
				settingView.setVisibility(View.VISIBLE);
			}
		});
		// Links the three buttons in their on-screen order, top to bottom.
		mystoryBtn.nextBtn = allstoryBtn;
		allstoryBtn.prevBtn = mystoryBtn;
		allstoryBtn.nextBtn = settingBtn;
		settingBtn.prevBtn = allstoryBtn;
		// The first tab starts active, matching storyView as the only panel left visible by
		// setupContent.
		mystoryBtn.setButtonActivity(true);
	}
	private void setupBackground() {
		RDUIImageView backgroundimage = new RDUIImageView(getContext(), "background.png");
		addView(backgroundimage, 0.0, 0.0, 1.0, 1.0);
		RDUIImageView logoimage = new RDUIImageView(getContext(), "headerlogo.png");
		addView(logoimage, 0.025, 0.04, 0.2, 0.161);
	}
	private void setupContent() {
		storyView = new BBXMyStoryView(getContext());
		// All three panels share the same rectangle to the right of the button column.
		addLayout(storyView,0.25,0.0,0.75,1.0);
		storyView.setupView();
		allstoryView = new BBXAllStoryView(getContext());
		addLayout(allstoryView,0.25,0.0,0.75,1.0);
		allstoryView.setupView();
		allstoryView.setVisibility(View.INVISIBLE);
		settingView = new BBXSettingView(getContext());
		addLayout(settingView,0.25,0.0,0.75,1.0);
		settingView.setupView();
		settingView.setVisibility(View.INVISIBLE);
	}
	public void onDestroy() {
		// Cancelling prevents a pending exit hint from appearing after the view is torn down.
		exittoast.cancel();
		sharedMainContentView = null;
	}
	private void setupView() {
		// Add order sets drawing order in a RelativeLayout, so the background goes first and the
		// buttons and panels are drawn above it.
		setupBackground();
	    setupControl();
	    setupContent();

		exittoast = Toast.makeText(getContext(), "再按一次退出爱宝趣", Toast.LENGTH_SHORT);
	}
	public void onPause() {
	}
	public void onResume() {
	}

}
