package com.torrazo.etc.genericentity.Mutable;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;

/**
 * A generic connection point whose bus type, direction and fan-out can be set.
 */
public interface IMutableGenericConnectionPoint {

	/**
	 * Sets the bus type, e.g. "wire" or "clock".
	 */
	void setType(String type);

	/**
	 * Sets whether this is the start (source) end of a connection.
	 */
	void setIsStart(boolean start);

	void setFannable(boolean fannable);

	void setAssociatedClockReset(IConnectionPoint associatedClockReset);

	void setParent(IModule module) throws IllegalAccessException;
}
