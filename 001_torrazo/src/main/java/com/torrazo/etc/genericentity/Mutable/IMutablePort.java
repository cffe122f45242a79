/*
 * Lets a port be filled in property by property after it is made; the interface fixes no order for
 * the setter calls.
 */
package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IPort;

/**
 * A port whose properties can be set.
 */
public interface IMutablePort extends IPort {

	void setConnectionPoint(IConnectionPoint connectionPoint);

	void setDirection(Direction direction);

	void setLowerBound(int lowerBound);

	void setName(String name);

	void setRole(String role);

	void setVhdlType(VhdlType vhdlType);

	/**
	 * The width can be given as VHDL expression text as well as the integer set by setWidth.
	 */
	void setVhdlWidthExpression(String vhdlWidthExpression);

	void setWidth(int width);
}
