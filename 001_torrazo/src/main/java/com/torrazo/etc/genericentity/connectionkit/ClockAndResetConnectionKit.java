package com.torrazo.etc.genericentity.connectionkit;

/**
 * Connection kit for clock and reset pairs.
 */
public class ClockAndResetConnectionKit extends AbstractConnectionKit {

	public ClockAndResetConnectionKit() {
		super("clock", new ClockAndResetElementClass(true), new ClockAndResetElementClass(false));
	}
}
