/*
 * Converts text to Long values and back for parameter descriptors. Unparseable text is reported as
 * a ParseException carrying the NumberFormatException message at offset 0.
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

public class LongStringableFactory implements IStringableFactory {

	@Override
	public Long createFromString(String str) throws ParseException {
		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	@Override
	public Class<Long> getType() {
		return Long.class;
	}

	@Override
	public String toString(Object obj) {
		if (obj == null)
			return "null";
		return obj.toString();
	}

}
