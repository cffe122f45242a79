/*
 * Command-line value parser that turns text into a member of a given enum type. A value matches a
 * member only when it equals that member's toString exactly, including case.
 */
package com.torrazo.dspbuilder.app.main;

import com.martiansoftware.jsap.ParseException;
import com.martiansoftware.jsap.StringParser;

import java.util.EnumSet;

public class EnumStringParser<E extends Enum<E>> extends StringParser
{
	private Class<E> enumClass = null;

	protected EnumStringParser(Class<E> i_class)
	{
		enumClass = i_class;
	}

	public static <E extends Enum<E>> EnumStringParser<E> getParser(Class<E> i_enumClass)
	{
		return new EnumStringParser<E>(i_enumClass);
	}

	public Object parse(String i_value) throws ParseException
	{
		// Stays null when no member matches, so the caller gets null rather than an exception; a
		// null input throws NullPointerException at the equals call.
		Enum<E> val = null;

		EnumSet<E> set = EnumSet.allOf(enumClass);

		for(Enum<E> e : set)
		  {
		    // match against the string form of each enum member
		    if(i_value.equals(e.toString()))
		      {
			val = e;
			break;
		      }
		  }

		return val;
	}
}
