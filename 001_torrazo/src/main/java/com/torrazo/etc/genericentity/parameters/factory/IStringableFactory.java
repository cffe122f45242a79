package com.torrazo.etc.genericentity.parameters.factory;

import java.text.ParseException;

/**
 * Converts the values of one parameter type from and to strings.
 */
public interface IStringableFactory<T> {

	T createFromString(String str) throws ParseException;

	String toString(Object obj);

	/**
	 * @return the parameter type this factory makes
	 */
	Class<T> getType();
}
