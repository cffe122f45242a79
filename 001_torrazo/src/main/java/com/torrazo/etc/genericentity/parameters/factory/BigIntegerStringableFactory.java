/*
 * Converts arbitrary-size integer parameter values from and to decimal text, e.g. "-12" to -12.
 */
package com.torrazo.etc.genericentity.parameters.factory;

import java.math.BigInteger;
import java.text.ParseException;

public class BigIntegerStringableFactory implements IStringableFactory {

	@Override
	public BigInteger createFromString(String str) throws ParseException {
		try {
			// Malformed text and null text, which makes the constructor throw
			// NullPointerException, both become a ParseException at offset 0, since no position is
			// known.
			return new BigInteger(str);
		} catch (NumberFormatException | NullPointerException e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	@Override
	public Class<BigInteger> getType() {
		return BigInteger.class;
	}

	@Override
	public String toString(Object obj) {
		if (obj == null)
			return "null";
		return obj.toString();
	}

}
