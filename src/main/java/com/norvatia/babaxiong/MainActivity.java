/*
 * Hosts two full-screen content views, the story menu and the video player, and shows one of them
 * at a time. Back, pause, resume and destroy events are forwarded to whichever view is current.
 * Other classes switch screens through the static sharedActivity by calling rootContentView or
 * videoContentView. onCreate builds both views and selects the menu, so curlayout is set before
 * any later lifecycle callback uses it.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.norvatia.bbxbase.BBXData;
import com.norvatia.bbxbase.BBXVideo;
import com.norvatia.bbxbase.ContentView;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {
	private ContentView rootlayout;
	private VideoContentView videolayout;
	private ContentView curlayout;
	/**
	 * Assigned in onCreate and cleared in onDestroy, so the video view's return button can call
	 * rootContentView.
	 */
	public static MainActivity sharedActivity;
	public void toPlayContentView() {
	}
    public void onBackPressed() {
    	// The video view's handler is empty, so Back does nothing while a video is shown.
    	curlayout.onBackPressed();
    }
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.updateOnlineConfig(this);
        curlayout.onResume();
    }     
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
       curlayout.onPause();
   }
	protected void onRestart() {
		super.onRestart();
	}
	protected void onDestroy() {
		// Both views and the shared static state are released before super.onDestroy.
		if(rootlayout != null) {
			rootlayout.onDestroy();
			rootlayout = null;
		}
		
		
		if(videolayout != null) {
			videolayout.onDestroy();
			videolayout = null;
		}

		BBXData.onDestroy();
		AdsMogoLayout.clear();
		sharedActivity = null;
		
		super.onDestroy();
	}
	public void videoContentView(BBXVideo video) {
		// The switch happens first, so curlayout already points at the video view when playback
		// starts.
		changeContentView(videolayout);
		videolayout.playVideo(video);
	}
	public void rootContentView(){
		changeContentView(rootlayout);
	}
	private void changeContentView(ContentView cv){
		curlayout = cv;
		// The cast holds because both ContentView implementations here extend RDUIRelativeLayout.
		setContentView((View)cv);
    }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedActivity = this;
		BBXData.context = this;
		
		//umeng 在线参数
		MobclickAgent.updateOnlineConfig(this);   
		rootlayout = new MainContentView(this);
		videolayout = new VideoContentView(this);
		// Starts on the menu view, which also makes curlayout non-null for onResume.
		rootContentView();
	}


}
