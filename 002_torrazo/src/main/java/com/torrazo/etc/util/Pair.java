/*
 * Two-value tuple kept in the inherited data array. The getters cast slots 0 and 1 back to F and
 * S.
 */
package com.torrazo.etc.util;

public class Pair<F, S> extends AbstractTuple 
{
	public Pair(F first, S second)
	{
		super(first, second);
	}
	
	protected Pair(Object ... values)
	{
		super(values);
	}

	@SuppressWarnings("unchecked")
	public F getFirst()
	{
		return (F)this.data[0];
	}
	
	@SuppressWarnings("unchecked")
	public S getSecond()
	{
		return (S)this.data[1];
	}
}
