package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only.
 */
public final class PortOrderer {

  private static final String CLOCK_TYPE = "clock";
  private static final String AVALON_STREAMING_TYPE = "avalon_streaming";
  private static final String CLOCK_ROLE = "clk";

  private PortOrderer() {
  };

  /**
   * The ports of the points in the points' order, Avalon-ST points in the order of
   * AvalonSTPortOrderer, the others in their own order. On a clock point the clock ports are left
   * out unless showClocks is set and the other (reset) ports unless showResets is set.
   */
  public static List<PointPortPair> getPortsOrderedForDisplay(final List<IConnectionPoint> points, final boolean showClocks,
      final boolean showResets) {
    List<PointPortPair> result = new ArrayList<PointPortPair>();
    for (IConnectionPoint cp : points) {
      boolean isClock = CLOCK_TYPE.equals(cp.getType());
      List<IPort> ports = AVALON_STREAMING_TYPE.equals(cp.getType()) ? AvalonSTPortOrderer.getPortsOrderedForDisplay(cp) : cp.getPorts();
      for (IPort port : ports) {
        if (!isClock || (CLOCK_ROLE.equals(port.getRole()) ? showClocks : showResets)) {
          result.add(new PointPortPair(cp, port));
        }
      }
    }
    return result;
  }
}
