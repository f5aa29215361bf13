/*
 * Builds a screen with three tab buttons, each showing one of three stacked scroll views, and
 * fills those views with tiles for the videos in BBXData. Each video goes to a scroll view chosen
 * by BBXData.getVideoType. The constructor registers this view as a BBXDataDelegate, so later add
 * and remove callbacks insert or delete tiles in the matching scroll view. setupView must run
 * before any such callback, because the scroll views are only created there. A trash-can button
 * switches every tile into or out of edit mode. A second button opens the DianJinPlatform offer
 * wall, which BBXSettingView also uses.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.view.View;

import com.norvatia.babaxiong.MainActivity;
import com.norvatia.babaxiong.MainContentView;
import com.norvatia.common.RDUIButton;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;
import com.norvatia.common.RDUIScrollView;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;

public class BBXMyStoryView extends RDUIRelativeLayout implements BBXDataDelegate{
	private Context context_;
	
	/**
	 * Static, so DianJinPlatform initialization and listener registration happen once for all
	 * instances and for calls made from BBXSettingView.
	 */
	private static boolean dianjininit = false;
	
	private RDUIScrollView ergeScrollView;
	private RDUIScrollView gushiScrollView;
	private RDUIScrollView guoxueScrollView;
	
	public BBXMyStoryView(Context context) {
		super(context);
		context_ = context;
		BBXData.sharedData().addDataDelegate(this);
	}

    /**
     * Hides all three views and then shows sv, so only the chosen tab's content is visible. All
     * three fields must already be set by setupTabContent.
     */
    private void setScrollViewVisibility(RDUIScrollView sv) {
    	ergeScrollView.setVisibility(View.INVISIBLE);
		gushiScrollView.setVisibility(View.INVISIBLE);
		guoxueScrollView.setVisibility(View.INVISIBLE);
		sv.setVisibility(View.VISIBLE);

    }
    
	private void setupTab() {
		
		RDUIButton tab_erge = new RDUIButton(context_,"tab_erge.png");
		tab_erge.highlightPic = "tab_erge_a.png";
		// Each tab's x position steps by 0.2533, which is the 0.24 width plus a 0.0133 gap.
		addView(tab_erge,0.02666666666666667,0.05,0.24,0.095);
		tab_erge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton button = (RDUIButton)v;
				button.setButtonActivity(true);
				setScrollViewVisibility(ergeScrollView);
			}
		});
		
		
		RDUIButton tab_gushi = new RDUIButton(context_,"tab_gushi.png");
		tab_gushi.highlightPic = "tab_gushi_a.png";
		addView(tab_gushi,0.27999999999999997,0.05,0.24,0.095);
		tab_gushi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton button = (RDUIButton)v;
				button.setButtonActivity(true);
				setScrollViewVisibility(gushiScrollView);
			}
		});
		
		// Links the first two tabs as neighbours. The chain erge–gushi–guoxue is completed once
		// tab_guoxue exists.
		tab_erge.nextBtn = tab_gushi;
		tab_gushi.prevBtn = tab_erge;
		
		RDUIButton tab_guoxue = new RDUIButton(context_,"tab_guoxue.png");
		tab_guoxue.highlightPic = "tab_guoxue_a.png";
		addView(tab_guoxue,0.5333333333333333,0.05,0.24,0.095);
		tab_guoxue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIButton button = (RDUIButton)v;
				button.setButtonActivity(true);
				setScrollViewVisibility(guoxueScrollView);
			}
		});
		tab_gushi.nextBtn = tab_guoxue;
		tab_guoxue.prevBtn = tab_gushi;
		
		// Starts with erge highlighted, matching the erge scroll view that setupTabContent makes
		// visible.
		tab_erge.setButtonActivity(true);
	}

	/**
	 * VideoTypeGushi maps to gushiScrollView and VideoTypeGuoxue maps to guoxueScrollView. Every
	 * other type, VideoTypeErge included, falls back to ergeScrollView.
	 */
	private RDUIScrollView videoRelateScrollView(BBXVideo video) {
		return BBXData.getVideoType(video) == VideoType.VideoTypeGushi?
		               gushiScrollView :
		BBXData.getVideoType(video) == VideoType.VideoTypeGuoxue? 
				       guoxueScrollView : ergeScrollView;
	}
	
	/**
	 * Builds a new tip on each call so each scroll view gets its own instance. Tapping the tip
	 * opens the web view.
	 */
	private RDUIImageView genNulltip() {
		RDUIImageView imageview = new RDUIImageView(getContext(),"nomovie_tip.png");
    	imageview.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			MainContentView.sharedMainContentView.go2webview();
    		}
    	});
     	return imageview;
	}
	
	/**
	 * All three scroll views share the same frame and overlap; only their visibility decides which
	 * one is seen. Items are 0.32 of preferWidth by 0.25 of preferHeight, so a preferWidth of 800
	 * gives 256-wide items.
	 */
	private void setupTabContent() {
		ergeScrollView = new RDUIScrollView(context_);
		addScrollView(ergeScrollView,0.05,0.2,1.0,0.72);
		ergeScrollView.setItemSize(preferWidth * 0.32, preferHeight * 0.25);
		ergeScrollView.addNullTip(genNulltip());

		gushiScrollView = new RDUIScrollView(context_);
		addScrollView(gushiScrollView,0.05,0.2,1.0,0.72);
		gushiScrollView.setItemSize(preferWidth * 0.32, preferHeight * 0.25);
		gushiScrollView.addNullTip(genNulltip());

		guoxueScrollView = new RDUIScrollView(context_);
		addScrollView(guoxueScrollView,0.05,0.2,1.0,0.72);
		guoxueScrollView.setItemSize(preferWidth * 0.32, preferHeight * 0.25);
		guoxueScrollView.addNullTip(genNulltip());
		setScrollViewVisibility(ergeScrollView);
		
		BBXData.context = context_;
		// Existing videos are appended in list order. Videos added later arrive through
		// BBXDataAddVideo and go to the front instead.
		for (BBXVideo video : BBXData.sharedData().videos) {
			RDUIScrollView sv = videoRelateScrollView(video);
			sv.addSlotView(new BBXVideoItem(context_,video));
    	}
	}
	
	/**
	 * The current edit mode. It is applied to new tiles as they arrive, so they match the existing
	 * ones.
	 */
	private Boolean inEdit_ = false;
	
	/**
	 * Adds the background first so it sits behind everything else. The tab listeners only read the
	 * scroll views when clicked, so setupTab can run before setupTabContent.
	 */
	public void setupView() {
		// setup background
		RDUIImageView background = new RDUIImageView(context_,"webbackground.png");
		background.setAlpha(120);
		addView(background,0,0,1,1);
		
		RDUIImageView splitter = new RDUIImageView(context_,"splitter.jpg");
		addView(splitter,0.05,0.1665,0.9,0.002);
		
		RDUIImageView editBtn = new RDUIImageView(context_,"trashcan-empty.png");
		addView(editBtn,0.79,0.05,0.082,0.095);
		// Flips the mode for every tile in all three views. The cast holds because this class only
		// adds BBXVideoItem instances. The icon then shows the new mode.
		editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RDUIImageView imageview = (RDUIImageView)v;
				inEdit_ = !inEdit_;
				for (RDUIRelativeLayout view : ergeScrollView.getItems()) {
					BBXVideoItem item = (BBXVideoItem)view;
					item.setEdit(inEdit_);
				}
				for (RDUIRelativeLayout view : gushiScrollView.getItems()) {
					BBXVideoItem item = (BBXVideoItem)view;
					item.setEdit(inEdit_);
				}
				for (RDUIRelativeLayout view : guoxueScrollView.getItems()) {
					BBXVideoItem item = (BBXVideoItem)view;
					item.setEdit(inEdit_);
				}
				if (inEdit_) {
					imageview.setPic("trashcan-full.png");
				} else {
					imageview.setPic("trashcan-empty.png");
				}
			}
		});
		
		RDUIImageView dianjinBtn = new RDUIImageView(context_,"dianjin.png");
		addView(dianjinBtn,0.88,0.05,0.082,0.095);
		dianjinBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOfferWall();
			}
		});
		
		setupTab();
		setupTabContent();
	}

	/**
	 * The first call initializes the platform and registers the listener. On a successful
	 * activation, installSoftware increments the count before update compares it with the
	 * threshold, so the activation that reaches the threshold switches ads off right away.
	 */
	public static void showOfferWall() {
		if (!dianjininit) {
			DianJinPlatform.initialize(MainActivity.sharedActivity,BBXConf.getDianjinId(),BBXConf.getDianjinKey());
			// 激活一个推荐软件，计入免广告设置
			DianJinPlatform.setAppActivatedListener(new AppActivatedListener() {
				public void onAppActivatedResponse(int state) {
					if (state == DianJinPlatform.APP_ACTIVATED_SUCESS) {
						BBXSetting.installSoftware(MainActivity.sharedActivity);
						BBXSetting.update(MainActivity.sharedActivity);
					}
				}
			});
			dianjininit = true;
		}
		DianJinPlatform.showOfferWall(MainActivity.sharedActivity, DianJinPlatform.Oriention.LANDSCAPE, DianJinPlatform.OfferWallStyle.BROWN);
	}

	@Override
	public void BBXDataAddVideo(BBXVideo video) {
		BBXVideoItem item = new BBXVideoItem(getContext(),video);
		item.setEdit(inEdit_);
		item.setNew();
		videoRelateScrollView(video).insertSlotView(item,0);
	}

	@Override
	public void BBXDataRemoveVideo(BBXVideo video) {
		// The slot index comes from the position of the video in BBXData's list of same-type
		// videos. This relies on the scroll view's slot order matching that list, and on the video
		// still being in the list when this runs.
		int index = BBXData.sharedData().videosOfVideo(video).indexOf(video);
		videoRelateScrollView(video).deleteSlotView(index);
	}

}
