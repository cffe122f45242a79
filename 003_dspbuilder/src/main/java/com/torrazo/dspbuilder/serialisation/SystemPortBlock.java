/*
 * Models a subsystem boundary port as a library block with entity alt_dspbuilder_port, a sub type
 * built from the direction, and a systemport annotation. It owns one ProxySimulinkPort, set
 * through addProxyPort, and takes its width and HDL type parameters from the type that this port
 * gets from its source.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.entityinterfaces.IPort;

import java.util.HashMap;
import java.util.Map;

/**
 *  Acts as the in/out joint between a subsystem block and all incoming connections from without
 */
public class SystemPortBlock extends LibraryBlock
{
   private IPort.Direction direction;
   private int portNo;
   private ProxySimulinkPort port;

   public SystemPortBlock( SimulinkPath name, IPort.Direction direction )
   {
      super( name );
      this.direction = direction;
      setBlockSubType("com.torrazo.dspbuilder.blockset." +  direction.toString());
      setEntityName("alt_dspbuilder_port");
      addAnnotation( "systemport", null );
   }

   public Map<String,String> getParameters()
   {
      Map<String,String> p = new HashMap<String,String>();
      String width = "";
      // Reads port 0, so a proxy port must be added first. With no source connected the type is
      // null, so WIDTH stays empty and HDLTYPE is left out.
      DSPBuilderType type = this.getPorts().get( 0 ).getSimulinkType();
      if (type != null)
      {
         width = Integer.toString( type.getWidth() );
         p.put( "HDLTYPE", type.getVHDLType() );
      }
      p.put( "WIDTH", width );
      p.put( "PIN", "" );
      p.put( "EXPORT", "FALSE" );
      p.put( "PORTTYPE", this.direction.toString() );

      return p;
   }

   public void setPortNumber( int portNo )
   {
      this.portNo = portNo;
   }
   public int getPortNumber()
   {
      return this.portNo;
   }

   public IPort.Direction getDirection()
   {
      return this.direction;
   }

   public ProxySimulinkPort getPort()
   {
      return this.port;
   }
   public void addProxyPort(ProxySimulinkPort port)
   {
      this.port = port;
      super.addPort(port);
   }

   public void addPort(SimulinkPort port)
   {
      // Plain addPort is refused so that every port goes through addProxyPort, which also records
      // it as the port returned by getPort.
      throw new RuntimeException("Attempt to call addPort on a SystemPortBlock is not allowed.Use addProxyPort.");
   }
   public void addExternalProxyPort(ProxySimulinkPort port)
   {
	   // Adds the port to the block's port list without making it the port returned by getPort.
	   super.addPort(port);
   }
}
