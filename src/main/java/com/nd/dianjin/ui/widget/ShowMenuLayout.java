/*
 * Puts a small round badge TextView over the top-right corner of a blue title-bar menu button, so
 * a count can show on the button. The badge is visible when created. Callers toggle it with
 * showBadge and hideBadge and change its text with setText. The button's clicks go to a
 * MenuClickListener that is given this layout.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.TitleBarButtonFactory;
import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.MenuClickListener;
import com.nd.dianjin.other.ResourceHelper;

public class ShowMenuLayout extends RelativeLayout {

	private TextView countView;

	public ShowMenuLayout(Context context) {
		super(context);

		setGravity(Gravity.TOP);
		setClickable(true);
		Button menuButton = createMenuButton();
		addView(menuButton);

		// Added after the button so the badge draws on top of it.
		countView = createBadgeView();
		addView(countView);
	}

	public void showBadge() {
		countView.setVisibility(View.VISIBLE);
	}

	public void hideBadge() {
		countView.setVisibility(View.GONE);
	}

	public void setText(String text) {
		countView.setText(text);
	}

	private TextView createBadgeView() {
		TextView countView = new TextView(getContext());

		// The badge is a fixed 20-unit square, with its text centred over the point image set
		// below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DensityUtil.toPixels(getContext(), 20), DensityUtil.toPixels(getContext(),
						20));

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// The small top margin keeps the badge slightly below the layout's top edge.
		params.topMargin = DensityUtil.toPixels(getContext(), 2);

		countView.setLayoutParams(params);
		countView.setTextColor(Color.WHITE);
		countView.setGravity(Gravity.CENTER);
		countView.setTextSize(12);
		// setBackgroundDrawable is the older name for setting a view's background.
		countView.setBackgroundDrawable(ResourceHelper.loadDrawable(getContext(),
				"dianjin_little_point.png"));
		return countView;
	}

	private Button createMenuButton() {

		Button menuButton = TitleBarButtonFactory.createButton(TitleBarButtonFactory.ButtonType.MENU,
				DianJinPlatform.OfferWallStyle.BLUE);
		menuButton.setOnClickListener(new MenuClickListener(this));
		return menuButton;
	}
}
