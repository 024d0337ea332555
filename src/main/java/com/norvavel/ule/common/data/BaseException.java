/*
 * An Exception subclass that also carries the server's return codes in a static array, which is
 * public and can be changed.
 */
package com.norvavel.ule.common.data;

import com.norvavel.ule.common.config.ConstData;

public class BaseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Return codes of the server; [0] is the success code, the one HtmlPaser reports as well.
	 */
	public static String[] returnCodes = new String[] { String
			.valueOf(ConstData.SUC_0000) };
}
