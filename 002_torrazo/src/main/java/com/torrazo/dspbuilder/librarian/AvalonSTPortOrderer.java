package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers only.
 */
public final class AvalonSTPortOrderer {

  private AvalonSTPortOrderer() {
  };

  /**
   * Get the list of ports in an instance of a connection point ordered for display.
   * 
   * @param cp
   *          The connection point to display
   * @return Ordered list of ports.
   */
  public static List<IPort> getPortsOrderedForDisplay(final IConnectionPoint cp) {
    // Sorts a copy, so the connection point's own collection is never reordered.
    List<IPort> portList = new LinkedList<IPort>();
    portList.addAll(cp.getPorts());
    Collections.sort(portList, new PortSorter(cp));
    return portList;
  }

  /**
   * Comparator for Avalon-ST ports. Uses the recommended Avalon-ST order.
   */
  public static class PortSorter implements Comparator<IPort>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String READY = "ready";
    private static final String VALID = "valid";
    private static final String DATA = "data";
    private static final String CHANNEL = "channel";
    private static final String STARTOFPACKET = "startofpacket";
    private static final String ENDOFPACKET = "endofpacket";
    private static final String EMPTY = "empty";
    private static final String ERROR = "error";

    private List<String> portOrder = new ArrayList<String>();

    /**
     * The order is ready, valid, data, data0 to data(n-1), channel, startofpacket, endofpacket,
     * empty, error. For example, symbolsPerBeat "2" inserts data0 and data1 after data.
     */
    public PortSorter(final IConnectionPoint cp) {
      portOrder.add(READY);
      portOrder.add(VALID);
      portOrder.add(DATA);
      int symbolsPerBeat;

      // A missing, non-numeric or negative symbolsPerBeat adds no numbered data roles.
      // NumberFormatException is an IllegalArgumentException, so it is caught here.
      try {
        String symbolsPerBeatString = cp.getValueString("symbolsPerBeat");
        if (symbolsPerBeatString != null) {
          symbolsPerBeat = Integer.parseInt(symbolsPerBeatString);
        } else {
          symbolsPerBeat = 0;
        }
      } catch (IllegalArgumentException e) {
        symbolsPerBeat = 0;
      }
      for (int i = 0; i < symbolsPerBeat; i++) {
        portOrder.add(DATA + i);
      }
      portOrder.add(CHANNEL);
      portOrder.add(STARTOFPACKET);
      portOrder.add(ENDOFPACKET);
      portOrder.add(EMPTY);
      portOrder.add(ERROR);
    }

    @Override
    public int compare(final IPort arg0, final IPort arg1) {
      // position in the proscribed order ( -1 if not found)
      int orderA = portOrder.indexOf(arg0.getRole());
      int orderB = portOrder.indexOf(arg1.getRole());

      // unknown roles sort after known ones; if both unknown then compare by port names.
      if (orderA == -1 && orderB != -1) {
        return 1;
      }
      if (orderA != -1 && orderB == -1) {
        return -1;
      }
      if (orderA == -1 && orderB == -1) {
        return arg0.getName().compareTo(arg1.getName());
      }

      // Ports with the same known role compare equal. Collections.sort is stable, so those ports
      // keep their incoming order.
      if (orderA == orderB) {
        return 0;
      } else if (orderA < orderB) {
        return -1;
      }
      return 1;
    }
  }
}
