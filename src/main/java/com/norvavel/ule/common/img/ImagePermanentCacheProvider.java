/*
 * Persists images as files in a cache directory chosen through deviceManager, naming each file by
 * the decimal hashCode of the image URL. get decodes that file back into a Drawable. The Drawable
 * put re-encodes the bitmap in a format guessed from the URL extension, while the stream put
 * copies the bytes as received. Neither put overwrites an existing file. With no cache directory
 * available, get returns null and both puts do nothing.
 */
package com.norvavel.ule.common.img;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.norvavel.ule.common.device.deviceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePermanentCacheProvider implements IImageCache {

	@Override
	public Drawable get(String OrgImageURL) {
		

		// For example, a URL whose hashCode is -12345 maps to a file named "-12345".
		String name = String.valueOf(OrgImageURL.hashCode());
		return getfromexternalstorage(name);
	}
	
	private Drawable getfromexternalstorage(String name) {
		File f = getCachePath(name);
		Drawable img = null;
		if (f != null&&f.exists())
		{
			Log.d(getClass().toString(),"get cache from disk, file:"+f.getPath());
			// createFromPath returns null for a file it cannot decode, so an unreadable file
			// counts as a miss.
			img = Drawable.createFromPath( f.getPath());
		}
	 
		return img;
	}
	private  File  getCachePath(String name)
	{
		File f = null;
		// External storage is used only when the SD flag is set and its path is known; otherwise
		// the internal path is used, and the result is null if that is unknown too.
		if(deviceManager.isSdPresent&&deviceManager.externalcachepath!=null){
		
			f = new File(deviceManager.externalcachepath.getPath()+"/"+name);
		}
		else if(deviceManager.internalcachepath!=null){
			f = new File(deviceManager.internalcachepath.getPath()+"/"+name);
		}
		return f;
	}
	@Override
	public void put(String OrgImageURL, Drawable drawable) {
		
		
			
		String name = String.valueOf(OrgImageURL.hashCode());
		File f = getCachePath(name);
		if (f!=null&&!f.exists()) {
			FileOutputStream  fos = null;
			InputStream ips = null;
			try{
				
				CompressFormat  type = gettype(OrgImageURL);
				ips =drawable2Inputstream(drawable, type);
				// A null stream means the drawable was not a BitmapDrawable or failed to compress,
				// so the method returns before any file is created.
				if (ips == null)
					return;
				f.createNewFile();
	
				fos = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				while ((len = ips.read(buf)) > 0) {
					fos.write(buf, 0, len);
				} 
				fos.close();
				ips.close();
				
				Log.d(this.getClass().toString(),"cache into disk, file:"+f.getPath());
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				try {
					if(ips!=null)
						ips.close();
					if(fos!=null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private InputStream drawable2Inputstream(Drawable d, CompressFormat type){
			ByteArrayOutputStream os = null;
			boolean useBis = false;
			ByteArrayInputStream bis = null;
			try
			{
				// A drawable that isn't a BitmapDrawable throws ClassCastException here, and the
				// catch below turns it into a null result.
				BitmapDrawable bitDw = ((BitmapDrawable)d);
			    Bitmap bitmap = bitDw.getBitmap();
			    os = new ByteArrayOutputStream();
			    useBis = true;
			    if (bitmap.compress(type,100,os)) {
			    	byte[] imageInByte = os.toByteArray();
			    	bis = new ByteArrayInputStream(imageInByte);
			    }
			}
			catch(Exception ex){
				useBis = false;
				bis = null;
			}
			finally{
				try
				{
					if(os!=null)
						os.close();
					if(useBis == false&&bis!=null )
						bis.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
			
			return bis;
	}
	
	private CompressFormat  gettype(String OrgImageURL){
		// Takes the text after the last dot: "a/b.png" gives PNG, while "a/b.jpg" gives "JPG",
		// which is no CompressFormat name, so JPEG is used. With no dot, the whole URL is tried.
		String filetype = OrgImageURL.substring(OrgImageURL.lastIndexOf(".")+1);
		
		CompressFormat  ret= CompressFormat.JPEG;
		try {
			ret=CompressFormat.valueOf( filetype.toUpperCase()) ;
		} catch (Exception e) {
			Log.e(getClass().toString(),"Unkonw bitmap format:"+filetype);
			e.printStackTrace();
			//unkown
			ret = CompressFormat.JPEG;
		}
		if(ret==null)
			ret = CompressFormat.JPEG;
		return ret;
	}
	@Override
	public void put(String OrgImageURL, InputStream inputStream) {
		
		String name = String.valueOf(OrgImageURL.hashCode());
		File f = getCachePath(name);
			
		if (f!=null&&!f.exists()) {
			 
			FileOutputStream  fos = null;
			InputStream ips = inputStream;
			try{
				
				 
				f.createNewFile();
	
				 
				
				fos = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int len;
				while ((len = ips.read(buf)) > 0) {
					fos.write(buf, 0, len);
				} 
				fos.close();
				// The caller's stream is closed by this method, both here and again in finally.
				ips.close();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				try {
					if(ips!=null)
						ips.close();
					if(fos!=null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
