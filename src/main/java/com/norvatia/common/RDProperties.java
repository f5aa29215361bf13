/*
 * Loads key/value settings once from the app.properties asset and looks values up by key.
 */
package com.norvatia.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RDProperties {
	private Context context;
	private Properties mproperties;

	public RDProperties(Context context)
	{
		this.mproperties = new Properties();
		try {
			InputStream inputStream = context.getAssets().open("app.properties");
			mproperties.load(inputStream); 
			inputStream.close(); 
		} catch (IOException e) {
			// When the asset cannot be read the table is set to null, so getString may only be
			// used after a successful load.
			this.mproperties = null;
		} 
		this.context = context;
	}
	
	public String getString(String key)
	{
		// Returns null for a key that is not present.
		return this.mproperties.getProperty(key);
	}
}
