package com.torrazo.etc.genericentity.xml;

/**
 * A legal range of a parameter as written in the entity XML. A missing bound is null.
 */
class Range
{
	private final String low;
	private final String high;

	Range(String low, String high)
	{
		this.low = low;
		this.high = high;
	}

	String getLow()
	{
		return low;
	}

	String getHigh()
	{
		return high;
	}
}
