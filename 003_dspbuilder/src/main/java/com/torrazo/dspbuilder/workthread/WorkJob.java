/*
 * Base unit of queued work. Subclasses implement doWork, and each job owns its own interrupt token
 * so that a cancel request can be checked cooperatively with checkInterrupt.
 */
package com.torrazo.dspbuilder.workthread;

public abstract class WorkJob {
	private InterruptToken interruptToken = new InterruptToken();
	
	public abstract void doWork() throws InterruptedException;

	public void interrupt() {
		this.interruptToken.interrupt();
	}

	public void checkInterrupt() throws InterruptedException {
		this.interruptToken.checkInterrupt();
	}

	public boolean isInterrupted() {
		return this.interruptToken.isInterrupted();
	}
	
	public InterruptToken getInterruptToken() {
		return this.interruptToken;
	}
}
