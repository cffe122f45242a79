package com.torrazo.entityinterfaces;

/**
 * One HDL port of a connection point.
 */
public interface IPort {

	enum Direction {
		Input, Output, Bidir
	}

	enum VhdlType {
		STD_LOGIC, STD_LOGIC_VECTOR
	}

	String getName();

	IConnectionPoint getConnectionPoint();

	Direction getDirection();

	int getLowerBound();

	/**
	 * @return the role the port plays in its connection point's type
	 */
	String getRole();

	VhdlType getVhdlType();

	String getVhdlWidthExpression();

	int getWidth();

	boolean hasExtension(Class extensionClass);

	<T> T getExtension(Class<T> extensionClass);
}
