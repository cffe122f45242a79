package com.torrazo.etc.genericentity.connectionkit;

/**
 * Element class for "complex" connections, which join the two ends of the complex connection kit.
 */
public class ComplexConnectionElementClass extends WireConnectionElementClass {

	public static final String NAME = "complex";

	public ComplexConnectionElementClass() {
		super(NAME, "Complex Connection");
	}
}
