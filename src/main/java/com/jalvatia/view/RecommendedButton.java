/*
 * Image button that opens a recommendations panel in a separate application window and draws a
 * badge in its top-right corner while newBadgeCount is positive. Each time its window becomes
 * visible it asks JalvaTia for app info through AppInfoRequestListener. A click either reports
 * failure or creates a RecommendedView, adds it to the Activity's WindowManager sized by the
 * app-info ratio, and starts its load with a RecommendedViewAdListener. destroy, also run on
 * detach, removes that window and destroys the panel; the badge size follows each layout pass.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.jalvatia.AppInfo;
import com.jalvatia.JalvaTia;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.device.Logger;
import com.jalvatia.request.RecommendedRequest;

public class RecommendedButton extends ImageButton implements View.OnClickListener{
	
	/**
	 * The badge is drawn only while this is above 0; a click clears it together with the app
	 * info's newcon count.
	 */
	int newBadgeCount = 0;
	
	private RecommendedView adView;
	
	private Handler handler = null;

	/**
	 * While false, every layout pass resets the image to defaultDrawable; any setImage override or
	 * a custom src attribute sets it true.
	 */
	private boolean hasCustomImage = false;
	
	private boolean showBadge = true;
	private Rect badgeRect = null;
	private int badgeSize = 0;
	private Drawable defaultDrawable = null;
	private Bitmap badgeBitmap = null;
	private Paint paint = null;
	
	private DisplayMetrics displayMetrics = null;

	private Context context = null;
	
	AdListener adListener;
	/**
	 * In milliseconds; setTimeout leaves it unchanged for negative values.
	 */
	long timeout = 10000;
	/**
	 * Assigned in onWindowVisibilityChanged; onClick and showAdWindow dereference it, so the
	 * window must have become visible before a click.
	 */
	JalvaTia jalvaTia;
	
	private static void logDebug(String message) {
		Logger.d("RecommendedButton", message);
	}
	
	public RecommendedButton(Context context) {
		super(context);
		initViews(context);
	}
	
	public RecommendedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);

		hasCustomImage = hasCustomSrc(attrs);
	}
	
	public RecommendedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);

		hasCustomImage = hasCustomSrc(attrs);
	}
	
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				displayMetrics);
	}
	
	private void showAdWindow() {
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();

			if (!(activity.isFinishing()) && activity != null) {
				WindowManager wm = activity.getWindowManager();
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);

				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				params.gravity = Gravity.CENTER;
				params.format = PixelFormat.TRANSPARENT;
				
				// The default 0.9 applies until app info arrives without an error; with 0.9 a
				// 720x1280 display gives a 648x1152 window.
				double sizeRatio = 0.9;
					AppInfo appInfo = jalvaTia.getAppInfo();
					if (appInfo != null && !appInfo.hasError()) {
						sizeRatio = appInfo.getSizetpl();
					}
				params.width = (int) (dm.widthPixels *  sizeRatio);
                params.height = (int) (dm.heightPixels * sizeRatio);
                // A panel still attached from an earlier click or rotation is removed first, so it
                // can be added again with the new size.
                if (adView != null && adView.getParent() != null) {
                	wm.removeView(adView);
                }
                
                // Any Error or Exception thrown by addView is caught and ignored, so the click
                // goes on without a visible window.
                try{
                	wm.addView(adView, params);
                }catch(Error e){
                	
                }catch(Exception e){
                	
                }
			}
		}
	}

	/**
	 * Scales a 50dp badge against a 90dp reference and keeps the smaller axis scale; a
	 * non-positive size counts as 90 pixels. At density 2.0 a 180x90 button gives scales 1.0 and
	 * 0.5, so badgeSize is 50 pixels.
	 */
	private void updateBadgeSize(int width, int height) {
		if (height <= 0)
			height = 90;
		if (width <= 0)
			width = 90;

		float hDpScale = (float) width / dpToPx(90);
		float vDpScale = (float) height / dpToPx(90);

		int hBadgeSize = (int) (dpToPx(50) * hDpScale);
		int vBadgeSize = (int) (dpToPx(50) * vDpScale);

		badgeSize = hBadgeSize >= vBadgeSize ? vBadgeSize : hBadgeSize;

		if (!hasCustomImage) {
			setScaleType(ScaleType.FIT_CENTER);
			setBackgroundColor(Color.TRANSPARENT);
			setImageDrawable(defaultDrawable);
		}
	}
	
    private void initViews(Context context) {
		this.context = context;
		// Bound to the main looper, so badge updates and failure callbacks run on the UI thread.
		handler = new Handler(context.getMainLooper());
		paint = new Paint();
		displayMetrics = context.getResources().getDisplayMetrics();
		
        this.setOnClickListener(this);
        this.setPadding(0, 10, 10, 0);
        
        // Drawables are looked up by name in the host app's package; a missing one only prints a
        // stack trace and leaves defaultDrawable or badgeBitmap null.
        int resId = context.getResources().getIdentifier("jalvatia_recommended" ,
				"drawable" , context.getPackageName());
        
        if(resId != 0){
        	defaultDrawable = context.getResources().getDrawable(resId);
        }else{
        	try {
        		throw new Exception("the RecommendedView button  resource 'jalvatia_recommended.png' cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        resId = context.getResources().getIdentifier("jalvatia_icon_new" ,
				"drawable" , context.getPackageName());
        
        if(resId != 0){
        	badgeBitmap = ((BitmapDrawable)context.getResources().getDrawable(resId)).getBitmap();
        }else{
        	try {
        		throw new Exception("the RecommendedView button resource 'jalvatia_icon_new.png' cannot be found,make sure you have copy the res file from JalvaTia SDK zip file to your project.");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Reads android:src from the layout attributes. Any resource other than the two default button
	 * drawables counts as custom. An absent src falls back to btn_default and so counts as not
	 * custom.
	 */
	private boolean hasCustomSrc(AttributeSet attrs) {
		boolean customSrc = false;

		if (attrs != null) {
			int[] srcAttr = { android.R.attr.src };
			TypedArray src = getResources().obtainAttributes(attrs, srcAttr);

			if (src != null) {
				try {
					logDebug("TypedArray length=====> " + src.length());

					if (src.length() != 0) {
						int srcId = src.getResourceId(0,
								android.R.drawable.btn_default);

						if (srcId != android.R.drawable.btn_default
								&& srcId != android.R.drawable.btn_default_small) {
							customSrc = true;
						}
					}
				} finally {
					// Recycled in finally, so the TypedArray is released even if reading it
					// throws.
					src.recycle();
				}
			}
		}
		return customSrc;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}	
	
	/**
	 * Runs a BadgeUpdateRunnable for this button on the main thread.
	 */
	final void scheduleBadgeUpdate() {
    	handler.post(new BadgeUpdateRunnable(this));
    }
	
	/**
	 * Removes the panel window only when it is attached, then destroys the panel and drops it, so
	 * the next click builds a new one.
	 */
	public void destroy() {
        if (adView != null) {
	        if (getContext() instanceof Activity) {
	        	WindowManager wm = 
	        			((Activity)getContext()).getWindowManager();
	        	if (adView.getParent() != null) {
	        		wm.removeView(adView);
        		}
	        }

            adView.destroy();
            adView = null;
        }
	}
	
	@Override
	public void onClick(View v) {
		
		// Below API 10 a click only posts a failure to the main thread, and only when a listener
		// is set.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1){
			if (adListener != null) {
				handler.post(new RecommendedFailureRunnable(this));
        	}
			return;
		}

		AppInfo appInfo = jalvaTia.getAppInfo();
		// A null app info or a switch status of 0 reports failure and tears down any panel.
		// Otherwise the button is disabled, and nothing in this class enables it again.
		if (appInfo != null && appInfo.getSwitchStatus() != 0) {
			setEnabled(false);

			// Opening the panel clears the new-item count both in app info and locally, and the
			// invalidate call redraws the button without the badge.
			if (appInfo.getNewcon() > 0) {
				appInfo.setNewcon(0);
				newBadgeCount = 0;
				invalidate();
			}
			final long attemptTime = System.currentTimeMillis();
			RecommendedRequest recommendedRequest = new RecommendedRequest();

			if (adView == null) {
				adView = new RecommendedView(context);
			}

			// The window is added before loadAd fills the panel with its WebView and progress bar.
			showAdWindow();
			adView.setAdListener(new RecommendedViewAdListener(this , attemptTime));
			adView.loadAd(recommendedRequest);
			
		} else  {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(new PBException(-600));
			}
			destroy();
		} 
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only a panel that has children is added again, sized from the new display metrics.
		if (adView != null && adView.getChildCount() > 0) {
			showAdWindow();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroy();
			
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The badge spans twice badgeSize in width at the right edge and badgeSize in height: with
		// badgeSize 50 on a 200-pixel button it covers x 100–200, y 0–50.
		int width = getWidth();
		badgeRect = new Rect(width - badgeSize * 2, 0, width, badgeSize);
		if (showBadge && badgeBitmap != null && badgeRect != null && canvas != null && 
				!badgeBitmap.isRecycled() && newBadgeCount > 0) {
			Rect src = new Rect(0, 0, badgeBitmap.getWidth(), badgeBitmap.getHeight());
			canvas.drawBitmap(badgeBitmap, src, badgeRect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		updateBadgeSize(right - left, bottom - top);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// App info is requested again every time the window becomes visible.
		if(visibility == View.VISIBLE) {
			jalvaTia = JalvaTia.getInstance();
			jalvaTia.requestInfo(new AppInfoRequestListener(this));
		}
	}
	
	/**
	 * Field initializers run after the superclass constructor, so a flag set by these overrides
	 * during super() is reset to false; the attribute constructors restore it with hasCustomSrc.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		hasCustomImage = true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		hasCustomImage = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		hasCustomImage = true;
	}
	
	@Override
	public void setImageState(int[] state, boolean merge) {
		super.setImageState(state, merge);
		hasCustomImage = true;
	}
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		hasCustomImage = true;
	}
	
	public void setTimeout(long ms) {
		if (ms >= 0) {
			this.timeout = ms;
		}
	}
}
