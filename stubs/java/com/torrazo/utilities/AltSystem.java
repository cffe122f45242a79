/*
 * Stand-in for the host tools' system utility that sets a variable in the process environment.
 * A Java process cannot change its own environment, so the stand-in keeps the value as a system
 * property of the same name.
 */
package com.torrazo.utilities;

public final class AltSystem {

	private AltSystem() {
	}

	public static void setenv(String name, String value) {
		System.setProperty(name, value);
	}
}
