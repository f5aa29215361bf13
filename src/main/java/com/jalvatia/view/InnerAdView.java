/*
 * FrameLayout that shows a full-image ad. loadAd builds a centered container sized to a fraction
 * of the content area or display, adds the image with key and click listeners and a close button,
 * then decodes a bundled bitmap chosen by orientation. If decoding yields nothing, the whole view
 * is set to GONE. dismiss removes all children and clears the image, container and button
 * references; it runs on a close click, on the back key through destroy, and on any configuration
 * change, so a new loadAd call is needed afterwards.
 */
package com.jalvatia.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.Logger;

public class InnerAdView extends FrameLayout
{
	Context context = null;
	
	private ImageView adImage = null;
	
	private DisplayMetrics displayMetrics = null;
	
	private ImageView closeButton = null;
	
	private RelativeLayout container = null;
	
	private int adWidth = 0;

    private int adHeight = 0;
    
    /**
     * Fraction of each dimension the ad takes: 0.9 on a 1080x1920 area gives 972x1728.
     */
    private double sizeRatio = 0.9;
    
    /**
     * Drawable id of the close image, resolved by name at construction; 0 means none was found,
     * and then no close button is added.
     */
    private int closeButtonResId = 0;
	
	public InnerAdView(Context context)
	{
		super(context);
		
		initContext(context);
	}
	
	public InnerAdView(Context context , AttributeSet attrs)
	{
		super(context , attrs);
		
		initContext(context);
	}
	
	public InnerAdView(Context context , AttributeSet attrs , int defStyle)
	{
		super(context , attrs , defStyle);
		
		initContext(context);
	}
	
	public void destroy() {
		dismiss();
	}
	
	private void buildLayout() {
		adImage = new ImageView(context);
		
		//size the ad as a fraction of the content area, or of the screen
		if (context instanceof Activity)
		{
			// A view's width and height are 0 until it has been laid out, so calling loadAd before
			// that sizes the ad 0x0.
			View v = ((Activity) context).getWindow().findViewById(android.R.id.content);
			adWidth = (int)(v.getWidth() * sizeRatio);
            adHeight =(int)(v.getHeight() * sizeRatio);
		} else {
			displayMetrics = context.getResources().getDisplayMetrics();
			adWidth = (int)(displayMetrics.widthPixels * sizeRatio);
            adHeight =(int)(displayMetrics.heightPixels * sizeRatio);
		}
		
		// displayMetrics was already filled by closeButtonName during construction; fullScreen
		// switches both the container and the image to FILL_PARENT, otherwise both get the
		// computed pixel sizes.
		boolean fullScreen = ((adWidth == displayMetrics.widthPixels) && (adHeight == displayMetrics.heightPixels));
		
		container = new RelativeLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				fullScreen ? FrameLayout.LayoutParams.FILL_PARENT : adWidth,
				fullScreen ? FrameLayout.LayoutParams.FILL_PARENT : adHeight);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		this.addView(container);
		
		RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(
			fullScreen ? RelativeLayout.LayoutParams.FILL_PARENT : adWidth,
			fullScreen ? RelativeLayout.LayoutParams.FILL_PARENT : adHeight);
		aParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		adImage.setLayoutParams(aParams);
		// The back-key and click listeners sit on the image, not on the container.
		adImage.setOnKeyListener(keyListener);
		adImage.setOnClickListener(clickListener);
		container.addView(adImage , aParams);
		
		addCloseButton();
		
		this.setVisibility(View.VISIBLE);
	}
	
	private void initContext(Context context) {
		this.context = context;
	    // Runs at construction, so displayMetrics is set here before buildLayout reads it.
	    closeButtonResId = 
	    		this.context.getResources().getIdentifier(closeButtonName() , "drawable" , this.context.getPackageName());
	}
	
    private void loadImage()
    {
        if(adImage != null)
        {
        	Bitmap bitmap = null;
        	// Landscape picks one bundled resource and any other orientation the other; both are
        	// read relative to this class's package, and try-with-resources closes each stream.
        	int orientation = this.getResources().getConfiguration().orientation;
        	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        		try (InputStream input = this.getClass().getResourceAsStream("0df03d861a309997e4aeafe67b9e7e94")) {
        			bitmap = BitmapFactory.decodeStream(input);
        		} catch (IOException e) {
        		}
            }else {
            	try (InputStream input = this.getClass().getResourceAsStream("3e5d7ab11f06f697d8c930690fa99a45")) {
        			bitmap = BitmapFactory.decodeStream(input);
        		} catch (IOException e) {
        		}
            }
        	
			// A missing resource or undecodable data leaves bitmap null, which hides the whole
			// view instead of showing an empty frame.
			if (bitmap != null) {
				adImage.setImageBitmap(bitmap);
				this.setVisibility(View.VISIBLE);
			} else {
				this.setVisibility(View.GONE);
			}
        } else {
        	this.setVisibility(View.GONE);
        }
    }
    
    /**
     * Low and medium density use the _l image, high and extra-high the plain one, and any other
     * density keeps the plain default; a Honeycomb tablet overrides all of these with the _pad
     * image.
     */
    private String closeButtonName() {
		String closeBtn = "jalvatia_btn_close";
		
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			closeBtn = "jalvatia_btn_close_l";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			closeBtn = "jalvatia_btn_close_l";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			closeBtn = "jalvatia_btn_close";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			closeBtn = "jalvatia_btn_close";
			break;
		}
		
		if (DeviceUtils.isHoneycombTablet(context)) {
			closeBtn = "jalvatia_btn_close_pad";
		}
		
		return closeBtn;
    }
    
    private void addCloseButton() {
    	closeButton = new ImageView(context);
    	
    	if (closeButtonResId != 0) {
    		closeButton.setImageResource(closeButtonResId);
    		
    		// Dividing the intrinsic pixel size by density shrinks the box: a 60-pixel image at
    		// density 2.0 gets a 30x30 box.
    		int width = (int) (closeButton.getDrawable().getIntrinsicWidth()
    				/ displayMetrics.density);
    		int height = (int) (closeButton.getDrawable()
    				.getIntrinsicHeight() / displayMetrics.density);

    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width , height);
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		closeButton.setLayoutParams(params);
    		
    		Logger.i("MoreGame" , "setOnClickListener");
    		closeButton.setOnClickListener(new InnerAdCloseListener(this));
    		closeButton.setVisibility(View.VISIBLE);
    		container.addView(closeButton , params);
    	}
    }

    /**
     * Field initializers run before the constructor body, so both listeners already exist when
     * buildLayout attaches them.
     */
    View.OnKeyListener keyListener = new InnerAdKeyListener(this);

    View.OnClickListener clickListener = new InnerAdClickListener(this);
    
    /**
     * A repeated call finds the references null and only removes children again; the view itself
     * is hidden only when an image was still present.
     */
    public void dismiss() {
	    if (container != null) {
	    	container.removeAllViews();
	    }
        
	    this.removeAllViews();
	    container = null;
	    
        if (this.adImage != null) {
            this.adImage.setVisibility(View.GONE);
            this.adImage = null;
            
            this.setVisibility(View.GONE);
        }
        
        if (closeButton != null) {
        	closeButton = null;
        }
    }
    
    public void loadAd() {
    	buildLayout();
    	loadImage();
    }
    
    /**
     * Any configuration change, such as rotation, tears the ad down; it is not rebuilt here.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	dismiss();
    }
}
