/*
 * Runs queued jobs one at a time, in the order they were added, on a worker thread that starts on
 * demand and ends once the queue is empty. Killing a job sets the current job's token and
 * interrupts the thread. Listeners hear the busy state when the thread starts and when it ends,
 * and waitForFinish blocks until the thread is gone.
 */
package com.torrazo.dspbuilder.workthread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkThreadManager implements Runnable {
	private List<WorkJob> jobs = Collections.synchronizedList(new ArrayList<WorkJob>());
	private Thread workerThread = null;
	private WorkJob currentJob;
	private List<IBusyListener> listeners = new ArrayList<IBusyListener>();

	public void addJob(WorkJob job) {
		synchronized (this) {
			jobs.add(job);
			// A thread starts only when none is alive, so a job added during a run joins the
			// running worker's queue.
			if (workerThread == null || !workerThread.isAlive()) {
				workerThread = new Thread(this);
				workerThread.start();
			}
		}
	}

	public void killCurrentJob() {
		synchronized (this) {
			if (workerThread != null) {
				if (currentJob != null) {
					currentJob.interrupt();
				}
				workerThread.interrupt();
			}
		}
	}

	public void cancelAllJobs() {
		synchronized (this) {
			jobs.clear();
			// Clearing the queue first means the interrupted worker finds no next job and exits.
			killCurrentJob();
		}
	}

	public boolean isBusy() {
		boolean result;
		synchronized (jobs) {
			result = (workerThread != null && workerThread.isAlive());
		}
		return result;
	}

	public void waitForFinish() throws InterruptedException {
		synchronized (this) {
			while (isBusy()) {
				this.wait();
			}
		}
	}

	@Override
	public void run() {
		fireBusyEvent();
		while (true) {
			currentJob = null;
			synchronized (this) {
				if (!jobs.isEmpty()) {
					currentJob = jobs.remove(0);
					// Clear any interrupt left over from a previous kill.
					Thread.interrupted();
				}
				else {
					// Reset under the same lock as addJob, so any job added after this point
					// starts a fresh thread.
					workerThread = null;
				}
			}
			if (currentJob == null) {
				fireBusyEvent();
				synchronized (this) {
					// Wakes waitForFinish callers, which recheck isBusy in their loop.
					this.notifyAll();
				}
				return;
			} else {
				try {
					// An InterruptedException from a killed job is swallowed, and the loop moves
					// on to the next job.
					currentJob.doWork();
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		}
	}

	private void fireBusyEvent() {
		// At thread start the worker is alive, so listeners get true. At the end workerThread was
		// just set to null, so they get false.
		boolean busy = isBusy();
		for (IBusyListener listener : listeners) {
			listener.busy(busy);
		}
	}

	public void addBusyListener(IBusyListener listener) {
		listeners.add(listener);
	}
}
