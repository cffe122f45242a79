package com.torrazo.dspbuilder.librarian;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.util.Pair;

/**
 * A port shown on a block, with the connection point it belongs to.
 */
public class PointPortPair extends Pair<IConnectionPoint, IPort> {

  public PointPortPair(final IConnectionPoint point, final IPort port) {
    super(point, port);
  }

  public IConnectionPoint getPoint() {
    return getFirst();
  }

  public IPort getPort() {
    return getSecond();
  }
}
