/*
 * Contract for an image cache keyed by the original image URL, which accepts either a Drawable or
 * an InputStream to store.
 */
package com.norvavel.ule.common.img;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

public interface IImageCache {
	public abstract Drawable get(String OrgImageURL);
	public abstract void put(String OrgImageURL,Drawable drawable);
	public abstract  void put(String OrgImageURL,InputStream drawable);
}
