/*
 * Converts int parameter values from and to decimal text; text that parseInt rejects, such as
 * "12a" or "3000000000", becomes a ParseException.
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class IntegerStringableFactory implements IStringableFactory {

	@Override
	public Integer createFromString(String str) throws ParseException {
		try {
			// parseInt throws NumberFormatException for null too, so null text also ends as a
			// ParseException.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	@Override
	public Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public String toString(Object obj) {
		if (obj == null)
			return "null";
		return obj.toString();
	}

}
