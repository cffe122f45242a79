package com.torrazo.etc.genericentity.connectionkit;

/**
 * Connection kit for single wires.
 */
public class WireConnectionKit extends AbstractConnectionKit {

	public WireConnectionKit() {
		super("wire", new WireElementClass(true), new WireElementClass(false));
	}
}
