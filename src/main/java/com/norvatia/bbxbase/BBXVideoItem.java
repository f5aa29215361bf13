/*
 * Tile for one video, stacking a frame, the thumbnail, a "new" badge and a delete marker; later
 * children draw on top. A tap hides the badge, then either asks for confirmation and requests
 * removal from BBXData (in edit mode) or opens the video through MainActivity. Child positions are
 * set in setLayoutParams, once the tile's size is known.
 */
package com.norvatia.bbxbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvatia.babaxiong.MainActivity;
import com.norvatia.common.RDUIImageView;
import com.norvatia.common.RDUIRelativeLayout;

public class BBXVideoItem extends RDUIRelativeLayout {

	private BBXVideo video;
	private RDUIImageView borderView;
	private RDUIImageView picView;
	private RDUIImageView deleteView;
	private RDUIImageView newView;	
	
	private boolean inEdit;
	
	public BBXVideoItem(Context context, BBXVideo v) {
		super(context);
		
		video = v;
		inEdit = false;

		borderView = new RDUIImageView(context,"xiangkuang.png");
		picView    = new RDUIImageView(context,video.videoImage);
		newView    = new RDUIImageView(context,"newmovie.png");
		deleteView = new RDUIImageView(context,"X.png");
		
		deleteView.setVisibility(View.INVISIBLE);
		newView.setVisibility(View.INVISIBLE);
		
		addView(borderView);
		addView(picView);
		addView(newView);
		addView(deleteView);
		setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				newView.setVisibility(View.INVISIBLE);
				
				if (inEdit) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
					dialog.setMessage("确认删除动画[" + video.videoId() + "]吗？");
					dialog.setTitle("");
					dialog.setNegativeButton("不", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Removal is requested from BBXData rather than done on this view.
							BBXData.sharedData().removeVideo(video);
						}
					});
					dialog.create().show();
				} else {
					MainActivity.sharedActivity.videoContentView(video);
				}
			}
		});
	}
	
	public void setNew() {
		newView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only toggles the delete marker and the tap behaviour; it has no other effect on the tile.
	 */
	public void setEdit(boolean edit) {
		inEdit = edit;
		if (inEdit) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * preferWidth and preferHeight are updated first so the getLayoutParams calls below use the
	 * new size. The picture inset leaves margins of 0.045 left, 0.065 right, 0.065 top and 0.085
	 * bottom.
	 */
	@Override
	public void setLayoutParams(RelativeLayout.LayoutParams lp) {
		super.setLayoutParams(lp);
		
		preferWidth = lp.width;
		preferHeight = lp.height;
		
		borderView.setLayoutParams(getLayoutParams(0,0,1,1));
		picView.setLayoutParams(getLayoutParams(0.045,0.065,0.89,0.85));
		newView.setLayoutParams(getLayoutParams(0,0,0.3,0.3));
		deleteView.setLayoutParams(getLayoutParams(0,0,0.2,0.2));
	}
}
