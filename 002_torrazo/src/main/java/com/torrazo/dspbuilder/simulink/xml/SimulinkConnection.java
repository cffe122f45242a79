/*
 * Pairs a start and an end port with value semantics: two connections are equal when their starts
 * and ends are equal, whatever class implements them. The setters are protected, so only
 * subclasses can change the ports after construction.
 */
package com.torrazo.dspbuilder.simulink.xml;

public class SimulinkConnection implements ISimulinkConnection
{
	private ISimulinkPort start = null;
	private ISimulinkPort end = null;
	
	public SimulinkConnection (final ISimulinkPort start,
							   final ISimulinkPort end)
	{
		setStart (start);
		setEnd (end);
	}
		
	protected void setStart (final ISimulinkPort start)
	{
		this.start = start;
	}
	
	protected void setEnd (final ISimulinkPort end)
	{
		this.end = end;
	}
	
	public ISimulinkPort getStart ()
	{
		return start;
	}
	
	public ISimulinkPort getEnd ()
	{
		return end;
	}
	
	@Override
	public boolean equals (Object obj)
	{
		boolean isequal = false;
		
		if (obj == null)
			isequal = false;
			
		else if (ISimulinkConnection.class.isAssignableFrom (obj.getClass ()))
		{
			final ISimulinkConnection connection = (ISimulinkConnection)obj;
			// Ports are compared with their own equals, so the ports need not be the same objects.
			isequal = (connection.getStart().equals(getStart()) &&
					   connection.getEnd().equals(getEnd()));

		}

		return isequal;
	}

	@Override
	public int hashCode ()
	{
		// Equal connections give equal sums; a connection and its reverse also share a hash but
		// are not equal.
		return getStart ().hashCode () + getEnd ().hashCode ();
	}
	
	@Override
	public String toString ()
	{
		// For a start port "out" on block "A" and an end port "in" on block "B" this gives "A:out
		// -> B:in".
		return start.getParent ().getName ()
			   + ":" + start.getName ()
			   + " -> "
			   + end.getParent ().getName ()
			   + ":" + end.getName ();
	}
}
