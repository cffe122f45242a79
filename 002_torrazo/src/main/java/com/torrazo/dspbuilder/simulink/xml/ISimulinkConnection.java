/*
 * A directed link from a start port to an end port.
 */
package com.torrazo.dspbuilder.simulink.xml;

public interface ISimulinkConnection
{
	public ISimulinkPort getStart();
	public ISimulinkPort getEnd();
}
