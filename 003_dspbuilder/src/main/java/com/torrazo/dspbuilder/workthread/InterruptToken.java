/*
 * Cancellation flag shared across threads: once set it stays set, and checkInterrupt turns it into
 * an InterruptedException.
 */
package com.torrazo.dspbuilder.workthread;

public class InterruptToken {
	private boolean interrupted;

	public void interrupt() {
		synchronized (this) {
			interrupted = true;
		}
	}

	public void checkInterrupt() throws InterruptedException {
		synchronized (this) {
			if (interrupted) {
				throw new InterruptedException();
			}
		}
	}

	public boolean isInterrupted() {
		return interrupted;
	}
}
