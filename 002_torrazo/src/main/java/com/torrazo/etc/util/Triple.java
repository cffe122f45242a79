/*
 * Pair with a third value, passed through Pair's varargs constructor and cast back from data slot
 * 2.
 */
package com.torrazo.etc.util;

public class Triple<F, S, T> extends Pair<F, S> 
{
	public Triple(F first, S second, T third)
	{
		super(first, second, third);
	}
	
	protected Triple(Object ... values)
	{
		super(values);
	}
	
	@SuppressWarnings("unchecked")
	public T getThird()
	{
		return (T)this.data[2];
	}
}
