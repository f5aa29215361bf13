/*
 * ImageView that loads its bitmap at half resolution from a file path or an asset name and
 * stretches it to its bounds with FIT_XY. It also reports a preferred size through RDUIPreferSize.
 */
package com.norvatia.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

public class RDUIImageView extends ImageView implements RDUIPreferSize {
	/**
	 * Nothing here assigns the preferred size, so both values stay 0.
	 */
	private int preferWidth;
	private int preferHeight;
	@Override
	public int getPreferWidth() {
		return preferWidth;
	}
	@Override
	public int getPreferHeight() {
		return preferHeight;
	}
	
	public RDUIImageView(Context context, String picname) {
		this(context);
		this.setPic(picname);
		this.setScaleType(ScaleType.FIT_XY);
	}
	public void setPic(String picname)
	{
		setImageBitmap(loadImage(picname, getContext()));
	}
	public RDUIImageView(Context context) {
		super(context);
	}
	
	/**
	 * A name containing "/" is read as a file path, and any other name is opened from assets.
	 */
	private Bitmap loadImage(String fileName, Context mycontext)//含"/"的按文件路径读取，否则从assets读取
	{ 
		if(fileName.contains("/"))
			return loadAbsoulteImage(fileName, mycontext);
		else
			return loadAssetImage(fileName, mycontext);
	}
    private Bitmap loadAbsoulteImage(String fileName, Context mycontext) //从文件读取图片
    {
    	Bitmap pic;
    	try{
    		BitmapFactory.Options opts = new BitmapFactory.Options(); 
    		// A sample size of 2 halves each dimension, so an 800x600 image decodes to 400x300, a
    		// quarter of the pixels.
    		opts.inSampleSize = 2; 
        	pic = BitmapFactory.decodeFile(fileName, opts);    		
    	}
    	catch (Exception e) {
    		// On failure the bitmap is null, and setImageBitmap then shows no image.
    		pic = null;
		}
    	return pic;
    } 
	private Bitmap loadAssetImage(String fileName, Context mycontext) //从assets读取图片
	{
    	Bitmap pic;
    	AssetManager assetMgr = mycontext.getAssets();
    	try{
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inSampleSize = 2;//按1/2尺寸采样
        	InputStream is = assetMgr.open(fileName);
        	pic  = BitmapFactory.decodeStream(is, null, options);//读取图片
        	is.close();
		} catch (Exception e) {
			pic = null;
		}
    	return pic;
	} 
	
}
