/*
 * Holds the two ends of a connection and its type in plain fields, while the name, parameters,
 * validation and extensions of IElement come from ElementImpl.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableConnection;

/**
 * A connection of a given type from a start to an end connection point.
 */
public class ConnectionImpl extends ElementImpl implements IConnection, IMutableConnection {

	private IConnectionPoint start;
	private IConnectionPoint end;
	private String type;

	public IConnectionPoint getStart() {
		return start;
	}

	public IConnectionPoint getEnd() {
		return end;
	}

	/**
	 * Stores the point as given; setting one end does not change the other.
	 */
	public void setStart(IConnectionPoint start) {
		this.start = start;
	}

	public void setEnd(IConnectionPoint end) {
		this.end = end;
	}

	public void setType(String type) {
		this.type = type;
	}
}
