/*
 * Runnable task contract: perform the request, then deliver its result.
 */
package com.norvavel.ule.common.net;

public interface Ihttptask extends Runnable {
	public abstract void DoRequest() throws InterruptedException;

	public abstract void sendMessage();
	
	public abstract String toString();
}
