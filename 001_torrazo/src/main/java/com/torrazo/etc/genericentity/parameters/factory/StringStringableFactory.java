/*
 * Strings are their own text form: parsing returns the text unchanged and never fails, and a null
 * value prints as "null".
 */
package com.torrazo.etc.genericentity.parameters.factory;

public class StringStringableFactory implements IStringableFactory {

	@Override
	public String createFromString(String str) {
		return str;
	}

	@Override
	public Class<String> getType() {
		return String.class;
	}

	@Override
	public String toString(Object obj) {
		if (obj == null)
			return "null";
		return obj.toString();
	}

}
