/*
 * Static helpers for picture URLs. They make sized variants of a URL, and they split a URL into
 * its authority and its file part; when java.net.URL rejects the text, the split helpers return an
 * empty string.
 */
package com.norvavel.ule.common.utl;

import java.net.MalformedURLException;
import java.net.URL;

public class UtilTools {

	public static String smallPicURL(String url) {
		return sizedPicURL(url, "small");
	}

	public static String middlePicURL(String url) {
		return sizedPicURL(url, "middle");
	}

	public static String largePicURL(String url) {
		return sizedPicURL(url, "large");
	}

	/**
	 * Puts "_" + size before the extension of the last path segment, or after the segment when it
	 * has none: "http://h/p/a.jpg" gives "http://h/p/a_small.jpg".
	 */
	private static String sizedPicURL(String url, String size) {
		// The query is left out of the search so that a dot inside it is never taken as the
		// extension; with no '?' the whole URL is searched.
		int end = url.indexOf('?') < 0 ? url.length() : url.indexOf('?');
		int at = url.lastIndexOf('.', end - 1);
		if (at < url.lastIndexOf('/', end - 1)) {
			at = end;
		}
		return url.substring(0, at) + "_" + size + url.substring(at);
	}

	/**
	 * The host, with its port if any: "http://h:81/p/a.jpg" gives "h:81".
	 */
	public static String getImageServerName(String url) {
		try {
			return new URL(url).getAuthority();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	/**
	 * The path with its query: "http://h/p/a.jpg?x=1" gives "/p/a.jpg?x=1".
	 */
	public static String getImageActionName(String url) {
		try {
			return new URL(url).getFile();
		} catch (MalformedURLException e) {
			return "";
		}
	}
}
