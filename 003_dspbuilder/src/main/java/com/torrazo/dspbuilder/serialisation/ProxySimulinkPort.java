package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IPort;

/*
  This is a version of connection point for use on a SystemPortBlock.
  Its clock, type and role are taken from the port it is connected from.
*/
public class ProxySimulinkPort extends SimulinkPort
{
   private SimulinkPort proxyPort;
   public ProxySimulinkPort(AbstractBlock parent, String name, int index, IPort.Direction direction)
   {
      super( parent, name, index, direction );
   }

   @Override
   public String getClock()
   {
      // Until it is connected, the proxy reports clock "" and role "". Its type is null, which
      // SimulinkPort.serialise replaces with a default type of widths -1.
      return (proxyPort == null) ? "" : proxyPort.getClock();
   }

   @Override
   public DSPBuilderType getSimulinkType()
   {
      return (proxyPort == null) ? null : proxyPort.getSimulinkType();
   }

   @Override
   public ISimulinkPort.IMPLICIT getImplicit()
   {
      // Always null, so a proxy never writes an implicit attribute.
      return null;
   }

   @Override
   public void setConnectedFrom(SimulinkPort pt)
   {
      // Passing null returns the proxy to its unconnected defaults.
      proxyPort = pt;
   }

	public String getRole() {
		return (proxyPort == null) ? "" : proxyPort.getRole();
	}

}
