/*
 * Keeps, for each block name, fixed-size arrays of input and output ports, so a port can be found
 * from the block's relative name, a direction and an index. createPortMapsForBlock must run for a
 * name before addPortMapForBlock fills its slots. Looking up an unknown name gives null.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.entityinterfaces.IPort;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps block names to the input and output ports of each block, so that the port at a given
 * direction and index can be looked up.
 */
final class PortMapping
{
   private Map<String,InputOutputPortLists> portMap = new HashMap<String,InputOutputPortLists>();

   void createPortMapsForBlock( String blockName, int inputPorts, int outputPorts )
   {
      portMap.put(blockName, new InputOutputPortLists( inputPorts, outputPorts ) );
   }

   void addPortMapForBlock( String blockName, IPort.Direction direction, int ndx, SimulinkPort port )
   {
      // Throws NullPointerException if no arrays were created for this name, and
      // ArrayIndexOutOfBoundsException if ndx is outside the size given at creation.
      portMap.get( blockName ).setPort( ndx, direction, port );
   }

   public SimulinkPort getPort( String relativeName, IPort.Direction direction, Integer ndx )
   {
      InputOutputPortLists ports = this.portMap.get( relativeName );
      if (ports == null) return null;
      // ndx is unboxed here, so a null index throws; a slot that was never set returns null.
      return ports.getPort( ndx, direction );
   }

   private static final class InputOutputPortLists
   {
      private SimulinkPort[] inputs;
      private SimulinkPort[] outputs;

      InputOutputPortLists( int inputPorts, int outputPorts )
      {
         this.inputs = new SimulinkPort[ inputPorts ];
         this.outputs = new SimulinkPort[ outputPorts ];
      }

      void setPort( int ndx, IPort.Direction direction, SimulinkPort port )
      {
         // Any direction other than Input goes to the outputs array, here and in getPort.
         if (direction == IPort.Direction.Input)inputs[ndx] = port;
         else outputs[ndx] = port;
      }

      SimulinkPort getPort( int ndx, IPort.Direction direction )
      {
         if (direction == IPort.Direction.Input) return inputs[ndx];
         else return outputs[ndx];
      }
   }
}
