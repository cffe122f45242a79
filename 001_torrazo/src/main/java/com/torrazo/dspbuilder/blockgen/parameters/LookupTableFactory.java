/*
 * Converts LookupTable parameters from bracketed, comma-separated strings and back through
 * toString.
 */
package com.torrazo.dspbuilder.blockgen.parameters;

import com.torrazo.etc.genericentity.parameters.factory.IStringableFactory;

public class LookupTableFactory implements IStringableFactory {
	public LookupTable createFromString(String value) {
		return LookupTable.createFromString(value);
	}

	public Class<LookupTable> getType() {
		return LookupTable.class;
	}

	/**
	 * A table of 1, 2 prints as "[1, 2]", and createFromString strips the spaces and brackets
	 * again.
	 */
	public String toString (Object value) {
		return value.toString();
	}
}
