/*
 * Checked exception for HTTP task failures, optionally carrying a message.
 */
package com.norvavel.ule.common.net;

public class httptaskException extends Exception {

	private static final long serialVersionUID = -2928586777546640237L;

	public httptaskException ()
	{
	}
	
	public httptaskException (String message) {
		super(message);
	}

}
