/*
 * Base port type that holds the owning block, synthesis name, index and direction, and turns them
 * into a ConnectionPoint for the XML model. Subclasses supply the implicit kind and may override
 * the type, clock, role and the connected-from hook. serialise combines these with the stored
 * fields. Two static helpers map a simulation direction and an interface direction onto the port
 * direction types.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ImplicitType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.PortTypeBridge;
import com.torrazo.entityinterfaces.IPort;

/**
 * Base class for all ports, holding the parent block, name, index and direction
 * and serialising them into a ConnectionPoint.
 */
public abstract class SimulinkPort implements ISimulinkPort
{
   private IPort.Direction    direction;
   private int          index;
   private String       name;    // synthesis name
   private AbstractBlock parent;

   public SimulinkPort( AbstractBlock parent, String name, int index, IPort.Direction direction )
   {
      this.parent  = parent;
      this.name    = name;
      this.index   = index;
      this.direction = direction;
   }

   public IPort.Direction getDirection() {
      return direction;
   }

   public int getIndex()
   {
      return index;
   }

   public String getName()
   {
      return this.name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public AbstractBlock getParent()
   {
      return parent;
   }

   public abstract ISimulinkPort.IMPLICIT getImplicit();

   public ConnectionPoint serialise()
   {
      ConnectionPoint connection = new ConnectionPoint();
      connection.setName(this.name);
      connection.setIndex(this.index);
      connection.setDirection(convertDirection(direction));

      DSPBuilderType type = getSimulinkType();
      // When no type is known, a type with -1 for both bit widths and the SIMULINK port type is
      // used instead, so bwl, bwr and the data type are always written.
      if (type == null)
      {
         type = new DSPBuilderType(-1, -1, PortTypeBridge.getSimulinkPortType(PortType.SIMULINK));
      }
      connection.setBwl(type.getBwl());
      connection.setBwr(type.getBwr());
      if (this.getImplicit() != null)
      {
         // The enum constant's name is lower-cased and looked up with ImplicitType.valueOf, which
         // throws IllegalArgumentException if no value has that spelling.
         connection.setImplicit( ImplicitType.valueOf(this.getImplicit().toString().toLowerCase()));
      }
      connection.setDataType(PortTypeBridge.getXMLPortType(type.getType()));
      connection.setClockdomain(this.getClock());
      connection.setType(getRole());

      return connection;
   }

   public static IPort.Direction convertDirection( ExtendedDirection direction )
   {
      // Only INPORT maps to Input; every other ExtendedDirection, null included, becomes Output.
      if ( direction == ExtendedDirection.INPORT )
      {
         return IPort.Direction.Input;
      }
      else
      {
         return IPort.Direction.Output;
      }
   }

   public static PortDirection convertDirection( IPort.Direction direction )
   {
      // Likewise, any value other than Input, null included, serialises as OUTPUT.
      if (direction == IPort.Direction.Input)
      {
         return PortDirection.INPUT;
      }
      else
      {
         return PortDirection.OUTPUT;
      }
   }

   /**
    * Does nothing here. ProxySimulinkPort overrides it to remember its source, and
    * SimulinkConnection calls it when a connection is made, re-ended or disconnected.
    */
   public void setConnectedFrom(SimulinkPort pt)
   {
   }
}
