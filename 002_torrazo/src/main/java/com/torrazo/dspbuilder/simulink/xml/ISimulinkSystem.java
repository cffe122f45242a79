/*
 * A block that contains blocks, connections and clock domains; contained blocks may be systems, so
 * models form a tree.
 */
package com.torrazo.dspbuilder.simulink.xml;

import java.util.Collection;

public interface ISimulinkSystem extends ISimulinkBlock
{
	public Collection<ISimulinkBlock> getBlocks();
	public Collection<ISimulinkConnection> getConnections();
	public Collection<ISimulinkClockDomain> getClockDomains();
}
