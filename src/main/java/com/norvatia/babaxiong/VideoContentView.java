/*
 * Plays, full screen, the list of videos related to a chosen video. When a video completes or Next
 * is tapped, the next index comes from the stored play type: loop repeats the same index, continue
 * advances and wraps to 0, and random picks any index. Tapping the view toggles three overlay
 * image buttons together: return to the menu, next, and cycle the play type. The ad layout is
 * shown alongside the media controller only when the configuration allows it, and both are hidden
 * on return. playVideo fills curvideos and curPlayIndex_, which playnext and playMovieAtIndex then
 * use, and the playback position is saved in onPause and restored in onResume.
 */
package com.norvatia.babaxiong;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.norvatia.bbxbase.BBXConf;
import com.norvatia.bbxbase.BBXData;
import com.norvatia.bbxbase.BBXVideo;
import com.norvatia.bbxbase.ContentView;
import com.norvatia.bbxbase.VideoPlayType;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.norvatia.common.RDUIVideoView;

import java.util.ArrayList;
import java.util.Random;

public class VideoContentView extends RDUIRelativeLayout implements ContentView{
	private RDUIVideoView videoview;
	private ArrayList<BBXVideo> curvideos;
	/**
	 * Holds milliseconds from getCurrentPosition. It is saved in onPause and reset to 0 for each
	 * new video.
	 */
	private int curplayerprogress = 0;
	/**
	 * Index into curvideos of the current item; loop mode replays this same index.
	 */
	private int curPlayIndex_;
	private RDUIImageView returnBtn;
	private RDUIImageView nextBtn;
	private RDUIImageView videoplaytypeBtn;
	private MediaController mMediaController;
	private AdsMogoLayout adsMogoLayoutCode;
	public VideoContentView(Activity context) {
		super(context);

        DisplayMetrics dm = new DisplayMetrics();  
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        this.setLayoutParams(lp);
        setupView();
	}
    //add ad
    private void setupAd() {
    	// Uses the static activity reference, which MainActivity.onCreate assigns before it
    	// constructs this view.
    	adsMogoLayoutCode = new AdsMogoLayout(MainActivity.sharedActivity,BBXConf.getMogoId(getContext()), false); // 自定义layout
    	addView(adsMogoLayoutCode, 0.215, 0.0, 0.55,WRAP_CONTENT);
    	// Starts hidden; showControl reveals it only when BBXConf.usead is true.
    	adsMogoLayoutCode.setVisibility(View.INVISIBLE);
 	}
	//初始化播放器
	private void setupVideoView()
	{
		videoview = new RDUIVideoView(getContext(),getPreferWidth(),getPreferHeight());

		mMediaController = new MediaController(getContext());
		videoview.setMediaController(mMediaController);
		addView(videoview, 0.0, 0.0, 1.0, 1.0);

		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer player)
			{
				playnext();
			}
		});
		
		setOnClickListener(new View.OnClickListener() { 
			
			public void onClick(View v) 
			{ 
				// returnBtn's visibility decides the state of all three buttons, so they always
				// toggle as a group.
				if(returnBtn.getVisibility()==View.VISIBLE)
				{
					returnBtn.setVisibility(View.INVISIBLE);
					nextBtn.setVisibility(View.INVISIBLE);
					videoplaytypeBtn.setVisibility(View.INVISIBLE);
				}
				else
				{
					returnBtn.setVisibility(View.VISIBLE);
					nextBtn.setVisibility(View.VISIBLE);
					videoplaytypeBtn.setVisibility(View.VISIBLE);
				}
			} 
			});
		
	}
	// 下一个视频播放 逻辑
	private void playnext(){
		// A play type that matches none of the three branches leaves newIndex at 0, so the first
		// video plays.
		int newIndex = 0;
		int totalIndex = curvideos.size();
		int playtype = BBXConf.getPlaytype();
		if(playtype == VideoPlayType.VideoPlayTypeLoop){
			newIndex = curPlayIndex_;
		}
		else if(playtype == VideoPlayType.VideoPlayTypeContinue){
			// With 4 videos, index 3 gives 3+1 >= 4 and wraps to 0, while index 1 moves to 2.
			if(curPlayIndex_ + 1 >= totalIndex){
				newIndex = 0;
			}
			else{
				newIndex = curPlayIndex_ + 1;
			}
		}
		else if(playtype == VideoPlayType.VideoPlayTypeRandomType){
			Random random = new Random();
			// nextInt(totalIndex) returns a value from 0 to totalIndex-1, so the current video can
			// be picked again.
			newIndex = random.nextInt(totalIndex);
		}
		playMovieAtIndex(newIndex);
	}
	// 初始化控制界面
	private void setupControlView(){
		returnBtn = new RDUIImageView(getContext(), "returnbtn.png");
		addView(returnBtn, 0.047, 0.04, 0.163, 0.15);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the controller and the ad before leaving; playback itself is not paused
				// here.
				hideControl();
				MainActivity.sharedActivity.rootContentView();
			}
		});
		nextBtn = new RDUIImageView(getContext(), "next.png");
		addView(nextBtn, 0.818, 0.04, 0.142, 0.15);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playnext();
			}
		});
		// The icon filename embeds the numeric play type, so type 1 loads videoplaytype_1.png.
		videoplaytypeBtn = new RDUIImageView(getContext(), "videoplaytype_"+BBXConf.getPlaytype()+".png");
		addView(videoplaytypeBtn, 0.6334, 0.04, 0.142, 0.15);
		videoplaytypeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int playtype = BBXConf.getPlaytype();
				// Steps to the next type and wraps the last one back to 0. The saved value applies
				// from the next playnext call and leaves the current video untouched.
				++playtype;
				if( playtype >= VideoPlayType.VideoPlayTypeMax){
					playtype = 0;
				}
				BBXConf.savePlaytype(playtype);
				RDUIImageView btn = (RDUIImageView)v;
				btn.setPic("videoplaytype_"+playtype+".png");
			}
		});
		
	}
	private void showControl(){
		mMediaController.show();
		if(BBXConf.usead(this.getContext()))
		{
			this.adsMogoLayoutCode.setVisibility(View.VISIBLE);
		}
		
	}
	private void hideControl(){
		mMediaController.hide();
		this.adsMogoLayoutCode.setVisibility(View.INVISIBLE);
		
	}
	private void setupView() {
		
		// The video view is added first, so the ad and buttons added afterward are drawn above it.
		setupVideoView();
		setupAd();
	    setupControlView();
	}
	//根据index 播放视频
	private void playMovieAtIndex(int index) {
		curPlayIndex_ = index;
		// Only indexes at or past the end are skipped here.
		if (curPlayIndex_ < curvideos.size()) {
			BBXVideo video = curvideos.get(curPlayIndex_);
			// Resetting the saved position means a resume before the next pause seeks to the start
			// of this video.
			curplayerprogress = 0;
			videoview.setVideoURI(Uri.parse(video.getVideoPlayUrl()));
			videoview.seekTo(0);
			videoview.start();
		}
	}
	// 根据BBXVideo 播放视频
	public void playVideo(BBXVideo video) {
		// The controls are shown even when the lookup below returns null.
		showControl();
		curvideos = BBXData.sharedData().videosOfVideo(video);
		if(curvideos != null) {
			// Playback begins at the chosen video's position within its related list.
			playMovieAtIndex(curvideos.indexOf(video));
		}
	}
	public void onBackPressed() {

	}
	public void onDestroy() {
		videoview.pause();
		// The ad is stopped only once, because the field is nulled after clearing its thread.
		if(adsMogoLayoutCode != null) 
		{
			adsMogoLayoutCode.setADEnable(false);
			adsMogoLayoutCode.clearThread();
			adsMogoLayoutCode = null; 
		}
	}
	public void onPause() {
		// The position is read before pausing, so onResume can seek back to it; a pause at 42000
		// ms resumes at 42000 ms.
		curplayerprogress = videoview.getCurrentPosition();
		videoview.pause();
	}
	public void onResume() {
		videoview.seekTo(curplayerprogress);
		videoview.start();
	}



}
