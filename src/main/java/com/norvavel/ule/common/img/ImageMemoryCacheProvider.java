/*
 * Keeps decoded images in memory behind soft references, so the garbage collector may reclaim them
 * when memory runs low. get returns a live Drawable or null, and it prunes entries whose referent
 * was reclaimed. put replaces any earlier entry for the same URL. The stream overload decodes
 * first and then hands off to the Drawable put.
 */
package com.norvavel.ule.common.img;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageMemoryCacheProvider  implements IImageCache{
	 /**
	  * Static, so every provider instance shares one map, keyed by the image URL.
	  */
	 private  static HashMap<String,SoftReference<Drawable>> imageCache =new HashMap<String,SoftReference<Drawable>>();

	public ImageMemoryCacheProvider(){
		 
	}
	@Override
	public Drawable get(String OrgImageURL) {
		
		Drawable image = null;
		
		 // The hash is only used in log output; lookups use the URL string itself.
		 int hash =OrgImageURL.hashCode();
		 
		 if (imageCache.containsKey(OrgImageURL)){
			 SoftReference<Drawable> softReference= imageCache.get(OrgImageURL);
			 image = softReference.get();
			 if (image != null) {
				 	
					Log.d(imagataskbase.class.toString(),
							 "load image from Cache,org key:"+OrgImageURL+",HashCode:" + hash + "\n ");
					 return image;
				}
			 	else{
			 		Log.d(imagataskbase.class.toString(),
							"load Cache_image, no Cache,org key:"+OrgImageURL+",HashCode:" + hash + "\n ");
					// Removing the emptied reference makes later containsKey checks miss this URL
					// until it is put again.
					softReference.clear();
					
					imageCache.remove(OrgImageURL);
					image = null;
			 	}
		 }
		
		
		return image;
	}
	 
	@Override
	public void put(String OrgImageURL, Drawable drawable) {
 
		int hash = OrgImageURL.hashCode();
		if (imageCache.containsKey(OrgImageURL))
		{
			Log.d(imagataskbase.class.toString(),
					 "add Cache_image,update Cache,org Key:"+OrgImageURL+",HashCode:" + hash + "\n ");
			imageCache.remove(OrgImageURL);
		}
		Log.d(imagataskbase.class.toString(),
				 "add Cache_image,add Cache,org Key:"+OrgImageURL+",HashCode:" + hash + "\n ");
		imageCache.put(OrgImageURL, new  SoftReference<Drawable>(drawable));
	}
	@Override
	public void put(String OrgImageURL, InputStream drawable) {
		// createFromStream returns null when it can't decode the stream; the stored reference then
		// holds null, so the next get counts it as a miss and removes it.
		put(OrgImageURL, Drawable.createFromStream(drawable, "src"));
	}
	 
}
