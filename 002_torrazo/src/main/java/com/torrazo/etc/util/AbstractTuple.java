package com.torrazo.etc.util;

/**
 * A fixed list of values; Pair and Triple give typed access to its slots.
 */
public abstract class AbstractTuple
{
	protected Object[] data;

	protected AbstractTuple(Object ... values)
	{
		this.data = values;
	}
}
