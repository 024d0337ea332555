/*
 * Holds the single static thread pool that runs HTTP and image tasks. start must run before push,
 * which throws otherwise, and Reset shuts the pool down so that a later start builds a fresh one.
 */
package com.norvavel.ule.common.net;

import com.norvavel.ule.common.device.deviceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpCommunicationEx {

	public static boolean isProxy = false;

	@SuppressWarnings("static-access")
	public synchronized static void start() {
		if (executorService == null) {
			// The size is fixed at creation, with 10 threads on a mobile network and 5 otherwise;
			// a later network change does not resize it.
			executorService = Executors.newFixedThreadPool(deviceManager
					.isMobileNet() ? 10 : 5);
		}
	}

	private static ExecutorService executorService = null;

	public synchronized static void push(Ihttptask task) throws Exception {
		if (executorService == null) {
			throw new Exception(
					"You must invoke HttpCommunicationEx.start() to initiate thread pools first! ");
		}
		executorService.submit(task);
	}

	public synchronized static void push(Runnable task) throws Exception {
		if (executorService == null) {
			throw new Exception(
					"You must invoke HttpCommunicationEx.start() to initiate thread pools first! ");
		}
		executorService.submit(task);
	}

	public synchronized static void Reset() {
		if (executorService == null)
			return;
		executorService.shutdownNow();
		executorService = null;
	}

}
