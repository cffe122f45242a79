package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;

/**
 * A connection from a start port to an end port; the end port is told which port
 * it is connected from.
 */
public class SimulinkConnection implements ISimulinkConnection
{
   private SimulinkPort start;  // The connection point source
   private SimulinkPort end;    // The Connection point sink (destination)

   public SimulinkConnection( SimulinkPort src, SimulinkPort sink )
   {
      this.start = src;
      this.end = sink;
      // The sink learns its source as soon as the connection exists. This is what gives proxy
      // ports their clock, type and role.
      sink.setConnectedFrom( src );
   }

   public SimulinkPort getEnd()
   {
      return end;
   }

   public SimulinkPort getStart()
   {
      return start;
   }

   public void setStart(SimulinkPort newStart)
   {
      // Only the reference changes. The end port keeps reporting the previous start until setEnd
      // is called.
      this.start = newStart;
   }

   public void setEnd(SimulinkPort newEnd)
   {
      // The old end is detached before the new end is attached to the current start.
      this.end.setConnectedFrom( null );
      this.end = newEnd;
      newEnd.setConnectedFrom(start);
   }

   public void disconnect()
   {
      // Only the end's source is cleared. This object still refers to both ports.
      end.setConnectedFrom(null);
   }
}
