/*
 * A name plus a parent of type P, which subinterfaces fix: a system for blocks, a block for ports.
 */
package com.torrazo.dspbuilder.simulink.xml;

public interface ISimulinkCommon<P>
{
	public String getName();
	public P getParent();
}
