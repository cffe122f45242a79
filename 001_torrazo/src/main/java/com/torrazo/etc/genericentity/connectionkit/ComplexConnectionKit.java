package com.torrazo.etc.genericentity.connectionkit;

/**
 * Connection kit for complex (real and imaginary) signals.
 */
public class ComplexConnectionKit extends AbstractConnectionKit {

	public ComplexConnectionKit() {
		super("complex", new ComplexElementClass(true), new ComplexElementClass(false));
	}
}
