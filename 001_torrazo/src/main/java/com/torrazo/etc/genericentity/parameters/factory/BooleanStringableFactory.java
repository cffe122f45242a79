/*
 * Converts text to Boolean values and back for parameter descriptors. Parsing accepts true or
 * false in any letter case, or any integer.
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class BooleanStringableFactory implements IStringableFactory {

	private enum VALUE {
		TRUE(true), FALSE(false);
		boolean value;

		VALUE(boolean value) {
			this.value = value;
		}
	}

	@Override
	public Boolean createFromString(String str) throws ParseException {
		try {
			return VALUE.valueOf(str.toUpperCase()).value;
		} catch (IllegalArgumentException e) {
			try {
				// This is reached only when the text is not TRUE or FALSE. For example, "2" gives
				// true, "0" gives false, and "maybe" fails both parses.
				return Integer.valueOf(Integer.parseInt(str)) != 0;
			} catch (NumberFormatException e2) {
				throw new ParseException("Invalid boolean " + str, 0);
			}
		}
	}

	@Override
	public String toString(Object obj) {
		if (obj == null)
			return "null";
		return obj.toString();
	}

	@Override
	public Class<Boolean> getType() {
		return Boolean.class;
	}

}
