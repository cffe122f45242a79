package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.simulation.Block;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JButton;

/**
 * Class for callbacks from MATLAB to DSP Builder via a JButton.
 *
 */

public class MatlabCommandCallback extends JButton {
	private boolean busy; // true while a matlab command is being sent
	private int count;
	private IMatlabConfigGUI gui;
	private Block block;

	public MatlabCommandCallback(IMatlabConfigGUI gui, Block b) {
		this.gui = gui;
		this.block = b;
		count = 0;
	}

	/**
	 * Whether the last command is still being processed.
	 * 
	 * @return  true if a command is being processed
	 * @deprecated
	 */
	
	@Deprecated
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Generates the ActionEvent containing the command
	 * 
	 * @param command from matlab, and its parameters
	 * @return a future to hold the data returned from Matlab
	 */
	public Future<String> executeMatlabCommand(String command) {
		// busy stays true until setResult is called on the returned future.
		synchronized (this) {
			busy = true;
		}
		// Listeners get this object as the event source. setResult stores the reply, marks it done
		// and clears busy.
		final Future<String> ret = new Future<String>() {
			private static final long SLEEPTIME = 10; // sleep time in ms
			
			private String result = null;
			private volatile boolean done = false;

			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				return false;
			}

			// Polls every 10 ms, and keeps waiting until setResult has been called.
			@Override
			public String get() throws InterruptedException, ExecutionException {
				while (!done) {
					Thread.sleep(SLEEPTIME);
				}
				return result;
			}

			@Override
			public String get(long timeout, TimeUnit unit) throws InterruptedException,
					ExecutionException, TimeoutException {

				// Convert the timeout value to milliseconds
				final long timeoutMillis = TimeUnit.MILLISECONDS.convert(timeout, unit);

				// Wait for results until the timeout is reached
				for (long i = 0; i < timeoutMillis / SLEEPTIME; i++) {
					if (done) {
						return result;
					} else {
						Thread.sleep(SLEEPTIME);
					}
				}

				if (done) {
					return result;
				}
				throw new TimeoutException();
			}

			@Override
			public boolean isCancelled() {
				return false;
			}

			@Override
			public boolean isDone() {
				return done;
			}

			public void setResult(String result) {
				synchronized (this) {
					this.result = result;
					done = true;
				}
				synchronized (MatlabCommandCallback.this) {
					busy = false;
				}
			}

		};

		// At most one action listener is allowed, issue an exception otherwise
		ActionListener[] al = getActionListeners();
		// With no listener, no event is sent and the future is never done.
		if (al.length > 1) {
			throw new ConcurrentModificationException();
		}

		for (ActionListener i : al) {
			// Create a new event object parameterised with the temporary result
			// structure
			final ActionEvent e = new ActionEvent(ret, count++, command) {
				public Block getBlock() {
					return block;
				}

				public IMatlabConfigGUI getGui() {
					return gui;
				}

			};

			i.actionPerformed(e);
		}

		return ret;
	}
}
