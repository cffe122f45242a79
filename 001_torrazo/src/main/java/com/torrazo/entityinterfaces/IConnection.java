package com.torrazo.entityinterfaces;

/**
 * A connection between a start and an end connection point.
 */
public interface IConnection extends IElement {

	IConnectionPoint getStart();

	IConnectionPoint getEnd();

	void setStart(IConnectionPoint start);

	void setEnd(IConnectionPoint end);
}
