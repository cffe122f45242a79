/*
 * Fixed set of three mask field styles, each carrying the name that toString returns.
 */
package com.torrazo.dspbuilder.simulation.templates;

/**
 * MDL type of a parameter field
 * 
 */

public final class ParameterType {
	public static final ParameterType CHECKBOX = new ParameterType("checkbox");

	public static final ParameterType POPUP = new ParameterType("popup");

	public static final ParameterType EDIT = new ParameterType("edit");

	private final String name;

	/**
	 * Matching is exact and case-sensitive: "Edit" throws IllegalArgumentException, and a null
	 * argument throws NullPointerException.
	 */
	public static ParameterType typeFromString(String type) {
		if (type.equals("checkbox")) {
			return ParameterType.CHECKBOX;
		} else if (type.equals("popup")) {
			return ParameterType.POPUP;
		} else if (type.equals("edit")) {
			return ParameterType.EDIT;
		} else {
			throw new IllegalArgumentException("Invalid parameter type '" + type
					+ "'");
		}
	}

	/**
	 * Private, so the three constants are the only instances and can be compared by identity.
	 */
	private ParameterType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
