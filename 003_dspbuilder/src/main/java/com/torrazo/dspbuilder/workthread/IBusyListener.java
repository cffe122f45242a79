/*
 * Callback that receives the worker thread's busy state when the thread starts and when it stops.
 */
package com.torrazo.dspbuilder.workthread;

public interface IBusyListener {

	public abstract void busy(boolean busy);

}
