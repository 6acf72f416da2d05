package com.milerel.kclientlibv40;

/**
 * The navigation app's answer to one request of an ActionRunner. The reply handler delivers it
 * on the client's thread; the runner waits for it.
 */
class Reply {
	String data;
	boolean received;

	synchronized void deliver(String data) {
		this.data = data;
		this.received = true;
		notifyAll();
	}

	/**
	 * @return false when no answer came within the timeout.
	 */
	synchronized boolean await(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!received) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}
}
